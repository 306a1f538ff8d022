/*
 * Routes each value an RxJava Consumer receives to one screen component. The int type fixed at
 * construction picks a branch of accept, and arg holds the target object, cast to the class that
 * branch expects. Most branches hand a PagingData to a paging adapter, tied to a lifecycle, while
 * type 18 starts a PlayableItemDataModel on a PlayerFragment. Both fields are final, so an
 * instance takes the same branch on every call.
 */
package app.dispatch;

import androidx.paging.PagingData;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.smartrows.CoreBaseSearchFragment;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsFragment;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv;
import com.torteria.tvbox.launcher.vod.SeriesMobileFragment;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragment;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.PlayerFragment;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * One consumer serves several screens; type selects the behavior, and arg holds the one object
 * that behavior needs, cast as required.
 */
public final class ComponentDispatcher implements Consumer {
    public final Object arg;
    public final int type;

    /**
     * Argument order is (target, type). A target that does not match the class its type expects
     * fails only later, with a ClassCastException inside accept.
     */
    public ComponentDispatcher(Object obj, int i) {
        this.type = i;
        this.arg = obj;
    }

    /**
     * A type with no case, such as 1 or 10, falls out of the switch, so the value is ignored and
     * nothing is thrown.
     */
    @Override
    public void accept(Object obj) {
        int i = this.type;
        Object obj2 = this.arg;
        // Types 7 to 17 pass the paging data to the adapter named in each case, together with that
        // case's lifecycle; type 18 plays an item on the player screen.
        switch (i) {
            case 7:
                CoreBaseSearchFragment baseSearchFragment = (CoreBaseSearchFragment) obj2;
                PagingData data = (PagingData) obj;
                baseSearchFragment.adapter.submitData(baseSearchFragment.getLifecycle(), data);
                break;
            case 8:
                CoreSmartrowsFragment smartrowsFragment = (CoreSmartrowsFragment) obj2;
                PagingData data2 = (PagingData) obj;
                smartrowsFragment.adapter.submitData(smartrowsFragment.getLifecycle(), data2);
                break;
            case 9:
                SmartrowsAdapter.SmartrowsViewHolder smartrowsViewHolder = (SmartrowsAdapter.SmartrowsViewHolder) obj2;
                PagingData data3 = (PagingData) obj;
                // Unlike the fragment cases, the lifecycle here is read from the outer adapter
                // field of the view holder, while the data goes to its rowAdapter.
                smartrowsViewHolder.rowAdapter.submitData(smartrowsViewHolder.adapter.lifecycle, data3);
                break;
            case 14:
                SeriesFragmentTv seriesFragmentTv = (SeriesFragmentTv) obj2;
                PagingData data4 = (PagingData) obj;
                seriesFragmentTv.adapter.submitData(seriesFragmentTv.getLifecycle(), data4);
                break;
            case 15:
                SeriesMobileFragment seriesMobileFragment = (SeriesMobileFragment) obj2;
                PagingData data5 = (PagingData) obj;
                seriesMobileFragment.seriesAdapter.submitData(seriesMobileFragment.getLifecycle(), data5);
                break;
            case 16:
                VodItemDetailsFragment vodItemDetailsFragment = (VodItemDetailsFragment) obj2;
                PagingData data6 = (PagingData) obj;
                vodItemDetailsFragment.similarAdapter.submitData(vodItemDetailsFragment.getLifecycle(), data6);
                break;
            case 17:
                VodItemDetailsFragmentTv vodItemDetailsFragmentTv = (VodItemDetailsFragmentTv) obj2;
                PagingData data7 = (PagingData) obj;
                vodItemDetailsFragmentTv.smartrowsAdapter.submitData(vodItemDetailsFragmentTv.getLifecycle(), data7);
                break;
            case 18:
                PlayerFragment playerFragment = (PlayerFragment) obj2;
                PlayableItemDataModel item = (PlayableItemDataModel) obj;
                // Drops any pending post of hideRunnable on the handler, so a hide scheduled
                // before this item no longer fires, and then hides the options before playback
                // starts.
                playerFragment.handler.removeCallbacks(playerFragment.hideRunnable);
                playerFragment.hideOptions();
                // The start position comes from the application-wide CoreApplication instance, not
                // from the item.
                playerFragment.playItem(item, CoreApplication.instance.getPlaybackPosition(), false, true);
                playerFragment.scheduleControlsHide(0L);
                break;
        }
    }
}
