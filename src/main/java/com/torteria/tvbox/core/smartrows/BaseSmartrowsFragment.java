/*
 * Shows a grid of smartrow tiles fed by a paging adapter, along with a loading indicator and a
 * lock dialog for tiles. onCreate calls the subclass hook initSmartrows before it builds the
 * adapter, so the groupId, templateType and colorData set there are copied into the adapter.
 * onCreateView then binds the grid, applies the column layout and attaches the adapter. onStart
 * and onStop attach and detach the tile listener, the grid selection and key listeners, the
 * demo-flag observer and the alarm subscription, while onDestroyView drops view references and any
 * open dialog. Tile clicks go through CoreSmartrowsUtils.createLockDialog, and a confirmed dialog
 * temporarily unlocks content access and calls refreshContent.
 */
package com.torteria.tvbox.core.smartrows;

import app.observers.CallbackObserver;

import app.paging.ui.ListenerAdapter;
import app.paging.ui.LoadStateFunction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.Observer;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.RecyclerViewDecorator;
import com.torteria.tvbox.core.widgets.SmartrowsVerticalGrid;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import mv.medianet.app.androidtv.R;

public abstract class BaseSmartrowsFragment extends Fragment implements SmartrowsAdapter.TileListener, NotificationDialog.ResultListener {

    /**
     * Layout inflated by onCreateView, fixed at construction.
     */
    public final int layoutResId;
    public String groupId = null;
    /**
     * Defaults to ROW; subclasses change it in their constructor or in initSmartrows, before
     * onCreate copies it into the adapter and applyGridLayout reads it for the column count.
     */
    public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.ROW;

    public View rootView = null;
    public RecyclerView recyclerView = null;
    public RecyclerViewDecorator verticalDecorator = null;
    public RecyclerViewDecorator horizontalDecorator = null;
    public SmartrowsAdapter adapter = null;
    /**
     * Paging subscription that subclasses set; onDestroy cancels it.
     */
    public LambdaSubscriber subscription = null;

    public ProgressBar loadingProgress = null;
    public TextView loadingTitle = null;
    /**
     * Read by onTileBack: while this is false, back on a tile stops playback.
     */
    public boolean isDataLoaded = false;

    public PlayableItemDataModel selectedItem = null;
    /**
     * Stays -1 until a tile is clicked, then holds the index passed to onTileClicked.
     */
    public int selectedIndex = -1;
    public NotificationDialog dialog = null;

    /**
     * Row holder currently selected in the grid, kept by childSelectedListener and reused in
     * onStart to restore the grid's current template.
     */
    public SmartrowsAdapter.SmartrowsViewHolder focusedHolder = null;
    /**
     * When true, onStart sets a centered window alignment on the grid instead of restoring the
     * focused holder's template.
     */
    public boolean useCustomAlignment = false;
    public ColorData colorData = null;

    public BaseSmartrowsFragment() {
        layoutResId = R.layout.ref_layout_fragment_playable_group;
    }

    public BaseSmartrowsFragment(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Subclass hook run at the start of onCreate, before the adapter exists.
     */
    public abstract void initSmartrows();

    /**
     * The column count comes from the template type and device mode. A leanback grid only gets the
     * count, while a plain RecyclerView gets a LinearLayoutManager for one column or a
     * GridLayoutManager otherwise, plus spacing decorations.
     */
    public final void applyGridLayout() {
        int numColumns = GroupDataModel.TemplateType.columnCount(templateType, CoreUtils.isTvMode(), CoreUtils.isTablet());
        if (recyclerView != null) {
            // Removing before adding keeps the scroll listener registered once when this runs
            // again.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            if (recyclerView instanceof VerticalGridView) {
                ((VerticalGridView) recyclerView).setNumColumns(numColumns);
                // TV mode centers the grid, and tablet mode sets isLastRow.
                if (recyclerView instanceof SmartrowsVerticalGrid) {
                    ((SmartrowsVerticalGrid) recyclerView).isCentered = CoreUtils.isTvMode();
                    ((SmartrowsVerticalGrid) recyclerView).isLastRow = CoreUtils.isTablet();
                }
            } else {
                if (numColumns == 1) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), numColumns));

                    // Decorators are created once per view: the null checks stop repeated calls
                    // from stacking spacing, and onDestroyView resets them so a new view gets its
                    // own.
                    if (horizontalDecorator == null) {
                        horizontalDecorator = new RecyclerViewDecorator(RecyclerView.HORIZONTAL, getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_horizontal_margin), null);
                        recyclerView.addItemDecoration(horizontalDecorator);
                    }
                }

                // Vertical spacing applies to both single-column and multi-column layouts.
                if (verticalDecorator == null) {
                    verticalDecorator = new RecyclerViewDecorator(RecyclerView.VERTICAL, getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_vertical_margin), null);
                    recyclerView.addItemDecoration(verticalDecorator);
                }
            }
        }
    }

    public abstract void refreshContent();

    /**
     * The fragment's own dialog callbacks do nothing; dialogs are given dialogResultListener
     * instead.
     */
    @Override
    public final void onDismissed() {

    }

    @Override
    public final void onConfirmed() {

    }

    /**
     * Shows or hides both loading views together and skips any that the layout lacks.
     */
    public final void setLoadingVisible(boolean visible) {
        if (loadingProgress != null) loadingProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (loadingTitle != null) loadingTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * No-op hooks that CoreBaseSearchFragment overrides.
     */
    public void setResultsVisible(boolean visible) {}

    public void setSearchLayoutBusy(boolean busy){}

    /**
     * Passed to every lock dialog created in onTileClicked.
     */
    public final NotificationDialog.ResultListener dialogResultListener = new NotificationDialog.ResultListener() {

        @Override
        public void onDismissed() {
            // Clears the reference so that onTileClicked and onDestroyView do not dismiss a dialog
            // that has already closed.
            dialog = null;
        }

        @Override
        public void onConfirmed() {
            // Confirming unlocks content access temporarily and reloads the content.
            CoreApplication.instance.contentAccessControl.unlockTemporarily();
            refreshContent();
        }
    };

    public void onContentReady(){
    }

    /**
     * Registered on demoFlag in onStart and removed in onStop, in both cases only when the grid is
     * a SmartrowsVerticalGrid.
     */
    public final Observer dataObserver = new CallbackObserver(this, 2);
    /**
     * Alarm subscription made in onStart in TV mode only and disposed in onStop.
     */
    public LambdaObserver resultObserver = null;
    public boolean shouldRefresh = false;
    /**
     * Set by onStop, so the next onStart republishes shouldRefresh on networkSubject.
     */
    public boolean wasPaused = false;

    @Override
    public final void onTileClicked(PlayableItemDataModel tileData, int index, int colorResId, String textAsset, boolean locked) {
        // If we already have a dialog showing, dismiss it
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // A null tile only closes the previous dialog and changes no selection.
        if (tileData == null) {
            return;
        }

        // The selection is recorded before the dialog is built, so it holds even when no dialog is
        // shown.
        selectedItem = tileData;
        selectedIndex = index;

        // Create the proper dialog for the tile
        dialog = CoreSmartrowsUtils.createLockDialog(tileData, index, colorResId, textAsset, locked, groupId, dialogResultListener);
        if (dialog != null) {
            // If the dialog was created, show it
            dialog.showDialog(getChildFragmentManager());
        } else {
            // No dialog was created, refresh the content
            refreshContent();
        }
    }

    /**
     * Returning false leaves long presses unhandled.
     */
    @Override
    public final boolean onTileLongClicked(PlayableItemDataModel tileData) {
        return false;
    }

    @Override
    public void onItemFocused(PlayableItemDataModel tileData) {

    }

    /**
     * Back on a tile stops playback only while isDataLoaded is false.
     */
    @Override
    public final void onTileBack() {
        if(!isDataLoaded) {
            CoreApplication.instance.stopPlayback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init the smartrows we want to display in this fragment
        initSmartrows();

        // Create the adapter
        adapter = new SmartrowsAdapter(CoreSmartrowsUtils.defaultPagingConfig, getLifecycle(), true);
        // Values set by initSmartrows just above are copied here; later changes to the fragment's
        // fields do not reach the adapter.
        adapter.templateType = templateType;
        adapter.groupId = groupId;
        adapter.colorData = colorData;
        // Load-state changes are routed back to this fragment through a LoadStateFunction.
        adapter.addLoadStateListener(new LoadStateFunction(this, 0));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the given fragment layout resource
        final LayoutInflater layout = LayoutInflater.from(getContext());
        // Inflates layoutResId with attachToRoot false; the fragment framework attaches the
        // returned view.
        final View view = layout.inflate(layoutResId, container, false);

        // Any of these lookups gives null if the layout lacks the id, and the code that uses them
        // checks for null.
        rootView = view.findViewById(R.id.root);

        // Grab the UI views for later
        recyclerView = view.findViewById(R.id.playableItemGroupGrid);
        loadingProgress = view.findViewById(R.id.groupContentLoading);
        loadingTitle = view.findViewById(R.id.groupContentLoadingTitle);

        // Must run after recyclerView is found; when there is no grid it does nothing.
        applyGridLayout();

        if (recyclerView != null) {
            // Disable default item animations (like values changing or insert/remove changes due to data refresh)
            recyclerView.setItemAnimator(null);

            // The adapter outlives the view: it is attached here and detached in onDestroyView.
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Paging is cancelled before the adapter is emptied and released, so onStart and onStop,
        // which use the adapter, cannot follow this.
        if ( subscription != null ){
            SubscriptionHelper.cancel(subscription);
            subscription = null;
        }
        // Submitting empty PagingData clears the loaded items before the adapter reference is
        // dropped.
        adapter.submitData(getLifecycle(), PagingData.empty());
        adapter = null;
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {

        // Detaches the scroll listener and adapter while the view still exists, so the grid no
        // longer holds them.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.setAdapter(null);
        }

        // Destroy the view references
        recyclerView = null;
        loadingProgress = null;
        loadingTitle = null;
        horizontalDecorator = null;
        verticalDecorator = null;

        // Dismiss any open dialog
        if (dialog != null) {
            // The listener is cleared first so that the dialog can no longer call back into this
            // fragment once its view is gone.
            dialog.resultListener = null;
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        CoreApplication application = CoreApplication.instance;
        // Tile callbacks reach the fragment only between onStart and onStop.
        adapter.tileListener = this;

        if ( recyclerView instanceof SmartrowsVerticalGrid ) {

            // Restores the grid to the template of the row focused last, unless custom alignment
            // takes over.
            if(focusedHolder!= null && !useCustomAlignment) ((SmartrowsVerticalGrid) recyclerView).setCurrentTemplate(focusedHolder.templateType);

            // Custom alignment keeps the selected item at the vertical middle, with offset 0 at 50
            // percent, aligned at both edges.
            if(useCustomAlignment) {
                ((SmartrowsVerticalGrid) recyclerView).setUseAlignments(false);
                ((SmartrowsVerticalGrid) recyclerView).setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
                ((SmartrowsVerticalGrid) recyclerView).setWindowAlignmentOffset(0);
                ((SmartrowsVerticalGrid) recyclerView).setWindowAlignmentOffsetPercent(50);
            }

            ((SmartrowsVerticalGrid) recyclerView).setOnChildViewHolderSelectedListener(childSelectedListener);
            ((SmartrowsVerticalGrid) recyclerView).setOnKeyInterceptListener(keyInterceptListener);
            ((SmartrowsVerticalGrid) recyclerView).setOnUnhandledKeyListener(unhandledKeyListener);
            application.demoFlag.observeForever(dataObserver);
        }


        // In TV mode only, the alarm subject is observed on the main thread and the subscription
        // is kept so onStop can dispose it.
        if(CoreUtils.isTvMode()) resultObserver = (LambdaObserver) application.alarmSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ListenerAdapter(this));

        // Skipped on the first start; after any stop, each start pushes the current shouldRefresh
        // value.
        if(wasPaused) {
            application.networkSubject.onNext(shouldRefresh);
        }
    }

    @Override
    public void onStop() {
        // Undoes the onStart registrations so callbacks stop while the fragment is not visible.
        adapter.tileListener = null;

        if (recyclerView instanceof SmartrowsVerticalGrid) {
            ((SmartrowsVerticalGrid) recyclerView).removeOnChildViewHolderSelectedListener(childSelectedListener);
            CoreApplication.instance.demoFlag.removeObserver(dataObserver);
            ((SmartrowsVerticalGrid) recyclerView).setOnKeyInterceptListener(null);
            ((SmartrowsVerticalGrid) recyclerView).setOnUnhandledKeyListener(null);
        }

        if(resultObserver != null){
            DisposableHelper.dispose(resultObserver);
            resultObserver = null;
        }
        // Marks the next onStart as a return after a stop.
        wasPaused = true;
        super.onStop();
    }

    /**
     * Moves focus state between row holders as the grid selection changes. The old holder loses
     * its focused and activated state and any SCREEN_WIDE preview stops. The new holder gains
     * them; a SCREEN_WIDE row also requests focus on its focusView and starts its preview.
     */
    public final OnChildViewHolderSelectedListener childSelectedListener = new OnChildViewHolderSelectedListener() {

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            if(focusedHolder !=null){
                focusedHolder.setFocusedState(false);

                if (focusedHolder.rowView instanceof BaseGridView) {
                    focusedHolder.rowView.setActivated(false);
                }

                if(focusedHolder.templateType == GroupDataModel.TemplateType.SCREEN_WIDE){
                    focusedHolder.stopPreview();
                }
            }

            // child may be null, which leaves no holder focused.
            focusedHolder = (SmartrowsAdapter.SmartrowsViewHolder) child;
            if(focusedHolder !=null){
                focusedHolder.setFocusedState(true);

                if ( focusedHolder.rowView instanceof BaseGridView ){
                    focusedHolder.rowView.setActivated(true);
                }

                if(focusedHolder.templateType == GroupDataModel.TemplateType.SCREEN_WIDE) {
                    if(focusedHolder.focusView != null) focusedHolder.focusView.requestFocus();
                    focusedHolder.startPreview();
                }

                // Switches the grid template only when the new row's template differs from the
                // current one, so moving between rows of the same type applies nothing.
                if(recyclerView instanceof SmartrowsVerticalGrid && focusedHolder.templateType != ((SmartrowsVerticalGrid) recyclerView).currentTemplate){
                    GroupDataModel.TemplateType focusedTemplate = focusedHolder.templateType;
                    ((SmartrowsVerticalGrid) recyclerView).setCurrentTemplate(focusedTemplate);
                    ((SmartrowsVerticalGrid) recyclerView).applyTemplate(focusedTemplate);
                }
            }
        }
    };

    /**
     * Both key listeners wrap this fragment; onStart sets them on the grid and onStop clears them.
     */
    public final BaseGridView.OnKeyInterceptListener keyInterceptListener = new ListenerAdapter(this);

    public final BaseGridView.OnUnhandledKeyListener unhandledKeyListener = new ListenerAdapter(this);

    /**
     * The fragment's field is used rather than the callback parameter, so findMostVisibleHolder sees
     * the grid this fragment owns.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll callback, so the most visible holder is recomputed as the grid
            // moves.
            CoreSmartrowsUtils.findMostVisibleHolder(BaseSmartrowsFragment.this.recyclerView, adapter);
        }
    };
}
