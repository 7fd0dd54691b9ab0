/*
 * Builds, shows and returns a title-less progress dialog in one static call; the caller keeps the
 * returned dialog to dismiss it later.
 */
package com.example.andy.ibeacondiaper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

/**
 * Progress dialog: a spinner with a message.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context);
    }

    public static CustomProgress show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        // Must come before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress);
        ((TextView) dialog.findViewById(R.id.custom_progress_message)).setText(message);
        dialog.setCancelable(cancelable);
        // Runs only when the dialog is cancelled, for example by back, which needs cancelable to
        // be true; a plain dismiss() does not call it.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
