/*
 * Shows a tip's message as a long Toast, through one shared instance created on first use.
 */
package com.lorbelix.pib.manager;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short tip to the user.
 */
public class TipManager {

    /**
     * Told of the tip's events; every method is optional.
     */
    public interface TipCallback {
    }

    private static TipManager instance;

    public static TipManager getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new TipManager();
        }
        return instance;
    }

    public void showTip(Context context, String type, String message, TipCallback callback) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
