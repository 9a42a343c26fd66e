/*
 * Loads app content and hands it to a ResultCallback. Feed loaders take a URL from Constants and
 * pass it to one of four cache-then-network helpers, which differ in target class, parse type and
 * story type. Cache lookups go through requestData or requestDataWithReader to FeedCache. Network
 * loads build a RequestConfig carrying the caller's callback and hand it to FeedLoader.
 * Initiatives come from bundled JSON resources on the calling thread, while loadStoriesByType
 * reads FeedCache on a worker thread. The in-memory saved and read id lists are changed together
 * with FeedCache.
 */
package com.lorbelix.pib.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.lorbelix.pib.R;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.database.FeedCache;
import com.lorbelix.pib.manager.Callbacks.ResultCallback;
import com.lorbelix.pib.models.BusinessObject;
import com.lorbelix.pib.models.CabinetDecisions;
import com.lorbelix.pib.models.Initiatives;
import com.lorbelix.pib.models.ArchiveList;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.models.StoryDetailItem;
import com.lorbelix.pib.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared loader for feeds and story details. The saved and read id lists are static
 * and hold digit-only ids, so every check and update strips non-digits first.
 */
public class ContentManager {


    /**
     * FeedCache reports its lookup result here; the loaders in this class treat a null object as a
     * cache miss and never look at fromCache.
     */
    public static interface BusinessCallback {
        public void onLoaded(BusinessObject businessObject, boolean fromCache);
    }

    /**
     * Created lazily by getInstance, which is the only place that assigns it.
     */
    private static ContentManager instance;
    /**
     * Starts empty and is replaced by FeedCache's offline url list on the first getInstance call.
     */
    private static ArrayList<String> savedIds = new ArrayList<String>();
    /**
     * Starts empty and is replaced by FeedCache's read url list on the first getInstance call.
     */
    private static ArrayList<String> readIds = new ArrayList<String>();

    /**
     * DD news goes through loadRssFeed, so it parses as RSS into Stories with the usual
     * cache-then-network rules.
     */
    public void loadDdNews(Activity activity, ResultCallback callback, boolean forceRefresh, boolean loadFromNetwork) {
        String url = Constants.getDdNewsRssUrl();
        loadRssFeed(url, activity, callback, forceRefresh, loadFromNetwork);
    }

    /**
     * Reads a bundled JSON file on the calling thread, with no cache or network involved. The
     * callback fires once on success, even with zero stories. Any exception, such as malformed
     * JSON or a missing "stories" array, is only printed, and the callback is then never called.
     */
    public void loadInitiatives(Activity activity, ResultCallback callback, int sectionId) {

        // Only the ministry initiatives pick the ministry file; every other section gets the general one.
        int file  = R.raw.key_initiatives;
        if(sectionId == Constants.ministryInitiativesType) {
            file = R.raw.key_initiatives_ministry;
        }
        try {
            // readStream turns the whole raw resource into one string before parsing.
            String contentArray = readStream(PIBApplication.getInstance().getResources().openRawResource(file));
            Initiatives initiatives = new Initiatives();
            ArrayList<Stories.Story> storyModels = new ArrayList<Stories.Story>();
            JSONObject jsonObject = new JSONObject(contentArray);
            JSONArray jsonArray = jsonObject.getJSONArray("stories");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // A missing key leaves its field empty instead of failing the item; for
                    // example {"title":"X"} yields description "" and link "".
                    String title = "", description = "", mediaLink = "";

                    if (item.has("title")) {
                        title = item.getString("title");
                    }

                    if (item.has("mediaLink")) {
                        mediaLink = item.getString("mediaLink");
                    }

                    if (item.has("description")) {
                        description = item.getString("description");
                    }

                    Stories.Story storyModel = new Stories.Story(title, "", null);
                    storyModel.setDescription(description);
                    // The item's mediaLink becomes the story link.
                    storyModel.setLink(mediaLink);
                    storyModel.setType(Constants.STORYTYPE.INITIATIVES);
                    storyModels.add(storyModel);
                }
            }

            initiatives.setStories(storyModels);
            // The result goes to the callback on the thread that called loadInitiatives.
            callback.onResult(initiatives);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sizes the buffer from available(), reads once and decodes with the platform default charset.
     * The finally block closes the stream even when the read throws.
     */
    private String readStream(InputStream is) throws IOException {
        try {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer, 0, buffer.length);
            return new String(buffer);
        } finally {
            is.close();
        }
    }

    /**
     * The first call loads both id lists from FeedCache; later calls reuse them and never reload.
     * Read ids come from the cache's read urls.
     */
    public static ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
            readIds = FeedCache.getInstance().getReadUrls();
            savedIds = FeedCache.getInstance().getOfflineUrls();
        }
        return instance;
    }


    /**
     * A null or empty id returns false without touching the list. Otherwise the id is reduced to
     * digits, so "a12b3" is looked up as "123". An id with no digits becomes "" and matches only
     * an empty entry.
     */
    public boolean isSaved(String id) {

        boolean isSaved = false;
        if (!TextUtils.isEmpty(id)) {
            // Ids are compared by their digits only
            id = id.replaceAll("[^0-9]", "");
            isSaved = savedIds.contains(id);
        }

        return isSaved;
    }

    /**
     * Works like isSaved but checks readIds, with the same digits-only reduction and the same
     * false result for a null or empty id.
     */
    public boolean isRead(String id) {

        boolean isRead = false;

        if (!TextUtils.isEmpty(id)) {
            id = id.replaceAll("[^0-9]", "");
            isRead = readIds.contains(id);
        }

        return isRead;

    }


    /**
     * The main news feed follows the loadRssFeed flow.
     */
    public void loadStories(Activity activity, ResultCallback callback, boolean forceRefresh, boolean loadFromNetwork) {
        String url = Constants.getNewsRssUrl();
        loadRssFeed(url, activity, callback, forceRefresh, loadFromNetwork);
    }

    /**
     * Featured news follows the loadRssFeed flow.
     */
    public void loadFeaturedNews(Activity activity, ResultCallback callback, boolean forceRefresh, boolean loadFromNetwork) {
        String url = Constants.getFeaturedRssUrl();
        loadRssFeed(url, activity, callback, forceRefresh, loadFromNetwork);
    }

    /**
     * Factsheets follow the loadRssFeed flow.
     */
    public void loadFactsheets(Activity activity, ResultCallback callback, boolean forceRefresh, boolean loadFromNetwork) {

        String url = Constants.getFactsheetsRssUrl();
        loadRssFeed(url, activity, callback, forceRefresh, loadFromNetwork);

    }

    /**
     * Backgrounds follow the loadRssFeed flow.
     */
    public void loadBackgrounds(Activity activity, ResultCallback callback, boolean forceRefresh, boolean loadFromNetwork) {

        String url = Constants.getBackgroundRssUrl();
        loadRssFeed(url, activity, callback, forceRefresh, loadFromNetwork);
    }

    /**
     * Infographics follow the loadRssFeed flow.
     */
    public void loadInfographics(Activity activity, ResultCallback callback, boolean forceRefresh, boolean loadFromNetwork) {

        String url = Constants.getInfographicsRssUrl();
        loadRssFeed(url, activity, callback, forceRefresh, loadFromNetwork);
    }


    /**
     * The PM releases URL is parsed as HTML through JSOUP into CabinetDecisions, not as RSS.
     */
    public void loadCabinetDecisions(Activity activity, ResultCallback callback, boolean forceRefresh, boolean loadFromNetwork) {

        String url = Constants.getPmReleasesUrl();
        loadCabinetFeed(url, activity, callback, forceRefresh, loadFromNetwork);
    }

    /**
     * The release list is parsed as HTML into an ArchiveList through loadArchiveFeed.
     */
    public void loadReleaseList(Activity activity, ResultCallback callback, boolean forceRefresh, boolean loadFromNetwork) {

        String url = Constants.getReleaseListUrl();
        loadArchiveFeed(url, activity, callback, forceRefresh, loadFromNetwork);
    }


    /**
     * Follows the same flow as loadRssFeed, except that each network request is tagged with the
     * AUDIO story type. A copy returned from the cache is passed on as FeedCache gives it.
     */
    public void loadAudioFeed(final String url, Activity activity, final ResultCallback callback, boolean forceRefresh, final boolean loadFromNetwork) {
        if (forceRefresh) {
            RequestConfig requestConfig = new RequestConfig(url, Stories.class, callback);
            requestConfig.setParseType(FeedRequest.PARSE_TYPE.RSS);
            requestConfig.setStoryType(Constants.STORYTYPE.AUDIO);
            FeedLoader.getInstance().loadFeed(requestConfig);
        } else {
            requestData(activity, url, new BusinessCallback() {
                @Override
                public void onLoaded(BusinessObject businessObject, boolean fromCache) {
                    if (null != businessObject) {
                        callback.onResult(businessObject);
                    }
                    // Any non-null object counts as a cache hit, whatever its contents.
                    final boolean loadFromCache = (null != businessObject);

                    if (!loadFromCache || loadFromNetwork) {

                        RequestConfig requestConfig = new RequestConfig(url, Stories.class, callback);
                        requestConfig.setParseType(FeedRequest.PARSE_TYPE.RSS);
                        requestConfig.setStoryType(Constants.STORYTYPE.AUDIO);
                        FeedLoader.getInstance().loadFeed(requestConfig);
                    }
                }
            });
        }
    }

    /**
     * Shared pattern of the feed loaders. With forceRefresh true, the FeedCache lookup here is
     * skipped and FeedLoader is called directly. Otherwise any cached copy is delivered first. The
     * network is then hit when nothing was cached or loadFromNetwork is true, so the callback can
     * fire twice.
     */
    public void loadRssFeed(final String url, Activity activity, final ResultCallback callback, boolean forceRefresh, final boolean loadFromNetwork) {
        if (forceRefresh) {
            RequestConfig requestConfig = new RequestConfig(url, Stories.class, callback);
            requestConfig.setParseType(FeedRequest.PARSE_TYPE.RSS);
            // On a forced refresh nothing is delivered from FeedCache here, so FeedLoader is the
            // only thing that calls the callback.
            FeedLoader.getInstance().loadFeed(requestConfig);
        } else {
            requestData(activity, url, new BusinessCallback() {
                @Override
                public void onLoaded(BusinessObject businessObject, boolean fromCache) {
                    if (null != businessObject) {
                        callback.onResult(businessObject);
                    }
                    final boolean loadFromCache = (null != businessObject);

                    // Trace: cache hit with loadFromNetwork false gives one callback with the
                    // cached copy. Cache hit with true gives two callbacks, cached then network.
                    // Cache miss always goes to the network, whatever loadFromNetwork is.
                    if (!loadFromCache || loadFromNetwork) {

                        RequestConfig requestConfig = new RequestConfig(url, Stories.class, callback);
                        requestConfig.setParseType(FeedRequest.PARSE_TYPE.RSS);
                        FeedLoader.getInstance().loadFeed(requestConfig);
                    }
                }
            });
        }
    }

    /**
     * Same flow as loadRssFeed, but both network paths parse HTML via JSOUP into CabinetDecisions.
     */
    public void loadCabinetFeed(final String url, Activity activity, final ResultCallback callback, boolean forceRefresh, final boolean loadFromNetwork) {
        if (forceRefresh) {
            RequestConfig requestConfig = new RequestConfig(url, CabinetDecisions.class, callback);
            requestConfig.setParseType(FeedRequest.PARSE_TYPE.JSOUP);
            FeedLoader.getInstance().loadFeed(requestConfig);
        } else {
            requestData(activity, url, new BusinessCallback() {
                @Override
                public void onLoaded(BusinessObject businessObject, boolean fromCache) {
                    if (null != businessObject) {
                        callback.onResult(businessObject);
                    }
                    final boolean loadFromCache = (null != businessObject);

                    // Network is used on a cache miss, or after a cached delivery when
                    // loadFromNetwork is true.
                    if (!loadFromCache || loadFromNetwork) {

                        RequestConfig requestConfig = new RequestConfig(url, CabinetDecisions.class, callback);
                        requestConfig.setParseType(FeedRequest.PARSE_TYPE.JSOUP);
                        FeedLoader.getInstance().loadFeed(requestConfig);
                    }
                }
            });
        }
    }

    /**
     * Same flow as loadRssFeed, parsing HTML via JSOUP into an ArchiveList.
     */
    public void loadArchiveFeed(final String url, Activity activity, final ResultCallback callback, boolean forceRefresh, final boolean loadFromNetwork) {

        if (forceRefresh) {
            RequestConfig requestConfig = new RequestConfig(url, ArchiveList.class, callback);
            requestConfig.setParseType(FeedRequest.PARSE_TYPE.JSOUP);
            FeedLoader.getInstance().loadFeed(requestConfig);
        } else {
            requestData(activity, url, new BusinessCallback() {
                @Override
                public void onLoaded(BusinessObject businessObject, boolean fromCache) {
                    if (null != businessObject) {
                        callback.onResult(businessObject);
                    }
                    final boolean loadFromCache = (null != businessObject);

                    // Same rule as loadRssFeed: a miss, or loadFromNetwork, triggers the
                    // FeedLoader request.
                    if (!loadFromCache || loadFromNetwork) {

                        RequestConfig requestConfig = new RequestConfig(url, ArchiveList.class, callback);
                        requestConfig.setParseType(FeedRequest.PARSE_TYPE.JSOUP);

                        FeedLoader.getInstance().loadFeed(requestConfig);
                    }
                }
            });
        }
    }

    /**
     * story must not be null, since getLink is called first. A non-empty link wins. Otherwise
     * detailUrl is used, and when that is empty too the print URL is used. For example, an empty
     * link and empty detailUrl give the print release base followed by the story id.
     */
    public void loadStoryDetail(Activity activity, Stories.Story story, final ResultCallback callback, boolean forceRefresh) {
        if (!TextUtils.isEmpty(story.getLink())) {
            loadStoryDetailByLink(activity, story, callback, forceRefresh);
        } else {
            final String rssTitle = story.getTitle();
            // Built even when detailUrl is present, but used only as the fallback.
            final String printUrl = Constants.getPrintReleaseUrl() + story.getId();
            final String detailUrl = story.getDetailUrl();
            if (forceRefresh) {
                RequestConfig requestConfig;
                if (!TextUtils.isEmpty(detailUrl)) {
                    requestConfig = new RequestConfig(detailUrl, StoryDetailItem.class, callback);
                } else {
                    requestConfig = new RequestConfig(printUrl, StoryDetailItem.class, callback);
                }
                requestConfig.setParseType(FeedRequest.PARSE_TYPE.JSOUP);
                // The RSS title travels with the request so the detail page gets it.
                requestConfig.setStoryTitle(rssTitle);
                FeedLoader.getInstance().loadFeed(requestConfig);
            } else {
                // Unlike the feed loaders, the cache is asked for the reader page too. FeedLoader runs
                // only when the cache returns nothing, so a cached result is never followed by a
                // network load from here.
                requestDataWithReader(activity, TextUtils.isEmpty(detailUrl) ? printUrl : detailUrl, new BusinessCallback() {
                    @Override
                    public void onLoaded(BusinessObject businessObject, boolean fromCache) {
                        if (null != businessObject) {
                            callback.onResult(businessObject);
                        } else {
                            RequestConfig requestConfig;
                            if (!TextUtils.isEmpty(detailUrl)) {
                                requestConfig = new RequestConfig(detailUrl, StoryDetailItem.class, callback);
                            } else {
                                requestConfig = new RequestConfig(printUrl, StoryDetailItem.class, callback);
                            }
                            requestConfig.setParseType(FeedRequest.PARSE_TYPE.JSOUP);
                            requestConfig.setStoryTitle(rssTitle);
                            FeedLoader.getInstance().loadFeed(requestConfig);
                        }
                    }
                },true);
            }
        }
    }

    /**
     * The link serves as both the cache key and the fetch URL. On a forced refresh the cache is
     * skipped; otherwise FeedLoader runs only on a miss, so the callback fires at most once from
     * here.
     */
    private void loadStoryDetailByLink(Activity activity, Stories.Story story, final ResultCallback callback, boolean forceRefresh) {
        final String rssTitle = story.getTitle();
        final String link = story.getLink();


        if (forceRefresh) {
            RequestConfig requestConfig = new RequestConfig(link, StoryDetailItem.class, callback);
            requestConfig.setParseType(FeedRequest.PARSE_TYPE.JSOUP);
            requestConfig.setStoryTitle(rssTitle);
            FeedLoader.getInstance().loadFeed(requestConfig);
        } else {
            requestDataWithReader(activity, link, new BusinessCallback() {
                @Override
                public void onLoaded(BusinessObject businessObject, boolean fromCache) {
                    if (null != businessObject) {
                        callback.onResult(businessObject);
                    } else {
                        RequestConfig requestConfig = new RequestConfig(link, StoryDetailItem.class, callback);
                        requestConfig.setParseType(FeedRequest.PARSE_TYPE.JSOUP);
                        requestConfig.setStoryTitle(rssTitle);
                        FeedLoader.getInstance().loadFeed(requestConfig);
                    }
                }
            },true);
        }
    }

    /**
     * Feed lookups go through this entry, so they never ask FeedCache for the reader page.
     */
    public void requestData(Activity activity, String url, final ContentManager.BusinessCallback businessCallback) {
        requestDataWithReader(activity, url, businessCallback, false);
    }

    /**
     * loadReader is passed to FeedCache unchanged; requestData always sends false.
     */
    public void requestDataWithReader(Activity activity, String url, final ContentManager.BusinessCallback businessCallback, boolean loadReader) {
        // Feeds and story details share this single FeedCache lookup, keyed by URL.
        FeedCache.getInstance().loadStoryDetail(activity, url, businessCallback, loadReader);
    }

    /**
     * Reads FeedCache on a new thread so the UI thread does not block, then posts the result back
     * with runOnUiThread, so the callback runs on the main thread. Whatever getStories returns is
     * passed on without a null check.
     */
    public void loadStoriesByType(final Activity activity, final ResultCallback callback, final int storyType) {
        Thread workerThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        final Stories stories = FeedCache.getInstance().getStories(storyType);
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(stories);
                                    }
                                }
                        );
                    }
                }
        );

        // Each call starts its own thread; nothing is pooled or cancelled.
        workerThread.start();
    }

    /**
     * id must not be null. A status of 1 saves, and any other value unsaves. The list holds the
     * digits-only id while FeedCache gets the original id. add does not check for an existing
     * entry and remove drops one matching entry, so saving twice and unsaving once leaves one
     * copy. Every call also logs an OfflineAction analytics event with the status.
     */
    public void updateSaved(String id, int status) {
        String numericId = id.replaceAll("[^0-9]", "");

        synchronized (savedIds) {
            if (status == 1) {
                savedIds.add(numericId);
            } else {
                savedIds.remove(numericId);
            }
        }

        FeedCache.getInstance().setSavedForOffline(id, status);
        AnalyticsManager.getInstance().logEvent("OfflineAction", String.valueOf(status));

    }

    /**
     * Only the first mark for a digit-only id adds it and marks the full id as read in
     * FeedCache; repeats do nothing.
     */
    public void markAsRead(String id) {
        String numericId = id.replaceAll("[^0-9]", "");

        if (!readIds.contains(numericId)) {
            synchronized (readIds) {
                readIds.add(numericId);
            }
            FeedCache.getInstance().markAsRead(id);
        }

    }

}
