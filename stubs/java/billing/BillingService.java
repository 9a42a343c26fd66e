package billing;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the app store's billing service, which cannot be reached here. It sells nothing:
 * every purchase answers RESULT_USER_CANCELED and no item is owned. Only a test's own call to
 * setOwnedForTest marks an item as owned.
 */
public final class BillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    public interface OnPurchaseFinished {
        void onPurchaseFinished(int responseCode);
    }

    private static final Set<String> owned = new HashSet<>();

    private BillingService() {
    }

    public static boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    public static void launchPurchaseFlow(Activity activity, String sku, OnPurchaseFinished callback) {
        callback.onPurchaseFinished(owned.contains(sku) ? RESULT_OK : RESULT_USER_CANCELED);
    }

    /**
     * The stand-in opens no screen of its own, so no activity result belongs to it.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void setOwnedForTest(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }
}
