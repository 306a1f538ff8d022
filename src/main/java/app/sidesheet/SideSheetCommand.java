/*
 * Accessibility action bound to one SideSheetBehavior and a fixed int state. When performed, it
 * passes that state to the behavior's w.
 */
package app.sidesheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetCommand implements AccessibilityViewCommand {
    public final SideSheetBehavior<?> behavior;
    public final int state;

    public SideSheetCommand(SideSheetBehavior<?> behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean a(View view) {
        behavior.w(state);
        // Returning true reports the action as handled.
        return true;
    }
}
