/*
 * Models a feed's result list and its items. A Stories holds the ordered Story list, reuses the
 * base date as its refresh time and can raise the base error flag. Each Story carries the feed
 * fields plus its download state, and getUrl falls back from the detail URL to the link. A key
 * initiative keeps its content in the description, so hasContent lets it show without loading a
 * page.
 */
package com.lorbelix.pib.models;

import android.text.TextUtils;
import android.view.View;

import com.lorbelix.pib.util.Constants;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of stories from one feed or page, with the time it was refreshed.
 */
public class Stories extends BusinessObject {

    private ArrayList<Story> stories = new ArrayList<>();

    public ArrayList<Story> getStories() {
        return stories;
    }

    public ArrayList<Story> getItems() {
        // Same list as getStories; both return the stored reference, not a copy.
        return stories;
    }

    public void setStories(ArrayList<Story> stories) {
        this.stories = stories;
    }

    public String getRefreshTime() {
        // Reads the base date, which is set either on download or from the cache row.
        return getDate();
    }

    public void setError(boolean error) {
        // Writes the inherited field that shouldUseCache returns.
        this.error = error;
    }

    /**
     * A list has no story of its own to save, so the toolbar's save button stays hidden.
     */
    public int getSaveOfflineVisibility() {
        return View.GONE;
    }

    /**
     * One item of a list: a press release, a DD News item, an audio bulletin, a live stream or a
     * key initiative.
     */
    public static class Story implements Serializable {
        private String title;
        private String id;
        private String date;
        /**
         * The title the user gave a download; the download store keeps it as display_title.
         */
        private String displayTitle;
        /**
         * Detail URL; while it is unset, getUrl falls back to link.
         */
        private String url;
        /**
         * The page, mp3 or stream link; for a key initiative, its image.
         */
        private String link;
        /**
         * The feed's description; for a key initiative, the content shown.
         */
        private String description;
        /**
         * Defaults to NEWS; only the stream constructor and setType change it.
         */
        private Constants.STORYTYPE type = Constants.STORYTYPE.NEWS;
        /**
         * The table_newsonair story_type: which offline tab a download belongs to.
         */
        private int sourceType;
        private boolean external;
        private boolean offline;
        private boolean localFile;

        public Story(String title, String id, String date) {
            // A feed story: title, id and date are set, while link and url stay null until their
            // setters run.
            this.title = title;
            this.id = id;
            this.date = date;
        }

        /**
         * A live stream: it is played from its link and has nothing to download.
         */
        public Story(String title, String streamUrl) {
            this.title = title;
            this.link = streamUrl;
            // Replaces the NEWS default with AUDIO_REGIONAL; id and date stay null.
            this.type = Constants.STORYTYPE.AUDIO_REGIONAL;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDisplayTitle() {
            return displayTitle;
        }

        public void setDisplayTitle(String displayTitle) {
            this.displayTitle = displayTitle;
        }

        public String getDate() {
            return date;
        }

        public Constants.STORYTYPE getType() {
            return type;
        }

        public void setType(Constants.STORYTYPE type) {
            this.type = type;
        }

        public int getSourceType() {
            return sourceType;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public boolean isOffline() {
            return offline;
        }

        public boolean isLocalFile() {
            return localFile;
        }

        /**
         * A story from a feed is known by its link.
         */
        public String getUrl() {
            // With url null and link set to an mp3 address, this returns the link; once setUrl or
            // setFeedUrl runs, that value wins.
            return url != null ? url : link;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * A story listed from the offline cache keeps the cache row's URL as its own.
         */
        public void setFeedUrl(String feedUrl) {
            // Writes the same field as setUrl, so getUrl and getDetailUrl then both return the
            // cache URL.
            this.url = feedUrl;
        }

        public String getDetailUrl() {
            // Unlike getUrl, this has no fallback: it is null until setUrl or setFeedUrl runs.
            return url;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Only a key initiative carries its content; every other story loads its page.
         */
        public boolean hasContent() {
            // Both checks are needed: an initiative with an empty description still loads its
            // page.
            return type == Constants.STORYTYPE.INITIATIVES && !TextUtils.isEmpty(description);
        }

        public String getContent() {
            return description;
        }

        public void setExternal(boolean external) {
            this.external = external;
        }
    }
}
