/*
 * Serves one channel row in two roles: it is the key-intercept listener for the row's events grid,
 * and it is the RxJava consumer of UpdateSubject events. Both roles act on the same holder. On the
 * key path, vertical presses are swallowed while the grid is still scrolling. Horizontal presses
 * first reset the grid's alignment once, then are throttled using holder.channelId as the time of
 * the last accepted press. On the update path, events are dropped while the holder is selected.
 */
package app.epg.callbacks;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.horizontalEpg.HoriEpgChannelsAdapter;
import com.torteria.tvbox.core.horizontalEpg.UpdateSubject;

import io.reactivex.rxjava3.functions.Consumer;

public final class EpgKeyConsumer implements Consumer, BaseGridView.OnKeyInterceptListener {
    public final HoriEpgChannelsAdapter.ChannelRowViewHolder holder;

    public EpgKeyConsumer(HoriEpgChannelsAdapter.ChannelRowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onInterceptKeyEvent(KeyEvent keyEvent) {
        if (holder.eventsGrid != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning true consumes the key, so the grid never starts a vertical move while a
            // scroll is still running.
            if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && holder.eventsGrid.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return true;
            }
            if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                // Only the first horizontal key after focusedFlag is set re-centres both window
                // and item alignment at 50 percent; the flag is then cleared so later presses skip
                // this.
                if (holder.focusedFlag) {
                    holder.focusedFlag = false;
                    holder.eventsGrid.setWindowAlignmentOffset(0);
                    holder.eventsGrid.setWindowAlignmentOffsetPercent(50.0f);
                    holder.eventsGrid.setItemAlignmentOffset(0);
                    holder.eventsGrid.setItemAlignmentOffsetPercent(50.0f);
                }
                long now = System.currentTimeMillis();
                // Long.MIN_VALUE marks that no press has been accepted yet. It needs its own check
                // because now minus Long.MIN_VALUE overflows to a negative number, which would
                // fail the 60 ms test and swallow the first press. For example, presses at 1000,
                // 1040 and 1070 are accepted, swallowed and accepted, because 1040-1000=40 and
                // 1070-1000=70.
                if (holder.channelId == Long.MIN_VALUE) {
                    holder.channelId = now;
                }
                else if (now - holder.channelId >= 60L) {
                    holder.channelId = now;
                }
                else {
                    // Horizontal key repeats closer than 60 ms apart are swallowed
                    return true;
                }
            }
        }

        // False lets the grid handle the key normally; key-up events always reach this line.
        return false;
    }

    @Override
    public void accept(Object object) {
        UpdateSubject updateSubject = (UpdateSubject) object;
        // While selectedFlag is true every update is ignored, so this row is neither scrolled nor
        // realigned by shared updates.
        if (!holder.selectedFlag) {
            if (updateSubject.type == UpdateSubject.Type.SCROLL) {
                // Only the scroll case guards against a null grid.
                if (holder.eventsGrid != null)
                    holder.eventsGrid.scrollBy(updateSubject.scrollDelta, 0);
            }
            else if (updateSubject.type == UpdateSubject.Type.ADJUST_SELF) {
                holder.alignToPosition(updateSubject.position);
            }
        }
    }
}
