/*
 * A confirmation dialog with no title, shown while a download runs. The caller passes optional
 * header text and a listener. Each of the two buttons calls its listener method first and then
 * dismisses the dialog.
 */
package com.lorbelix.pib.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorbelix.pib.R;

public class StopDownloadDialog extends Dialog {

    private Context context = null;
    private View cancelButton = null;
    private View stopButton = null;
    /**
     * Must not be null, because both button handlers call it without a check.
     */
    private StopDownloadListener listener;
    private String headerText = null;

    public interface StopDownloadListener {
        void onStop();

        void onCancel();
    }

    private void setupListeners() {
        // A null or empty header leaves the text from the layout in place.
        if (!TextUtils.isEmpty(headerText)) {
            ((TextView) findViewById(R.id.dialog_header_text)).setText(headerText);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it sees the dialog still showing.
                listener.onStop();
                dismiss();
            }
        });
    }

    public StopDownloadDialog(Context context, String headerText, StopDownloadListener listener) {
        super(context);
        this.context = context;
        this.headerText = headerText;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_stop_download);
        cancelButton = findViewById(R.id.dialog_button_cancel);
        stopButton = findViewById(R.id.dialog_button_stop);
        // Must come after setContentView and the button lookups, otherwise cancelButton and
        // stopButton would still be null.
        setupListeners();
    }
}
