/*
 * Callback that sets the shared handled flag, then passes the fixed destination and args to
 * controller.a with the given entry and an empty entry list.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.internal.NavControllerImpl
import kotlin.jvm.internal.Ref

class NavigateEntryCallback(
    private val handledFlag: Ref.BooleanRef,
    private val controller: NavControllerImpl,
    private val destination: NavDestination,
    private val args: Bundle?
) : (NavBackStackEntry) -> Unit {

    override fun invoke(entry: NavBackStackEntry) {
        handledFlag.element = true
        controller.a(destination, args, entry, emptyList())
    }
}
