/*
 * Shows or hides a section of a VOD details fragment whenever the Paging load states change; kind
 * 0 drives the similar-items group and any other kind the series group.
 */
package app.vod.ui;

import android.view.View;

import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;

import com.torteria.tvbox.launcher.vod.VodItemDetailsFragment;

import kotlin.jvm.functions.Function1;

public final class LoadStateVisibilityListener implements Function1 {

    public final int kind;
    public final VodItemDetailsFragment fragment;

    public LoadStateVisibilityListener(VodItemDetailsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        CombinedLoadStates loadStates = (CombinedLoadStates) arg;
        switch (kind) {
            case 0:
            {
                VodItemDetailsFragment fragment = this.fragment;
                // Visible only once refresh is NotLoading and the adapter holds items; while
                // loading, after an error, or with zero items the group is gone.
                final boolean similarLoaded = loadStates.getRefresh() instanceof LoadState.NotLoading
                        && fragment.similarAdapter.getItemCount() > 0;
                // A null group is skipped, so the callback does nothing while the group is absent.
                if (fragment.similarGroup != null) {
                    fragment.similarGroup.setVisibility(similarLoaded ? View.VISIBLE : View.GONE);
                }
                break;
            }
            default:
            {
                VodItemDetailsFragment fragment = this.fragment;
                final boolean seriesLoaded = loadStates.getRefresh() instanceof LoadState.NotLoading
                        && fragment.seriesAdapter.getItemCount() > 0;
                if (fragment.seriesGroup != null) {
                    fragment.seriesGroup.setVisibility(seriesLoaded ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
        return null;
    }
}
