/*
 * Answers whether ads are off by asking PurchaseManager on every call, so it keeps no copy of the
 * purchase state.
 */
package com.lorbelix.pib.payment;

/**
 * Read-only view of the ads-free purchase that PurchaseManager keeps.
 */
public class PaymentManager {

    private static PaymentManager instance;

    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    public boolean isAdFree() {
        return PurchaseManager.getInstance().isPurchased();
    }
}
