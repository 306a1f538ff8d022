/*
 * Base screen for showing one VOD item or group in the TV layout. onCreate prepares the menu
 * adapter with stable ids, a fade-in animation, the person adapter and a Picasso target for the
 * cover. onStart asks the subclass to bind the fragment arguments, builds TileData from
 * playableItem, and binds images and details. It then fills the cast list, attaches the adapters
 * and click listeners, and puts focus on the action grid. onStop cancels image loads and detaches
 * what onStart attached, and onDestroy drops the adapters and the cover target.
 */
package com.torteria.tvbox.core.vod;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PersonAdapter;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.FlexboxController;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

@SuppressWarnings("unused")
public abstract class CoreTvVodItemDetails extends CoreVodItemDetails implements PersonAdapter.OnPersonListener, View.OnClickListener {
	/**
	 * The cover URL last requested. bindImages compares against it to skip reloading the same
	 * image, and onStop clears it so the next start loads the cover again.
	 */
	@Nullable
	public String imageUrl = null;
	@Nullable
	public ImageView coverView = null;//Cover image
	@Nullable
	public ShapeableImageView thumbnailView = null;//Thumbnail image
	/**
	 * setFillAfter in onCreate keeps the cover at the animation's end state once the fade-in
	 * finishes.
	 */
	@Nullable
	public Animation fadeInAnimation = null;

	@Nullable
	public TextView titleView = null;//Title
	@Nullable
	public View imdbContainer = null;//IMDb icon and rating
	@Nullable
	public TextView imdbRatingView = null;
	@Nullable
	public TextView infoLineView = null;
	@Nullable
	public TextView ageRatingView = null;//Age rating
	@Nullable
	public ScrollView descriptionScroll = null;//Description scroll
	@Nullable
	public TextView descriptionView = null;//Description
	@Nullable
	public FlexboxLayout detailsFlexBox = null;
	@Nullable
	public HorizontalGridView actionGrid = null;//Action grid
	@Nullable
	public MenuItemAdapter menuAdapter = null;
	@SuppressWarnings({"BooleanVariableAlwaysNegated", "FieldCanBeLocal"})
	@Nullable
	public TextView castAndCrewView = null;
	@Nullable
	public RecyclerView castAndCrewRecycler = null;//Cast and crew recycler
	@Nullable
	public PersonAdapter personAdapter = null;
	@Nullable
	public AppCompatImageView logoView = null;
	@Nullable
	public String text = null;

	@Nullable
	public Group subtitlesGroup;
	@Nullable
	public TextView subtitlesView;
	/**
	 * Picasso target that puts a loaded cover into coverView with the fade-in. A failed or pending
	 * load leaves the current image as it is. Picasso holds targets weakly, so the coverTarget
	 * field is what keeps this instance alive during a load.
	 */
	public class CoverTarget implements Target {
		@Override
		public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
			//Nothing to do
		}

		@Override
		public final void onPrepareLoad(Drawable placeHolderDrawable) {
			//Nothing to do
		}

		@Override
		public final void onBitmapLoaded(@NonNull Bitmap bitmap, Picasso.LoadedFrom from) {
			coverView.setImageBitmap(bitmap);
			coverView.startAnimation(fadeInAnimation);
		}
	}

	@Nullable
	public CoverTarget coverTarget = null;

	public CoreTvVodItemDetails() {
	}

	public abstract void bindItem(Bundle args);

	/**
	 * Picks the cover URL for a non-empty tile in this order: the first metadata cover of item; if
	 * item has none and differs from playableItem, the first cover of playableItem; otherwise
	 * tileData.imageUrl. Example: an item with no covers, where playableItem has covers [a, b],
	 * yields a. An empty tile gives "", which clears the cover. The thumbnail loads only when its
	 * URL is non-empty, and otherwise keeps its current image.
	 */
	public final void bindImages(@NonNull TileData tileData, @Nullable PlayableItemDataModel item) {
		CoreApplication application = CoreApplication.instance;
		List<String> urls = null;

		if (item != null) {
			urls = application.getMetadata(item).coverUrls;

			if (urls.isEmpty() && !item.equals(playableItem))
				urls = application.getMetadata(playableItem).coverUrls;
		}

		String newImageUrl = !tileData.empty ? (((urls != null) && !urls.isEmpty()) ? urls.get(0) : tileData.imageUrl) : "";
		if (coverView != null) {
			if (!TextUtils.isEmpty(newImageUrl)) {
				if (!TextUtils.equals(imageUrl, newImageUrl)) {
					// Cancels the earlier request first, so an older image cannot arrive after the
					// newer one and overwrite it.
					Picasso.get().cancelRequest(coverTarget);

					imageUrl = newImageUrl;

					Picasso.get().load(imageUrl).into(coverTarget);
				}
			} else {//Cleanup
				imageUrl = null;
				coverView.setImageDrawable(null);
			}
		}

		if (thumbnailView != null) {
			String thumbnailUrl = "";

			if (!tileData.empty && (item != null))
				thumbnailUrl = application.getMetadata(item).getImageUrl(false);

			if (!TextUtils.isEmpty(thumbnailUrl))
				UiUtils.loadChannelLogo(thumbnailUrl, thumbnailView);
		}
	}

	/**
	 * Does nothing when item is null. FlexboxController.bindInfo reports whether any rating or
	 * info entry was shown, and that decides whether the whole flexbox row is visible.
	 */
	public final void bindDetails(@NonNull TileData tileData, @Nullable PlayableItemDataModel item) {
		if (item == null) return;

		if (titleView != null)
			titleView.setText(tileData.title);

		boolean flexboxInfoLineShown = FlexboxController.bindInfo(imdbContainer, imdbRatingView, infoLineView, ageRatingView, tileData, false, false);

		if (detailsFlexBox != null)
			detailsFlexBox.setVisibility(flexboxInfoLineShown ? View.VISIBLE : View.GONE);

		if (descriptionView != null)
			descriptionView.setText(tileData.description);

		if (descriptionScroll != null)
			descriptionScroll.setVisibility(TextUtils.isEmpty(tileData.description) ? View.GONE : View.VISIBLE);

		// The subtitles line and its group are bound only together, and the group is hidden when
		// there is no subtitles text.
		if ((subtitlesView != null) && (subtitlesGroup != null)) {
			String subtitlesText = tileData.getSubtitles();

			subtitlesView.setText(subtitlesText);

			subtitlesGroup.setVisibility(TextUtils.isEmpty(subtitlesText) ? View.GONE : View.VISIBLE);
		}

		String channelLogoUrl = null;

		// For VOD items the logo URL is the VOD's logoUrl. For series groups it is taken from the
		// group title, and other items load no logo.
		if (item.isVod())
			channelLogoUrl = item.vod.logoUrl;
		else if (item.isGroup() && (item.group.groupType == GroupDataModel.GroupType.SERIES))
			channelLogoUrl = item.group.title;

		if (!TextUtils.isEmpty(channelLogoUrl) && (logoView != null))
			UiUtils.loadChannelLogo(channelLogoUrl, logoView);
	}

	@Override
	public void onClick(View v) {
	}

	@CallSuper
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menuAdapter = new MenuItemAdapter(CoreUtils.isTvMode());
		// Set in onCreate, before the adapter is attached to any grid, because RecyclerView
		// rejects a change to stable ids once the adapter has observers.
		menuAdapter.setHasStableIds(true);

		fadeInAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in);
		fadeInAnimation.setFillAfter(true);

		personAdapter = new PersonAdapter();

		coverTarget = new CoverTarget();
	}

	@CallSuper
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// Only these views are looked up here. The other view fields start null, and each binding
		// skips them while they stay null.
		titleView = root.findViewById(R.id.itemInfoTitle);
		detailsFlexBox = root.findViewById(R.id.vodDetailsFlexBox);
		imdbContainer = root.findViewById(R.id.itemInfoImdbContainer);
		imdbRatingView = root.findViewById(R.id.itemInfoImdbRating);
		ageRatingView = root.findViewById(R.id.itemInfoAgeRating);
		infoLineView = root.findViewById(R.id.vodDetailsInfoLine);
		descriptionScroll = root.findViewById(R.id.itemInfoDescriptionScroll);
		descriptionView = root.findViewById(R.id.itemInfoDescription);
		subtitlesView = root.findViewById(R.id.itemInfoSubtitles);
		subtitlesGroup = root.findViewById(R.id.itemInfoSubtitlesGroup);

		return root;
	}

	@CallSuper
	@Override
	public void onDestroy() {
		super.onDestroy();

		personAdapter = null;
		menuAdapter = null;

		coverTarget = null;
	}

	@CallSuper
	@Override
	public void onStop() {
		super.onStop();

		// Cancelling the pending cover load and forgetting imageUrl means the next onStart
		// requests the cover again even if the URL is the same.
		Picasso.get().cancelRequest(coverTarget);
		imageUrl = null;
		if (logoView != null) Picasso.get().cancelRequest(logoView);

		if (actionGrid != null) {
			actionGrid.setAdapter(null);

			menuAdapter.onMenuClickListener = null;
		}

		if (castAndCrewRecycler != null) {
			castAndCrewRecycler.setAdapter(null);

			personAdapter.listener = null;
		}

		if (descriptionScroll != null)
			descriptionScroll.setOnClickListener(null);
	}

	@CallSuper
	@Override
	public void onStart() {
		super.onStart();

		// bindItem receives the fragment arguments and runs before TileData is built, so anything
		// it sets on playableItem is used by every binding below.
		bindItem(getArguments());

		TileData tileData = new TileData(playableItem, true, getContext());

		bindImages(tileData, playableItem);

		bindDetails(tileData, playableItem);

		if (playableItem != null) {
			// Cast members come first, then crew. castAndCrewView, when present, is hidden for an
			// empty list.
			List<PersonDataModel> castAndCrew = new ArrayList<>();

			ItemMetadataData metadata = CoreApplication.instance.getMetadata(playableItem);

			castAndCrew.addAll(metadata.cast);
			castAndCrew.addAll(metadata.crew);

			if (castAndCrewView != null)
				setViewVisibility(castAndCrewView, !castAndCrew.isEmpty());

			personAdapter.submitList(castAndCrew);
		}

		if (actionGrid != null) {
			actionGrid.setAdapter(menuAdapter);
			// Focus goes to the action grid so that D-pad navigation starts on the buttons.
			actionGrid.requestFocus();

			menuAdapter.onMenuClickListener = this;
		}

		if (castAndCrewRecycler != null) {
			castAndCrewRecycler.setAdapter(personAdapter);

			personAdapter.listener = this;
		}

		if (descriptionScroll != null)
			descriptionScroll.setOnClickListener(this);
	}

	/**
	 * Same marking as in the mobile screen: every current item is copied through the builder, and
	 * each one whose titleId matches action is set expanded. For example, if two items share the
	 * matching title, both are expanded, one new list is submitted and true is returned. A missing
	 * adapter, an empty list or no match returns false without submitting.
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
}
