package dispatch;

import androidx.paging.PagingSource;

import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.smartrows.SearchResultDataSource;
import com.torteria.tvbox.models.GroupDataModel;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;

/**
 * Turns one search response into a page of results; the first page also hands its suggestions to
 * the data source's live data.
 */
public final class SearchPageMapper implements Function {
    public final int pageSize;
    public final SearchResultDataSource dataSource;
    public final Integer offset;

    public SearchPageMapper(int pageSize, SearchResultDataSource dataSource, Integer offset) {
        this.pageSize = pageSize;
        this.dataSource = dataSource;
        this.offset = offset;
    }

    @Override // io.reactivex.rxjava3.functions.Function
    public final Object apply(Object obj) {
        RemoteAPI.PuzzlewareSearchResp resp = (RemoteAPI.PuzzlewareSearchResp) obj;
        // offset must not be null, because it is unboxed here. An offset below 1 is the first
        // page.
        int num = this.offset;
        // For example, with pageSize 20, offset 40, 20 items and nextOffset 60, the next key is
        // 60. With 15 items, or a nextOffset of 40, the list ends.
        int nextOffset = resp.nextOffset;
        ArrayList arrayList = new ArrayList();

        // A null item list gives an empty page, which is shorter than pageSize and so ends the
        // paging.
        if (resp.items != null) {
            for (RemoteAPI.PuzzlewarePlayableItem item : resp.items) {
                arrayList.add(item.toModel(GroupDataModel.TemplateType.NONE));
            }
        }

        // Suggestions are asked for with the first page only, so later pages leave them as they
        // are. This runs off the main thread, hence postValue.
        if (num < 1 && dataSource.resultLiveData != null) {
            dataSource.resultLiveData.postValue(resp.suggestions);
        }

        // No next page for a short page or an offset that did not advance
        return new PagingSource.LoadResult.Page(arrayList, null, arrayList.size() < this.pageSize || num >= nextOffset ? null : Integer.valueOf(nextOffset));
    }
}
