/*
 * Binds a list of EPG entries to tiles for the player's event line. Each row shows a logo, a start
 * time, a title and a now-playing marker, all taken from the entry's TileData. ListAdapter diffs
 * each submitted list with the callback passed to the constructor. Clicking a tile passes that
 * entry to resumeBookmark and then saves a bookmark; in TV mode, focus changes scale the tile up
 * and back down.
 */
package com.torteria.tvbox.core.player;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.SmartrowsTile;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import util.support.ViewInflater;

import mv.medianet.app.androidtv.R;

public class PlayerEventLineAdapter extends ListAdapter<EpgDataModel, PlayerEventLineAdapter.PlayerEventLineViewHolder>
{
	public GroupDataModel.TemplateType templateType;

	public PlayerEventLineAdapter(@NonNull DiffUtil.ItemCallback<EpgDataModel> diffCallback)
	{
		super(diffCallback);
	}

	@NonNull
	@Override
	public final PlayerEventLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = ViewInflater.inflateLayout(parent, R.layout.adapter_item_player_event_line, parent, false);
		PlayerEventLineViewHolder holder = new PlayerEventLineViewHolder(view);

		// The focus listener is attached only in TV mode, so the scale animation runs only there.
		if(CoreUtils.isTvMode())
		{
			holder.itemView.setOnFocusChangeListener(holder);
		}

		// templateType is read only when a view is created, so it must be set before the first
		// layout; later changes reach only newly created holders.
		if(view instanceof SmartrowsTile)
		{
			((SmartrowsTile) view).setTemplateType(templateType);
		}

		return holder;
	}

	@Override
	public final void onBindViewHolder(@NonNull PlayerEventLineViewHolder holder, int position)
	{
		EpgDataModel item = getItem(position);

		// Stored so the click handler acts on the entry most recently bound to this holder.
		holder.model = item;

		TileData tileData = new TileData(item, holder.itemView.getContext());

		if(holder.artworkView != null)
		{
			String imageUrl = tileData.logoUrl;

			// A null or empty logo URL shows the missing-logo drawable without calling Picasso.
			if(TextUtils.isEmpty(imageUrl))
			{
				holder.artworkView.setImageResource(R.drawable.ic_missing_channel_logo);
			}
			else
			{
				Picasso.get().load(imageUrl).into(holder.artworkView);
			}
		}

		if(holder.startTimeView != null)
		{
			holder.startTimeView.setText(tileData.startTime);
		}

		if(holder.titleView != null)
		{
			holder.titleView.setText(tileData.title);
		}

		if(holder.nowPlayingView != null)
		{
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift between entries.
			holder.nowPlayingView.setVisibility(item.nowPlaying ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public final void onViewRecycled(@NonNull PlayerEventLineViewHolder holder)
	{
		if(holder.artworkView != null)
		{
			// Cancels any pending load so a recycled view is not filled with an earlier entry's
			// logo.
			Picasso.get().cancelRequest(holder.artworkView);
		}
	}

	public class PlayerEventLineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
	{

		public ImageView artworkView = null;
		public TextView titleView = null;
		public TextView startTimeView = null;

		public View nowPlayingView = null;

		public EpgDataModel model;

		public PlayerEventLineViewHolder(@NonNull View view)
		{
			super(view);

			this.model = null;

			// A missing id leaves its field null, and onBindViewHolder then skips that view.
			this.artworkView = (ImageView) view.findViewById(R.id.playableItemImage);
			this.titleView = (TextView) view.findViewById(R.id.eventLineTitle);
			this.startTimeView = (TextView) view.findViewById(R.id.eventLineStartTime);
			this.nowPlayingView = (View) view.findViewById(R.id.nowPlaying);

			view.setOnClickListener(this);
		}

		@Override
		public final void onClick(@NonNull View view)
		{
			CoreApplication application = CoreApplication.instance;

			// Wraps the bound EPG entry in a new PlayableItemDataModel, so model must already have
			// been set by a bind. saveBookmark runs only if a current item exists afterwards.
			application.resumeBookmark(new PlayableItemDataModel(model), false);

			PlayableItemDataModel currentItem = application.currentItem;

			if(currentItem != null)
			{
				application.saveBookmark();
			}
		}

		@Override
		public final void onFocusChange(@NonNull View v, boolean hasFocus)
		{
			// Clearing first stops any running scale, so a quick focus change starts from a fresh
			// animation. Gaining focus scales 1.0 to 1.2, and losing it scales back.
			itemView.clearAnimation();
			itemView.startAnimation(hasFocus
				? UiUtils.createScaleAnimation(CoreApplication.instance.appContext, 1.0f, 1.2f)
				: UiUtils.createScaleAnimation(CoreApplication.instance.appContext, 1.2f, 1.0f)
			);
		}
	}
}
