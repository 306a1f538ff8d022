/*
 * Applies slider movements to device settings: kind 0 sets the music stream volume, and any other
 * kind sets the current activity's window brightness. Both paths then restart the player's top-bar
 * auto-hide timer. This happens only while a player fragment, its UI info controller and a visible
 * top bar all exist, so adjusting a slider keeps the overlay on screen.
 */
package player.input;

import android.app.Activity;
import android.media.AudioManager;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.material.slider.Slider;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.core.widgets.SliderController;

public final class SliderChangeListener implements Slider.OnChangeListener {

    public final int kind;
    public final SliderController controller;

    public SliderChangeListener(SliderController sliderController, int i) {
        this.kind = i;
        this.controller = sliderController;
    }

    @Override
    public final void onValueChange(Slider slider, float f, boolean fromUser) {
        switch (this.kind) {
            case 0:
                CoreApplication coreApplication = CoreApplication.instance;
                AudioManager audioManager = coreApplication.audioManager;
                if (audioManager != null) {
                    // The slider value is clamped to the range 0 to 1 and scaled to the stream's
                    // step count. For example, 0.5 with a maximum of 15 gives Math.round(7.5) = 8.
                    float f2 = f >= 0.0f ? f : 0.0f;
                    if (f2 > 1.0f) {
                        f2 = 1.0f;
                    }
                    // Stream 3 is AudioManager.STREAM_MUSIC. The flags argument 0 below sets the
                    // volume without showing the system volume UI.
                    int streamMaxVolume = audioManager.getStreamMaxVolume(3);
                    try {
                        coreApplication.audioManager.setStreamVolume(3, Math.round(f2 * streamMaxVolume), 0);
                    } catch (SecurityException e) {
                        Log.e("DEBUG", "setSystemMusicStreamVolume: " + e);
                    }
                }
                BasePlayerFragment basePlayerFragment = this.controller.playerFragment;
                if (basePlayerFragment == null) {
                    return;
                }
                BasePlayerUiInfoController basePlayerUiInfoController = basePlayerFragment.uiInfoController;
                if (basePlayerUiInfoController == null || !basePlayerUiInfoController.isTopBarVisible()) {
                    return;
                }
                basePlayerFragment.uiInfoController.scheduleAutoHide();
                return;
            default:
                // Without a current activity, brightness is left unchanged, but the timer refresh
                // still runs.
                Activity activityU = CoreApplication.instance.getCurrentActivity();
                if (activityU != null) {
                    // Negative values become -1.0, which WindowManager treats as no override, so
                    // the system brightness applies. Values above 1 clamp to 1, and a value such
                    // as 0.3 stays 0.3.
                    float f3 = f >= 0.0f ? f : -1.0f;
                    if (f3 > 1.0f) {
                        f3 = 1.0f;
                    }
                    WindowManager.LayoutParams attributes = activityU.getWindow().getAttributes();
                    attributes.screenBrightness = f3;
                    activityU.getWindow().setAttributes(attributes);
                }
                BasePlayerFragment basePlayerFragment2 = this.controller.playerFragment;
                if (basePlayerFragment2 == null) {
                    return;
                }
                BasePlayerUiInfoController basePlayerUiInfoController2 = basePlayerFragment2.uiInfoController;
                if (basePlayerUiInfoController2 == null || !basePlayerUiInfoController2.isTopBarVisible()) {
                    return;
                }
                basePlayerFragment2.uiInfoController.scheduleAutoHide();
                return;
        }
    }
}
