/*
 * Covers the two screens that search by a picked date: cabinet decisions, and releases of a chosen
 * ministry. Each test first waits for the initial list to load. It then feeds a date straight into
 * the fragment's onDateSet and waits for the reloaded list. Finally, assertStoryOpens taps the
 * first row and waits for the story's WebView to receive HTML containing a given phrase.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.application.PIBApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DatedSearchTest {

    @Test
    public void cabinetDecisionsOfAPickedDayOpenAsStories() throws Exception {
        StandInSites.start();
        PIBActivity activity = open(R.id.navigation_item_cabinet_decision);
        CabinetDecisionsFragment cabinet = (CabinetDecisionsFragment) activity.getCurrentFragment();
        final RecyclerView list = cabinet.rootView.findViewById(R.id.recyclerView);
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 2));

        // No picker view is passed. The month argument follows DatePickerDialog's zero-based
        // months, so 11 is the twelfth month. The two rows shrink to the single decision of that
        // day.
        cabinet.onDateSet(null, 2025, 11, 12);
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 1));
        assertEquals("Cabinet clears solar parks in three states", StandInSites.rows(list).get(0)[0]);

        assertStoryOpens(activity, list, "5 GW in three states");
    }

    @Test
    public void releasesOfAMinistryOnAPickedDayOpenAsStories() throws Exception {
        StandInSites.start();
        PIBActivity activity = open(R.id.navigation_item_oldnews);
        BrowseByMinistry browse = (BrowseByMinistry) activity.getCurrentFragment();
        final RecyclerView list = browse.rootView.findViewById(R.id.recyclerView);
        final AutoCompleteTextView chooser = browse.rootView.findViewById(R.id.spinnerMinistry);
        // The ministry list and the first day's five releases load separately, so the wait covers
        // both the chooser's adapter and the rows.
        assertTrue(StandInSites.waitFor(() -> chooser.getAdapter() != null && StandInSites.rows(list).size() == 5));
        assertEquals(4, PIBApplication.getInstance().getMinistries().size());
        // The chooser starts on Cabinet. getMinistries keeps its four entries in an order where
        // index 1 is the railways ministry.
        assertEquals("Cabinet", chooser.getText().toString());
        assertEquals("Ministry of Railways", PIBApplication.getInstance().getMinistries().get(1).toString());

        browse.onDateSet(null, 2025, 11, 14);
        // Cabinet has no releases on this day, so the list empties before another ministry is
        // chosen.
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).isEmpty()));
        chooser.setText("Ministry of H");
        // Typing the prefix filters the suggestions down to the single health ministry entry.
        assertTrue(StandInSites.waitFor(() -> chooser.getAdapter().getCount() == 1));
        // The dropdown has to be shown and laid out, hence the idle, before a row can be selected.
        // performCompletion then applies the choice, which reloads the list.
        chooser.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        chooser.setListSelection(0);
        chooser.performCompletion();
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 1));
        assertEquals("Health ministry launches vaccination week", StandInSites.rows(list).get(0)[0]);

        assertStoryOpens(activity, list, "vaccination week begins");
    }

    private static PIBActivity open(int item) {
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        activity.handleNavigationItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertStoryOpens(PIBActivity activity, RecyclerView list, final String text) throws Exception {
        StandInSites.row(list, 0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup goes through getCurrentFragment again because the tap replaced the list
        // screen with the story screen.
        final ShadowWebView story = shadowOf((WebView) activity.getCurrentFragment().rootView.findViewById(R.id.story));
        // The HTML arrives asynchronously through loadDataWithBaseURL, so the wait first needs
        // that call to have happened at all.
        assertTrue(StandInSites.waitFor(() -> story.getLastLoadDataWithBaseURL() != null
                && story.getLastLoadDataWithBaseURL().data.contains(text)));
    }
}
