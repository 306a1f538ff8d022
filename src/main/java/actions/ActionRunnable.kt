package actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.player.BasePlayerFragment
import com.torteria.tvbox.models.PlayableItemDataModel

/**
 * Watches the player destination's back stack entry: when the entry is resumed (first, or again
 * once whatever was shown over the player has closed), the player takes up the item the app
 * plays, and its tick and auto-hide pass is started anew, since pausing cleared its handler.
 */
class ActionRunnable(
    private val fragment: BasePlayerFragment,
    private val kind: Int,
) : LifecycleEventObserver {

    /**
     * Only ON_RESUME is handled; every other lifecycle event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // The player shows what the app plays: the item started before navigating here, or
            // one picked meanwhile (the channel list, the guide)
            val app = CoreApplication.instance
            val item = app.currentItem
            // Skipped when the app plays nothing or the player already holds this item, so a
            // resume does not restart it from playbackPosition.
            if (item != null && item != fragment.currentItem)
                fragment.playItem(PlayableItemDataModel(item), app.playbackPosition, false, true)
            // Runs on every resume, whether or not the item was replaced.
            fragment.scheduleControlsHide(0L)
        }
    }
}
