/*
 * Deferred builder for a smartrows row's data source. invoke() creates a new SmartrowsDataSource
 * from the group's key and template, the adapter's source context, and whether the holder has a
 * ViewPager2. Every kind goes through the same branch, and each invoke() call builds a fresh data
 * source rather than caching one.
 */
package app.paging.ui;

import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.core.smartrows.SmartrowsDataSource;
import com.torteria.tvbox.models.GroupDataModel;

import kotlin.jvm.functions.Function0;

/**
 * Kind 0 comes from the view-holder constructor and builds a row's data source.
 */
public final class LazyDataSourceInit implements Function0 {
    /**
     * source and payload are typed Object and cast inside invoke(), so they must hold a view
     * holder and a GroupDataModel.
     */
    public final int kind;
    public final Object source;
    public final Object payload;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            default:
                SmartrowsAdapter.SmartrowsViewHolder smartrowsViewHolder = (SmartrowsAdapter.SmartrowsViewHolder) this.source;
                GroupDataModel groupDataModel = (GroupDataModel) this.payload;
                int i = SmartrowsAdapter.SmartrowsViewHolder.VIEW_TYPE;
                // The pager check reads the holder when invoke() runs, not when this object is
                // constructed.
                return new SmartrowsDataSource(groupDataModel.key, smartrowsViewHolder.adapter.sourceContext, smartrowsViewHolder.viewPager != null, groupDataModel.template);
        }
    }

    public LazyDataSourceInit(SmartrowsAdapter.SmartrowsViewHolder smartrowsViewHolder, GroupDataModel groupDataModel) {
        this.kind = 0;
        this.source = smartrowsViewHolder;
        this.payload = groupDataModel;
    }
}
