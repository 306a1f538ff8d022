/*
 * Shows genres in a RecyclerView list adapter that uses one item layout. Each holder shows the
 * genre name and a logo, taken from the logo URL, then the icon resource, then a placeholder. When
 * selectable is set, the holder also mirrors the genre's selected flag. Clicks go to
 * listenerFragment through OnGenreClickListener, and recycling a holder cancels its pending logo
 * load.
 */
package com.torteria.tvbox.core.guide;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.GenreDataModel;
import com.squareup.picasso.Picasso;

import util.support.ViewInflater;

import mv.medianet.app.androidtv.R;

/**
 * List adapter for displayed genres.
 */
public class GenreListAdapter extends ObservableListAdapter<GenreDataModel, GenreListAdapter.GenreViewHolder>
{
	/**
	 * Must implement OnGenreClickListener or a click throws ClassCastException; null turns clicks
	 * off.
	 */
	public Fragment listenerFragment = null;
	/**
	 * When false, bind leaves the item's selected state alone, so recycled views keep whatever
	 * state they had.
	 */
	public boolean selectable = false;

	public GenreListAdapter()
	{
		super(new DiffItemCallback<>());
	}

	@Override
	public final long getItemId(int position)
	{
		GenreDataModel item = null;
		try{item = getItem(position);} catch (IndexOutOfBoundsException e){/**/}
		// A missing item returns Long.MIN_VALUE instead of throwing.
		if (item == null) return Long.MIN_VALUE;
		return item.getId();
	}

	@LayoutRes
	@Override
	public final int getItemViewType(int position)
	{
		// The layout resource doubles as the view type, so onCreateViewHolder inflates it
		// directly.
		return R.layout.ref_layout_adapter_item_epg_genre;
	}

	@Override
	@NonNull
	public final GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new GenreViewHolder(ViewInflater.inflateLayout(parent, viewType, parent, false));
	}

	@Override
	public final void onBindViewHolder(@NonNull GenreViewHolder holder, int position)
	{
		GenreDataModel item = null;
		// A position outside the list binds null, which bind stores and then returns without
		// touching the views.
		try{item = getItem(position);} catch (IndexOutOfBoundsException e){/**/}
		holder.bind(item);
	}

	@Override
	public final void onViewRecycled(@NonNull GenreViewHolder holder)
	{
		holder.unbind();
	}

	/**
	 * Interface for genre click listener.
	 */
	public interface OnGenreClickListener
	{
		/**
		 * Called when genre tapped/clicked.
		 *
		 * @param genre A selected genre
		 */
		void onGenreClick(GenreDataModel genre);
	}

	/**
	 * ViewHolder for genre item.
	 */
	public class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		/**
		 * The genre handed to the click listener; it is null after a null bind.
		 */
		public GenreDataModel genre = null;

		public final View backgroundView;
		public final TextView titleView;
		public final ImageView logoView;

		public GenreViewHolder(@NonNull View parentView)
		{
			super(parentView);
			backgroundView = parentView.findViewById(R.id.epgGenreBackground);
			titleView = parentView.findViewById(R.id.epgGenreTitle);
			logoView = parentView.findViewById(R.id.epgGenreLogo);

			parentView.setOnClickListener(this);
		}

		@Override
		public final void onClick(View v)
		{
			if (listenerFragment == null) return;
			((OnGenreClickListener) listenerFragment).onGenreClick(genre);
		}

		/**
		 * Bind genre item to the view.
		 *
		 * @param item A data model to bind with
		 */
		final void bind(GenreDataModel item)
		{
			genre = item;
			if (genre == null) return;

			if (titleView != null)
			{
				titleView.setText(genre.name);
				titleView.setVisibility(View.VISIBLE);
			}

			if (logoView != null)
			{
				String logoUrl = genre.logoUrl;
				// A non-empty logo URL comes first, then a non-zero icon resource, then the
				// missing-logo drawable.
				if (!TextUtils.isEmpty(logoUrl)) UiUtils.loadChannelLogo(logoUrl, logoView);
				else if (genre.iconResId != 0)
					logoView.setImageResource(item.iconResId);
				else logoView.setImageResource(R.drawable.ic_missing_channel_logo);
			}

			if (selectable) itemView.setSelected(genre.selected);
		}

		/**
		 * Unbind item from view.
		 */
		final void unbind()
		{
			// Cancels a pending Picasso load so a reused view does not later receive the previous
			// genre's logo.
			Picasso.get().cancelRequest(logoView);
		}
	}
}
