/*
 * Callback that sets both shared flags, handled and popped, to true, then hands the entry, the
 * inclusive setting and the back stack to controller.n. Because the flags are set first, they stay
 * true even if that call throws.
 */
package app.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.internal.NavControllerImpl
import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref

class PopEntryCallback(
    private val handledFlag: Ref.BooleanRef,
    private val poppedFlag: Ref.BooleanRef,
    private val controller: NavControllerImpl,
    private val inclusive: Boolean,
    private val backStack: ArrayDeque<NavBackStackEntry>
) : (NavBackStackEntry) -> Unit {

    override fun invoke(entry: NavBackStackEntry) {
        handledFlag.element = true
        poppedFlag.element = true
        controller.n(entry, inclusive, backStack)
    }
}
