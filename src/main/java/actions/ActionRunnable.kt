package actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torteria.tvbox.core.player.BasePlayerFragment

/**
 * Watches the player destination's back stack entry: when the entry is resumed again (whatever
 * was shown over the player has closed), the player's tick and auto-hide pass is started anew,
 * since pausing cleared its handler.
 */
class ActionRunnable(
    private val fragment: BasePlayerFragment,
    private val kind: Int,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            fragment.scheduleControlsHide(0L)
        }
    }
}
