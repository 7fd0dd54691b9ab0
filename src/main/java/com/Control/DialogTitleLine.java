package com.Control;

import android.app.Dialog;
import android.view.View;

/**
 * Colours the divider under a dialog's title. Dialogs whose theme draws no divider are left alone.
 */
public class DialogTitleLine {

    public static void dialogTitleLineColor(Dialog dialog, int color) {
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dividerId == 0 ? null : dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(color);
        }
    }
}
