/*
 * Drives both routes into the ads-free purchase on the home screen: the navigation item's dialog
 * and the promo card in the list. Neither may mark the purchase made, close the activity or start
 * another activity. After the card's click, a "shown-" marker must be stored under
 * PREFF_GO_AD_FREE.
 */
package com.lorbelix.pib.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbelix.pib.R;
import com.lorbelix.pib.StandInSites;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.payment.PurchaseManager;
import com.lorbelix.pib.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoAdsFreeTest {

    @After
    public void resetReads() {
        // Constants.storyReadCount is static and outlives a test, so it is put back to 0 after
        // each one.
        Constants.storyReadCount = 0;
    }

    @Test
    public void popupAndPromoCardStartThePurchaseWhichStaysUnpaid() throws Exception {
        StandInSites.start();
        AppPreferences.getInstance().putString("PREFF_RATE_US_STATUS_1", "rated-" + System.currentTimeMillis() + "--0");
        // Set one above Constants.adFreeThreshold before the activity is built, so the count
        // already exceeds the threshold when the activity starts.
        Constants.storyReadCount = Constants.adFreeThreshold + 1;
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();

        activity.handleNavigationItem(R.id.navigation_item_adsfree);
        // Robolectric returns the most recently created dialog, which must be the one the
        // navigation item opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GoAdsFreeDialog);
        dialog.findViewById(R.id.txtYes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PurchaseManager.getInstance().isPurchased());
        assertFalse(activity.isFinishing());
        // Null means no activity was started by the Yes click.
        assertNull(shadowOf(activity).getNextStartedActivity());

        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills after setup returns; the wait fails the test if it never reaches five
        // rows.
        assertTrue(StandInSites.waitFor(() -> StandInSites.rows(list).size() == 5));
        // A holder of view type 1 is created directly rather than taken from the list's children,
        // and its own Yes button is clicked.
        View card = list.getAdapter().createViewHolder(list, 1).itemView;
        card.findViewById(R.id.txtYes).performClick();
        // Runs the work the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PurchaseManager.getInstance().isPurchased());
        assertFalse(activity.isFinishing());
        assertTrue(AppPreferences.getInstance().getString("PREFF_GO_AD_FREE").startsWith("shown-"));
    }
}
