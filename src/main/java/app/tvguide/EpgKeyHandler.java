/*
 * Key interceptor and Rx consumer for the EPG fragment's grids, with the construction-time kind
 * choosing which grid's rules apply. Kinds 1, 2 and 4 pass key-down events to the fragment's own
 * handlers for channels, events and actions. Kind 3 and the default kind move focus sideways
 * between grids, swapping left and right under right-to-left layouts. Returning true consumes the
 * event so the grid does not act on it, and only key-down events are ever consumed. As a consumer
 * it moves the channels grid selection back to the first row whenever any value arrives.
 */
package app.tvguide;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.helper.CoreUtils;

import io.reactivex.rxjava3.functions.Consumer;

public final class EpgKeyHandler implements BaseGridView.OnKeyInterceptListener, Consumer {
    public final int kind;
    public final CoreEpgFragment fragment;

    public EpgKeyHandler(final CoreEpgFragment epgFragment, final int kind) {
        this.kind = kind;
        fragment = epgFragment;
    }

    @Override
    public boolean onInterceptKeyEvent(final KeyEvent event) {
        switch (kind) {
            case 1:
                // Only key-down reaches the handler; key-up and other actions pass through
                // unconsumed.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                return fragment.handleChannelsKey(event);
            case 2:
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                return fragment.handleEventsKey(event);
            case 3:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Under RTL the two arrow keys swap, so here a DPAD_RIGHT press means the
                    // start side and moves focus to the channels grid.
                    final int leftKeyCode = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
                    if (event.getKeyCode() == leftKeyCode) {
                        if (fragment.channelsGrid != null) {
                            fragment.channelsGrid.requestFocus();
                            return true;
                        }
                    }
                    final int rightKeyCode = !CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
                    if (event.getKeyCode() == rightKeyCode) {
                        if (fragment.eventsGrid != null) {
                            // The press is consumed even when the events list is empty, so focus
                            // does not leave for another view.
                            if (fragment.eventAdapter.getItemCount() > 0) {
                                fragment.eventsGrid.requestFocus();
                            }
                            return true;
                        }
                    }
                }
                return false;
            case 4:
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                return fragment.handleActionsKey(event);
            default:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    final int leftKeyCode = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
                    if (event.getKeyCode() == leftKeyCode) {
                        // When the fragment is enabled, the start-side press is swallowed and
                        // focus stays on this grid; otherwise it falls through unconsumed.
                        if (fragment.enabled) {
                            return true;
                        }
                    }
                    final int rightKeyCode = !CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
                    if (event.getKeyCode() == rightKeyCode) {
                        if (fragment.channelsGrid != null) {
                            // As in kind 3, an empty channel list still consumes the press while
                            // leaving focus where it is.
                            if (fragment.channelAdapter.getItemCount() > 0) {
                                fragment.channelsGrid.requestFocus();
                            }
                            return true;
                        }
                    }
                }
                return false;
        }
    }

    @Override
    public final void accept(final Object selected) {
        // The emitted value is ignored; only whether the channels grid exists matters.
        if (fragment.channelsGrid != null) {
            ((BaseGridView) fragment.channelsGrid).setSelectedPosition(0);
        }
    }
}
