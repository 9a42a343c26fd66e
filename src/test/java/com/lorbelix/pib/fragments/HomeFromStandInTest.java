/*
 * Starts the app with the default language and region and waits for the home list to hold five
 * releases. It then checks the first and last titles, the first row's date text, the page title
 * and the refresh label.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFromStandInTest {

    @Test
    public void homeListsTheReleasesOfTheDefaultLanguageAndRegion() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        // Home is the first screen, so its list is found straight from the activity.
        final RecyclerView list = activity.findViewById(R.id.recyclerView);

        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 5));

        List<String[]> rows = StandInSites.rows(list);
        assertEquals(5, rows.size());
        assertEquals("Cabinet approves new rail line to the eastern port", rows.get(0)[0]);
        // Column 1 of a row holds its date as shown on screen.
        assertEquals("Dec 15, 2025", rows.get(0)[1]);
        assertEquals("Cabinet clears solar parks in three states", rows.get(4)[0]);
        assertEquals("Press Information Bureau", ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
        // Only the prefix is checked, since the rest of the label is the refresh time.
        assertTrue(((TextView) activity.findViewById(R.id.pageLastRefreshTime)).getText().toString().startsWith("(Refreshed on: "));
    }
}
