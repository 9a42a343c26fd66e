/*
 * Exercises the offline-reading flow end to end through PIBActivity under Robolectric, and checks
 * that FeedCache keeps saved rows when it opens an older database. The first test saves Home's
 * first story, then finds it on the bookmark screen and on the first tab of the offline screen. It
 * then opens that story while the http.proxyPort property is changed, and finally removes it and
 * expects the empty message. The second test writes a version 6 database by hand and lets
 * FeedCache open it. Both tests rely on ContentManager's saved state and the PibDB database.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.database.FeedCache;
import com.lorbelix.pib.manager.ContentManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OfflineStoriesTest {

    /**
     * Title of story 2091501, the first Home row; both list screens are checked against it.
     */
    private static final String TITLE = "Cabinet approves new rail line to the eastern port";

    @Test
    public void savedStoryIsListedOpensOfflineAndIsRemoved() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        final RecyclerView home = activity.findViewById(R.id.recyclerView);
        // Five rows must appear before any click; waitFor's result is asserted, so a list that
        // never fills fails here rather than at the click.
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(home).size() == 5));
        StandInSites.row(home, 0).itemView.findViewById(R.id.action_save_offline).performClick();
        // Saving is not finished when the click returns, so the test waits on
        // ContentManager.isSaved instead of checking at once; the toast is read only after that.
        assertTrue(StandInSites.waitFor(() -> ContentManager.getInstance().isSaved("2091501")));
        assertEquals("Story saved for offline reading", ShadowToast.getTextOfLatestToast());

        activity.handleNavigationItem(R.id.navigation_item_bookmark);
        // Idling the main looper runs the pending fragment transaction, so getCurrentFragment
        // returns the bookmark screen and not the Home list.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView bookmarks = activity.getCurrentFragment().rootView.findViewById(R.id.recyclerView);
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(bookmarks).size() == 1));
        assertEquals(TITLE, StandInSites.rows(bookmarks).get(0)[0]);

        activity.handleNavigationItem(R.id.navigation_item_offline);
        shadowOf(Looper.getMainLooper()).idle();
        // The offline screen holds tabbed child fragments, and pibTab picks the one at position 0.
        final RecyclerView offline = pibTab(activity).rootView.findViewById(R.id.recyclerView);
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(offline).size() == 1));
        assertEquals(TITLE, StandInSites.rows(offline).get(0)[0]);

        // The previous port is kept so the finally block can put it back for later tests.
        String port = System.getProperty("http.proxyPort");
        // While the property is changed, opening the row is still expected to show the story's
        // text, which is what reading offline depends on.
        System.setProperty("http.proxyPort", "9");
        try {
            StandInSites.row(offline, 0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final ShadowWebView story = shadowOf((WebView) activity.getCurrentFragment().rootView.findViewById(R.id.story));
            assertTrue(StandInSites.waitFor(() -> story.getLastLoadDataWithBaseURL() != null
                    && story.getLastLoadDataWithBaseURL().data.contains("broad gauge line of 210 km")));
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        // Going home and back creates the offline screen again, so the removal is tested on a
        // fresh tab rather than the one used above.
        activity.handleNavigationItem(R.id.navigation_item_home);
        activity.handleNavigationItem(R.id.navigation_item_offline);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView again = pibTab(activity).rootView.findViewById(R.id.recyclerView);
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(again).size() == 1));
        // On a row that is already saved, the same save button removes the story; both the flag
        // and the row are gone at once, with no wait.
        StandInSites.row(again, 0).itemView.findViewById(R.id.action_save_offline).performClick();
        assertFalse(ContentManager.getInstance().isSaved("2091501"));
        assertEquals(0, StandInSites.rows(again).size());

        // With nothing saved, the bookmark screen shows its empty message instead of a list.
        activity.handleNavigationItem(R.id.navigation_item_bookmark);
        assertTrue(StandInSites.waitFor(() -> "No offline stories".equals(
                ((TextView) activity.findViewById(R.id.noContentTextView)).getText().toString())));
    }

    @Test
    public void storiesSavedUnderSchemaVersion6StayListedAfterTheUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting first makes the test start from a known file, whatever earlier tests left
        // behind.
        context.deleteDatabase("PibDB");
        File path = context.getDatabasePath("PibDB");
        // The database folder may not exist yet in a fresh Robolectric app, and opening a file
        // path needs it.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // This is feed_table without an is_read column; the query below needs FeedCache's upgrade
        // to add that column with 0 for existing rows.
        old.execSQL("CREATE TABLE feed_table (feed_id INTEGER PRIMARY KEY, feed_url TEXT, feed_content TEXT, feed_time_stamp TEXT"
                + ", is_dynamic_cache INTEGER DEFAULT (1), is_saved_for_offline INTEGER DEFAULT (0), is_bookmarked INTEGER DEFAULT (0))");
        ContentValues saved = new ContentValues();
        saved.put("feed_url", "http://pib.nic.in/Pressreleaseshare.aspx?PRID=2091501");
        saved.put("is_saved_for_offline", 1);
        old.insert("feed_table", null, saved);
        // Stamping version 6 makes FeedCache treat the file as an existing database to upgrade,
        // not a new one to create.
        old.setVersion(6);
        old.close();

        SQLiteDatabase db = new FeedCache(context).getWritableDatabase();
        Cursor unread = db.rawQuery("SELECT feed_url FROM feed_table WHERE is_read=? AND is_saved_for_offline=?", new String[]{"0", "1"});
        assertEquals(1, unread.getCount());
        unread.close();
        db.close();
    }

    /**
     * Returns the child fragment at position 0 among the current fragment's children; the test
     * fails with an AssertionError when no such tab exists.
     */
    private static OfflineItemsFragment pibTab(PIBActivity activity) {
        for (Fragment fragment : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof OfflineItemsFragment && fragment.getArguments().getInt("position") == 0) {
                return (OfflineItemsFragment) fragment;
            }
        }
        throw new AssertionError("no PIB Stories tab");
    }

}
