/*
 * Keeps a caller-supplied AtomicBoolean equal to whether the input-method insets are currently
 * controllable, rewriting it each time the window's set of controllable inset types changes.
 */
package app.insets;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ImeVisibilityListener implements WindowInsetsController.OnControllableInsetsChangedListener {
    public final AtomicBoolean imeVisible;

    public ImeVisibilityListener(final AtomicBoolean imeVisible) {
        this.imeVisible = imeVisible;
    }

    @Override
    public final void onControllableInsetsChanged(final WindowInsetsController controller, final int typeMask) {
        // The mask holds every controllable type, so testing the ime() bit alone ignores the other
        // bar types it may contain.
        imeVisible.set((typeMask & WindowInsets.Type.ime()) != 0);
    }
}
