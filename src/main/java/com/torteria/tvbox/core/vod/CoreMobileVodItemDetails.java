/*
 * Base screen for showing one VOD item or group in the mobile layout. onCreate builds the menu and
 * person adapters and the dividers, and onCreateView looks up whichever detail views the layout
 * has. onStart then calls the subclass's bindContent, attaches the adapters, decorations and click
 * listeners, and binds a TileData built from playableItem. bindTileData ends by rebuilding the
 * action buttons through refreshMenuButtons, which also runs when playback ends or stops. onStop
 * undoes the onStart attachments and dismisses any lock dialog, and onDestroy drops both adapters,
 * so a later start needs a fresh onCreate.
 */
package com.torteria.tvbox.core.vod;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PersonAdapter;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mv.medianet.app.androidtv.R;

/**
 * Every view field is nullable because findViewById returns null for ids the inflated layout
 * lacks, and each binding step skips a view that is null.
 */
@SuppressWarnings("unused")
public abstract class CoreMobileVodItemDetails extends CoreVodItemDetails implements PersonAdapter.OnPersonListener {
	@Nullable
	public ImageView posterView;
	@Nullable
	public TextView titleView, imdbRatingView, ageRatingView, synopsisView, tvaView;
	@Nullable
	public View imdbContainer;
	@Nullable
	public RecyclerView actionRecycler;
	@Nullable
	public RecyclerView castAndCrewRecycler;
	/**
	 * A ConstraintLayout Group, so the cast heading and list are shown or hidden together as one
	 * unit.
	 */
	@SuppressWarnings({"BooleanVariableAlwaysNegated", "FieldCanBeLocal"})
	@Nullable
	public Group castAndCrewGroup;

	/**
	 * Both dividers are added in onStart and removed in onStop, so a stop and restart does not
	 * stack a second copy of the spacing.
	 */
	@Nullable
	public RecyclerItemDivider buttonDivider = null;
	@Nullable
	public RecyclerItemDivider castDivider = null;
	@Nullable
	public MenuItemAdapter menuAdapter;
	@Nullable
	public PersonAdapter personAdapter;

	/**
	 * Every button that refreshMenuButtons builds uses this view type.
	 */
	public final MenuItemDataModel.ViewTypes buttonViewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;

	/**
	 * Dismissed in onStop with its result listener cleared first, so it cannot report back to this
	 * screen after the screen stops.
	 */
	@Nullable
	public NotificationDialog lockDialog = null;
	@Nullable
	public PlayableItemDataModel pendingItem = null;

	public CoreMobileVodItemDetails() {
	}

	/**
	 * Copies every item in the current list through the builder and marks as expanded those whose
	 * titleId equals action. The new list is submitted only if something matched. For example,
	 * with Watch and Add to wishlist showing and action set to the Watch title, Watch becomes
	 * expanded and true is returned. With action set to Buy, nothing is submitted and false is
	 * returned. The result is also false when the adapter is already gone or the list is empty.
	 */
	@Override
	public final boolean isPlayParamsRequired(@StringRes int action) {
		if (menuAdapter == null) return false;

		List<MenuItemDataModel> menuItems = menuAdapter.getCurrentList();
		if (menuItems.isEmpty()) return false;

		List<MenuItemDataModel> reusableMenuItems = new ArrayList<>();
		boolean changed = false;
		for (MenuItemDataModel menuItem : menuItems) {
			if (menuItem.titleId == action) {
				reusableMenuItems.add(new MenuItemDataModel.Builder(menuItem).setExpanded(true).build());
				changed = true;
			} else {
				reusableMenuItems.add(new MenuItemDataModel.Builder(menuItem).build());
			}
		}

		if (changed) menuAdapter.submitList(reusableMenuItems);
		return changed;
	}

	@Override
	public final void onPersonClick(@NonNull PersonDataModel person) {
		openPerson(person);
	}

	@Override
	public final void onPlaybackEnded() {
		refreshMenuButtons();
	}

	@Override
	public final void onPlaybackStopped() {
		refreshMenuButtons();
	}

	/**
	 * Rebuilds the buttons in a fixed order: first the play or buy choice, then the trailer, then
	 * the wishlist button. Access comes from contentAccessControl. A bookmark that is still
	 * current gives Continue watching plus Watch from start. An outdated bookmark, or no bookmark,
	 * gives a single Watch button. Without access there is only an iconless Buy button. Only the
	 * first button is marked selected. Example: an accessible VOD with a current bookmark and a
	 * trailer, in TV mode, already in the wishlist, gives four buttons: Continue, From start,
	 * Trailer, Remove from wishlist.
	 */
	public final void refreshMenuButtons() {
		if ((playableItem == null) || (playableItem.vod == null)) return;

		List<MenuItemDataModel> reusableMenuItems = new ArrayList<>();

		boolean subscribedForVod = CoreApplication.instance.contentAccessControl.isVodAccessible(playableItem.vod);
		if (subscribedForVod) {
			BookmarkDataModel bookmark = Bookmarks.findLatestVodBookmark(CoreApplication.instance.bookmarks.getValue(), playableItem.vod);

			if (bookmark != null) {
				if (Bookmarks.isBookmarkOutdated(bookmark, playableItem.vod)) {
					reusableMenuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_watch).setIconId(R.drawable.ic_updated_play).setSelected(true).setViewType(buttonViewType).build());
				} else {
					reusableMenuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_continue_watching).setIconId(R.drawable.ic_updated_play).setSelected(true).setViewType(buttonViewType).build());
					reusableMenuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_watch_from_start).setIconId(R.drawable.ic_updated_continue_watching).setViewType(buttonViewType).build());
				}
			} else {//No bookmark
				reusableMenuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_watch).setIconId(R.drawable.ic_updated_play).setViewType(buttonViewType).setSelected(true).build());
			}
		} else {//Not subscribed
			reusableMenuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_buy).setViewType(buttonViewType).setSelected(true).build());
		}

		// The trailer button is only offered in TV mode and when the item has a trailer URL.
		if (!TextUtils.isEmpty(playableItem.vod.getFirstTrailerUrl()) && CoreUtils.isTvMode())
			reusableMenuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_watch_trailer).setIconId(R.drawable.ic_play_trailer).setViewType(buttonViewType).build());

		//Wishlist - always at last
		if (!CoreApplication.instance.isDemoUser()) {
			// Integer.MIN_VALUE is the value taken to mean the VOD is not in the wishlist.
			if (CoreApplication.instance.getWishlistVodId(playableItem.vod) != Integer.MIN_VALUE)
				reusableMenuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_remove_from_wishlist).setIconId(R.drawable.ic_favourite_filled).setViewType(buttonViewType).build());
			else
				reusableMenuItems.add(new MenuItemDataModel.Builder().setTitleId(R.string.action_add_to_wishlist).setIconId(R.drawable.ic_favourite_empty).setViewType(buttonViewType).build());
		}

		// menuAdapter is not null-checked here. A call after onDestroy would reach a null
		// adapter.
		menuAdapter.submitList(reusableMenuItems);
	}

	public abstract void openPerson(@NonNull PersonDataModel person);

	/**
	 * Subclasses overriding this must call super, which binds only the views that are present and
	 * then rebuilds the buttons. An empty tile hides the poster.
	 */
	@CallSuper
	public void bindTileData(@NonNull TileData tileData) {
		if (posterView != null) {
			if (!tileData.empty) {
				String posterUrl = null;

				// The poster comes from VOD or group metadata. Any other item type leaves
				// posterUrl null, which hides the poster.
				if (playableItem.isVod())
					posterUrl = playableItem.vod.metadata.getImageUrl(false);
				else if (playableItem.isGroup())
					posterUrl = playableItem.group.metadata.getImageUrl(false);

				if (!TextUtils.isEmpty(posterUrl)) {
					UiUtils.loadChannelLogo(posterUrl, posterView);
					setViewVisibility(posterView, true);
				} else {
					posterView.setImageDrawable(null);
					setViewVisibility(posterView, false);
				}
			} else {//Cleanup
				posterView.setImageDrawable(null);
				setViewVisibility(posterView, false);
			}
		}

		if (titleView != null)
			titleView.setText(tileData.title);

		if ((imdbContainer != null) && (imdbRatingView != null)) {
			// A rating of zero or less hides the IMDb block. Otherwise it is formatted to one
			// decimal in the default locale, so 7.84 shows as "7.8", or "7,8" where the comma is
			// the decimal mark.
			if (tileData.rating > 0) {
				imdbRatingView.setText(String.format(Locale.getDefault(), "%.1f", tileData.rating));
				setViewVisibility(imdbContainer, true);
			} else {
				setViewVisibility(imdbContainer, false);
			}
		}

		if (ageRatingView != null) {
			if (!TextUtils.isEmpty(tileData.getAgeRating())) {
				ageRatingView.setText(tileData.getAgeRating());
				setViewVisibility(ageRatingView, true);
			} else {//Cleanup
				ageRatingView.setText(null);
				setViewVisibility(ageRatingView, false);
			}
		}

		if ((castAndCrewRecycler != null) &&
				(castAndCrewGroup != null)) {
			// Cast members come first, then crew. The section is hidden when both lists are empty.
			List<PersonDataModel> castAndCrew = new ArrayList<>();

			ItemMetadataData metadata = CoreApplication.instance.getMetadata(playableItem);

			castAndCrew.addAll(metadata.cast);
			castAndCrew.addAll(metadata.crew);

			personAdapter.submitList(castAndCrew);
			setViewVisibility(castAndCrewGroup, !castAndCrew.isEmpty());
		}

		if (synopsisView != null) {
			synopsisView.setText(tileData.description);
			setViewVisibility(synopsisView, !TextUtils.isEmpty(tileData.description));
		}

		refreshMenuButtons();
	}

	@CallSuper
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is told whether the app runs in TV mode.
		menuAdapter = new MenuItemAdapter(CoreUtils.isTvMode());

		personAdapter = new PersonAdapter();
		personAdapter.placeholderScaleType = ImageView.ScaleType.FIT_CENTER;

		// Two divider instances with the same spacing, one per recycler, since each is added to
		// and removed from its own RecyclerView.
		buttonDivider = new RecyclerItemDivider(0, getResources().getDimensionPixelOffset(R.dimen.vod_item_info_button_grid_horizontal_spacing), null);
		castDivider = new RecyclerItemDivider(0, getResources().getDimensionPixelOffset(R.dimen.vod_item_info_button_grid_horizontal_spacing), null);
	}

	@CallSuper
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		posterView = root.findViewById(R.id.vodItemInfoImagePoster);

		titleView = root.findViewById(R.id.vodItemInfoTitle);

		imdbContainer = root.findViewById(R.id.itemInfoImdbContainer);
		imdbRatingView = root.findViewById(R.id.itemInfoImdbRating);

		tvaView = root.findViewById(R.id.itemInfoTVa);

		ageRatingView = root.findViewById(R.id.vodItemInfoAgeRating);

		synopsisView = root.findViewById(R.id.vodItemInfoSynopsis);

		actionRecycler = root.findViewById(R.id.vodItemInfoActionLong);

		castAndCrewRecycler = root.findViewById(R.id.vodItemInfoCastAndCrew);
		castAndCrewGroup = root.findViewById(R.id.vodItemInfoCastAndCrewGroup);

		return root;
	}

	@CallSuper
	@Override
	public void onDestroy() {
		super.onDestroy();

		// With the adapters gone, isPlayParamsRequired returns false until onCreate runs again.
		menuAdapter = null;
		personAdapter = null;
	}

	@CallSuper
	@Override
	public void onStop() {
		super.onStop();

		if (lockDialog != null) {
			lockDialog.resultListener = null;
			lockDialog.dismiss();
			lockDialog = null;
		}

		//Adapters
		if (actionRecycler != null) {
			// Detaching the adapter and the click listener here mirrors onStart, which attaches
			// them again on the next start.
			actionRecycler.setAdapter(null);

			if (buttonDivider != null)
				actionRecycler.removeItemDecoration(buttonDivider);

			menuAdapter.onMenuClickListener = null;
		}

		if (castAndCrewRecycler != null) {
			castAndCrewRecycler.setAdapter(null);

			if (castDivider != null)
				castAndCrewRecycler.removeItemDecoration(castDivider);

			personAdapter.listener = null;
		}
	}

	@CallSuper
	@Override
	public void onStart() {
		super.onStart();

		// bindContent runs before the TileData below is built from playableItem, so whatever it
		// sets up is seen by bindTileData.
		bindContent();

		if (actionRecycler != null) {
			actionRecycler.setAdapter(menuAdapter);

			if (buttonDivider != null)
				actionRecycler.addItemDecoration(buttonDivider);

			menuAdapter.onMenuClickListener = this;
		}

		if (castAndCrewRecycler != null) {
			castAndCrewRecycler.setAdapter(personAdapter);

			if (castDivider != null)
				castAndCrewRecycler.addItemDecoration(castDivider);

			personAdapter.listener = this;
		}

		//TileData
		TileData tileData = new TileData(playableItem, true, getContext());

		// Binding runs after the adapters are attached, so the submitted cast and button lists go
		// straight to the visible recyclers.
		bindTileData(tileData);
	}

	public abstract void bindContent();
}
