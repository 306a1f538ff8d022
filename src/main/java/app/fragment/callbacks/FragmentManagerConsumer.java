/*
 * Forwards activity-level callbacks, which are configuration changes, trim-memory levels,
 * multi-window changes and picture-in-picture changes, to a FragmentManager. The kind fixed at
 * construction says which payload type is expected. Each case casts the payload, so a payload of
 * the wrong type throws ClassCastException. Each case calls into the manager only when manager.O()
 * returns true, and always passes false as the first argument.
 */
package app.fragment.callbacks;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import androidx.core.app.MultiWindowModeChangedInfo;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

public final class FragmentManagerConsumer implements Consumer {
    public final int kind;
    public final FragmentManager manager;

    public FragmentManagerConsumer(FragmentManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0:
                Configuration configuration = (Configuration) object;
                // Configuration is the only payload that is passed on to the manager.
                if (manager.O()) {
                    manager.j(false, configuration);
                }
                break;
            case 1:
                Integer level = (Integer) object;
                // Only TRIM_MEMORY_COMPLETE reaches the manager; lower trim levels are ignored. A
                // null Integer would throw when unboxed for the comparison.
                if (manager.O() && level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                    manager.n(false);
                }
                break;
            case 2:
                MultiWindowModeChangedInfo multiWindowModeChangedInfo = (MultiWindowModeChangedInfo) object;
                if (manager.O()) {
                    manager.o(false);
                }
                break;
            // Every kind above 2 is treated as a picture-in-picture change.
            default:
                PictureInPictureModeChangedInfo pictureInPictureModeChangedInfo = (PictureInPictureModeChangedInfo) object;
                if (manager.O()) {
                    manager.t(false);
                }
                break;
        }
    }
}
