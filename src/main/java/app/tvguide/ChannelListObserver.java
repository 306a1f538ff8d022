/*
 * Observer that forwards each emitted list to the channel-list fragment, with the kind fixed at
 * construction choosing the target.
 */
package app.tvguide;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.guide.CoreChannelListFragment;

import java.util.List;

public final class ChannelListObserver implements Observer {
    public final CoreChannelListFragment fragment;
    public final int kind;

    public ChannelListObserver(final CoreChannelListFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object payload) {
        // Kind 0 shows the list as channels; every other kind treats it as genres and always
        // passes true.
        switch (kind) {
            case 0:
                fragment.showChannels((List) payload);
                break;
            default:
                fragment.updateGenres((List) payload, true);
        }
    }
}
