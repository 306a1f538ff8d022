/*
 * RecyclerView list adapter that draws channel tiles with live previews. Each view holder turns
 * its ChannelDataModel into a TileData. It loads the poster and logo with Picasso only when their
 * URLs change, and re-binds itself through updateRunnable on the shared main-thread handler. A
 * locked tile (a placeholder) re-binds after the channel's refreshDelay, and any other tile after
 * one second. Focusing an unlocked tile schedules previewRunnable after 1.5 seconds. Losing focus
 * stops playback unless a click started it. onViewRecycled cancels both runnables and the pending
 * image loads.
 */
package com.torteria.tvbox.core.mosaic;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.os.HandlerCompat;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.mosaic.callbacks.MosaicPlaybackRunnable;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.ExtendedImageView;
import com.torteria.tvbox.core.widgets.SmartrowsTile;
import com.torteria.tvbox.core.widgets.TileGlow;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import util.support.ViewInflater;

import java.util.HashMap;
import java.util.List;

import mv.medianet.app.androidtv.R;

@SuppressWarnings("SameParameterValue")
public class MosaicChannelsAdapter extends ListAdapter<ChannelDataModel, MosaicChannelsAdapter.MosaicChannelsViewHolder> {
	public final GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.BIG_16_9;
	/**
	 * Every holder posts to and removes from this single main-looper handler, so removeCallbacks
	 * on a given runnable only affects that holder.
	 */
	public final Handler mainHandler;
	/**
	 * Set and cleared by the fragment's onResume and onPause; while it is null, clicks do nothing.
	 */
	public CoreMosaicChannelsFragment fragment;

	public class MosaicChannelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
		public final static int UNSET_FLAG = 0;
		public final SmartrowsTile tileRoot;
		public final View glowView;
		public final ExtendedImageView imageView;
		public final ImageView lockIcon;
		public final ImageView channelLogoView;
		public final TextView titleView;
		public final TextView seasonEpisodeView;
		public final TextView dateView;
		public final TextView timeView;
		public final SeekBar progressBar;
		public final PlayerView playerView;
		public final View strokeView;
		public final View lcnContainer;
		public final TextView lcnView;
		/**
		 * Assigned by onBindViewHolder before each call to bind, which reads it without a null
		 * check.
		 */
		public ChannelDataModel channel;
		/**
		 * The last poster URL applied, compared in bind to skip reloading the same image; the
		 * placeholder path resets it to null so the next normal bind loads the image again.
		 */
		public String posterUrl = null;
		public String channelLogoUrl = null;
		/**
		 * Set by a click so that the focus loss that follows does not stop the playback the click
		 * started; the next focus loss or a recycle clears it.
		 */
		public boolean playbackStarted = false;
		public final MosaicPlaybackRunnable updateRunnable;
		public final MosaicPlaybackRunnable previewRunnable;
		public final MosaicChannelsAdapter adapter = MosaicChannelsAdapter.this;

		public MosaicChannelsViewHolder(@NonNull View itemView) {
			super(itemView);
			updateRunnable = new MosaicPlaybackRunnable(this, 0);
			previewRunnable = new MosaicPlaybackRunnable(this, 1);
			tileRoot = itemView.findViewById(R.id.mosaicChannelRoot);
			glowView = itemView.findViewById(R.id.mosaicChannelGlow);
			imageView = itemView.findViewById(R.id.playableItemImage);
			playerView = itemView.findViewById(R.id.mosaicChannelPlayer);
			strokeView = itemView.findViewById(R.id.mosaicChannelStroke);
			lockIcon = itemView.findViewById(R.id.playableItemParentalLock);
			channelLogoView = itemView.findViewById(R.id.playableItemChannelLogo);
			titleView = itemView.findViewById(R.id.playableItemTitle);
			seasonEpisodeView = itemView.findViewById(R.id.playableItemSeasonEpisode);
			dateView = itemView.findViewById(R.id.playableItemDate);
			timeView = itemView.findViewById(R.id.playableItemTime);
			progressBar = itemView.findViewById(R.id.playableItemSeekBar);
			lcnContainer = itemView.findViewById(R.id.playableItemLCNContainer);
			lcnView = itemView.findViewById(R.id.playableItemLCN);
			if (glowView instanceof TileGlow) {
				// If the map is null or has no entry for this template, the glow gets a null
				// drawable.
				final HashMap glowDrawables = CoreApplication.instance.templateGlowMap;
				((TileGlow) glowView).setGlow(glowDrawables != null ? (Drawable) glowDrawables.getOrDefault(templateType, null) : null, imageView);
			}
			if (playerView != null) {
				playerView.setClipToOutline(true);
			}
			if (tileRoot != null) {
				tileRoot.setTemplateType(templateType);
			}
			itemView.setOnClickListener(this);
			itemView.setOnFocusChangeListener(this);
		}

		public void bind() {
			final Handler mainHandler = 	MosaicChannelsAdapter.this.mainHandler;
			// Removing the pending update before posting a new one keeps at most one update queued
			// per holder, however often bind is called.
			mainHandler.removeCallbacks(updateRunnable);

			final TileData tileData = new TileData(new PlayableItemDataModel(channel), MosaicChannelsAdapter.this.templateType, tileRoot.getContext());
			if (lockIcon != null) {
				lockIcon.setVisibility(tileData.placeholder ? View.VISIBLE : View.GONE);
			}
			// For a placeholder tile, all images, texts and progress are cleared and the cached
			// URLs are reset, and only the title is shown.
			if (tileData.placeholder) {
				if (imageView != null) {
					imageView.setImageDrawable(null);
					posterUrl = null;
				}
				if (channelLogoView != null) {
					channelLogoView.setImageDrawable(null);
					channelLogoView.setVisibility(View.GONE);
					channelLogoUrl = null;
				}
				if (titleView != null) {
					titleView.setText(null);
				}
				if (seasonEpisodeView != null) {
					seasonEpisodeView.setText(null);
				}
				if (dateView != null) {
					dateView.setText(null);
				}
				if (timeView != null) {
					timeView.setText(null);
				}
				if (progressBar != null) {
					progressBar.setProgress(0);
					progressBar.setSecondaryProgress(0);
					progressBar.setVisibility(View.GONE);
				}
				// show title, everything else is not available
				if (titleView != null) {
					titleView.setText(tileData.title);
				}
				// Placeholder tiles poll at the channel's refreshDelay instead of the one-second
				// rate used by normal tiles.
				HandlerCompat.postDelayed(mainHandler, updateRunnable, null, channel.refreshDelay);
				return;
			}

			// Images are loaded only when the URL changes, so the one-second rebinds do not
			// restart Picasso loads. An empty URL clears the image shown before.
			if (!TextUtils.equals(tileData.posterUrl, posterUrl)) {
				posterUrl = tileData.posterUrl;
				if (imageView != null && !TextUtils.isEmpty(tileData.posterUrl)) {
					Picasso.get()
							.load(tileData.posterUrl)
							.into(imageView);
				} else if (imageView != null) {
					Picasso.get().cancelRequest(imageView);
					imageView.setImageDrawable(null);
				}
			}

			if (!TextUtils.equals(channel.logoUrl, channelLogoUrl)) {
				channelLogoUrl = channel.logoUrl;
				if (channelLogoView != null) {
					// An empty logo URL hides the logo view instead of loading an image.
					if (!TextUtils.isEmpty(channel.logoUrl)) {
						Picasso.get()
								.load(channel.logoUrl)
								.into(channelLogoView);
						channelLogoView.setVisibility(View.VISIBLE);
					} else {
						channelLogoView.setVisibility(View.GONE);
					}
				}
			}

			if (titleView != null) {
				titleView.setText(tileData.title);
			}

			if (seasonEpisodeView != null) {
				final String seasonEpisodeText = tileData.getSeasonEpisodeText();
				seasonEpisodeView.setText(seasonEpisodeText);
				seasonEpisodeView.setVisibility(TextUtils.isEmpty(seasonEpisodeText) ? View.GONE : View.VISIBLE);
			}

			if (timeView != null) {
				timeView.setText(tileData.timeText);
				timeView.setVisibility(TextUtils.isEmpty(tileData.timeText) ? View.GONE : View.VISIBLE);
			}

			if (dateView != null) {
				dateView.setText(tileData.dateText);
				dateView.setVisibility(TextUtils.isEmpty(tileData.dateText) ? View.GONE : View.VISIBLE);
			}

			if (progressBar != null) {
				progressBar.setProgress(tileData.progress);
				// INVISIBLE rather than GONE keeps the bar's space in the layout when progress is
				// 0, so the tile layout does not shift.
				progressBar.setVisibility(tileData.progress > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			if (lcnContainer != null && lcnView != null) {
				// An lcn of 0 is treated as "no channel number", so the number badge is hidden.
				if (channel.lcn == 0) {
					lcnContainer.setVisibility(View.GONE);
					lcnView.setText(null);
				} else {
					lcnContainer.setVisibility(View.VISIBLE);
					lcnView.setText(String.valueOf(channel.lcn));
				}
			}

			// Normal tiles re-bind once a second, which keeps the time, progress and date text
			// current.
			mainHandler.postDelayed(updateRunnable, 1000L);
		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored unless a fragment is attached; the playbackStarted flag is set
			// before playback is stopped and the view is switched, so the focus change that
			// follows does not undo the switch.
			if (fragment != null) {
				playbackStarted = true;
				final CoreApplication core = CoreApplication.instance;
				core.stopPlayback();
				core.toggleView(playerView);
				// getAbsoluteAdapterPosition() supplies the adapter position passed on to the fragment.
				fragment.onChannelClicked(channel, getAbsoluteAdapterPosition());
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (glowView instanceof TileGlow) {
				final TileGlow glow = (TileGlow) glowView;
				glow.focused = hasFocus;
				glow.requestLayout();
			}
			if (strokeView != null) {
				strokeView.setSelected(hasFocus);
			}
			final Handler mainHandler = MosaicChannelsAdapter.this.mainHandler;
			// Any pending preview is cancelled first, so a quick focus-in then focus-out never
			// starts a preview.
			mainHandler.removeCallbacks(previewRunnable);
			if (playerView != null) {
				if (!playbackStarted) {
					final CoreApplication core = CoreApplication.instance;
					if (hasFocus) {
						final PlayableItemDataModel childItem = new PlayableItemDataModel(channel);
						// Only channels whose lock status is UNLOCKED get a preview, and only
						// after focus has stayed 1500 ms.
						if (core.contentAccessControl.getLockStatus(childItem) == ContentAccessControl.LockStatus.UNLOCKED) {
							mainHandler.postDelayed(previewRunnable, 1500L);
						}
					} else {
						// When focus leaves without a click, playback stops and this tile's player
						// is hidden.
						core.stopPlayback();
						core.toggleView(playerView);
						playerView.setVisibility(View.GONE);
					}
				} else if (!hasFocus) {
					playbackStarted = false;
				}
			}
			// Clearing the running animation first lets a new scale animation replace one still in
			// progress.
			itemView.clearAnimation();
			if (hasFocus) {
				itemView.startAnimation(UiUtils.createScaleOutAnimation(CoreApplication.instance.appContext));
			} else {
				itemView.startAnimation(UiUtils.createScaleInAnimation(CoreApplication.instance.appContext));
			}
		}
	}

	public MosaicChannelsAdapter() {
		// DiffItemCallback decides which items changed when a new list is submitted.
		super(new DiffItemCallback<>());
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@NonNull
	@Override
	public MosaicChannelsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View itemView = ViewInflater.inflateLayout(parent, R.layout.adapter_item_mosaic_channel, parent, false);
		return new MosaicChannelsViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull MosaicChannelsViewHolder holder, int position) {
		holder.channel = getItem(position);
		holder.bind();
	}

	@Override
	public void onBindViewHolder(@NonNull MosaicChannelsViewHolder holder, int position, @NonNull List<Object> payloads) {
		// An empty payload list means a full re-bind from the current list item; otherwise every
		// payload must be a ChannelDataModel, each one is bound in turn and the last one stays in
		// the holder.
		if (payloads.isEmpty()) {
			holder.channel = getItem(position);
			holder.bind();
		} else {
			for (Object p : payloads) {
				holder.channel = (ChannelDataModel) p;
				holder.bind();
			}
		}
	}

	@Override
	public void onViewRecycled(@NonNull MosaicChannelsViewHolder holder) {
		final Handler mainHandler = MosaicChannelsAdapter.this.mainHandler;
		// Both runnables are removed so that a recycled holder does not update or start a preview
		// for a channel it no longer shows.
		mainHandler.removeCallbacks(holder.updateRunnable);
		mainHandler.removeCallbacks(holder.previewRunnable);
		holder.playbackStarted = false;
		Picasso.get().cancelRequest(holder.imageView);
		Picasso.get().cancelRequest(holder.channelLogoView);
	}
}
