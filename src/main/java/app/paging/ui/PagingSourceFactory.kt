package app.paging.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.savedStateHandlesVM
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistryOwner

import com.torteria.tvbox.core.smartrows.CoreBaseSearchFragment
import com.torteria.tvbox.core.smartrows.CoreSmartrowsFragment
import com.torteria.tvbox.core.smartrows.SearchResultDataSource
import com.torteria.tvbox.core.smartrows.SmartrowsDataSource
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv
import com.torteria.tvbox.launcher.vod.SeriesMobileFragment
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragment
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv
import com.torteria.tvbox.models.GroupDataModel

import mv.medianet.app.androidtv.R

import provider.SavedStateProviderSwitch

/**
 * Selects by type what invoke returns. Each branch casts context to the class it needs, so a
 * context of any other class throws ClassCastException.
 */
class PagingSourceFactory(
    val context: Any?,
    val type: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        val templateType = GroupDataModel.TemplateType.NONE
        // Type 6 returns context unchanged, 7 returns null, and any type outside 0 to 10 takes the
        // last branch and returns Unit.
        return when (type) {

            0 -> {
                val fragment = context as CoreBaseSearchFragment
                SearchResultDataSource(fragment.searchQuery, fragment.queryLiveData)
            }
            1 -> SmartrowsDataSource((context as CoreSmartrowsFragment).groupTag, false, false, templateType)
            2 -> SmartrowsDataSource((context as SeriesFragmentTv).groupId, false, false, templateType)
            3 -> SmartrowsDataSource((context as SeriesMobileFragment).groupId, false, false, templateType)
            4 -> SmartrowsDataSource((context as VodItemDetailsFragment).similarItemsKey, true, false, templateType)

            5 -> SmartrowsDataSource((context as VodItemDetailsFragmentTv).groupId, true, false, templateType)
            6 -> context
            7 -> {
                (context as ComponentActivity).reportFullyDrawn()
                null
            }
            8 -> (context as ViewModelStoreOwner).savedStateHandlesVM
            9 -> (context as NavBackStackEntry).y.b()
            10 -> {
                // Builds the fragment's NavHostController, restores its saved state and sets the graph
                val fragment = context as NavHostFragment
                // The fragment must be attached before this branch runs, or it throws.
                val fragmentContext = fragment.context
                    ?: throw IllegalStateException("NavController cannot be created before the fragment is attached")
                val controller = NavHostController(fragmentContext)
                controller.setLifecycleOwner(fragment)
                controller.setViewModelStore(fragment.viewModelStore)
                controller.navigatorProvider.addNavigator(
                    DialogFragmentNavigator(fragment.requireContext(), fragment.childFragmentManager)
                )
                val fragmentId = fragment.id
                // A fragment id of 0 or -1 is not used as a container, so the fixed container id
                // takes its place. Id 0 gives R.id.nav_host_fragment_container, and id 42 stays
                // 42.
                val containerId = if (fragmentId == 0 || fragmentId == -1) R.id.nav_host_fragment_container else fragmentId
                controller.navigatorProvider.addNavigator(
                    FragmentNavigator(fragment.requireContext(), fragment.childFragmentManager, containerId)
                )
                // Saved state can be consumed once per restore, and later calls return null.
                // restoreState runs before any setGraph, so the graph is applied on top of the
                // restored back stack.
                val navState = fragment.savedStateRegistry.consumeRestoredStateForKey("android-support-nav:fragment:navControllerState")
                if (navState != null) {
                    controller.restoreState(navState)
                }
                fragment.savedStateRegistry.registerSavedStateProvider(
                    "android-support-nav:fragment:navControllerState",
                    SavedStateProviderSwitch(controller, 1)
                )
                // A restored graph id replaces fragment.graphId, so a recreated fragment keeps the
                // graph it had rather than reading arguments again.
                val graphState = fragment.savedStateRegistry.consumeRestoredStateForKey("android-support-nav:fragment:graphId")
                if (graphState != null) {
                    fragment.graphId = graphState.getInt("android-support-nav:fragment:graphId")
                }
                fragment.savedStateRegistry.registerSavedStateProvider(
                    "android-support-nav:fragment:graphId",
                    SavedStateProviderSwitch(fragment, 2)
                )
                val graphId = fragment.graphId
                // A graphId of 0 means no graph is set, and the arguments are tried next. If both
                // give 0, the controller is returned without a graph.
                if (graphId != 0) {
                    controller.setGraph(controller.navInflater.inflate(graphId), null)
                } else {
                    val args = fragment.arguments
                    // Null arguments or a missing key both give 0.
                    val argsGraphId = args?.getInt("android-support-nav:fragment:graphId") ?: 0
                    val startDestinationArgs = args?.getBundle("android-support-nav:fragment:startDestinationArgs")
                    if (argsGraphId != 0) {
                        controller.setGraph(controller.navInflater.inflate(argsGraphId), startDestinationArgs)
                    }
                }
                controller
            }
            else -> {
                val owner = context as SavedStateRegistryOwner
                owner.lifecycle.addObserver(Recreator(owner))
                Unit
            }
        }
    }

}
