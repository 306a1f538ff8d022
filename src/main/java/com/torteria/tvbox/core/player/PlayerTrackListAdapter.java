/*
 * Lists TrackDataModel rows for the track dialog and applies the user's choice to the player.
 * ListAdapter diffs each submitted list with DiffItemCallback. Each view holder keeps its bound
 * model, bolds its title while focused and, on click, turns the model into a DefaultTrackSelector
 * parameter change on the application's TVBoxPlayer. A video row sets a format override on its
 * track group, while the automatic row clears that override instead. An audio or subtitle row
 * first stores its language for the current TV channel or VOD item, then points the matching
 * renderer at the chosen group, and a subtitle row without a group disables the subtitle renderer.
 */
package com.torteria.tvbox.core.player;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.player.models.TrackDataModel;
import com.torteria.tvbox.player.utils.LangUtils;

import util.support.ViewInflater;

import java.util.List;
import java.util.Locale;

import mv.medianet.app.androidtv.R;

public class PlayerTrackListAdapter extends ListAdapter<TrackDataModel, PlayerTrackListAdapter.PlayerTrackListViewHolder>
{
	public PlayerTrackListAdapter()
	{
		super(new DiffItemCallback<>());
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids come from the model, so they are only stable if the models' ids are.
		return getItem(position).getId();
	}

	@Override
	public final void onBindViewHolder(@NonNull PlayerTrackListViewHolder holder, int position)
	{
		holder.bind(getItem(position));
	}

	@Override
	public final void onBindViewHolder(@NonNull PlayerTrackListViewHolder holder, int position, @NonNull List<Object> payloads)
	{
		// Every payload is cast to TrackDataModel, so change payloads from the diff callback must
		// be models; when there are several, the last one bound is what the row shows.
		if(payloads.isEmpty())
			holder.bind(getItem(position));
		else
		{
			for(Object payload : payloads)
				holder.bind((TrackDataModel) payload);
		}
	}

	@NonNull
	@Override
	public final PlayerTrackListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View itemView = ViewInflater.inflateLayout(parent, R.layout.item_track_dialog, parent, false);
		PlayerTrackListViewHolder view = new PlayerTrackListViewHolder(itemView);
		view.titleView = itemView.findViewById(R.id.dialogTrackItemTitle);
		view.iconView = itemView.findViewById(R.id.dialogTrackItemIcon);
		// The holder serves as both the click and the focus listener of its own row.
		itemView.setOnClickListener(view);
		itemView.setOnFocusChangeListener(view);
		return view;
	}

	public class PlayerTrackListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
	{
		public TextView titleView = null;
		public ImageView iconView = null;

		public TrackDataModel model;

		public PlayerTrackListViewHolder(@NonNull View itemView)
		{
			super(itemView);
		}
		@Override
		public final void onClick(View v)
		{
			TrackDataModel clicked = model;
			TrackDataModel.Type type = clicked.type;
			if(type == TrackDataModel.Type.VIDEO)
			{
				//pin the chosen video format, or clear the override for the automatic entry
				CoreApplication application = CoreApplication.instance;
				TrackGroup trackGroup = clicked.trackGroup;
				int formatIndex = clicked.trackIndex;
				boolean isAuto = clicked.isAuto;
				TVBoxPlayer player = application.player;
				// The method returns without any effect if there is no player, selector, track
				// group or mapped track info.
				if(player == null || player.exoPlayer == null)
					return;
				DefaultTrackSelector selector = player.trackSelector;
				if(selector == null || trackGroup == null)
					return;
				MappingTrackSelector.MappedTrackInfo trackInfo = selector.getCurrentMappedTrackInfo();
				if(trackInfo == null)
					return;
				// Renderers with no groups or with a non-video type are skipped, and so are
				// renderers whose groups lack the clicked group; the first renderer that holds it
				// decides the result.
				for(int renderer = 0; renderer < trackInfo.getRendererCount(); renderer++)
				{
					TrackGroupArray groups = trackInfo.getTrackGroups(renderer);
					if(groups.length == 0 || player.exoPlayer.getRendererType(renderer) != C.TRACK_TYPE_VIDEO)
						continue;

					TrackGroup found = null;
					for(int groupIndex = 0; groupIndex < groups.length; groupIndex++)
					{
						if(groups.get(groupIndex).equals(trackGroup))
						{
							found = groups.get(groupIndex);
							break;
						}
					}
					if(found == null)
						continue;

					int length = found.length;
					// Only the upper bound is checked: for a group of 3 formats, index 3 is logged
					// and rejected. The automatic row never uses the index because its override is
					// cleared instead.
					if(formatIndex >= length)
					{
						Log.e("TVBoxPlayer", "selectVideoTrack: Bad format index. Current length: " + length + ", given index: " + formatIndex);
						return;
					}
					// buildUpon keeps every other selector parameter, and the override pins the
					// single chosen format inside the found group.
					DefaultTrackSelector.Parameters.Builder builder = player.trackSelector.getParameters().buildUpon();
					if(isAuto)
						builder.clearOverride(found);
					else
						builder.addOverride(new TrackSelectionOverride(found, formatIndex));
					player.trackSelector.setParameters(builder.build());
					return;
				}
			}
			else
			{
				CoreApplication application = CoreApplication.instance;
				boolean isAudio = type == TrackDataModel.Type.AUDIO;
				TrackGroup trackGroup = clicked.trackGroup;

				//remember the chosen language for the current item
				PlayableItemDataModel item = application.currentItem;
				// Languages are remembered only when a current item exists. An audio row without a
				// group stores nothing, while a subtitle row without a group stores "---".
				if(item != null)
				{
					if(trackGroup != null)
					{
						if(item.isTv())
							application.settings.setTrackLanguage(application.currentItem.getChannelId(), LangUtils.getTrackLanguage(trackGroup, null), isAudio);
						else if(application.currentItem.isVod())
						{
							PCSettings settings = application.settings;
							long vodId = application.currentItem.vod.id;
							String language = LangUtils.getTrackLanguage(trackGroup, null);
							// For example, an audio choice on VOD 42 is stored under
							// "vodItemLanguage_42", and a subtitle choice under
							// "vodItemSubtLanguage_42".
							String key = (isAudio ? "vodItemLanguage" : "vodItemSubtLanguage") + "_" + vodId;
							settings.storage.putValue(language, key);
						}
						else
							Log.w("TVBoxCore", "Which type is this?!");
					}
					else if(!isAudio)
					{
						if(item.isTv())
							application.settings.setTrackLanguage(application.currentItem.getChannelId(), "---", isAudio);
						else if(application.currentItem.isVod())
							application.settings.setTrackLanguage(application.currentItem.vod.id, "---", isAudio);
						else
							Log.w("TVBoxCore", "Which type is this?!");
					}
				}

				TVBoxPlayer player = application.player;
				if(player == null || player.exoPlayer == null)
					return;
				DefaultTrackSelector selector = player.trackSelector;
				if(selector == null)
					return;
				MappingTrackSelector.MappedTrackInfo trackInfo = selector.getCurrentMappedTrackInfo();
				if(trackInfo == null)
					return;
				int trackType = isAudio ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT;
				// Only the first renderer of the wanted type that has any groups is examined; the
				// method returns after it whether or not the group was found there.
				for(int renderer = 0; renderer < trackInfo.getRendererCount(); renderer++)
				{
					TrackGroupArray groups = trackInfo.getTrackGroups(renderer);
					if(groups.length < 1 || trackType != player.exoPlayer.getRendererType(renderer))
						continue;

					if(trackGroup == null)
					{
						//no group chosen: subtitles get switched off
						if(!isAudio)
						{
							DefaultTrackSelector.Parameters.Builder builder = player.trackSelector.getParameters().buildUpon();
							builder.setRendererDisabled(renderer, true);
							player.trackSelector.setParameters(builder.build());
						}
						return;
					}
					for(int groupIndex = 0; groupIndex < groups.length; groupIndex++)
					{
						if(trackGroup.equals(groups.get(groupIndex)))
						{
							DefaultTrackSelector.Parameters.Builder builder = player.trackSelector.getParameters().buildUpon();
							// Clearing overrides of this type first keeps only one audio or
							// subtitle override active at a time. The new override selects track
							// 0, the group's first format.
							builder.clearOverridesOfType(trackType);
							builder.addOverride(new TrackSelectionOverride(trackGroup, 0));
							// Re-enabling the renderer undoes an earlier disable made by a
							// subtitle row without a group.
							builder.setRendererDisabled(renderer, false);
							player.trackSelector.setParameters(builder.build());
						}
					}
					return;
				}
			}
		}
		
		@Override
		public final void onFocusChange(@NonNull View v, boolean hasFocus)
		{
			// After focus the current typeface is bold, so the normal state derives a normal face
			// with Typeface.create; passing only the style with the bold face would keep it bold.
			if(hasFocus)
				titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
			else
				titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
		}

		public final void bind(TrackDataModel boundModel)
		{
			ImageView localIconView = iconView;
			model = boundModel;
			
			String label = boundModel.getLabel(itemView.getContext());
			// Only the first character is uppercased, using the default locale, so "english" shows
			// as "English"; a null or empty label shows an empty title.
			titleView.setText(TextUtils.isEmpty(label) ? "" : label.substring(0, 1).toUpperCase(Locale.getDefault()) + label.substring(1));
			// The activated state marks the row whose model is selected.
			itemView.setActivated(model.selected);
			
			//the first matching track flag decides the icon
			if((model.flags & 2) > 0)
			{
				localIconView.setImageResource(R.drawable.ic_visually_impaired);
				localIconView.setVisibility(View.VISIBLE);
			}
			else
			{
				if((model.flags & 4) > 0)
				{
					localIconView.setImageResource(R.drawable.ic_surround_sound);
					localIconView.setVisibility(View.VISIBLE);
				}
				else if((model.flags & 8) > 0)
				{
					localIconView.setImageResource(R.drawable.ic_dolby_logo);
					localIconView.setVisibility(View.VISIBLE);
				}
				else if((model.flags & 1) > 0)
				{
					localIconView.setImageResource(R.drawable.ic_hard_of_hearing);
					localIconView.setVisibility(View.VISIBLE);
				}
				else
					localIconView.setVisibility(View.GONE);
			}
		}
	}
}
