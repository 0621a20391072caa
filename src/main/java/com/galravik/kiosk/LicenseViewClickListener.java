/*
 * Forwards a view click to one of four static handlers on LicenseActivity, picked by the kind code
 * given at construction, passing the owning activity and the clicked view along unchanged.
 */
package com.galravik.kiosk;

import android.view.View;

public final class LicenseViewClickListener implements View.OnClickListener {
    public final int kind;
    public final LicenseActivity activity;

    public LicenseViewClickListener(LicenseActivity licenseActivity, int i) {
        this.kind = i;
        this.activity = licenseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LicenseActivity.onActivateClick(this.activity, view);
                return;
            case 1:
                LicenseActivity.onSkipButtonClick(this.activity, view);
                return;
            case 2:
                LicenseActivity.onDeactivateButtonClick(this.activity, view);
                return;
            // Kind 3 and any other unmatched value both fall through to the start-main handler.
            default:
                LicenseActivity.onStartMainClick(this.activity, view);
                return;
        }
    }
}
