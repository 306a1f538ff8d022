/*
 * Receives key events that no view in the hierarchy handled; its callback ends by throwing rather
 * than returning.
 */
package app.insets;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
    @Override
    public final boolean onUnhandledKeyEvent(final View view, final KeyEvent event) {
        throw null;
    }
}
