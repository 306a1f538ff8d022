/*
 * Observer that reacts to changes feeding the EPG fragment, with the kind set at construction
 * choosing the reaction. Kind 0 hands a genre list on and kind 1 reloads channels. Kind 2 reloads
 * events only when the emitted channel id is the selected channel. Any other kind reloads events
 * only while a valid channel selection exists.
 */
package app.tvguide;

import androidx.leanback.widget.BaseGridView;
import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.models.ChannelDataModel;

import java.util.List;

public final class EpgChangeObserver implements Observer {
    public final CoreEpgFragment fragment;
    public final int kind;

    public EpgChangeObserver(final CoreEpgFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object payload) {
        switch (kind) {
            case 0:
                fragment.onGenresLoaded((List) payload);
                break;
            case 1:
                fragment.reloadChannels();
                break;
            case 2: {
                final Long channelId = (Long) payload;
                final CoreEpgFragment fragment = this.fragment;
                final ChannelDataModel selectedChannel = fragment.getSelectedChannel();
                if (selectedChannel != null) {
                    // The Long payload is unboxed for this comparison, so a null payload throws; a
                    // different id leaves the events as they are.
                    if (selectedChannel.id == channelId) {
                        fragment.reloadEvents();
                    }
                }
                break;
            }
            default:
                // Without a BaseGridView the stored group id is the selection test, and -1 means
                // nothing is selected.
                if (!(fragment.channelsGrid instanceof BaseGridView)) {
                    if (fragment.selectedGroupId != -1L) {
                        fragment.reloadEvents();
                    }
                } else {
                    final int selectedPosition = ((BaseGridView) fragment.channelsGrid).getSelectedPosition();
                    // Reload only when the selected position lies inside the adapter; -1 or a
                    // stale index at or past the item count skips it.
                    if (selectedPosition >= 0 && selectedPosition < fragment.channelAdapter.getItemCount()) {
                        fragment.reloadEvents();
                    }
                }
        }
    }
}
