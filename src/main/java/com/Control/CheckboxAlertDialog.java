/*
 * A confirm dialog with a title, a message, a check box and two buttons whose labels come from the
 * constructor. The strings are held in fields and put into the views in onCreate, so they take
 * effect only if set before the first show(). Each toggle of the box and each button tap is passed
 * to whatever listener the field holds at that moment, and does nothing while it is null. Neither
 * button closes the dialog here, so the listener has to dismiss it.
 */
package com.Control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mimeng.paster.R;

/**
 * Confirm dialog with a "don't show again" box. The clicks go to the listener set last, so it may
 * be set after show().
 */
public class CheckboxAlertDialog extends Dialog {

    /**
     * Receiver of the dialog's input: setIsSelect gets the box's new state on every toggle, not
     * only when confirm is tapped.
     */
    public interface ClickListenerInterface {
        public void doConfirm();

        public void doCancel();

        public void setIsSelect(boolean isSelect);
    }

    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    private ClickListenerInterface clickListenerInterface;

    public CheckboxAlertDialog(Context context, String title, String message, String confirmText, String cancelText) {
        super(context);
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkbox_alert);

        ((TextView) findViewById(R.id.checkbox_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.checkbox_dialog_message)).setText(message);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_dialog_box);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (clickListenerInterface != null)
                    clickListenerInterface.setIsSelect(isChecked);
            }
        });
        Button confirm = (Button) findViewById(R.id.checkbox_dialog_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null)
                    clickListenerInterface.doConfirm();
            }
        });
        Button cancel = (Button) findViewById(R.id.checkbox_dialog_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null)
                    clickListenerInterface.doCancel();
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null makes the box and both buttons inert again.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
