/*
 * Wraps the billing service for the single ads-free product. Ownership is asked of BillingService
 * on each call. purchase starts the billing flow and relays its result code to the stored
 * listener. handleActivityResult hands activity results on to BillingService.
 */
package com.lorbelix.pib.payment;

import android.app.Activity;
import android.content.Intent;

import billing.BillingService;

/**
 * The ads-free purchase, through the app store's billing service. isPurchased, isAdFree and
 * isAdsFree are one state under three names.
 */
public class PurchaseManager {

    public interface PurchaseListener {
        /**
         * 0 when the purchase went through; any other value leaves the app as it is.
         */
        void onPaymentOutcome(int outcome);
    }

    static final String SKU_ADS_FREE = "ads_free";

    private static PurchaseManager instance;
    /**
     * Replaced by init and by each purchase call; the most recent one receives the outcome.
     */
    private PurchaseListener listener;

    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    public void init(Activity activity, PurchaseListener listener) {
        this.listener = listener;
    }

    public boolean isPurchased() {
        // Nothing is cached here, so the purchase counts as soon as the billing service reports
        // the product owned.
        return BillingService.isOwned(SKU_ADS_FREE);
    }

    public boolean isAdFree() {
        return isPurchased();
    }

    public boolean isAdsFree() {
        return isPurchased();
    }

    public void purchase(Activity activity, PurchaseListener purchaseListener) {
        this.listener = purchaseListener;
        BillingService.launchPurchaseFlow(activity, SKU_ADS_FREE, new BillingService.OnPurchaseFinished() {
            @Override
            public void onPurchaseFinished(int responseCode) {
                // Reads the field when the callback runs, so a listener set by a later init or
                // purchase receives this outcome.
                if (listener != null) {
                    listener.onPaymentOutcome(responseCode);
                }
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        BillingService.handleActivityResult(requestCode, resultCode, data);
    }
}
