/*
 * Consumes every touch on the view it is attached to by returning true; kind is stored but never
 * read.
 */
package player.input;

import android.view.MotionEvent;
import android.view.View;

public final class TileTouchListener implements View.OnTouchListener {

    public final int kind;

    public TileTouchListener(int i) {
        this.kind = i;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
