package provider

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.savedstate.SavedStateRegistry

/**
 * Saved-state provider for a nav host; kind 1 saves the controller's state (target is its
 * NavController) and any other kind the graph id (target is the NavHostFragment).
 */
class SavedStateProviderSwitch(
    private val target: Any,
    private val kind: Int,
) : SavedStateRegistry.SavedStateProvider {

    override fun saveState(): Bundle = when (kind) {
        // target must match kind, or the cast throws. NavController.saveState gives null when
        // there is nothing to save, so an empty Bundle is returned instead.
        1 -> (target as NavController).saveState() ?: Bundle.EMPTY
        else -> {
            // The graph id is the one the fragment was created with; 0 means none, and then
            // nothing is saved.
            val graphId = (target as NavHostFragment).arguments?.getInt(NavHostFragment.KEY_GRAPH_ID) ?: 0
            if (graphId != 0) Bundle().apply { putInt(NavHostFragment.KEY_GRAPH_ID, graphId) } else Bundle.EMPTY
        }
    }
}
