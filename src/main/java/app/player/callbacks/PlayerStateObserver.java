/*
 * LiveData observer for the base player fragment, with kind fixed at construction. Kind 0 handles
 * player state changes. Kind 1 handles content lock status. Kind 2 handles the on-demand track
 * list. Any other kind handles the mute flag. Kinds 0 and 2 change fragment state or navigation,
 * while kinds 1 and 3 only forward the value.
 */
package app.player.callbacks;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.List;

public final class PlayerStateObserver implements Observer {
    public final int kind;
    public final BasePlayerFragment fragment;

    public PlayerStateObserver(BasePlayerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch (kind) {
            case 0:
                Integer playerState = (Integer) object;
                // Navigation is attempted only while the fragment is resumed, so state changes
                // arriving in the background never pop the back stack.
                if (fragment.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    if (fragment.finishOnExit) {
                        // Comparing the Integer with 1 unboxes it, so a null state would throw
                        // here.
                        if (playerState == 1) {
                            // The orientation observer is removed before popping, so it does not
                            // keep receiving updates for a fragment that is leaving.
                            CoreApplication.instance.orientationState.removeObserver(fragment.lockObserver);

                            Navigation.findNavController(fragment.requireView()).popBackStack();
                        }
                    }
                }
                break;
            case 1:
                ContentAccessControl.LockStatus status = (ContentAccessControl.LockStatus) object;
                fragment.updateLockStatus(status);
                break;
            case 2:
                List<TrackDataModel> onDemandTracks = (List<TrackDataModel>) object;

                // A non-empty list with no VIDEO track counts as radio. For example, [AUDIO, TEXT]
                // gives true, [AUDIO, VIDEO] gives false, and a null or empty list gives false.
                if (onDemandTracks != null && onDemandTracks.size() > 0) {
                    fragment.isRadio = true;

                    for (TrackDataModel baseTrack : onDemandTracks) {
                        if (baseTrack.type == TrackDataModel.Type.VIDEO) {
                            fragment.isRadio = false;
                            // The loop stops at the first video track, since one is enough to rule
                            // out radio.
                            break;
                        }
                    }
                }
                else {
                    fragment.isRadio = false;
                }

                // The overlay is refreshed on every track update, whether or not isRadio changed.
                fragment.updateLockOverlay();
                break;
            default:
                Boolean muted = (Boolean) object;
                fragment.uiInfoController.setMuted(muted);
                break;
        }
    }
}
