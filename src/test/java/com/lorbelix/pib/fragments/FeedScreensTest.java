/*
 * Runs one loop over five drawer screens. Each screen must list the expected number of rows with
 * the expected first title. Tapping that first row must then open StoryDetailsFragment, whose
 * WebView receives HTML containing a phrase from the story.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    @Test
    public void eachFeedListsItsItemsAndTheFirstOpens() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        // Each entry is: drawer id, row count, first row title, and text expected in the opened
        // story. Factsheet and background show the same feed. The infographic story is matched on
        // its image path rather than on prose.
        Object[][] screens = {
                {R.id.navigation_item_featured_stories, 2, "Cabinet approves new rail line to the eastern port", "broad gauge line of 210 km"},
                {R.id.navigation_item_factsheet, 3, "Factsheet: rail network in numbers", "68,000 route km"},
                {R.id.navigation_item_background, 3, "Factsheet: rail network in numbers", "68,000 route km"},
                {R.id.navigation_item_infographic, 2, "Infographic: winter special trains", "images/infographics/4101.png"},
                {R.id.navigation_item_ddnews, 2, "Parliament passes the coastal shipping bill", "eases rules for coastal cargo"},
        };
        for (Object[] screen : screens) {
            // Going home first takes each screen away from the previous story, so every drawer
            // entry is opened from the same state.
            activity.handleNavigationItem(R.id.navigation_item_home);
            activity.handleNavigationItem((Integer) screen[0]);
            shadowOf(Looper.getMainLooper()).idle();
            final RecyclerView list = activity.getCurrentFragment().rootView.findViewById(R.id.recyclerView);
            // The count and texts are copied into final locals because the waiting lambdas capture
            // them.
            final int count = (Integer) screen[1];
            assertTrue("list of " + screen[2], StandInSites.waitFor(() -> StandInSites.rows(list).size() == count));
            assertEquals(screen[2], StandInSites.rows(list).get(0)[0]);

            StandInSites.row(list, 0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getCurrentFragment() instanceof StoryDetailsFragment);
            final ShadowWebView story = shadowOf((WebView) activity.getCurrentFragment().rootView.findViewById(R.id.story));
            final String text = (String) screen[3];
            assertTrue("story " + screen[2], StandInSites.waitFor(() -> story.getLastLoadDataWithBaseURL() != null
                    && story.getLastLoadDataWithBaseURL().data.contains(text)));
        }
    }
}
