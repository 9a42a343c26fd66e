/*
 * An untitled dialog that offers the ad-free purchase. It logs a "Shown" event while it is being
 * built. "Yes" closes it and asks the activity to register its purchase listener, while the cross
 * icon only closes it; each button logs its own event.
 */
package com.lorbelix.pib.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.BaseActivity;
import com.lorbelix.pib.manager.AnalyticsManager;

public class GoAdsFreeDialog extends Dialog {

    private BaseActivity activity = null;

    public void setupButtons() {
        // Needs the activity to have a current fragment at construction time, because the screen
        // name is read here.
        AnalyticsManager.getInstance().logScreenEvent(activity.getCurrentFragment().getScreenName(), "Go Ads Free", "Shown");

        findViewById(R.id.txtYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.registerPurchaseListener();

                AnalyticsManager.getInstance().logEvent("Go Ads Free", "Yes-Clicked");
            }
        });

        findViewById(R.id.crossIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                AnalyticsManager.getInstance().logEvent("Go Ads Free", "Cross-Clicked");
            }
        });
    }

    public GoAdsFreeDialog(Context context) {
        super(context);

        // The context must be a BaseActivity, since the "Yes" button calls
        // registerPurchaseListener on it.
        activity = (BaseActivity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_go_adsfree_dlg);

        // Runs after setContentView so that findViewById can find the buttons.
        setupButtons();
    }

}
