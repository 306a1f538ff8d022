/*
 * Destination predicate that is true only when controller's map k has no key equal to
 * destination.s.e; every kind gives the same result.
 */
package app.navigation

import androidx.navigation.NavDestination
import androidx.navigation.internal.NavControllerImpl

class UnmappedDestinationFilter(
    private val controller: NavControllerImpl,
    private val kind: Int
) : (NavDestination) -> Boolean {

    override fun invoke(destination: NavDestination): Boolean = when (kind) {
        0 -> !controller.k.containsKey(destination.s.e)
        else -> !controller.k.containsKey(destination.s.e)
    }
}
