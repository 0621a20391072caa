/*
 * Forwards dialog button presses to one of three static SettingsActivity handlers, picked by the
 * index fixed at construction, and passes the dialog and the pressed button's which value through.
 */
package com.galravik.kiosk;

import android.content.DialogInterface;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int caseIndex;
    public final SettingsActivity activity;

    public SettingsDialogListener(SettingsActivity settingsActivity, int i) {
        this.caseIndex = i;
        this.activity = settingsActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.caseIndex) {
            case 0:
                SettingsActivity.onDialogButtonClick0(this.activity, dialogInterface, i);
                return;
            case 1:
                SettingsActivity.onDialogButtonClick1(this.activity, dialogInterface, i);
                return;
            // Any index other than 0 or 1, including 2, ends here.
            default:
                SettingsActivity.onDialogButtonClick2(this.activity, dialogInterface, i);
                return;
        }
    }
}
