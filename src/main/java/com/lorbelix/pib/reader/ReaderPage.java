/*
 * Holds a page URL with its parsed jsoup Document. WebViewActivity renders the document and uses
 * the URL's host as the base URL.
 */
package com.lorbelix.pib.reader;

import org.jsoup.nodes.Document;

public class ReaderPage {
    private final Document document;
    private final String url;

    public ReaderPage(String url, Document document) {
        this.document = document;
        this.url = url;
    }

    public Document getDocument() {
        return document;
    }

    public String getUrl() {
        return url;
    }
}
