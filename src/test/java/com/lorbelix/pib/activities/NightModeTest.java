/*
 * Checks that turning on the drawer switch stores night mode, finishes the activity and starts it
 * again in night colours, and that the application reads the stored choice back at startup. The
 * test flips the static Constants.nightMode, so dayAgain clears it after each run to keep later
 * tests in day mode.
 */
package com.lorbelix.pib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;

import com.lorbelix.pib.R;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    @After
    public void dayAgain() {
        Constants.nightMode = false;
    }

    @Test
    public void switchRestartsInNightColoursAndIsKept() {
        PIBActivity day = Robolectric.buildActivity(PIBActivity.class).setup().get();
        assertEquals(day.getResources().getColor(R.color.status_bar_color), day.getWindow().getStatusBarColor());

        nightSwitch(day).setChecked(true);

        assertTrue(AppPreferences.getInstance().getBoolean("PREF_NIGHT_MODE", false));
        assertTrue(day.isFinishing());
        // Robolectric does not launch the restart by itself. The test takes it as the next started
        // intent and builds a second activity from it.
        Intent restart = shadowOf(day).getNextStartedActivity();
        PIBActivity night = Robolectric.buildActivity(PIBActivity.class, restart).setup().get();
        assertEquals(night.getResources().getColor(R.color.status_bar_color_night), night.getWindow().getStatusBarColor());
        assertTrue(nightSwitch(night).isChecked());

        // Clearing the flag before running onCreate again shows that the application sets it from
        // the saved preference, not from what the switch left behind.
        Constants.nightMode = false;
        PIBApplication.getInstance().onCreate();
        assertTrue(Constants.nightMode);
    }

    private static SwitchCompat nightSwitch(PIBActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        return drawer.getHeaderView(0).findViewById(R.id.menuDataSaveSwitch_switch);
    }
}
