/*
 * LiveData observer that rebuilds the horizontal EPG channel list when either the selected channel
 * id or the channel list changes.
 */
package app.epg.callbacks;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.horizontalEpg.CoreHoriEpgFragment;

import java.util.List;

public final class EpgObserver implements Observer {
    public final int kind;
    public final CoreHoriEpgFragment fragment;

    public EpgObserver(CoreHoriEpgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch (kind) {
            case 0:
                Long channelId = (Long) object;
                // The received id is not used. The time window is set to an empty range, with
                // start above end, and the list is then rebuilt from the application's current
                // filtered channels.
                fragment.epgStartTime = Long.MAX_VALUE;
                fragment.epgEndTime = Long.MIN_VALUE;
                fragment.updateChannels((List) CoreApplication.instance.filteredChannels.getValue());
                break;
            default:
                // Any other kind receives the channel list itself as the payload.
                fragment.updateChannels((List) object);
                break;
        }
    }
}
