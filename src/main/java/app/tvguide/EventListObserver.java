/*
 * Observer bound to the event-list fragment, with its kind choosing the reaction. A channel id
 * shows that channel's EPG, and a bare change reloads the current channel's EPG while the fragment
 * is resumed. A content lock status replaces the access dialog and reloads the EPG. A player state
 * change detaches the fragment's player observer and marks the player attached. The fragment holds
 * the last lock status and the active dialog, so only a change of status swaps the dialog.
 */
package app.tvguide;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentIsBlockedDialog;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.guide.CoreEventListFragment;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

public final class EventListObserver implements Observer {
    public final CoreEventListFragment fragment;
    public final int kind;

    public EventListObserver(final CoreEventListFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object payload) {
        switch (kind) {
            case 0:
                fragment.showEpgForChannel((Long) payload);
                break;
            case 1: {
                final CoreEventListFragment fragment = this.fragment;
                // RESUMED is the highest lifecycle state, so this test means exactly resumed; a
                // paused or stopped fragment skips the reload.
                if (fragment.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    fragment.showEpgForChannel(fragment.currentChannelId);
                }
                break;
            }
            case 2:
                final ContentAccessControl.LockStatus lockStatus = (ContentAccessControl.LockStatus) payload;
                final CoreEventListFragment fragment = this.fragment;
                // Repeats of the same status are ignored, so an open dialog is not recreated.
                if (fragment.channelLockStatus != lockStatus) {
                    // Any dialog left from the previous status is dismissed and forgotten before a
                    // new one can be shown.
                    final NotificationDialog dialog = fragment.activeDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        fragment.activeDialog = null;
                    }
                    // The dialog is picked by enum ordinal, so this follows LockStatus declaration
                    // order; ordinals 4 and above show no dialog.
                    switch (lockStatus.ordinal()) {
                        case 0:
                            fragment.showDialog(new ContentIsBlockedDialog(CoreUtils.isTvMode()));
                            break;
                        case 1:
                            // The current profile's PIN and the device flags are passed into the
                            // PIN dialog.
                            fragment.showDialog(new ContentNeedsPin(CoreApplication.instance.profileManager.getCurrentProfile().pin, CoreUtils.isTvMode(), CoreUtils.isAmazonFireTv()));
                            break;
                        case 2:
                            fragment.showDialog(new NeedsConfirmationDialog(CoreUtils.isTvMode()));
                            break;
                        case 3:
                            // When the channel can be found, an unsubscribed event of type
                            // LINK_SHOWN is reported for it; the purchase dialog is shown either
                            // way.
                            final ChannelDataModel channel = CoreApplication.instance.findChannel(fragment.currentChannelId);
                            if (channel != null) {
                                CoreApplication.instance.reportUnsubscribed(new PlayableItemDataModel(channel), StatsMessages.UnsubscribedMessage.Type.LINK_SHOWN);
                            }
                            fragment.showDialog(new NeedsPurchaseLinkDialog(CoreUtils.isTvMode()));
                            break;
                        default:
                            break;
                    }
                    // The new status is stored even when no dialog was shown, and every status
                    // except UNKNOWN reloads the EPG.
                    fragment.channelLockStatus = lockStatus;
                    if (lockStatus != ContentAccessControl.LockStatus.UNKNOWN) {
                        fragment.showEpgForChannel(fragment.currentChannelId);
                    }
                }
                break;
            default:
                // The payload is a player state; only state 2, with a playable item present and
                // the fragment resumed, leads to any action.
                final Integer playerState = (Integer) payload;
                final CoreApplication application = CoreApplication.instance;
                final CoreEventListFragment fragment2 = this.fragment;
                if (fragment2.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    if (!application.hasPlayable()) {
                    } else if (playerState != 2) {
                    } else {
                        // The fragment's player observer is removed from the application's
                        // orientation state before the attached flag is set and
                        // onEventsUnavailable is called.
                        application.orientationState.removeObserver(fragment2.playerObserver);

                        if (CoreApplication.instance.hasPlayable()) {
                            fragment2.playerAttached = true;
                            fragment2.onEventsUnavailable();
                        }
                    }

                }
        }

    }
}
