/*
 * Shows one playable item's details on a panel whose views are looked up by id under a given root
 * view. Any of these views may be missing from the layout, so each use of one is null-checked.
 * `bind` turns the model into a `TileData` and writes each text, the image and the status label.
 * It then calls `updateVisibility`, which decides what is shown from the current texts, the
 * `UiStatus` and the public `shownIn` and `showSeasonEpisode` fields, and finally fills the cast
 * list. Callers set those public fields before `bind` or `updateVisibility` runs, and
 * `releaseViews` drops most view references once the panel is finished with.
 */
package com.torteria.tvbox.core.helper;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.widgets.RecyclerViewDecorator;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import mv.medianet.app.androidtv.R;

public class PlayableItemInfoController
{
	/**
	 * Used by `bind` for its `Context`, and never nulled by `releaseViews`.
	 */
	public final View rootView;

	public ImageView imageView;
	/**
	 * Holds the rating text and is shown or hidden as a whole; being final, it survives
	 * `releaseViews`.
	 */
	public final View imdbContainer;
	public TextView imdbRatingText;
	public TextView startTimeText;
	public TextView ageRatingText;
	public TextView statusText;
	public TextView titleText;
	public TextView yearText;
	public TextView descriptionText;
	public ScrollView descriptionScroll;
	public TextView tvAudioText;
	public TextView durationText;
	public TextView seasonEpisodeText;
	public TextView languagesText;
	public Group languagesGroup;
	public TextView subtitlesText;
	public Group subtitlesGroup;
	public Guideline topSideGuideline;
	public Guideline rightSideGuideline;
	public Guideline descriptionGuideline;
	public final TextView castAndCrewTitle;
	public RecyclerView castAndCrewList;

	/**
	 * The top guideline's `guideBegin` and `guidePercent` as inflated, read before any
	 * `animateGuideline` call changes them; (0, 0f) when the layout has no top guideline.
	 */
	public final Pair<Integer, Float> guidelineMargins;

	/**
	 * The last URL handed to the image view; `bind` compares against it so an unchanged URL is not
	 * loaded again.
	 */
	public String currentImageUrl = null;
	public PersonAdapter castAdapter;
	/**
	 * Starts as `DEFAULT`; `updateVisibility` only tests for `EPG_DETAILS`, `PLAYER` and
	 * `VOD_DETAILS`, so the other values behave the same.
	 */
	public ShownIn shownIn;
	/**
	 * False by default, so the season/episode text stays hidden until a caller sets this.
	 */
	public boolean showSeasonEpisode;
	/**
	 * Read only in `bind`, where it decides whether the status label is visible.
	 */
	public boolean statusVisible;

	/**
	 * `FULL` lets the audio and duration texts appear; `COLLAPSED` hides both whatever their text.
	 */
	public enum UiStatus
	{
		FULL,
		COLLAPSED
	}

	public enum Guidelines
	{
		TOP,
		RIGHT,
		DESCRIPTION
	}

	public enum ShownIn
	{
		CHANNEL_LIST,
		TV_EPG,
		EPG_DETAILS,
		VOD_DETAILS,
		PLAYER_ITEM_INFO,
		PLAYER,
		DEFAULT
	}

	/**
	 * `findViewById` yields null for ids absent from this layout, which is why every field below
	 * may be null.
	 */
	public PlayableItemInfoController(View view, boolean statusVisible)
	{
		this.rootView = view;
		this.imageView = view.findViewById(R.id.itemInfoImage);
		this.titleText = view.findViewById(R.id.itemInfoTitle);
		this.startTimeText = view.findViewById(R.id.itemInfoStartTime);
		this.seasonEpisodeText = view.findViewById(R.id.itemInfoSoEp);
		this.yearText = view.findViewById(R.id.itemInfoYear);
		this.durationText = view.findViewById(R.id.itemInfoDuration);
		this.tvAudioText = view.findViewById(R.id.itemInfoTVa);
		this.imdbRatingText = view.findViewById(R.id.itemInfoImdbRating);
		this.ageRatingText = view.findViewById(R.id.itemInfoAgeRating);
		this.statusText = view.findViewById(R.id.itemInfoStatusText);
		this.descriptionText = view.findViewById(R.id.itemInfoDescription);
		this.descriptionScroll = view.findViewById(R.id.itemInfoDescriptionScroll);
		this.languagesText = view.findViewById(R.id.itemInfoLanguages);
		this.languagesGroup = view.findViewById(R.id.itemInfoLanguageGroup);
		this.subtitlesText = view.findViewById(R.id.itemInfoSubtitles);
		this.subtitlesGroup = view.findViewById(R.id.itemInfoSubtitlesGroup);
		this.castAndCrewTitle = view.findViewById(R.id.itemInfoCastAndCrewTitle);
		this.castAndCrewList = view.findViewById(R.id.itemInfoCastAndCrew);

		FlexboxLayout flexBox = view.findViewById(R.id.itemInfoFlexBox);
		this.topSideGuideline = view.findViewById(R.id.itemInfoTopSideGuideline);
		this.rightSideGuideline = view.findViewById(R.id.itemInfoRightSideGuideline);
		this.descriptionGuideline = view.findViewById(R.id.itemInfoDescriptionGuideline);

		Barrier descriptionBarrier = view.findViewById(R.id.itemInfoDescriptionBarrier);
		this.imdbContainer = view.findViewById(R.id.itemInfoImdbContainer);
		this.statusVisible = statusVisible;
		this.showSeasonEpisode = false;

		if(this.topSideGuideline != null)
		{
			// The guideline must sit in a `ConstraintLayout`, otherwise this cast throws
			// `ClassCastException`.
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.topSideGuideline.getLayoutParams();
			this.guidelineMargins = new Pair<>(params.guideBegin, params.guidePercent);
		}
		else
			this.guidelineMargins = new Pair<>(0, 0f);

		// Begin offsets of the other guidelines are read but not kept
		if(this.rightSideGuideline != null)
		{
			int rightSideBegin = ((ConstraintLayout.LayoutParams) this.rightSideGuideline.getLayoutParams()).guideBegin;
		}

		if(this.descriptionGuideline != null)
		{
			int descriptionBegin = ((ConstraintLayout.LayoutParams) this.descriptionGuideline.getLayoutParams()).guideBegin;
		}

		// Must come after `descriptionScroll` is looked up, or it would return early and leave the
		// scroll view's defaults in place.
		this.setScrollable(false);

		this.castAdapter = new PersonAdapter();
		this.shownIn = ShownIn.DEFAULT;

		if(this.castAndCrewList != null)
		{
			this.castAndCrewList.setAdapter(this.castAdapter);
			if(CoreUtils.isTvMode())
			{
				// In TV mode each cast cell gets a horizontal margin taken from a dimension
				// resource.
				this.castAndCrewList.addItemDecoration(new RecyclerViewDecorator(0, this.castAndCrewList.getResources().getDimensionPixelOffset(R.dimen.item_info_cast_crew_grid_horizontal_margin), null));
			}
		}
	}

	/**
	 * Returns an animator that has not been started; the caller must start it. It returns null for
	 * a negative target, an unknown enum value or a guideline absent from the layout. It moves
	 * `guideBegin` from its current value to the target over 500 ms, so going from 0 to 300 steps
	 * through the whole numbers between them.
	 */
	public final ValueAnimator animateGuideline(Guidelines guideline, int targetValue)
	{
		if(targetValue < 0)
			return null;

		View view = null;

		if(guideline == Guidelines.TOP)
			view = this.topSideGuideline;
		else if(guideline == Guidelines.RIGHT)
			view = this.rightSideGuideline;
		else if(guideline == Guidelines.DESCRIPTION)
			view = this.descriptionGuideline;
		else
			return null;

		if(view == null)
			return null;

		final View finalView = view;

		// The start value is read now, when the animator is built, not when it is started.
		ValueAnimator animator = ValueAnimator.ofInt(((ConstraintLayout.LayoutParams) view.getLayoutParams()).guideBegin, targetValue);
		animator.setDuration(500);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		// The layout params field is written per frame and the params are re-applied so the guideline moves.
		animator.addUpdateListener(animation -> {
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) finalView.getLayoutParams();
			params.guideBegin = (int)((ValueAnimator)animation).getAnimatedValue();
			finalView.setLayoutParams(params);
		});

		return animator;
	}

	/**
	 * The adapter is detached and its list cleared before the fields are nulled. Afterwards
	 * `castAdapter` is null, but `bind` and `updateCastDisplayForWidth` only touch it when
	 * `castAndCrewList` is non-null, which it no longer is.
	 */
	public final void releaseViews()
	{
		if(this.castAndCrewList != null)
			this.castAndCrewList.setAdapter(null);
		this.castAdapter.submitList(null);

		this.imageView = null;
		this.titleText = null;
		this.startTimeText = null;
		this.tvAudioText = null;
		this.seasonEpisodeText = null;
		this.yearText = null;
		this.durationText = null;
		this.imdbRatingText = null;
		this.ageRatingText = null;
		this.statusText = null;
		this.descriptionText = null;
		this.descriptionScroll = null;
		this.languagesText = null;
		this.languagesGroup = null;
		this.subtitlesText = null;
		this.subtitlesGroup = null;
		this.castAndCrewList = null;
		this.topSideGuideline = null;
		this.rightSideGuideline = null;
		this.descriptionGuideline = null;
		this.castAdapter = null;
		this.currentImageUrl = null;
	}

	/**
	 * Empties the texts and hides the optional parts (rating, age rating, status, languages,
	 * subtitles); title, year and similar views keep their visibility with empty text.
	 */
	public final void clearContent()
	{
		if(this.imageView != null)
		{
			this.imageView.setImageDrawable(null);
			// Clearing the remembered URL makes the next `bind` load the image even if its URL
			// matches the old one.
			this.currentImageUrl = null;
		}

		if(this.titleText != null)
			this.titleText.setText(null);

		if(this.startTimeText != null)
			this.startTimeText.setText(null);

		if(this.tvAudioText != null)
			this.tvAudioText.setText(null);

		if(this.imdbContainer != null)
			this.imdbContainer.setVisibility(View.GONE);

		if(this.imdbRatingText != null)
			this.imdbRatingText.setText(null);

		if(this.ageRatingText != null)
		{
			this.ageRatingText.setText(null);
			this.ageRatingText.setVisibility(View.GONE);
		}

		if(this.statusText != null)
		{
			this.statusText.setText(null);
			this.statusText.setCompoundDrawables(null, null, null, null);
			this.statusText.setVisibility(View.GONE);
		}

		if(this.descriptionText != null)
			this.descriptionText.setText(null);

		if(this.seasonEpisodeText != null)
			this.seasonEpisodeText.setText(null);

		if(this.durationText != null)
			this.durationText.setText(null);

		if(this.yearText != null)
			this.yearText.setText(null);

		// The text and its group are reset only when both exist.
		if(this.languagesText != null && this.languagesGroup != null)
		{
			this.languagesText.setText(null);
			this.languagesGroup.setVisibility(View.GONE);
		}

		if(this.subtitlesText != null && this.subtitlesGroup != null)
		{
			this.subtitlesText.setText(null);
			this.subtitlesGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the cast and crew row again once the panel has its final width; it stays hidden while
	 * the width is unknown (0) or there is nobody to list.
	 */
	public final void updateCastDisplayForWidth(int width)
	{
		if(this.castAndCrewList == null)
			return;

		// For example, a width of 0 hides the row even when the adapter holds people.
		final boolean visible = width > 0 && this.castAdapter != null && this.castAdapter.getItemCount() > 0;
		this.castAndCrewList.setVisibility(visible ? View.VISIBLE : View.GONE);
		if(this.castAndCrewTitle != null)
			this.castAndCrewTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void setEpisodeOfSeasonAndTitleMaxLines(int maxLines)
	{
		if(this.titleText != null)
			this.titleText.setMaxLines(maxLines);

		if(this.seasonEpisodeText != null)
			this.seasonEpisodeText.setMaxLines(maxLines);
	}

	// A visibility of -1 means: shown only when the text is not empty
	public static void applyTextVisibility(TextView textView, int visibility)
	{
		if(visibility == -1)
			textView.setVisibility(TextUtils.isEmpty(textView.getText()) ? View.GONE : View.VISIBLE);
		else
			textView.setVisibility(visibility);
	}

	/**
	 * All five flags switch together. The description can take focus or clicks and show a
	 * scrollbar only when scrollable; when it is not, the scrollbar is set to fade.
	 */
	public final void setScrollable(boolean scrollable)
	{
		if(this.descriptionScroll == null)
			return;

		this.descriptionScroll.setVerticalScrollBarEnabled(scrollable);
		this.descriptionScroll.setScrollbarFadingEnabled(!scrollable);
		this.descriptionScroll.setFocusable(scrollable);
		this.descriptionScroll.setFocusableInTouchMode(scrollable);
		this.descriptionScroll.setClickable(scrollable);
	}

	/**
	 * Decides visibility from text already set, so it must run after the texts are written. For
	 * example, with `shownIn` set to `PLAYER`, season/episode, year and duration are always
	 * hidden. Start time shows only under `EPG_DETAILS`, and only when it is non-empty.
	 */
	public final void updateVisibility(UiStatus status)
	{
		final boolean statusFull = status == UiStatus.FULL;

		if(this.ageRatingText != null)
			applyTextVisibility(this.ageRatingText, -1);

		if(this.titleText != null)
			applyTextVisibility(this.titleText, shownIn == ShownIn.EPG_DETAILS ? View.GONE : -1);

		if(this.seasonEpisodeText != null)
		{
			boolean visible = this.showSeasonEpisode && !TextUtils.isEmpty(this.seasonEpisodeText.getText());
			// Needs `showSeasonEpisode`, non-empty text and a `shownIn` other than `PLAYER`.
			this.seasonEpisodeText.setVisibility(shownIn == ShownIn.PLAYER ? View.GONE : (visible ? View.VISIBLE: View.GONE));
		}

		if(this.startTimeText != null)
			applyTextVisibility(this.startTimeText, shownIn == ShownIn.EPG_DETAILS ? -1 : View.GONE);

		if(this.yearText != null)
			applyTextVisibility(this.yearText, shownIn == ShownIn.PLAYER ? View.GONE : -1);

		if(this.tvAudioText != null)
			this.tvAudioText.setVisibility(statusFull && !TextUtils.isEmpty(this.tvAudioText.getText()) ? View.VISIBLE : View.GONE);

		if(this.imdbRatingText != null && this.imdbContainer != null)
		{
			this.imdbContainer.setVisibility(TextUtils.isEmpty(this.imdbRatingText.getText()) ? View.GONE : View.VISIBLE);
		}

		if(this.durationText != null)
		{
			// -1 is the same "depends on content" marker that `applyTextVisibility` uses. Outside
			// `PLAYER`, duration shows only in `FULL` with non-empty text.
			int visibility = shownIn == ShownIn.PLAYER ? View.GONE : -1;
			boolean visible = statusFull && !TextUtils.isEmpty(this.durationText.getText());
			this.durationText.setVisibility(visibility == -1 ? (visible ? View.VISIBLE: View.GONE) : visibility);
		}

		if(this.languagesGroup != null && this.languagesText != null)
		{
			// Languages and subtitles appear only on `VOD_DETAILS`, and only when their text is
			// non-empty.
			if(shownIn != ShownIn.VOD_DETAILS)
				this.languagesGroup.setVisibility(View.GONE);
			else
			{
				boolean visible = !TextUtils.isEmpty(this.languagesText.getText());
				this.languagesGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}

		if(this.subtitlesGroup != null && this.subtitlesText != null)
		{
			if(shownIn != ShownIn.VOD_DETAILS)
				this.subtitlesGroup.setVisibility(View.GONE);
			else
			{
				boolean visible = !TextUtils.isEmpty(this.subtitlesText.getText());
				this.subtitlesGroup.setVisibility(visible ? View.VISIBLE: View.GONE);
			}
		}
	}

	/**
	 * `duration` is used only to choose the status label, and `Long.MAX_VALUE` selects the live
	 * variant. The order is: write the texts, then run `updateVisibility`, then fill the cast
	 * list. The cast visibility set here ignores width; `updateCastDisplayForWidth` can change it
	 * afterwards.
	 */
	public final void bind(PlayableItemDataModel model, UiStatus status, long duration)
	{
		TileData tileData = new TileData(model, true, this.rootView.getContext());
		float rating = tileData.rating;
		int season = tileData.season;
		int episode = tileData.episode;
		String ageRating = tileData.getAgeRating();
		String audio = tileData.genre;
		String durationString = tileData.duration;
		String year = tileData.year;
		String description = tileData.description;
		String title = tileData.title;
		String imageUrl = tileData.imageUrl;
		String tvTime = tileData.startTime;
		String languages = tileData.getLanguages();
		// Zero, negative and `Integer.MAX_VALUE` all count as absent; season 2 with episode
		// `Integer.MAX_VALUE` picks the season-only string.
		boolean hasSeason = season > 0 && season != Integer.MAX_VALUE;
		boolean hasEpisode = episode > 0 && episode != Integer.MAX_VALUE;

		String soEp;

		if(hasEpisode && hasSeason)
			soEp = this.rootView.getContext().getString(R.string.item_info_season_and_episode, season, episode);
		else if(hasEpisode)
			soEp = this.rootView.getContext().getString(R.string.item_info_episode_only, episode);
		else if(hasSeason)
			soEp = this.rootView.getContext().getString(R.string.item_info_season_only, season);
		else
			soEp = null;

		if(this.imageView != null)
		{
			// `TextUtils.equals` treats two nulls as equal. Cancelling first stops a slower
			// earlier load from landing over the new image.
			if(!TextUtils.equals(this.currentImageUrl, imageUrl))
			{
				Picasso.get().cancelRequest(this.imageView);
				this.currentImageUrl = imageUrl;

				// An empty URL still cancels and records the change and clears the previous
				// drawable.
				if(!TextUtils.isEmpty(imageUrl))
					Picasso.get().load(imageUrl).into(this.imageView);
				else
					this.imageView.setImageDrawable(null);
			}
		}

		if(this.titleText != null)
			this.titleText.setText(title);

		if(this.descriptionText != null)
			this.descriptionText.setText(description);

		if(this.yearText != null)
			this.yearText.setText(year);

		if(this.tvAudioText != null)
			this.tvAudioText.setText(audio);

		if(this.seasonEpisodeText != null)
			this.seasonEpisodeText.setText(soEp);

		if(this.durationText != null)
			this.durationText.setText(durationString);

		if(this.ageRatingText != null)
			this.ageRatingText.setText(ageRating);

		if(this.imdbRatingText != null)
		{
			// Formats to one decimal in the default locale, so 7.46 shows as 7.5, possibly with a
			// comma. A rating of zero or below leaves the text empty, which makes
			// `updateVisibility` hide the rating container.
			if(rating > 0f)
				this.imdbRatingText.setText(String.format(Locale.getDefault(), "%.1f", rating));
			else
				this.imdbRatingText.setText(null);
		}

		if(this.statusText != null)
		{
			// These are the defaults. An NPVR item keeps them, a VOD item swaps only the text, and
			// any other item switches both text and icon to live when `duration` is
			// `Long.MAX_VALUE`.
			int text = R.string.record_video;
			int icon = R.drawable.ic_circle_record;

			if(model != null && (model.isNpvr() || model.isVod()))
			{
				if(model.isVod())
					text = R.string.vod_video;
			}
			else
			{
				// Long.MAX_VALUE marks a live item
				if(duration == Long.MAX_VALUE)
					text = R.string.live_video;

				if(duration == Long.MAX_VALUE)
					icon = R.drawable.ic_circle_live;
			}

			this.statusText.setText(text);
			this.statusText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

			this.statusText.setVisibility(this.statusVisible ? View.VISIBLE: View.GONE);
		}

		if(this.startTimeText != null)
			this.startTimeText.setText(tvTime);

		if(this.languagesText != null)
			this.languagesText.setText(languages);

		if(this.subtitlesText != null)
			this.subtitlesText.setText(tileData.getSubtitles());

		updateVisibility(status);

		if(this.castAndCrewList != null)
		{
			// Cast entries are added before crew entries, so the list shows them in that order.
			ArrayList cast_and_crew = new ArrayList<>();

			if(model != null)
			{
				ItemMetadataData metadata = CoreApplication.instance.getMetadata(model);
				cast_and_crew.addAll(metadata.cast);
				cast_and_crew.addAll(metadata.crew);
			}

			this.castAdapter.submitList(cast_and_crew);

			// Shown whenever there is at least one person, regardless of the panel width.
			if(cast_and_crew.isEmpty())
			{
				this.castAndCrewList.setVisibility(View.GONE);
				if(this.castAndCrewTitle != null)
					this.castAndCrewTitle.setVisibility(View.GONE);
			}
			else
			{
				this.castAndCrewList.setVisibility(View.VISIBLE);
				if(this.castAndCrewTitle != null)
					this.castAndCrewTitle.setVisibility(View.VISIBLE);
			}
		}
	}
}
