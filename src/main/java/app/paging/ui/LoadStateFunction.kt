/*
 * Reacts to paging load-state changes by updating views on one of five targets, chosen by the
 * action code: 0 is a smartrows fragment, 1 a smartrows row view holder, 2 a series fragment, 3 an
 * item details fragment, and any other value a bottom bar controller. The target and the incoming
 * value are cast without checks, so the caller must pair each action with the matching target type
 * and pass CombinedLoadStates. Only the refresh state is read; append and prepend states are
 * ignored. Branch 0 can also switch the fragment's layout template and publishes whether the first
 * group is screen wide.
 */
package app.paging.ui

import android.util.Log
import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import app.filters.GenreIdPredicate
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.helper.CoreUtils
import com.torteria.tvbox.core.player.BottomBarActionsController
import com.torteria.tvbox.core.smartrows.BaseSmartrowsFragment
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter
import com.torteria.tvbox.core.widgets.SmartrowsVerticalGrid
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv
import com.torteria.tvbox.models.GroupDataModel
import com.torteria.tvbox.models.PlayableItemDataModel

/**
 * Load state listener of the paging adapters, selected by action; each branch only updates views.
 */
class LoadStateFunction(private val target: Any?, private val action: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (action) {
            0 -> {
                val baseSmartrowsFragment = target as BaseSmartrowsFragment
                val refresh = (value as CombinedLoadStates).refresh
                if (refresh != null) {
                    when (refresh) {
                        is LoadState.Loading -> {
                            // While the first page loads, the spinner is shown and both the
                            // results view and the search layout are turned off.
                            baseSmartrowsFragment.setLoadingVisible(true)
                            baseSmartrowsFragment.setResultsVisible(false)
                            baseSmartrowsFragment.setSearchLayoutBusy(false)
                        }
                        is LoadState.Error -> {
                            // Errors hide all three views, the same as the fallback branch below.
                            baseSmartrowsFragment.setLoadingVisible(false)
                            baseSmartrowsFragment.setResultsVisible(false)
                            baseSmartrowsFragment.setSearchLayoutBusy(false)
                        }
                        is LoadState.NotLoading -> {
                            baseSmartrowsFragment.setLoadingVisible(false)
                            // The results view is shown only when the adapter is empty, and the
                            // search layout is marked busy only when the adapter has items.
                            if (baseSmartrowsFragment.adapter.itemCount < 1) {
                                baseSmartrowsFragment.setResultsVisible(true)
                                baseSmartrowsFragment.setSearchLayoutBusy(false)
                            } else {
                                baseSmartrowsFragment.setResultsVisible(false)
                                baseSmartrowsFragment.setSearchLayoutBusy(true)
                            }
                            // Holds the items loaded so far, without placeholders, so it can be
                            // empty even after a finished refresh.
                            val snapshot = baseSmartrowsFragment.adapter.snapshot().items
                            // A ROW template whose items include one matched by
                            // GenreIdPredicate(1) is handled as bad data. The fragment and adapter
                            // switch to MEDIUM_2_3, the grid layout is reapplied and the adapter
                            // is flagged to refresh. Content is laid out again only if the
                            // recycler view already exists.
                            if (baseSmartrowsFragment.templateType == GroupDataModel.TemplateType.ROW &&
                                snapshot.isNotEmpty() && snapshot.stream().anyMatch(GenreIdPredicate(1)))
                            {
                                Log.e("TVBoxCore", "BaseSmartrowsFragment#mAdapter#loadStateListener: BAD DATA! " + baseSmartrowsFragment.groupId)
                                baseSmartrowsFragment.templateType = GroupDataModel.TemplateType.MEDIUM_2_3
                                baseSmartrowsFragment.applyGridLayout()
                                baseSmartrowsFragment.adapter.templateType = baseSmartrowsFragment.templateType
                                baseSmartrowsFragment.adapter.refreshRequired = true
                                baseSmartrowsFragment.useCustomAlignment = true
                                if (baseSmartrowsFragment.recyclerView != null) {
                                    baseSmartrowsFragment.onContentReady()
                                }
                            }
                            // Only the first item's group decides the template. That item is cast
                            // to PlayableItemDataModel, so the list must hold that type.
                            var firstGroup: GroupDataModel? = null
                            if (snapshot.isNotEmpty()) {
                                firstGroup = (snapshot[0] as PlayableItemDataModel).group
                            }
                            if (firstGroup != null) {
                                // For example, a first group with template SCREEN_WIDE sets
                                // shouldRefresh to true and emits true on networkSubject; any
                                // other template emits false.
                                val isScreenWide = firstGroup.template == GroupDataModel.TemplateType.SCREEN_WIDE
                                baseSmartrowsFragment.shouldRefresh = isScreenWide
                                CoreApplication.instance.networkSubject.onNext(isScreenWide)
                            }
                            // The template is applied only in TV mode and only when the recycler
                            // view is a SmartrowsVerticalGrid.
                            if (CoreUtils.isTvMode() && firstGroup != null) {
                                val recyclerView = baseSmartrowsFragment.recyclerView
                                if (recyclerView != null && recyclerView is SmartrowsVerticalGrid) {
                                    recyclerView.applyTemplate(firstGroup.template)
                                }
                            }
                        }
                        else -> {
                            baseSmartrowsFragment.setLoadingVisible(false)
                            baseSmartrowsFragment.setResultsVisible(false)
                            baseSmartrowsFragment.setSearchLayoutBusy(false)
                        }
                    }
                }
            }
            1 -> {
                val smartrowsViewHolder = target as SmartrowsAdapter.SmartrowsViewHolder
                val loadStates = value as CombinedLoadStates
                val viewPager2 = smartrowsViewHolder.viewPager
                val rowView = smartrowsViewHolder.rowView
                // Runs only after the refresh has finished and only when the bound model is a
                // group; otherwise the pager and the row's visibility stay as they are.
                if (loadStates.refresh is LoadState.NotLoading && smartrowsViewHolder.model != null
                    && smartrowsViewHolder.model!!.isGroup()
                ) {
                    // Restores the saved page for this group's id. A missing entry, or position 0,
                    // leaves the pager untouched, and the jump is made without a smooth scroll.
                    val integer = smartrowsViewHolder.pagePositions
                        .get(smartrowsViewHolder.model!!.group.id) as Int?
                    if (viewPager2 != null && integer != null && integer > 0) {
                        viewPager2.setCurrentItem(integer, false)
                    }

                    if (rowView != null) {
                        // A row with no items is set to GONE, so it takes no space in the layout.
                        if (smartrowsViewHolder.rowAdapter.itemCount < 1) {
                            rowView.visibility = View.GONE
                        } else {
                            rowView.visibility = View.VISIBLE
                        }
                    }
                }
            }
            2 -> {
                val seriesFragmentTv = target as SeriesFragmentTv
                // Only the Loading refresh state counts as loading; errors and finished loads both
                // hide the indicators.
                val isLoading = (value as CombinedLoadStates).refresh is LoadState.Loading
                if (seriesFragmentTv.contentLoading != null) {
                    seriesFragmentTv.contentLoading!!.visibility = if (isLoading) View.VISIBLE else View.GONE
                    if (isLoading) {
                        // While loading, focus moves to the loading view; once loading ends, focus
                        // goes to the group grid, if that grid exists.
                        seriesFragmentTv.contentLoading!!.requestFocus()
                    }
                }
                if (seriesFragmentTv.groupContentLoadingTitle != null) {
                    seriesFragmentTv.groupContentLoadingTitle!!.visibility =
                        if (isLoading) View.VISIBLE else View.GONE
                }
                if (!isLoading && seriesFragmentTv.groupGrid != null) {
                    seriesFragmentTv.groupGrid!!.requestFocus()
                }
                if (isLoading) {
                    seriesFragmentTv.adapter.itemCount
                }
            }
            3 -> {
                val vodItemDetailsFragmentTv = target as VodItemDetailsFragmentTv
                // The similar-items group is shown only once the refresh has finished with at
                // least one item; loading, an error or an empty adapter hides it.
                val isNotLoading = (value as CombinedLoadStates).refresh is LoadState.NotLoading
                val nonEmpty = isNotLoading && vodItemDetailsFragmentTv.smartrowsAdapter.itemCount > 0

                if (vodItemDetailsFragmentTv.similarGroup != null) {
                    vodItemDetailsFragmentTv.similarGroup!!.visibility = if (isNotLoading && nonEmpty)
                        View.VISIBLE else View.GONE
                }
            }
            else -> {
                val bottomBarActionsController = target as BottomBarActionsController
                val isNotLoading = (value as CombinedLoadStates).refresh is LoadState.NotLoading
                // Because of the short circuit, rowAdapter is asserted non-null only after the
                // refresh has finished.
                val nonEmpty = isNotLoading && bottomBarActionsController.rowAdapter!!.itemCount > 0

                if (bottomBarActionsController.fourthButton != null) {
                    bottomBarActionsController.fourthButton!!.visibility = if (isNotLoading &&
                        nonEmpty) View.VISIBLE else View.GONE
                }
                // Options follow the same rule as the fourth button's visibility, but they are
                // updated even when the button view is null.
                bottomBarActionsController.optionsEnabled = isNotLoading && nonEmpty
            }
        }
    }

}
