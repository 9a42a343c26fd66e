/*
 * Carries one request's settings from ContentManager to FeedLoader: the URL, the class to parse
 * into, the callback for the result, plus the parse type, story type, method and cache flag, which
 * can be changed. The constructor fixes only the URL, target class and callback. background,
 * label, priority and forceRefresh have getters but no setters here, so they stay false, null,
 * NORMAL and false.
 */
package com.lorbelix.pib.manager;

import com.android.volley.Request;
import com.lorbelix.pib.manager.Callbacks.ResultCallback;
import com.lorbelix.pib.util.Constants;

public class RequestConfig {

    private boolean background;
    private String storyTitle;
    private String url;
    private String label;
    /**
     * The type the response is parsed into, such as Stories for RSS feeds or StoryDetailItem for
     * detail pages.
     */
    private Class<?> targetClass;
    private ResultCallback callback;
    /**
     * Defaults: GET, normal priority, JSON parsing, NEWS story type and cache disabled.
     */
    private int method = Request.Method.GET;
    private Request.Priority priority = Request.Priority.NORMAL;
    /**
     * Every config built in ContentManager replaces this with RSS or JSOUP.
     */
    private FeedRequest.PARSE_TYPE parseType = FeedRequest.PARSE_TYPE.JSON;
    /**
     * Among the ContentManager loaders, only loadAudioFeed changes this, to AUDIO.
     */
    private Constants.STORYTYPE storyType = Constants.STORYTYPE.NEWS;
    private boolean forceRefresh;
    private boolean cacheEnabled = false;

    public RequestConfig(String url, Class<?> targetClass, ResultCallback callback) {
        this.url = url;
        this.targetClass = targetClass;
        this.callback = callback;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }


    public ResultCallback getCallback() {
        return callback;
    }

    public boolean isBackground() {
        return background;
    }


    public Request.Priority getPriority() {
        return priority;
    }


    public FeedRequest.PARSE_TYPE getParseType() {
        return parseType;
    }

    public void setParseType(FeedRequest.PARSE_TYPE parseType) {
        this.parseType = parseType;
    }


    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }


    /**
     * The story's RSS title, which the story detail loaders pass on to its page.
     */
    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;

    }

    public String getStoryTitle() {
        return this.storyTitle;
    }

    public void setStoryType(Constants.STORYTYPE storyType) {
        this.storyType = storyType;
    }

    public Constants.STORYTYPE getStoryType() {
        return this.storyType;
    }
}
