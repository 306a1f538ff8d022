/*
 * Forwards checked-state changes from a compound button to the OnCheckedChangeListener stored in
 * the wrapped Chip's z field. The field is read on every event, so a listener placed there after
 * construction is still reached, and a null field makes the event a no-op.
 */
package app.chips;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedChangeListener(Chip chip) {
        this.chip = chip;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this.chip.z;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
