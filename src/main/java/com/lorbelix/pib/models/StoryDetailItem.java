/*
 * Carries the parts of a fetched story page as plain fields: the raw content, title and URL, the
 * reader HTML built from them, and media, image, author, headline and header values. Every field
 * starts null until its setter runs, and the getters return exactly what was set.
 */
package com.lorbelix.pib.models;

/**
 * One story page: its content, the reader HTML built from it, or the image it shows.
 */
public class StoryDetailItem extends BusinessObject {

    private String content;
    private String title;
    /**
     * Separate from the inherited feedUrl that setFeedUrl writes; getUrl returns only this field.
     */
    private String url;
    private String readerHtml;
    private String mediaUrl;
    private String imageUrl;
    private String postedBy;
    private String headline;
    private String headerHtml;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReaderHtml() {
        return readerHtml;
    }

    public void setReaderHtml(String readerHtml) {
        this.readerHtml = readerHtml;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setHeaderHtml(String headerHtml) {
        this.headerHtml = headerHtml;
    }
}
