/*
 * Runnable for the channel-list fragment. Kind 0 refreshes the info panel. Any other kind clears
 * the numeric channel entry.
 */
package app.player.callbacks;

import com.torteria.tvbox.core.player.BaseChannelListFragment;

public final class ChannelListResetRunnable implements Runnable {
    public final int kind;
    public final BaseChannelListFragment fragment;

    public ChannelListResetRunnable(BaseChannelListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fragment.refreshInfo();
                break;
            default:
                // The typed buffer is cleared even when there is no numpad view to update.
                fragment.numpadInput = "";
                if (fragment.numpadView != null) {
                    fragment.numpadView.setText(null);
                }
                break;
        }
    }
}
