/*
 * Starts a purchase from a freshly built home screen and checks that it reports a nonzero outcome
 * while the purchased and ad-free flags of both managers stay off and the activity stays open. It
 * then checks that the home list's tab row still ends with the ads-free entry.
 */
package com.lorbelix.pib.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @Test
    public void purchaseStaysUnpaidAndHomeKeepsTheAdsFreeTab() {
        PIBActivity activity = Robolectric.buildActivity(PIBActivity.class).setup().get();
        // The listener writes into a one-element array because an anonymous class may only capture
        // effectively final locals. The slot starts at 0, so the nonzero check fails if the
        // listener was not called before purchase returned.
        final int[] outcome = {0};
        PurchaseManager.getInstance().purchase(activity, new PurchaseManager.PurchaseListener() {
            @Override
            public void onPaymentOutcome(int result) {
                outcome[0] = result;
            }
        });

        assertNotEquals(0, outcome[0]);
        assertFalse(PurchaseManager.getInstance().isPurchased());
        assertFalse(PurchaseManager.getInstance().isAdsFree());
        assertFalse(PaymentManager.getInstance().isAdFree());
        assertFalse(activity.isFinishing());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The tabs are a RecyclerView nested as the first child of the home list.
        RecyclerView tabs = (RecyclerView) list.getChildAt(0);
        RecyclerView.Adapter adapter = tabs.getAdapter();
        // A holder of view type 0 is created and bound by hand to the last position, so the label
        // can be read without a layout pass over the tab row.
        RecyclerView.ViewHolder last = adapter.createViewHolder(tabs, 0);
        adapter.bindViewHolder(last, adapter.getItemCount() - 1);
        assertEquals("Go Ads Free", ((TextView) last.itemView.findViewById(R.id.textView)).getText().toString());
    }
}
