package com.lorbelix.pib.manager;

import com.android.volley.Request;
import com.lorbelix.pib.manager.Callbacks.ResultCallback;
import com.lorbelix.pib.util.Constants;

/**
 * Settings for one FeedLoader request. Url, target class and callback are fixed at construction;
 * every other field keeps the default below unless a setter changes it.
 */
public class RequestConfig {

    private boolean background;
    private String extraParam;
    private String url;
    private String label;
    /**
     * Type the response is parsed into, such as Stories or StoryDetailItem.
     */
    private Class<?> targetClass;
    private ResultCallback callback;
    /**
     * Defaults: no retries, normal priority, JSON parsing, NEWS story type and cache disabled.
     */
    private int retryCount = 0;
    private Request.Priority priority = Request.Priority.NORMAL;
    private FeedRequest.PARSE_TYPE parseType = FeedRequest.PARSE_TYPE.JSON;
    private Constants.STORYTYPE storyType = Constants.STORYTYPE.NEWS;
    private boolean forceRefresh;
    private boolean cacheEnabled = false;

    public RequestConfig(String url, Class<?> targetClass, ResultCallback callback) {
        this.url = url;
        this.targetClass = targetClass;
        this.callback = callback;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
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
     * Carries a free-form extra value; the story detail loaders pass the story's RSS title here.
     */
    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;

    }

    public String getExtraParam() {
        return this.extraParam;
    }

    public void setStoryType(Constants.STORYTYPE storyType) {
        this.storyType = storyType;
    }

    public Constants.STORYTYPE getStoryType() {
        return this.storyType;
    }
}
