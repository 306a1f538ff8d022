package app.paging.ui

import androidx.paging.PagingSource

import com.torteria.tvbox.core.smartrows.CoreBaseSearchFragment
import com.torteria.tvbox.core.smartrows.CoreSmartrowsFragment
import com.torteria.tvbox.core.smartrows.SearchResultDataSource
import com.torteria.tvbox.core.smartrows.SmartrowsDataSource
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv
import com.torteria.tvbox.launcher.vod.SeriesMobileFragment
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragment
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv
import com.torteria.tvbox.models.GroupDataModel
import com.torteria.tvbox.models.PlayableItemDataModel

/**
 * Paging source factory; the type selects which source invoke returns. Each branch casts context
 * to the class it needs, so a context of any other class throws ClassCastException.
 */
class PagingSourceFactory(
    val context: Any?,
    val type: Int,
) : () -> PagingSource<Int, PlayableItemDataModel> {

    override fun invoke(): PagingSource<Int, PlayableItemDataModel> {
        val templateType = GroupDataModel.TemplateType.NONE
        // Any type outside 0 to 4 takes the last branch.
        return when (type) {

            0 -> {
                val fragment = context as CoreBaseSearchFragment
                SearchResultDataSource(fragment.searchQuery, fragment.queryLiveData)
            }
            1 -> SmartrowsDataSource((context as CoreSmartrowsFragment).groupId, false, false, templateType)
            2 -> SmartrowsDataSource((context as SeriesFragmentTv).groupId, false, false, templateType)
            3 -> SmartrowsDataSource((context as SeriesMobileFragment).groupId, false, false, templateType)
            4 -> SmartrowsDataSource((context as VodItemDetailsFragment).similarItemsKey, true, false, templateType)

            else -> SmartrowsDataSource((context as VodItemDetailsFragmentTv).groupId, true, false, templateType)
        }
    }

}
