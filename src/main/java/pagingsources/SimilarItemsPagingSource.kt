package pagingsources

import androidx.paging.PagingSource
import com.torteria.tvbox.core.smartrows.SmartrowsDataSource
import com.torteria.tvbox.models.GroupDataModel
import com.torteria.tvbox.models.PlayableItemDataModel

/**
 * Pager source factory for the similar-items row of the smart row named by key; every call gives a
 * fresh source, as the Pager needs after an invalidation.
 */
class SimilarItemsPagingSource(
    val key: String,
    val kind: Int,
) : () -> PagingSource<Int, PlayableItemDataModel> {

    // The row is featured, as for the similar items on the VOD details screens.
    override fun invoke(): PagingSource<Int, PlayableItemDataModel> =
        SmartrowsDataSource(key, true, false, GroupDataModel.TemplateType.NONE)
}
