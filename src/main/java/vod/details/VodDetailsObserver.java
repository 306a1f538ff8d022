/*
 * Observes a LiveData of lists and turns each emission into a playback callback on
 * CoreVodItemDetails. Kind 0 calls onPlaybackStopped, and every other kind calls onPlaybackEnded.
 */
package vod.details;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.vod.CoreVodItemDetails;

import java.util.List;

public final class VodDetailsObserver implements Observer {
    public final int kind;

    public final CoreVodItemDetails details;

    public VodDetailsObserver(CoreVodItemDetails coreVodItemDetails, int i) {
        this.kind = i;
        this.details = coreVodItemDetails;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        // Only the arrival of a value matters for the callback; a non-List value throws here
        // before the callback runs.
        List list = (List) obj;
        CoreVodItemDetails coreVodItemDetails = this.details;
        switch (i) {
            case 0:
                coreVodItemDetails.onPlaybackStopped();
                return;
            default:
                coreVodItemDetails.onPlaybackEnded();
                return;
        }
    }
}
