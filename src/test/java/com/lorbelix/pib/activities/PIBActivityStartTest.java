/*
 * Builds the main activity through its full lifecycle and checks two things: it opens on
 * HomeFragment, and the drawer menu holds every item listed here.
 */
package com.lorbelix.pib.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.lorbelix.pib.R;
import com.lorbelix.pib.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PIBActivityStartTest {

    @Test
    public void startsOnHomeWithEveryDrawerEntry() {
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // These are the drawer ids the activity is expected to offer. A new drawer entry needs its
        // id added here to be covered.
        int[] handled = {R.id.navigation_item_home, R.id.navigation_item_featured_stories,
                R.id.navigation_item_featured_photo, R.id.navigation_item_cabinet_decision,
                R.id.navigation_item_ddnews, R.id.navigation_item_ministry_decision,
                R.id.navigation_item_oldnews, R.id.navigation_item_bookmark,
                R.id.navigation_item_keyinitiatives, R.id.navigation_item_about_us,
                R.id.navigation_item_factsheet, R.id.navigation_item_background,
                R.id.navigation_item_infographic, R.id.navigation_item_offline,
                R.id.navigation_item_settings, R.id.navigation_item_news_on_air};
        // Menu.findItem returns null for an id the inflated menu lacks, so the failure message
        // names the missing entry by its raw integer id.
        for (int id : handled) {
            assertNotNull("drawer entry " + id, menu.findItem(id));
        }
    }
}
