/*
 * Touch listener for the player view that swallows touches while the controller reports no
 * seekability. Otherwise it returns false, so the event reaches the view's normal handling.
 */
package app.player.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.torteria.tvbox.core.player.BasePlayerUiInfoController;

public final class PlayerTouchListener implements View.OnTouchListener {

    public final BasePlayerUiInfoController controller;

    public PlayerTouchListener(BasePlayerUiInfoController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // touch events are consumed only while the content cannot be seeked
        return controller.seekability == BasePlayerUiInfoController.Seekability.NONE;
    }
}
