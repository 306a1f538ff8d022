/*
 * Routes key events for two owners, chosen by kind. For kind 0, a ChapterSeekBar's registered key
 * listeners get each event in list order. For any other kind, a BottomBarActionsController handles
 * the D-pad down press.
 */
package player.input;

import android.view.KeyEvent;
import android.view.View;

import com.torteria.tvbox.core.player.BottomBarActionsController;
import com.torteria.tvbox.core.widgets.ChapterSeekBar;

import java.util.ArrayList;
import java.util.Iterator;

public final class PlayerKeyListener implements View.OnKeyListener {
    public final int kind;

    /**
     * Cast on every event according to kind, so its runtime type must match: ChapterSeekBar for 0,
     * BottomBarActionsController otherwise.
     */
    public final Object owner;

    public PlayerKeyListener(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        View button;
        switch (this.kind) {
            case 0:
                ChapterSeekBar chapterSeekBar = (ChapterSeekBar) this.owner;
                ArrayList arrayList = chapterSeekBar.keyListeners;
                // A null or empty list reports the key as unhandled, which lets the view's default
                // key handling run.
                if (arrayList != null && !arrayList.isEmpty()) {
                    Iterator it = chapterSeekBar.keyListeners.iterator();
                    while (it.hasNext()) {
                        // The first listener that returns true consumes the event, and later
                        // listeners never see it.
                        if (((View.OnKeyListener) it.next()).onKey(view, keyCode, event)) {
                            return true;
                        }
                    }
                }
                return false;
            default:
                BottomBarActionsController bottomBarActionsController = (BottomBarActionsController) this.owner;
                bottomBarActionsController.getClass();
                // Moving down focuses the first bar button, and the key is consumed only when such a
                // button exists.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && (button = bottomBarActionsController.firstButton) != null) {
                    button.requestFocus();
                    return true;
                }
                return false;
        }
    }
}
