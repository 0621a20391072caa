/*
 * Routes clicks from several permission-screen buttons to static handlers on PermissionActivity,
 * with one listener class shared by all of them. Each instance carries a case index fixed at
 * construction and the activity to pass along, and onClick switches on that index to forward the
 * activity and the clicked view.
 */
package com.galravik.kiosk;

import android.view.View;

public final class PermissionClickListener implements View.OnClickListener {
    /**
     * Fixed for the instance's lifetime; indices 0 to 6 pick a dedicated handler, and any other
     * value, including negatives, goes to the skip handler.
     */
    public final int caseIndex;
    public final PermissionActivity activity;

    public PermissionClickListener(PermissionActivity permissionActivity, int i) {
        this.caseIndex = i;
        this.activity = permissionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                PermissionActivity.onOverlayClick(this.activity, view);
                return;
            case 1:
                PermissionActivity.onWriteSettingsClick(this.activity, view);
                return;
            case 2:
                PermissionActivity.onBatteryClick(this.activity, view);
                return;
            case 3:
                PermissionActivity.onDeviceAdminClick(this.activity, view);
                return;
            case 4:
                PermissionActivity.onRuntimePermissionsClick(this.activity, view);
                return;
            case 5:
                PermissionActivity.onScreenCaptureClick(this.activity, view);
                return;
            case 6:
                PermissionActivity.onContinueClick(this.activity, view);
                return;
            // Every index outside 0–6 reaches onSkipClick, so a new button needs its own case
            // added above this default.
            default:
                PermissionActivity.onSkipClick(this.activity, view);
                return;
        }
    }
}
