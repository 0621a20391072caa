/*
 * Sends a dialog button press to MainActivity's confirm handler when kind is 0 and to its cancel
 * handler for every other kind.
 */
package com.galravik.kiosk;

import android.content.DialogInterface;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                MainActivity.onConfirmDialogClick(this.activity, dialogInterface, i);
                return;
            // Any nonzero kind, not only 1, is treated as cancel.
            default:
                MainActivity.onCancelDialogClick(this.activity, dialogInterface, i);
                return;
        }
    }
}
