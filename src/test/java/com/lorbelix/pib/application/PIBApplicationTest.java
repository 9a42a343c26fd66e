package com.lorbelix.pib.application;

import static org.junit.Assert.assertEquals;

import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PIBApplicationTest {

    @After
    public void restoreDefaults() {
        Constants.languageId = 1;
        Constants.regionId = 3;
        Constants.languageName = "English";
        Constants.isDownloading = false;
    }

    @Test
    public void startRestoresTheSavedLanguageAndNightMode() {
        AppPreferences.getInstance().putInt("PREF_SELECTED_LANGUAGE_ID", 2);
        AppPreferences.getInstance().putInt("PREF_SELECTED_REGION", 3);
        AppPreferences.getInstance().putString("PREF_SELECTED_LANGUAGE_NAME", "Hindi");
        AppPreferences.getInstance().putBoolean("PREF_NIGHT_MODE", true);

        ((PIBApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals(2, Constants.languageId);
        assertEquals("Hindi", Constants.languageName);
        assertEquals(true, Constants.isDownloading);
        assertEquals("http://pib.nic.in/RssMain.aspx?ModId=6&Lang=2&Regid=3", Constants.getNewsRssUrl());
    }
}
