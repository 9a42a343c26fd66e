/*
 * Shows one article in a WebView after turning it into a reader page. onCreate reads the launch
 * extras and starts an ArticleExtractor. It starts it directly from the URL, or, for a story,
 * after ContentManager has loaded the story's detail HTML. The extractor reports back through
 * onResponse, which switches to the main thread and stores the ReaderPage. renderDocument then
 * installs the WebView clients, applies the current font and theme classes to the body, and loads
 * the HTML with the site's host as base URL.
 */
package com.lorbelix.pib.reader;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.lorbelix.pib.R;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.models.StoryDetailItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.nodes.Document;

public class WebViewActivity extends AppCompatActivity implements Response.Listener {
    private WebView webView;
    private ReaderPage page = null;
    private View background = null;
    private String url;
    private ProgressBar progressBar;
    private boolean forceBody = false;
    private int savedPosition = -1;
    private Set<Object> pendingRequests = new HashSet<>();
    private Stories.Story story;
    private boolean pageLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        background = findViewById(R.id.background);
        background.setBackgroundColor(PIBStyleSettings.getInstance().getTheme().getBackgroundColor());
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        url = getIntent().getStringExtra("STRING_URL");
        // When the extra is missing, or holds the String that openUrlInWebView stores under the
        // same key, Bundle falls back to the default true.
        forceBody = getIntent().getBooleanExtra("STRING_TITLE", true);
        story = (Stories.Story) getIntent().getSerializableExtra("STRING_STORY");
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        background.setBackgroundColor(PIBStyleSettings.getInstance().getTheme().getBackgroundColor());
        if (story != null) {
            // The extractor is built only after the detail arrives. It uses the detail content as
            // its HTML, the story title as the heading, and the forceBody flag.
            ContentManager.getInstance().loadStoryDetail(WebViewActivity.this, story, new Callbacks.ResultCallback() {
                @Override
                public void onResult(Object details) {
                    ArticleExtractor loader = new ArticleExtractor(url, WebViewActivity.this);
                    loader.setCustomTitle(story.getTitle());
                    loader.setForceBody(forceBody);
                    loader.setHtml(((StoryDetailItem) details).getContent());
                    loader.start();
                }
            }, false);
        } else {
            ArticleExtractor loader = new ArticleExtractor(url, WebViewActivity.this);
            loader.start();
        }
    }

    @Override
    public void onResponse(Object arg) {
        if (arg instanceof ReaderPage) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // page must be set before renderDocument runs, because applyWebStyles and
                    // loadHtml read it.
                    page = (ReaderPage) arg;
                    renderDocument(page.getDocument());
                }
            });
        }
    }

    private void renderDocument(Document document) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageLoaded) {
                    pageLoaded = true;
                }
                // After each page load, runs a script that passes the markup of the whole html
                // element, wrapped in an overlay tag, to window.HTMLOUT.processHTML.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<overlay>'+document.getElementsByTagName('html')[0].innerHTML+'</overlay>');");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    new URL(url);
                    ReaderUtils.openUrlInWebView(WebViewActivity.this, url, null);
                } catch (MalformedURLException e) {
                    Toast.makeText(PIBApplication.getContext(), "Can't open this link, sorry :(", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        applyWebStyles();
        loadHtml(document, true);
    }

    private void loadHtml(Document document, boolean remote) {
        webView.clearCache(true);
        String baseUrl = "";
        try {
            baseUrl = "http://" + new URL(page.getUrl()).getHost();
        } catch (MalformedURLException ignore) {
        }
        webView.loadDataWithBaseURL(baseUrl, document.toString(), "text/html", "UTF-8", "");
    }

    private void applyWebStyles() {
        webView.clearCache(true);
        // Replaces any existing body classes with the current font family and theme names, which
        // the stylesheet's body.serif, body.day and body.night rules select.
        page.getDocument().body().removeAttr("class");
        page.getDocument().body().addClass(PIBStyleSettings.getInstance().getFontStyle().getFamily() + " " +
                PIBStyleSettings.getInstance().getTheme().getName());
    }
}
