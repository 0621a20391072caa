/*
 * Serves two unrelated dialogs through one listener: kind 0 passes its stored values to the web
 * view client's SSL trust handler, and every other kind passes them to the settings screen's
 * app-choice handler.
 */
package com.galravik.kiosk;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.webkit.SslErrorHandler;

import base.BaseActivity;

import java.util.List;

public final class SslOrUninstallDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseActivity owner;
    /**
     * The two untyped slots are cast by kind: for 0 they must be a String and an SslErrorHandler
     * with a MainActivity owner, otherwise a List and a PackageManager with a SettingsActivity
     * owner, or the click throws ClassCastException.
     */
    public final Object first;
    public final Object second;

    public SslOrUninstallDialogClickListener(Object obj, BaseActivity activity, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.owner = activity;
        this.second = obj2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                KioskWebViewClient.onSslTrustClick((String) this.first, (MainActivity) this.owner, (SslErrorHandler) this.second, dialogInterface, i);
                return;
            default:
                SettingsActivity.onAppChosen((List) this.first, (SettingsActivity) this.owner, (PackageManager) this.second, dialogInterface, i);
                return;
        }
    }
}
