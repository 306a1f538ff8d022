/*
 * Handles a consumed value according to kind. Kinds 0 and 1 call onStateNotSaved on the target
 * activity and ignore the value. Any other kind offers the value to a channel.
 */
package app.fragment.callbacks

import androidx.core.util.Consumer
import androidx.fragment.app.FragmentActivity
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.channels.SendChannel

class ActionConsumer(@JvmField val target: Any, @JvmField val kind: Int) : Consumer<Any> {

    override fun accept(type: Any) {
        when (kind) {
            0 -> (target as FragmentActivity).onStateNotSaved()
            1 -> (target as FragmentActivity).onStateNotSaved()
            else -> (target as SendChannel<WindowLayoutInfo>).trySend(type as WindowLayoutInfo)
        }
    }
}
