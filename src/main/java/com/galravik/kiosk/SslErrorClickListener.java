/*
 * Turns the two buttons of an SSL-error dialog into calls on KioskWebViewClient, handing the
 * chosen static method the SslErrorHandler captured at construction for the pending error.
 */
package com.galravik.kiosk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorClickListener implements DialogInterface.OnClickListener {
    public final int caseIndex;
    public final SslErrorHandler handler;

    public SslErrorClickListener(SslErrorHandler sslErrorHandler, int i) {
        this.caseIndex = i;
        this.handler = sslErrorHandler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.caseIndex) {
            case 0:
                KioskWebViewClient.onSslProceedClick(this.handler, dialogInterface, i);
                return;
            // Any index other than 0 takes the cancel path.
            default:
                KioskWebViewClient.onSslCancelClick(this.handler, dialogInterface, i);
                return;
        }
    }
}
