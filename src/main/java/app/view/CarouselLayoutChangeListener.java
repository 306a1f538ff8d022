/*
 * Layout-change listener that serves two targets, chosen by kind. For a CarouselLayoutManager it
 * posts a DelayedActionTask to the view whenever the view's bounds move or resize. For a
 * PlayerControlView it repositions the showing settings popup after the view changes size.
 */
package app.view;

import android.view.View;
import android.widget.PopupWindow;

import androidx.media3.ui.PlayerControlView;

import app.dispatch.DelayedActionTask;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener {
    // 0: carousel layout manager, otherwise player control view
    public final int kind;
    public final Object target;

    /**
     * The target comes before the kind, so kind 0 must be paired with a CarouselLayoutManager and
     * any other kind with a PlayerControlView.
     */
    public CarouselLayoutChangeListener(Object obj, int i) {
        this.kind = i;
        target = obj;
    }

    @Override 
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0: {
                final CarouselLayoutManager layoutManager = (CarouselLayoutManager) target;
                // Any change in an edge triggers the post, including a pure move with the same
                // size. View.post queues the task on the UI thread, so it runs after the current
                // layout pass.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    v.post(new DelayedActionTask(layoutManager, 8));
                    return;
                }
                return;
            }
            default: {
                final PlayerControlView playerControlView = (PlayerControlView) target;
                // The local named paddingBottom holds the control view's C value. It is used as
                // the margin on both axes below.
                int paddingBottom = playerControlView.C;
                final PopupWindow moreSettingsPopupWindow = playerControlView.B;
                // Only a change in width or height counts, so a move that keeps the size, or a
                // hidden popup, leaves everything alone.
                if ((right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) && moreSettingsPopupWindow.isShowing()) {
                    playerControlView.q();
                    // The popup is anchored near the view's right edge and above it. With a 1920
                    // px wide view, a 400 px wide and 300 px tall popup, and a C of 20, x = 1920 -
                    // 400 - 20 = 1500 and y = -300 - 20 = -320. The -1 width and height keep the
                    // popup's current size.
                    moreSettingsPopupWindow.update(v, playerControlView.getWidth() - moreSettingsPopupWindow.getWidth() - paddingBottom, -moreSettingsPopupWindow.getHeight() - paddingBottom, -1, -1);
                    return;
                }
                return;
            }
        }
    }
}
