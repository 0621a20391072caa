/*
 * Maps a view click to MainActivity's back navigation for kind 0 and to forward navigation for
 * every other kind, passing the activity and view through.
 */
package com.galravik.kiosk;

import android.view.View;

public final class MainViewClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainViewClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.onNavBackClick(this.activity, view);
                return;
            default:
                MainActivity.onNavForwardClick(this.activity, view);
                return;
        }
    }
}
