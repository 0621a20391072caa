/*
 * Forwards checked-state changes either to a SettingsActivity handler or to a Chip's own internal
 * listener, chosen by the index given at construction. The target is typed loosely as
 * KeyEvent.Callback so one field can hold either object, and each branch casts it to the type it
 * expects.
 */
package com.galravik.kiosk;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class SettingsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int caseIndex;
    /**
     * Must be a SettingsActivity when caseIndex is 0 and a Chip otherwise; a mismatch throws
     * ClassCastException on the first change.
     */
    public final KeyEvent.Callback target;

    public SettingsCheckedChangeListener(KeyEvent.Callback callback, int i) {
        this.caseIndex = i;
        this.target = callback;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.caseIndex) {
            case 0:
                SettingsActivity.onSwitchCheckedChange((SettingsActivity) this.target, compoundButton, z);
                return;
            default:
                Chip chip = (Chip) this.target;
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
                try {
                    // The Chip field is read reflectively; if the lookup or read fails, the
                    // listener stays null and the change goes nowhere.
                    java.lang.reflect.Field field = Chip.class.getDeclaredField("onCheckedChangeListenerInternal");
                    field.setAccessible(true);
                    onCheckedChangeListener = (CompoundButton.OnCheckedChangeListener) field.get(chip);
                } catch (ReflectiveOperationException e) {
                    onCheckedChangeListener = null;
                }
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                    return;
                }
                return;
        }
    }
}
