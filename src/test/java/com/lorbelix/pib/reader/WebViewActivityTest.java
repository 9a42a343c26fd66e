package com.lorbelix.pib.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void readerShowsTheExtractedArticle() throws Exception {
        StandInSites.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("STRING_URL", "http://pib.nic.in/newsite/PrintRelease.aspx?relid=2091504");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The shadow records the last loadDataWithBaseURL call, which is how the page is read back
        // without rendering it.
        final ShadowWebView view = shadowOf((WebView) activity.findViewById(R.id.webView));

        // The page arrives after setup returns, so the test waits. assertTrue fails if waitFor
        // reports that the condition never held.
        assertTrue(StandInSites.waitFor(() -> view.getLastLoadDataWithBaseURL() != null));

        String page = view.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("reached ten crore farmers"));
        assertTrue(page.contains("<small class=\"sitename\">pib.nic.in</small>"));
        assertTrue(page.matches("(?s).*<img[^>]* src=\"file://[^\"]+\".*"));
        assertFalse(page.contains("Releases</a>"));
        assertFalse(page.contains("<footer>"));
    }
}
