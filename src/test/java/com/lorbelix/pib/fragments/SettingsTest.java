/*
 * Drives the settings screen of PIBActivity and checks that each choice takes effect at once and
 * is read back by PIBApplication.onCreate. The choices live in static fields on Constants and
 * AppUtils, so the @After method puts them back to their defaults for later tests. The test also
 * calls that method midway, so the values asserted after onCreate cannot be left over from the
 * fields.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.typeface.TypefaceCache;
import com.lorbelix.pib.util.AppUtils;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.views.GoAdsFreeDialog;
import com.lorbelix.pib.views.LanguageSelectionDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void defaults() {
        Constants.fontType = Constants.FONTS.ROBOTOSLAB;
        Constants.styledStories = true;
        AppUtils.setFontSize(17);
        PIBApplication.getInstance().resetFont();
    }

    @Test
    public void choicesApplyAndAreKeptForTheNextStart() {
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        activity.handleNavigationItem(R.id.navigation_item_settings);
        shadowOf(Looper.getMainLooper()).idle();
        View settings = activity.getCurrentFragment().rootView;
        // All three headings start at size 17, the same value defaults() sets.
        for (int heading : new int[]{R.id.textViewTitle, R.id.textViewTitleFont, R.id.textViewTitleLng}) {
            assertEquals(17f, ((TextView) settings.findViewById(heading)).getTextSize(), 0f);
        }

        // The ads-free card is visible; clicking it and the language row each open their own
        // dialog type.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adsFreeCard).getVisibility());
        settings.findViewById(R.id.adsFreeCard).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoAdsFreeDialog);
        settings.findViewById(R.id.radio_language).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LanguageSelectionDialog);

        settings.findViewById(R.id.styledStoriesCheckBox).performClick();
        assertFalse(Constants.styledStories);

        SeekBar size = settings.findViewById(R.id.seekBar);
        // Setting progress alone does not change the size; the listener applies it when touch
        // stops, and progress 44 maps to font size 22.
        size.setProgress(44);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(22, AppUtils.getFontSize());

        // Picking a font restarts the activity: an intent for a new PIBActivity is started and the
        // current one finishes.
        settings.findViewById(R.id.radio_caecilia).performClick();
        assertEquals("fonts/caecilia.ttf", PIBApplication.getInstance().getFontPath());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(PIBActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The restarted activity's page title must use the chosen font in bold.
        TextView title = Robolectric.buildActivity(PIBActivity.class, restart).setup().get().findViewById(R.id.pageTitle);
        Typeface caecilia = TypefaceCache.loadTypeface(activity.getAssets(), "fonts/caecilia.ttf");
        assertEquals(Typeface.create(caecilia, Typeface.BOLD), title.getTypeface());

        // With the fields reset, onCreate is expected to bring back CAECELIA, unstyled stories and
        // size 22, so those choices must be read from storage on start.
        defaults();
        PIBApplication.getInstance().onCreate();
        assertEquals(Constants.FONTS.CAECELIA, Constants.fontType);
        assertFalse(Constants.styledStories);
        assertEquals(22, AppUtils.getFontSize());
        assertEquals("fonts/caecilia.ttf", PIBApplication.getInstance().getFontPath());
    }
}
