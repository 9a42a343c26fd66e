/*
 * Opens the second Home story in StoryDetailsFragment and checks what the toolbar and menu items
 * do to it: saving offline, switching to the plain original page, copying and opening its share
 * URL, and marking it read. openSecondStory is the shared setup: it waits for five rows, then for
 * the web view to receive data, so every later assertion reads content that is already loaded. The
 * second test leaves the story for the about screen and returns with a back press, then checks
 * that the same fragment still handles the original item.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.reader.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailsTest {

    /**
     * Share URL of story 2091502; the copy, reading-mode and open-copied-URL items must all
     * produce exactly this value.
     */
    private static final String SHARE_URL = "http://pib.nic.in/Pressreleaseshare.aspx?PRID=2091502";

    @Test
    public void storyShowsItsPageAndThePopupActsOnIt() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        StoryDetailsFragment story = openSecondStory(activity);
        final ShadowWebView view = shadowOf((WebView) story.rootView.findViewById(R.id.story));
        // Loaded data is compared by substring, because the story text sits inside other markup.
        assertTrue(view.getLastLoadDataWithBaseURL().data.contains("forty special trains"));
        assertEquals("Railways add winter special trains", ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());

        // The toolbar's offline button saves the story and, pressed again, removes it.
        activity.findViewById(R.id.action_save_offline).performClick();
        // Checked without waiting, so the toolbar save must be complete before the click returns.
        assertTrue(ContentManager.getInstance().isSaved("2091502"));
        assertEquals("Story saved for offline reading", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.action_save_offline).performClick();
        assertTrue(!ContentManager.getInstance().isSaved("2091502"));

        // Original: the plain page through the html template, with the title and the date.
        activity.handleNavigationItem(R.id.navigation_item_original);
        // The original item replaces the web view's data, with the title as an h2 and the date in
        // a small tag.
        String plain = view.getLastLoadDataWithBaseURL().data;
        assertTrue(plain.contains("<h2>Railways add winter special trains</h2>"));
        // The pattern fixes the date shape: a capitalised three-letter month, a two-digit day, a
        // comma with no space, a four-digit year, then hours and minutes; (?s) lets .* cross line
        // breaks.
        assertTrue(plain.matches("(?s).*<small>[A-Z][a-z]{2} \\d{2},\\d{4} \\d{2}:\\d{2}</small>.*"));
        assertTrue(plain.contains("forty special trains"));

        activity.handleNavigationItem(R.id.navigation_item_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SHARE_URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.handleNavigationItem(R.id.navigation_item_redingmode);
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // one started by opencopiedurl.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(SHARE_URL, reader.getStringExtra("STRING_URL"));
        // Opening the copied URL is expected to give the same URL the copy step put on the
        // clipboard, so these steps must stay in this order.
        activity.handleNavigationItem(R.id.navigation_item_opencopiedurl);
        assertEquals(SHARE_URL, shadowOf(activity).getNextStartedActivity().getStringExtra("STRING_URL"));

        // Back on the list, the story shows as read.
        activity.handleNavigationItem(R.id.navigation_item_home);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the story opened earlier; its title text turns grey once it has been read.
        RecyclerView.ViewHolder read = StandInSites.row((RecyclerView) activity.findViewById(R.id.recyclerView), 1);
        assertEquals(activity.getResources().getColor(R.color.grey_color),
                ((TextView) read.itemView.findViewById(R.id.job_title)).getCurrentTextColor());
    }

    @Test
    public void aStoryReturnedToFromTheBackStackStillSwitchesToTheOriginal() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        StoryDetailsFragment story = openSecondStory(activity);
        final ShadowWebView view = shadowOf((WebView) story.rootView.findViewById(R.id.story));

        activity.handleNavigationItem(R.id.navigation_item_about_us);
        shadowOf(Looper.getMainLooper()).idle();
        // Back press pops the about screen, and the same fragment instance must be current again,
        // not a new one.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(story, activity.getCurrentFragment());

        // The web view shadow taken before the round trip is reused here, so this also proves the
        // fragment kept its original view.
        activity.handleNavigationItem(R.id.navigation_item_original);
        assertTrue(view.getLastLoadDataWithBaseURL().data.contains("<h2>Railways add winter special trains</h2>"));
    }

    /** Opens Home's second story from the stand-in and waits until its page is in the web view. */
    private static StoryDetailsFragment openSecondStory(PIBActivity activity) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 5));
        StandInSites.row(list, 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoryDetailsFragment story = (StoryDetailsFragment) activity.getCurrentFragment();
        final ShadowWebView view = shadowOf((WebView) story.rootView.findViewById(R.id.story));
        // Returns only once page data has arrived, so callers can read it straight away.
        assertTrue(StandInSites.waitFor(() -> view.getLastLoadDataWithBaseURL() != null));
        return story;
    }
}
