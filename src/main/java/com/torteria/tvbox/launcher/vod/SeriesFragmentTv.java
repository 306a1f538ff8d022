/*
 * Drives the TV details screen for a series, which shows a paged grid of tiles and a wishlist
 * add/remove button. bindItem reads groupId and playableItem from the navigation arguments.
 * onCreate builds one SmartrowsAdapter for the fragment's lifetime. Each onResume attaches it to
 * the grid and starts a Pager flowable feeding a ComponentDispatcher, and onPause undoes both. A
 * tile click is parked in pendingItem2, and a lock dialog is shown if one is created. Confirming
 * that dialog, or having no dialog at all, reaches openSelectedItem, which navigates and clears
 * pendingItem2.
 */
package com.torteria.tvbox.launcher.vod;

import app.dispatch.ComponentDispatcher;

import app.paging.ui.LoadStateFunction;
import app.paging.ui.PagingSourceFactory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.PagingData;
import androidx.paging.rxjava3.PagingRx;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.DelWishlistItemRequest;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.smartrows.SmartrowsUtils;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import util.support.ViewInflater;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

public class SeriesFragmentTv extends VodItemDetailsFragmentTv implements SmartrowsAdapter.TileListener {

	/**
	 * Row template copied onto the adapter in onCreate.
	 */
	public final GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.ROW;

	public String  groupId              = null;
	public TextView groupTitle          = null;
	public ProgressBar contentLoading      = null;
	public TextView groupContentLoadingTitle = null;
	public VerticalGridView groupGrid   = null;

	/**
	 * Tracks the single row whose view is currently activated, so the previous one can be
	 * deactivated on the next selection.
	 */
	public SmartrowsAdapter.SmartrowsViewHolder selectedViewHolder = null;
	public SmartrowsAdapter                     adapter            = null;

	public LambdaSubscriber subscription    = null;
	/**
	 * Tile taken from the last click, held while the lock dialog is open and reset to null once
	 * openSelectedItem has navigated.
	 */
	public PlayableItemDataModel pendingItem2 = null;

	/**
	 * Only row views that are BaseGridView instances are toggled. If the new child is null, the
	 * old row is deactivated and no row stays activated.
	 */
	public final OnChildViewHolderSelectedListener childSelectedListener = new OnChildViewHolderSelectedListener() {
		@Override
		public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subPosition) {
			if (selectedViewHolder != null && selectedViewHolder.rowView instanceof BaseGridView)
				selectedViewHolder.rowView.setActivated(false);

			selectedViewHolder = (SmartrowsAdapter.SmartrowsViewHolder) child;

			if (selectedViewHolder != null && selectedViewHolder.rowView instanceof BaseGridView)
				selectedViewHolder.rowView.setActivated(true);
		}
	};

	public final NotificationDialog.ResultListener lockDialogListener = new NotificationDialog.ResultListener() {

		@Override
		public final void onDismissed() {
			// Clearing the reference keeps onTileClicked from dismissing a dialog that is already
			// gone.
			notificationDialog = null;
		}

		@Override
		public final void onConfirmed() {
			// Access control is unlocked temporarily before navigation, so the opening happens
			// only after confirmation.
			TVBoxApplication.instance.contentAccessControl.unlockTemporarily();
			openSelectedItem();
		}
	};

	@Override
	public final void onItemClick(MenuItemDataModel menuItem) {
		final int titleId = menuItem.titleId;

		if (titleId == R.string.action_add_to_wishlist) {
			// Only the group id is passed; the two leading arguments are null.
			TVBoxApplication.instance.addWishlistItem(null, null, groupId);
			return;
		}

		// Removal silently does nothing if there is no middleware client, no wishlist entry for
		// the group (Integer.MIN_VALUE), or no service. It still returns so the base handler is
		// not reached.
		if (titleId == R.string.action_remove_from_wishlist) {
			final CoreApplication application = TVBoxApplication.instance;
			if (application.mwClient != null) {
				final int wishlistItemId = application.getWishlistGroupId(groupId);
				if (wishlistItemId != Integer.MIN_VALUE) {
					final PuzzlewareMW middleware = application.mwClient;
					final int profileId = application.profileManager.getActiveProfile().id;
					final RemoteAPI.PuzzlewareService service = middleware.puzzlewareService;
					if (service != null) {
						final DelWishlistItemRequest request = new DelWishlistItemRequest();
						request.service = service;
						request.puzzleware = middleware;
						// The request's typeId carries the active profile's id.
						request.typeId = profileId;
						request.itemId = wishlistItemId;
						request.enqueueDelWishlistItem();
					}
				}
			}
			return;
		}

		// Any other menu title falls through to the base fragment.
		super.onItemClick(menuItem);
	}

	@Override
	public final void bindItem(Bundle arguments) {

		// With no arguments there is nothing to show, so the screen pops itself off the back
		// stack.
		if (arguments == null) {
			Navigation.findNavController(requireView()).popBackStack();
			return;
		}

		final SeriesFragmentTvArgs args = SeriesFragmentTvArgs.fromBundle(arguments);
		this.groupId  = args.getGroupId();
		this.playableItem = args.getItem();
	}

	@Override
	public final void updateMenuItems() {

		final ArrayList menuItems = new ArrayList<>();

		CoreApplication application = CoreApplication.instance;
		// Demo users get no list submitted at all, so the menu keeps whatever it already held.
		if(!application.isDemoUser()) {

			// Exactly one button is offered. It is Remove when the group already has a wishlist id
			// (anything but Integer.MIN_VALUE), otherwise Add.
			if (application.getWishlistGroupId(groupId) != Integer.MIN_VALUE) {
				final MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
				builder.titleId = R.string.action_remove_from_wishlist;
				builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;
				ViewInflater.addMenuItem(builder, menuItems);
			}
			else {
				final MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
				builder.titleId = R.string.action_add_to_wishlist;
				builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;
				ViewInflater.addMenuItem(builder, menuItems);
			}

			menuAdapter.submitList(menuItems);
		}
	}

	public final void openSelectedItem() {

		// The item comes from the grid's selected position and may be null. The group key is
		// passed only when both the item and its group are non-null.
		final PlayableItemDataModel selectedItem = adapter.peek(groupGrid.getSelectedPosition());

		SmartrowsUtils.navigateToItem(pendingItem2, Navigation.findNavController(getView()), getChildFragmentManager(), selectedItem, (selectedItem != null && selectedItem.group != null) ? selectedItem.group.key : null, null);

		// Cleared after navigating so a later open cannot reuse the previous click.
		pendingItem2 = null;
	}

	/**
	 * Back presses on a tile are ignored here.
	 */
	@Override
	public final void onTileBack() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layoutResId = R.layout.ref_layout_fragment_series;

		// The adapter is created once per fragment here and reused by every view; onResume attaches it
		// to the grid and onDestroy empties and releases it.
		adapter = new SmartrowsAdapter(CoreSmartrowsUtils.defaultPagingConfig, getLifecycle(), true);
		adapter.templateType = templateType;
		adapter.detailsMode = true;
		adapter.seriesMode = true;
		adapter.addLoadStateListener(new LoadStateFunction(this, 2));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Any of these views may be missing from the layout, which is why onResume and onPause
		// check for null before using them.
		groupGrid = view.findViewById(R.id.playableItemGroupGrid);
		groupTitle = view.findViewById(R.id.vodSeriesGroupTitle);
		contentLoading = view.findViewById(R.id.groupContentLoading);
		groupContentLoadingTitle = view.findViewById(R.id.groupContentLoadingTitle);

		return view;
	}

	@Override
	public final void onDestroy() {

		// The subscription is cancelled if still set, then the adapter is emptied and nulled.
		// After this, no method that touches adapter may run.
		if (subscription != null) {
			SubscriptionHelper.cancel(subscription);
			subscription = null;
		}

		adapter.submitData(getLifecycle(), PagingData.empty());
		adapter = null;

		super.onDestroy();
	}

	@Override
	public final void onItemFocused(final PlayableItemDataModel selectedItem) {
		// One TileData built from the focused item feeds both the detail text and the images.
		final TileData tileData = new TileData(selectedItem, true, getContext());

		bindDetails(tileData, selectedItem);
		bindImages(tileData, selectedItem);
	}

	@Override
	public final void onTileClicked(PlayableItemDataModel selectedItem,
	                                int                   rowIndex,
	                                int                   colIndex,
	                                String                groupId,
	                                boolean               isLast) {
		// Any open dialog is closed first, so at most one lock dialog exists at a time.
		if (notificationDialog != null) {
			notificationDialog.dismiss();
			notificationDialog = null;
		}

		// A null tile is dropped after the old dialog has been dismissed.
		if (selectedItem == null)
			return;

		pendingItem2 = selectedItem;

		// A null dialog from createLockDialog means the item is opened at once; otherwise opening
		// waits for onConfirmed.
		notificationDialog = CoreSmartrowsUtils.createLockDialog(selectedItem, rowIndex, colIndex, groupId, isLast, this.groupId, lockDialogListener);
		if (notificationDialog != null)
			notificationDialog.showDialog(getChildFragmentManager());
		else
			openSelectedItem();
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Listener, adapter and the paging subscription are attached only when the layout has a
		// grid, and onPause undoes each one in the same condition.
		if (groupGrid != null) {
			adapter.tileListener = this;
			groupGrid.setAdapter(adapter);
			groupGrid.setOnChildViewHolderSelectedListener(childSelectedListener);

			// Pages from the Pager flow into the ComponentDispatcher. The result is kept as a
			// LambdaSubscriber so onPause and onDestroy can cancel it through SubscriptionHelper.
			subscription = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(CoreSmartrowsUtils.smallPagingConfig, new PagingSourceFactory(this, 2)))
			                       .subscribe(new ComponentDispatcher(this, 14));
		}

		if (groupTitle != null) {
			// The heading uses the title TileData derives from the series item itself.
			final TileData tileData = new TileData(playableItem, true, getContext());
			groupTitle.setText(tileData.title);
		}

		// Focus goes to the loading indicator when the layout has one.
		if (contentLoading != null)
			contentLoading.requestFocus();
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Detaching the tile listener and adapter avoids callbacks into this fragment while it is
		// stopped; the adapter itself survives until onDestroy.
		if (groupGrid != null) {
			adapter.tileListener = null;
			groupGrid.setAdapter(null);
			groupGrid.removeOnChildViewHolderSelectedListener(childSelectedListener);
		}

		// Each onResume creates a new subscription, so it is cancelled here to avoid stacking
		// subscriptions across restarts.
		if (subscription != null) {
			SubscriptionHelper.cancel(subscription);
			subscription = null;
		}
	}
}
