/*
 * Follows a first start from the language dialog to the restarted home screen. Choosing Hindi must
 * store language id 2, region 3 and the name, finish the activity and start PIBActivity again. The
 * new activity must show no dialog and list two stories whose first headline is in Hindi.
 */
package com.lorbelix.pib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    @After
    public void backToEnglish() {
        // Constants holds the language as statics that outlive a test, so they are put back to
        // English (id 1, region 3) for the tests that follow.
        Constants.languageId = 1;
        Constants.regionId = 3;
        Constants.languageName = "English";
    }

    @Test
    public void chosenLanguageIsStoredAndFeedsHome() throws Exception {
        StandInSites.start();
        PIBActivity first = Robolectric.buildActivity(PIBActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LanguageSelectionDialog && dialog.isShowing());

        ((RadioButton) dialog.findViewById(R.id.radio_hindi)).setChecked(true);
        // The dialog's textView acts as its confirm control; it is clicked only after the radio
        // button is checked.
        dialog.findViewById(R.id.textView).performClick();

        // The getInt default is 0, so a missing preference fails this check rather than passing.
        assertEquals(2, AppPreferences.getInstance().getInt("PREF_SELECTED_LANGUAGE_ID", 0));
        assertEquals(3, AppPreferences.getInstance().getInt("PREF_SELECTED_REGION", 0));
        assertEquals("Hindi", AppPreferences.getInstance().getString("PREF_SELECTED_LANGUAGE_NAME"));
        assertTrue(first.isFinishing());
        // The restart intent is taken from the finishing activity and reused below to build the
        // second one.
        Intent restart = shadowOf(first).getNextStartedActivity();
        assertEquals(PIBActivity.class.getName(), restart.getComponent().getClassName());

        // Clears the recorded dialogs so that the null check below sees only dialogs from the
        // second activity.
        ShadowDialog.reset();
        PIBActivity next = Robolectric.buildActivity(PIBActivity.class, restart).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        final RecyclerView list = next.findViewById(R.id.recyclerView);
        // The list fills after setup returns; the wait fails if it never shows two rows.
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 2));
        assertEquals("मंत्रिमंडल ने पूर्वी बंदरगाह तक नई रेल लाइन को मंजूरी दी", StandInSites.rows(list).get(0)[0]);
        assertNotNull(next.getCurrentFragment());
    }
}
