/*
 * Callback run once per back-stack entry. It marks the shared flag as matched and slices the
 * entries from the shared start index through this entry. It then moves that index past the entry
 * and passes the slice to controller.a.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.internal.NavControllerImpl
import kotlin.jvm.internal.Ref

class EntryRangeCallback(
    private val matchedFlag: Ref.BooleanRef,
    private val entries: ArrayList<NavBackStackEntry>,
    private val startIndex: Ref.IntRef,
    private val controller: NavControllerImpl,
    private val args: Bundle?
) : (NavBackStackEntry) -> Unit {

    override fun invoke(entry: NavBackStackEntry) {
        matchedFlag.element = true

        // contains the elements from `startIndex` to `entry` (including current destination)
        val entryList: List<NavBackStackEntry> = entries.indexOf(entry).let { index ->
            if (index != -1) {
                val entryList = entries.subList(startIndex.element, index + 1)
                // The start index moves past this entry, so the next call's slice begins right
                // after it. With start 0 and the entry at index 2, the slice is entries 0 to 2 and
                // the next start is 3. A start index beyond the entry's index makes subList throw.
                startIndex.element = index + 1
                entryList
            } else {
                // An entry missing from the list gives an empty slice and leaves the start index
                // unchanged.
                emptyList()
            }
        }

        controller.a(entry.s, args, entry, entryList)
    }
}
