/*
 * A LinearLayout that fills its parent's width, wraps its content's height and centers its
 * children.
 */
package com.lorbelix.pib.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorbelix.pib.activities.BaseActivity;

public class CenteredLinearLayout extends LinearLayout {
    public void setOffset(int offset) {
    }

    private BaseActivity activity;

    public CenteredLinearLayout(Context context) {
        super(context);

        // The cast throws a ClassCastException if the context is not a BaseActivity.
        activity = (BaseActivity) context;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
    }

}
