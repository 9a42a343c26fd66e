/*
 * Serializable data holder describing one playable track. A TrackLog keeps one as a field and
 * TrackLogManager serializes that whole log, so changing these fields changes the stored form.
 */
package lib.player.models;

import java.io.Serializable;

public class PlayerTrack implements Serializable {
    private String id;
    /**
     * No unit is fixed here; callers decide what the number means.
     */
    private long duration;
    private String url;
    private String imageUrl;
    private String title;
    private String artist;

    private boolean live;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * No setter is declared, so imageUrl stays null for tracks built through this class's methods.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return this.artist;
    }

    public boolean isLive() {
        return this.live;
    }

    /**
     * Defaults to false until set.
     */
    public void setLive(boolean live) {
        this.live = live;
    }
}
