/*
 * Runnable that realigns a channel row's events grid, with the kind passed at construction
 * choosing which adapter value to use as the target.
 */
package app.epg.callbacks;

import com.torteria.tvbox.core.horizontalEpg.HoriEpgChannelsAdapter;

public final class EpgHolderRunnable implements Runnable {
    public final int kind;
    public final HoriEpgChannelsAdapter.ChannelRowViewHolder holder;

    public EpgHolderRunnable(HoriEpgChannelsAdapter.ChannelRowViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The adapter field is read when the task runs, not when it is created.
                holder.alignToPosition(holder.getAdapter().pendingPosition);
                break;
            case 1:
                holder.alignToPosition(holder.getAdapter().viewportWidth / 2);
                break;
            default:
                // Any kind other than 0 or 1 selects the adapter's minPosition instead of calling
                // alignToPosition.
                holder.eventsGrid.setSelectedPosition(holder.getAdapter().minPosition);
                break;
        }
    }
}
