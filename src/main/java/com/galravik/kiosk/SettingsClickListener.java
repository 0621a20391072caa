/*
 * Dispatches clicks from the settings screen to ten static handlers on SettingsActivity, using one
 * listener class for every button. The case index set in the constructor selects the handler, and
 * the view and activity are passed through unchanged.
 */
package com.galravik.kiosk;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Indices 0 to 8 map to the handler with the same number. Index 9 and every value outside 0–8,
     * including negatives, reach onButtonClick9.
     */
    public final int caseIndex;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int i) {
        this.caseIndex = i;
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                SettingsActivity.onButtonClick0(this.activity, view);
                return;
            case 1:
                SettingsActivity.onButtonClick1(this.activity, view);
                return;
            case 2:
                SettingsActivity.onButtonClick2(this.activity, view);
                return;
            case 3:
                SettingsActivity.onButtonClick3(this.activity, view);
                return;
            case 4:
                SettingsActivity.onButtonClick4(this.activity, view);
                return;
            case 5:
                SettingsActivity.onButtonClick5(this.activity, view);
                return;
            case 6:
                SettingsActivity.onButtonClick6(this.activity, view);
                return;
            case 7:
                SettingsActivity.onButtonClick7(this.activity, view);
                return;
            case 8:
                SettingsActivity.onButtonClick8(this.activity, view);
                return;
            // A further handler needs an explicit case above this one, since the default already
            // absorbs all unmatched indices.
            default:
                SettingsActivity.onButtonClick9(this.activity, view);
                return;
        }
    }
}
