/*
 * Checks how PIBActivity handles ACTION_VIEW links. A press-release URL with a PRID opens
 * StoryDetailsFragment for that id and loads its text into the story WebView. A link to another
 * site is passed to WebViewActivity with the URL unchanged.
 */
package com.lorbelix.pib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.fragments.StoryDetailsFragment;
import com.lorbelix.pib.reader.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void releaseLinkOpensItsStoryAndOtherLinksTheReader() throws Exception {
        StandInSites.start();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pib.nic.in/PressReleasePage.aspx?PRID=2091503"));
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class, view).setup().get();
        // Runs the tasks posted during setup, so the fragment change is done before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getCurrentFragment() instanceof StoryDetailsFragment);
        assertEquals("2091503", ((StoryDetailsFragment) activity.getCurrentFragment()).getStory().getId());
        WebView story = activity.findViewById(R.id.story);
        final ShadowWebView shadow = shadowOf(story);
        // The story text arrives over the network, so the test polls the WebView's last
        // loadDataWithBaseURL until it contains the expected phrase.
        assertTrue(StandInSites.waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null
                && shadow.getLastLoadDataWithBaseURL().data.contains("vaccination week begins")));

        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ddnews.gov.in/national/item-5101"));
        PIBActivity second = Robolectric.buildActivity(PIBActivity.class, other).setup().get();
        Intent reader = shadowOf(second).getNextStartedActivity();
        // Started activities are drained until one targets WebViewActivity, skipping any others;
        // if none does, reader is null and the test fails on the next line.
        while (reader != null && !WebViewActivity.class.getName().equals(reader.getComponent().getClassName())) {
            reader = shadowOf(second).getNextStartedActivity();
        }
        assertEquals("http://ddnews.gov.in/national/item-5101", reader.getStringExtra("STRING_URL"));
    }
}
