/*
 * Routes a dialog button press to one of three static handlers on LicenseActivity, chosen by the
 * kind code fixed at construction, so one class serves several dialogs and each one differs only
 * by the kind value it passes in.
 */
package com.galravik.kiosk;

import android.content.DialogInterface;

public final class LicenseDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final LicenseActivity activity;

    public LicenseDialogClickListener(LicenseActivity licenseActivity, int i) {
        this.kind = i;
        this.activity = licenseActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                LicenseActivity.onSkipPrivateUseClick(this.activity, dialogInterface, i);
                return;
            case 1:
                LicenseActivity.onSkipCommercialUseClick(this.activity, dialogInterface, i);
                return;
            // Any kind other than 0 or 1 reaches the deactivation confirm handler, not just the
            // value 2.
            default:
                LicenseActivity.onDeactivateConfirmClick(this.activity, dialogInterface, i);
                return;
        }
    }
}
