package app.util;

import androidx.paging.PagingSource;

/**
 * Error mapper of the paging data sources: the failure is wrapped as a paging load error.
 */
public final class ListenerDispatcher implements io.reactivex.rxjava3.functions.Function {
    public final int arg;

    public ListenerDispatcher(int arg) {
        this.arg = arg;
    }

    @Override
    public Object apply(Object clock) {
        return new PagingSource.LoadResult.Error((Throwable) clock);
    }
}
