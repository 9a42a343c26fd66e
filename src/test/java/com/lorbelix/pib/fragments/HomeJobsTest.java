/*
 * Covers the home screen's pull to refresh, the tab strip at the top of its list, and the fallback
 * shown when a language has no home feed. The second test changes the static language and region,
 * so backToEnglish restores them after each test.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.views.GoAdsFreeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @After
    public void backToEnglish() {
        Constants.languageId = 1;
        Constants.regionId = 3;
    }

    @Test
    public void pullToRefreshLoadsAgainAndEachTabOpensItsScreen() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 5));

        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefreshLayout);
        // The spinner is turned on by hand and onRefresh is called directly, as a swipe would do.
        // The refresh counts as finished once the spinner is cleared, and the list must then be
        // back to five rows.
        swipe.setRefreshing(true);
        ((HomeFragment) activity.getCurrentFragment()).onRefresh();
        assertTrue(StandInSites.waitFor(() -> !swipe.isRefreshing()));
        assertEquals(5, StandInSites.rows(list).size());

        String[] titles = {"Search Old News", "News On Air", "Offline Items", "Key Initiatives", "DD News", "Infographics", "Factsheets"};
        // The loop runs one step past the titles. Positions 0 to 6 open screens titled as listed,
        // and position 7 opens GoAdsFreeDialog instead.
        for (int tab = 0; tab <= titles.length; tab++) {
            activity.handleNavigationItem(R.id.navigation_item_home);
            shadowOf(Looper.getMainLooper()).idle();
            // The home list's first child is itself a RecyclerView holding the tabs.
            RecyclerView tabs = (RecyclerView) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);
            // A holder is created and bound for each position directly, so tabs scrolled out of
            // view can still be clicked.
            RecyclerView.ViewHolder holder = tabs.getAdapter().createViewHolder(tabs, 0);
            tabs.getAdapter().bindViewHolder(holder, tab);
            holder.itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (tab < titles.length) {
                assertEquals(titles[tab], ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
            } else {
                assertTrue(ShadowDialog.getLatestDialog() instanceof GoAdsFreeDialog);
            }
        }
    }

    @Test
    public void emptyFeedFallsBackToDdNewsWithItsCard() throws Exception {
        StandInSites.start();
        // With language 18 and region 21 the home feed comes back empty. The screen then falls
        // back to DD News, which loads two rows.
        Constants.languageId = 18;
        Constants.regionId = 21;
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);

        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 2));

        assertEquals("Parliament passes the coastal shipping bill", StandInSites.rows(list).get(0)[0]);
        // View type 1 is the fallback's card. It must carry a refreshImage TextView with non-empty
        // text and be visible.
        RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 1);
        assertNotNull(card.itemView.findViewById(R.id.refreshImage));
        assertFalse(((TextView) card.itemView.findViewById(R.id.refreshImage)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, card.itemView.getVisibility());
    }
}
