/*
 * Checks two screens of PIBActivity: the featured-photo item loads a fixed page into its web view,
 * and the refresh action refills the featured-stories list after the test empties its adapter by
 * hand.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.adapters.StoryAdapter;
import com.lorbelix.pib.models.Stories;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndRefreshTest {

    @Test
    public void featuredPhotoLoadsThePhotoPage() {
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        activity.handleNavigationItem(R.id.navigation_item_featured_photo);
        shadowOf(Looper.getMainLooper()).idle();
        WebView photo = activity.findViewById(R.id.webViewPhoto);
        // ShadowWebView records the last URL given to the web view, so only the requested address
        // is compared and no page content is checked.
        assertEquals("https://pib.nic.in/newsite/mbPhoto.aspx", shadowOf(photo).getLastLoadedUrl());
    }

    @Test
    public void refreshFromThePopupReloadsTheList() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        activity.handleNavigationItem(R.id.navigation_item_featured_stories);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = activity.getCurrentFragment().rootView.findViewById(R.id.recyclerView);
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 2));
        ((StoryAdapter) list.getAdapter()).setStories(new ArrayList<Stories.Story>());

        // The toolbar's refresh id is routed through handleNavigationItem, the same entry point
        // the drawer items use.
        activity.handleNavigationItem(R.id.action_refresh);

        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 2));
    }
}
