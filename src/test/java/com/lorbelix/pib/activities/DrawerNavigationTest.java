/*
 * Chooses every navigation drawer entry of PIBActivity in turn and checks that, once the main
 * looper settles, the page title names that entry's screen.
 */
package com.lorbelix.pib.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {

    @Test
    public void everyDrawerEntryOpensItsScreen() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        // Each row pairs a menu id with the title expected after choosing it. Ministry decisions
        // and old news both expect Search Old News, and factsheet and background both expect
        // Factsheets.
        Object[][] entries = {
                {R.id.navigation_item_featured_stories, "Featured Stories"},
                {R.id.navigation_item_featured_photo, "Photos"},
                {R.id.navigation_item_cabinet_decision, "Cabinet Decisions"},
                {R.id.navigation_item_ddnews, "DD News"},
                {R.id.navigation_item_ministry_decision, "Search Old News"},
                {R.id.navigation_item_bookmark, "Bookmarked Stories"},
                {R.id.navigation_item_oldnews, "Search Old News"},
                {R.id.navigation_item_keyinitiatives, "Key Initiatives"},
                {R.id.navigation_item_about_us, "About Us"},
                {R.id.navigation_item_factsheet, "Factsheets"},
                {R.id.navigation_item_background, "Factsheets"},
                {R.id.navigation_item_infographic, "Infographics"},
                {R.id.navigation_item_offline, "Offline Items"},
                {R.id.navigation_item_settings, "Settings"},
                {R.id.navigation_item_news_on_air, "News On Air"},
                {R.id.navigation_item_home, "Press Information Bureau"},
        };
        TextView title = activity.findViewById(R.id.pageTitle);
        for (Object[] entry : entries) {
            // Entries run in table order on one activity, so each starts from the screen the
            // previous entry left; home comes last.
            activity.handleNavigationItem((Integer) entry[0]);
            // Idling runs the posted screen change before the title is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(entry[1], title.getText().toString());
        }
    }
}
