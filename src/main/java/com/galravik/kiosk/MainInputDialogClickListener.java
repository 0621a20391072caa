/*
 * Dispatches a dialog button press for a dialog holding a text field, handing both the field and
 * the activity to MainActivity's submit handler for kind 0 or its other handler otherwise.
 */
package com.galravik.kiosk;

import android.content.DialogInterface;
import android.widget.EditText;

public final class MainInputDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Kept so the handler can read what was typed when the button is pressed, not when the
     * listener is built.
     */
    public final EditText input;
    public final MainActivity activity;

    public MainInputDialogClickListener(EditText editText, MainActivity mainActivity, int i) {
        this.kind = i;
        this.input = editText;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                MainActivity.onPinSubmit(this.input, this.activity, dialogInterface, i);
                return;
            default:
                MainActivity.onPinDialogClick(this.input, this.activity, dialogInterface, i);
                return;
        }
    }
}
