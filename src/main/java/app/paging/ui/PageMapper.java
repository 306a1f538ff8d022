/*
 * RxJava mapping step that turns one remote smartrows response into a paging page for a
 * SmartrowsDataSource. It converts each item using the source's template type, and may rotate the
 * list by the application-wide rotation index, read under the application lock. It sets the next
 * page key to the response's nextOffset unless paging should stop. The previous key is always
 * null, so paging runs only forward.
 */
package app.paging.ui;

import androidx.paging.PagingSource;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.smartrows.SmartrowsDataSource;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class PageMapper implements Function {
    public final SmartrowsDataSource dataSource;
    public final Integer offset;
    public final int pageSize;
    public final boolean shouldRotate;

    public PageMapper(SmartrowsDataSource smartrowsDataSource, Integer num, int i, boolean z) {
        this.dataSource = smartrowsDataSource;
        this.offset = num;
        this.pageSize = i;
        this.shouldRotate = z;
    }

    @Override // io.reactivex.rxjava3.functions.Function
    public final Object apply(Object obj) {
        RemoteAPI.PuzzlewareSmartrowsResp puzzlewareSmartrowsResp = (RemoteAPI.PuzzlewareSmartrowsResp) obj;
        // offset must be non-null, because it is unboxed here for the comparison with nextOffset.
        int num = this.offset;
        // nextOffset becomes the next page key. For example, with page size 20 and offset 0, a
        // response of 20 items with nextOffset 20 gives next key 20, while 19 items or nextOffset
        // 0 give none.
        int i = puzzlewareSmartrowsResp.nextOffset;
        ArrayList arrayList = new ArrayList();
        Iterator<RemoteAPI.PuzzlewarePlayableItem> it = puzzlewareSmartrowsResp.items.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().toModel(this.dataSource.templateType));
        }
        CoreApplication coreApplication = CoreApplication.instance;
        // Only the read of rotationIndex happens under the shared lock; the rotation below uses
        // the copied value.
        coreApplication.lock.lock();
        int i2 = coreApplication.rotationIndex;
        coreApplication.lock.unlock();
        if (this.shouldRotate && i2 > 0) {
            // Collections.rotate shifts items toward the end. With items [a, b, c, d] and index 1
            // the page becomes [d, a, b, c], while an index of zero or less keeps the loaded
            // order.
            Collections.rotate(arrayList, i2);
        }
        // No next page for a short page, an offset that did not advance, or a featured row
        return new PagingSource.LoadResult.Page(arrayList, null, arrayList.size() < this.pageSize || num >= i || this.dataSource.featured ? null : Integer.valueOf(i));
    }
}
