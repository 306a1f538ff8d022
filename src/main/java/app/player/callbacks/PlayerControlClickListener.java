/*
 * One listener class serves every player control button. The kind fixed at construction picks the
 * action, and each click runs exactly one case. Most cases delegate to the controller's
 * playerFragment. Kind 13 calls the controller itself, and kinds 9 and 10 update both the
 * application and the controller. Every kind above 13 is the back or close action.
 */
package app.player.callbacks;

import android.view.View;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.core.player.PlayerTrackFragment;
import com.torteria.tvbox.models.VodItemDataModel;
import com.torteria.tvbox.player.PlayerFragment;

public final class PlayerControlClickListener implements View.OnClickListener {
    public final int kind;
    public final BasePlayerUiInfoController controller;

    public PlayerControlClickListener(BasePlayerUiInfoController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                controller.playerFragment.resetToLive();
                break;
            case 1:
                controller.playerFragment.skipToPreviousEpg();
                break;
            case 2:
                controller.playerFragment.seekBackwardStep();
                break;
            case 3:
                controller.playerFragment.togglePlayback();
                break;
            case 4:
                controller.playerFragment.seekForwardStep();
                break;
            case 5:
                controller.playerFragment.skipToNextEpg();
                break;
            case 6:
                controller.playerFragment.showAudioTrackDialog();
                break;
            case 7:
                // Hide the "play next" button.
                controller.playerFragment.vodItem = new VodItemDataModel();
                View nextItemBar = controller.playerFragment.uiInfoController.nextItemBar;
                if (nextItemBar != null) {
                    nextItemBar.setVisibility(View.GONE);

                    // The button listeners are detached only when the bar exists; with no bar,
                    // nothing else is touched.
                    View nextItemPlayButton = controller.playerFragment.uiInfoController.nextItemPlayButton;
                    if (nextItemPlayButton != null) {
                        nextItemPlayButton.setOnClickListener(null);
                    }

                    View nextItemCancelButton = controller.playerFragment.uiInfoController.nextItemCancelButton;
                    if (nextItemCancelButton != null) {
                        nextItemCancelButton.setOnClickListener(null);
                    }
                }
                break;
            case 8:
                controller.playerFragment.tryPlayNextVod();
                break;
            case 9:
                // The mute state is written to the application and to the controller together, so
                // the playback state and the on-screen mute control agree.
                CoreApplication.instance.setMuted(false);
                controller.setMuted(false);
                break;
            case 10:
                CoreApplication.instance.setMuted(true);
                controller.setMuted(true);
                break;
            case 11:
                final PlayerFragment playerFragment = controller.playerFragment;
                // An open track dialog is dismissed before the new one is stored, so the fragment
                // holds a reference to only one dialog at a time.
                if (playerFragment.trackFragment != null) {
                    playerFragment.trackFragment.dismiss();
                }
                final PlayerTrackFragment trackFragment = new PlayerTrackFragment();
                // The layout must be set before show() so the dialog is created as the
                // video-quality variant.
                trackFragment.layout = PlayerTrackFragment.AvailableLayouts.TV_VIDEO_QUALITY;
                playerFragment.trackFragment = trackFragment;
                trackFragment.show(playerFragment.getChildFragmentManager(), "quality_track_dialog");
                break;
            case 12:
                controller.playerFragment.onWebViewClicked();
                break;
            case 13:
                controller.toggleFavorite();
                break;
            default:
                final PlayerFragment fragment = controller.playerFragment;
                // In TV mode the player stays and its layout is rebuilt; otherwise the player
                // screen is popped off the navigation back stack.
                if (CoreUtils.isTvMode()) {
                    fragment.setupLayout();
                }
                else {
                    Navigation.findNavController(fragment.requireView()).popBackStack();
                }
                break;
        }
    }
}
