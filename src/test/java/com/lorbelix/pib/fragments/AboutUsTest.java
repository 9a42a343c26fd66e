/*
 * Opens the about screen from the drawer and drives its three outward actions: the rate card's yes
 * button, the link in the suggestion text and the email entry. For each one it checks the implicit
 * intent the activity starts. next skips intents aimed at a component of the app, so only the
 * outward ones are compared.
 */
package com.lorbelix.pib.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void rateCardSuggestionAndEmailStartTheirIntents() {
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        activity.handleNavigationItem(R.id.navigation_item_about_us);
        // The navigation call only queues the fragment change. Idling the main looper commits it
        // before rootView is read.
        shadowOf(Looper.getMainLooper()).idle();
        View about = activity.getCurrentFragment().rootView;
        // The delta of 0 demands the exact text size.
        assertEquals(17f, ((TextView) about.findViewById(R.id.pibTxt)).getTextSize(), 0f);

        ((LinearLayout) about.findViewById(R.id.rateUsLayout)).getChildAt(0).findViewById(R.id.txtYes).performClick();
        Intent rate = next(activity);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.lorbelix.pib", rate.getDataString());

        TextView suggest = about.findViewById(R.id.suggestTxt);
        ((Spanned) suggest.getText()).getSpans(0, suggest.length(), URLSpan.class)[0].onClick(suggest);
        Intent link = next(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://pib.nic.in", link.getDataString());

        about.findViewById(R.id.emailId).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent is wrapped as the chooser's EXTRA_INTENT, so it is unpacked before its
        // action and first recipient are checked.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(" support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private static Intent next(PIBActivity activity) {
        // Explicit intents, which carry a component, are drained until an implicit one or null
        // turns up. Null means nothing outward was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() != null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }
}
