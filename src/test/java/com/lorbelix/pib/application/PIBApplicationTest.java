/*
 * Stores a language id, region, language name and read count in AppPreferences, then runs the
 * application's onCreate again. It checks that onCreate copies those values into the static
 * Constants fields and builds the news feed URL from them.
 */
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

    /**
     * onCreate writes these statics and they outlive the test, so they are set back to the values
     * the other tests expect.
     */
    @After
    public void restoreDefaults() {
        Constants.languageId = 1;
        Constants.regionId = 3;
        Constants.languageName = "English";
        Constants.storyReadCount = 0;
    }

    @Test
    public void startRestoresTheSavedLanguageAndReadCount() {
        AppPreferences.getInstance().putInt("PREF_SELECTED_LANGUAGE_ID", 2);
        AppPreferences.getInstance().putInt("PREF_SELECTED_REGION", 3);
        AppPreferences.getInstance().putString("PREF_SELECTED_LANGUAGE_NAME", "Hindi");
        AppPreferences.getInstance().putInt("PREFF_STORY_READ_COUNT_1", 7);

        ((PIBApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals(2, Constants.languageId);
        assertEquals("Hindi", Constants.languageName);
        assertEquals(7, Constants.storyReadCount);
        // The feed URL must carry the restored language id 2 and region id 3.
        assertEquals("http://pib.nic.in/RssMain.aspx?ModId=6&Lang=2&Regid=3", Constants.getNewsRssUrl());
    }
}
