/*
 * LiveData observer for the channel-list fragment, with kind chosen at construction. Kind 0 pushes
 * the filtered channel list into the adapter. Kind 1 loads the EPG for the received id. Any other
 * kind reloads the selected channel's EPG when the bookmark list contains an entry accepted by
 * ChannelFilterPredicate.
 */
package app.player.callbacks;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.player.BaseChannelListFragment;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;

import java.util.List;

import app.tvbox.ui.ChannelFilterPredicate;

public final class ChannelListObserver implements Observer {
    public final int kind;
    public final BaseChannelListFragment fragment;

    public ChannelListObserver(BaseChannelListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch (kind) {
            case 0:
                List<ChannelDataModel> filteredChannels = (List<ChannelDataModel>) object;

                fragment.channelAdapter.submitList(filteredChannels);
                break;
            case 1:
                Long categoryId = (Long) object;
                // The Long received is passed straight on as the id to load; a null value is
                // passed as null.
                fragment.loadEpgForChannel(categoryId);
                break;
            default:
                List<BookmarkDataModel> bookmarks = (List<BookmarkDataModel>) object;

                // Nothing happens without a selected channel or with a null or empty bookmark
                // list.
                if (fragment.selectedChannel != null && bookmarks != null && !bookmarks.isEmpty()) {
                    // findFirst stops the stream at the first accepted bookmark; the bookmark
                    // itself is only checked for presence.
                    BookmarkDataModel matchingBookmark = (BookmarkDataModel) bookmarks.stream().filter(new ChannelFilterPredicate(fragment, 2)).findFirst().orElse(null);
                    if (matchingBookmark != null) {
                        fragment.loadEpgForChannel(fragment.selectedChannel.id);
                    }
                }
                break;
        }
    }
}
