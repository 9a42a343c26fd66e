/*
 * Common base for parsed results: it carries a request error, the flag that sends FeedLoader back
 * for another try, the fetch time and the feed URL. It is Serializable, and the VolleyError is
 * marked transient, so that error is not written out.
 */
package com.lorbelix.pib.models;

import com.android.volley.VolleyError;

import java.io.Serializable;

/**
 * Base of every result that FeedLoader and the caches hand to the screens. A failed request
 * arrives as a plain BusinessObject that carries the VolleyError.
 */
public class BusinessObject implements Serializable {

    /**
     * Transient, so a deserialized object has no error and getErrorMessage returns null.
     */
    private transient VolleyError volleyError;
    /**
     * Set by the parsers when a page held no data; FeedLoader then asks again with errors
     * suppressed.
     */
    protected boolean error;
    /**
     * When the content was fetched: set on download (setUpdatedTime) or from the cache row.
     */
    private String date;
    private String feedUrl;

    public String getErrorMessage() {
        // The error's toString, or null when the request succeeded.
        return volleyError != null ? volleyError.toString() : null;
    }

    public boolean shouldUseCache() {
        // Returns the parser's error flag; true means the page held no data.
        return error;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public void setUpdatedTime(String updatedTime) {
        // Writes the same field as setDate, so whichever runs last wins.
        this.date = updatedTime;
    }
}
