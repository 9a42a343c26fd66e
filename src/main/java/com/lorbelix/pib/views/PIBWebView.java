/*
 * A WebView that adds nothing beyond the three standard constructors and a shared highlighting
 * script.
 */
package com.lorbelix.pib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PIBWebView extends WebView {

    /**
     * An HTML snippet for pages to embed. When called, highlightSelection takes every range in the
     * current selection, moves its contents into a new span styled as a block with an orange
     * background, and inserts that span where the range was.
     */
    public static String highlightScript = " <script language=\"javascript\">function highlightSelection(){" +
            "var userSelection = window.getSelection();" +
            "for(var i = 0; i < userSelection.rangeCount; i++)  " +
            "highlightRange(userSelection.getRangeAt(i));}" +
            "function highlightRange(range){" +
            "span = document.createElement(\"span\");" +
            "span.appendChild(range.extractContents());" +
            "span.setAttribute(\"style\",\"display:block;background:#ffc570;\");" +
            "range.insertNode(span);" +
            "}</script> ";

    public PIBWebView(Context context) {
        super(context);
    }

    public PIBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PIBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
