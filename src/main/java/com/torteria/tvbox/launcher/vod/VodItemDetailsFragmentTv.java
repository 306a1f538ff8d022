/*
 * Shows the TV details screen for one VOD item: its action buttons, its cast, and a row of similar
 * items. bindItem reads the navigation arguments into playableItem and derives groupId. onCreate
 * builds the similar-items adapter once. Each onResume attaches the focus listener, rebuilds the
 * buttons with updateMenuItems and subscribes a paging flowable to that adapter, and onPause
 * undoes all three. Tile clicks either open a lock dialog or navigate at once, and pendingItem
 * carries the clicked item until the dialog is confirmed. Button clicks go through onItemClick.
 */
package com.torteria.tvbox.launcher.vod;

import app.paging.ui.LoadStateFunction;
import app.paging.ui.PagingSourceFactory;

import app.dispatch.ComponentDispatcher;

import app.vod.ui.FocusScrollListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils;
import com.torteria.tvbox.core.smartrows.RowHorizontalGridView;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.core.vod.CoreTvVodItemDetails;
import com.torteria.tvbox.dialogs.VoDDetailsDialog;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.smartrows.NoInputSearchFragmentArgs;
import com.torteria.tvbox.smartrows.SmartrowsUtils;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mv.medianet.app.androidtv.R;

public class VodItemDetailsFragmentTv extends CoreTvVodItemDetails implements View.OnClickListener, SmartrowsAdapter.TileListener {
	public enum ScrollPosition {
		TOP,
		BOTTOM
	}

	public ScrollView scrollView = null;

	public RowHorizontalGridView similarGrid = null;
	public SmartrowsAdapter smartrowsAdapter = null;
	public Group similarGroup = null;
	/**
	 * Set by bindItem to "similar_items." plus the VOD id, e.g. "similar_items.42" for id 42, and
	 * handed to the lock dialog with each clicked tile.
	 */
	public String groupId = null;
	/**
	 * Non-null only between an onResume that found similarGrid and the next onPause, which cancels
	 * and clears it.
	 */
	public LambdaSubscriber pagingSubscriber = null;

	/**
	 * The tile waiting to be opened: set in onTileClicked and cleared as soon as navigateToItem
	 * runs, either directly or from onConfirmed.
	 */
	public PlayableItemDataModel pendingItem = null;

	public ScrollPosition scrollPosition = ScrollPosition.TOP;

	/**
	 * Receives the lock dialog's result. onConfirmed depends on pendingItem having been set by
	 * onTileClicked before the dialog was shown.
	 */
	public final NotificationDialog.ResultListener dialogResultListener = new NotificationDialog.ResultListener() {

		@Override
		public final void onConfirmed() {
			// The temporary unlock is done first, so it is already in effect when navigateToItem
			// opens the item.
			TVBoxApplication.instance.contentAccessControl.unlockTemporarily();
			SmartrowsUtils.navigateToItem(pendingItem, Navigation.findNavController(getView()), getChildFragmentManager(), null, null, null);
			pendingItem = null;
		}

		@Override
		public final void onDismissed() {
			// Only the dialog reference is dropped; pendingItem keeps its value until the next
			// tile click overwrites it.
			notificationDialog = null;
		}
	};

	/**
	 * Attached in onResume and removed in onPause; both use the same view tree observer, so the add and
	 * remove calls must stay paired.
	 */
	public final FocusScrollListener focusChangeListener = new FocusScrollListener(this, 0);

////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	@NonNull
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The base-class view fields (coverView, thumbnailView, actionGrid, castAndCrewRecycler,
		// castAndCrewView, logoView) are filled here from this layout, after super has inflated
		// it.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		scrollView = v.findViewById(R.id.vodItemDetailsScrollView);
		coverView = v.findViewById(R.id.vodDetailsCover);
		thumbnailView = v.findViewById(R.id.vodItemDetailsPoster);
		actionGrid = v.findViewById(R.id.vodDetailsButtonGrid);
		castAndCrewRecycler = v.findViewById(R.id.vodDetailsCastAndCrew);
		castAndCrewView = v.findViewById(R.id.vodDetailsCastAndCrewTag);
		logoView = (AppCompatImageView) v.findViewById(R.id.vodDetailsProviderLogo);
		similarGrid = v.findViewById(R.id.vodDetailsSimilarGrid);
		similarGroup = v.findViewById(R.id.vodDetailsSimilarGroup);
		return v;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is created here and lives until onDestroy, so it survives the onResume/onPause pairs in
		// between.
		smartrowsAdapter = new SmartrowsAdapter(CoreSmartrowsUtils.defaultPagingConfig, getLifecycle() ,true);
		smartrowsAdapter.setTemplateType(GroupDataModel.TemplateType.MEDIUM_2_3);
		smartrowsAdapter.setPreloadNextPage(true);
		smartrowsAdapter.setShowPreloadIndicator(true);

		// The load-state listener is added once with the adapter, so repeated onResume calls do
		// not stack further listeners.
		LoadStateFunction f = new LoadStateFunction(this, 3);
		smartrowsAdapter.addLoadStateListener(f);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the removal in onPause; adding it twice without removing it would leave extra
		// global focus callbacks.
		getView().getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);

		// Called on every resume because the buttons depend on bookmark and wishlist state that
		// can change while the screen is hidden.
		updateMenuItems();

		// findViewById returns null when the layout has no such view; in that case neither the
		// adapter nor paging is set up, and onPause skips the teardown too.
		if (similarGrid != null) {
			similarGrid.setTemplateType(GroupDataModel.TemplateType.MEDIUM_2_3);

			// The listener is set again on each resume because onPause clears it.
			smartrowsAdapter.setTileListener(this);

			similarGrid.setActivated(true);
			similarGrid.setAdapter(smartrowsAdapter);

			// Paging uses the smaller config, while the adapter uses the default one; the
			// subscriber is kept so onPause can cancel it.
			pagingSubscriber = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(CoreSmartrowsUtils.smallPagingConfig, new PagingSourceFactory(this, 5))).subscribe(new ComponentDispatcher(this, 17));
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		getView().getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);

		if (pagingSubscriber != null) {
			SubscriptionHelper.cancel(pagingSubscriber);
			pagingSubscriber = null;
		}
		// The tile listener and adapter are detached so the grid holds no link to this fragment
		// after onPause.
		if (similarGrid != null) {
			smartrowsAdapter.setTileListener(null);
			similarGrid.setAdapter(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		smartrowsAdapter = null;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onTileBack() {
	}

	@Override
	public void bindItem(@Nullable Bundle args) {
		// With no arguments there is nothing to show, so the screen removes itself from the back
		// stack.
		if (args == null) {
			Navigation.findNavController(requireView()).popBackStack();
			return;
		}

		// fromBundle throws if vodItem is missing or null, so execution only continues past this
		// line with a usable item.
		VodItemDetailsFragmentTvArgs argsSafe = VodItemDetailsFragmentTvArgs.fromBundle(args);

		playableItem = new PlayableItemDataModel(argsSafe.getVodItem());

		groupId = String.format(Locale.getDefault(), "similar_items.%d", playableItem.vod.getId());
	}

	@Override
	public void onTileClicked(final PlayableItemDataModel item, final int position, final int fullPosition, final String groupTitle, final boolean isInnerGroup) {
		// Any open dialog is closed first, so notificationDialog refers to at most one dialog at a
		// time.
		if (notificationDialog != null) {
			notificationDialog.dismiss();
			notificationDialog = null;
		}
		// A null tile (e.g. a placeholder still loading) is ignored, but only after the old dialog
		// has already been closed.
		if (item == null) {
			return;
		}

		pendingItem = item;
		// createLockDialog returns null when no dialog is needed; the else branch then opens the
		// item straight away and clears pendingItem.
		notificationDialog = CoreSmartrowsUtils.createLockDialog(item, position, fullPosition, groupTitle, isInnerGroup, groupId, dialogResultListener);
		if (notificationDialog != null) {
			notificationDialog.showDialog(getChildFragmentManager());
		} else {
			SmartrowsUtils.navigateToItem(pendingItem, Navigation.findNavController(getView()), getChildFragmentManager(), null, null, null);
			pendingItem = null;
		}
	}

	@Override
	public boolean onTileLongClicked(PlayableItemDataModel item) {
		return false;
	}

	@Override
	public void onItemClick(MenuItemDataModel item) {
		super.onItemClick(item);

		// Opens the similar-items screen. groupId is built here from playableItem.getId() in the
		// same "similar_items.%d" form; parentGroupTitle and parentColorData are not put, so
		// getArguments fills them with null.
		if (item.titleId == R.string.action_show_similar) {
			VodItemDetailsFragmentTvDirections$ActionVodItemToSimilarVodTvFragment action = new VodItemDetailsFragmentTvDirections$ActionVodItemToSimilarVodTvFragment(0);

			action.arguments.put("groupId", String.format(Locale.getDefault(), "similar_items.%d", playableItem.getId()));
			action.arguments.put("groupTemplate", GroupDataModel.TemplateType.label(GroupDataModel.TemplateType.MEDIUM_2_3));
			action.arguments.put("isInnerGroup", true);

			Navigation.findNavController(getView()).navigate(action);
		} else if (item.titleId == R.string.action_download) {
			return;
		} else if (item.titleId == R.string.action_buy) {
			// Demo users see the demo dialog instead of the purchase link, and no unsubscribed
			// event is reported for them.
			if (TVBoxApplication.getInstance().isDemoUser()) {
				showBusyMessage();
				return;
			}
			CoreApplication.getInstance().reportUnsubscribed(playableItem, StatsMessages.UnsubscribedMessage.Type.LINK_SHOWN);
			showDialog(new NeedsPurchaseLinkDialog(CoreUtils.isTvMode()));
		}
	}

	@Override
	public final void onClick(@NonNull View v) {
		// Only clicks on the description area are handled; clicks on any other view are ignored.
		if (v != descriptionScroll) {
			return;
		}
		if (notificationDialog != null) {
			notificationDialog.dismiss();
			notificationDialog = null;
		}
		// The full-details dialog takes over notificationDialog, so a later tile click or
		// description click will close it.
		notificationDialog = new VoDDetailsDialog(playableItem, CoreUtils.isTvMode());
		notificationDialog.showDialog(getChildFragmentManager());
	}

	/**
	 * Builds the button list in a fixed order: the play or buy choice, then the trailer, then the
	 * wishlist toggle. Example: an accessible VOD with a current bookmark and a trailer, for a
	 * non-demo user whose wishlist does not hold it, gives continue watching, watch from start,
	 * watch trailer, add to wishlist.
	 */
	public void updateMenuItems() {
		// Returning here skips submitList, so any buttons already shown stay unchanged.
		if ((playableItem == null) || (playableItem.vod == null)) {
			return;
		}
		boolean hasTrailer = !TextUtils.isEmpty(playableItem.vod.getFirstTrailerUrl());
		BookmarkDataModel bookmark = Bookmarks.findLatestVodBookmark(TVBoxApplication.instance.bookmarks.getValue(), playableItem.vod);
		List<MenuItemDataModel> menuItems = new ArrayList<>();
		if (CoreApplication.instance.contentAccessControl.isVodAccessible(playableItem.vod)) {
			if (bookmark != null) {
				// An outdated bookmark is handled like having none: only the plain watch button is
				// shown.
				if (Bookmarks.isBookmarkOutdated(bookmark, playableItem.vod)) {
					menuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_watch).setViewType(MenuItemDataModel.ViewTypes.DEFAULT_BUTTON).build());
				} else {
					menuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_continue_watching).setViewType(MenuItemDataModel.ViewTypes.DEFAULT_BUTTON).build());
					menuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_watch_from_start).setViewType(MenuItemDataModel.ViewTypes.DEFAULT_BUTTON).build());
				}
			} else {
				menuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_watch).setViewType(MenuItemDataModel.ViewTypes.DEFAULT_BUTTON).build());
			}
		} else {
			// Inaccessible VODs get only the buy button in place of any watch option; the trailer
			// can still be offered.
			menuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_buy).setViewType(MenuItemDataModel.ViewTypes.DEFAULT_BUTTON).build());
		}
		if (hasTrailer) {
			menuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_watch_trailer).setViewType(MenuItemDataModel.ViewTypes.DEFAULT_BUTTON).build());
		}
		// Demo users get no wishlist button at all.
		if (!TVBoxApplication.getInstance().isDemoUser()) {
			// getWishlistVodId returns Integer.MIN_VALUE when the VOD is not in the wishlist,
			// which selects the add button.
			if (CoreApplication.getInstance().getWishlistVodId(playableItem.vod) != Integer.MIN_VALUE) {
				menuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_remove_from_wishlist).setViewType(MenuItemDataModel.ViewTypes.DEFAULT_BUTTON).build());
			} else {
				menuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_add_to_wishlist).setViewType(MenuItemDataModel.ViewTypes.DEFAULT_BUTTON).build());
			}
		}
		menuAdapter.submitList(menuItems);
	}

	@Override
	public final void showBusyMessage() {
		// For this screen the busy message is the demo-mode dialog, which is also what the buy
		// action shows demo users.
		Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
	}

	@Override
	public final void onPlaybackStopped() {
		// Recomputes the buttons so the watch or continue choice follows the current bookmarks.
		updateMenuItems();
	}

	@Override
	public final void onPlaybackEnded() {
		updateMenuItems();
	}

	@Override
	public void onItemFocused(@Nullable PlayableItemDataModel item) {
	}

	@Override
	public final void onPersonClick(@Nullable PersonDataModel person) {
		// A person with no object or an empty name is ignored. Otherwise a search screen opens
		// with the name as its query and a hint that includes the name.
		if (person == null) {
			return;
		}
		if (TextUtils.isEmpty(person.name)) {
			return;
		}
		String hint = getString(R.string.no_input_search_hint_person, person.name);
		Navigation.findNavController(requireView()).navigate(R.id.noInputSearchFragment, new NoInputSearchFragmentArgs.Builder().setNoInputHint(hint).setQuery(person.name).build().toBundle(), null);
	}

	@Override
	public final void hideLoading() {
		// This hook navigates to the player screen through the global action and passes no
		// arguments.
		Navigation.findNavController(requireView()).navigate(R.id.action_global_to_playerFragment, null, null);
	}
}
