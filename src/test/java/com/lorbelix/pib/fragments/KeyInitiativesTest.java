/*
 * Opens Key Initiatives and checks both of its tabs: themes at position 0 and ministries
 * otherwise. It then taps the first theme and checks that the story screen shows the theme's image
 * in a ZoomImageView under the theme's title.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyInitiativesTest {

    @Test
    public void bothTabsListTheirItemsAndOneShowsItsImage() throws Exception {
        StandInSites.start();
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        activity.handleNavigationItem(R.id.navigation_item_keyinitiatives);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView themes = null;
        RecyclerView ministries = null;
        // Each child fragment's "position" argument tells the two lists apart. Every child is
        // taken to be a BaseFragment with arguments.
        for (Fragment fragment : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            RecyclerView list = ((BaseFragment) fragment).rootView.findViewById(R.id.recyclerView);
            if (fragment.getArguments().getInt("position") == 0) themes = list; else ministries = list;
        }
        // The rows are read without waiting, so both lists must already be filled once the main
        // looper has idled.
        assertEquals(3, StandInSites.rows(themes).size());
        assertEquals("Digital India", StandInSites.rows(themes).get(0)[0]);
        assertEquals(2, StandInSites.rows(ministries).size());
        assertEquals("Ministry of Health and Family Welfare", StandInSites.rows(ministries).get(0)[0]);

        StandInSites.row(themes, 0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoryDetailsFragment story = (StoryDetailsFragment) activity.getCurrentFragment();
        final ZoomImageView image = story.rootView.findViewById(R.id.zoomImageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The bitmap arrives after the view is shown, so the test waits until the drawable is a
        // BitmapDrawable.
        assertTrue(StandInSites.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        assertEquals("Digital India", ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
    }
}
