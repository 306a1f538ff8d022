/*
 * Runnable posted for the channel-list fragment: kind 0 scrolls the channel list to its top once,
 * and any other kind scrolls the genre list to the selected genre index.
 */
package app.tvguide;

import com.torteria.tvbox.core.guide.CoreChannelListFragment;

public final class ChannelListScroller implements Runnable {
    public final CoreChannelListFragment fragment;
    public final int kind;

    public ChannelListScroller(final CoreChannelListFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Needs the view and adapter present and at least one item; setting hasLoaded
                // makes every later run skip, so the top scroll happens only once.
                if (fragment.channelListView != null && fragment.channelAdapter != null && fragment.channelAdapter.getItemCount() >= 1 && !fragment.hasLoaded) {
                    fragment.channelListView.scrollToPosition(0);
                    fragment.hasLoaded = true;
                }
                break;
            default:
                if (fragment.genreListView != null) fragment.genreListView.scrollToPosition(fragment.selectedGenreIndex);
        }
    }
}
