package app.paging.ui;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentNavigator;

import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.core.smartrows.SmartrowsDataSource;
import com.torteria.tvbox.models.GroupDataModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 comes from the view-holder constructor and builds a row's data source; kind 1 comes from
 * the navigation constructor and walks the navigator state.
 */
public final class LazyDataSourceInit implements Function0 {
    public final int kind;
    public final Object source;
    public final Object payload;

    public LazyDataSourceInit(NavBackStackEntry navBackStackEntry, NavController.NavControllerNavigatorState navControllerNavigatorState,
            FragmentNavigator fragmentNavigator, Fragment fragment) {
        this.kind = 1;
        this.source = navControllerNavigatorState;
        this.payload = fragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SmartrowsAdapter.SmartrowsViewHolder smartrowsViewHolder = (SmartrowsAdapter.SmartrowsViewHolder) this.source;
                GroupDataModel groupDataModel = (GroupDataModel) this.payload;
                int i = SmartrowsAdapter.SmartrowsViewHolder.VIEW_TYPE;
                // The flag passed is true only when the holder has a view pager.
                return new SmartrowsDataSource(groupDataModel.key, smartrowsViewHolder.adapter.sourceContext, smartrowsViewHolder.viewPager != null, groupDataModel.template);
            default:
                NavController.NavControllerNavigatorState navControllerNavigatorState = (NavController.NavControllerNavigatorState) this.source;
                Fragment fragment = (Fragment) this.payload;
                int i2 = FragmentNavigator.j;
                // Every entry in the state's f value is passed to b; the log line is written only
                // when FragmentNavigator.n() is true.
                for (NavBackStackEntry navBackStackEntry : (Iterable<NavBackStackEntry>) navControllerNavigatorState.f.getValue()) {
                    if (FragmentNavigator.n()) {
                        Log.v("FragmentNavigator", "Marking transition complete for entry " + navBackStackEntry + " due to fragment " + fragment + " viewmodel being cleared");
                    }
                    navControllerNavigatorState.b(navBackStackEntry);
                }
                return Unit.INSTANCE;
        }
    }

    public LazyDataSourceInit(SmartrowsAdapter.SmartrowsViewHolder smartrowsViewHolder, GroupDataModel groupDataModel) {
        this.kind = 0;
        this.source = smartrowsViewHolder;
        this.payload = groupDataModel;
    }
}
