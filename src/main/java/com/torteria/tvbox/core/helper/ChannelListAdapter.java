/*
 * Shows channels in a RecyclerView, one row per ChannelDataModel, with a logo, name, channel
 * number and the programme now airing. The adapter picks a row layout from its ItemType and fills
 * rows through the static ChannelViewHolder.bind. On non-tablet screens outside TV mode, each row
 * reads its current EPG entry from CoreApplication and reposts its refresh task on the shared
 * main-thread Handler one second later. Binding, focus changes and recycling report each row's
 * channel to CoreApplication as VISIBLE, FOCUSED or INVISIBLE. Row clicks are forwarded to the
 * Fragment held in actionsListener.
 */
package com.torteria.tvbox.core.helper;

import app.dispatch.DelayedActionTask;

import player.input.TileTouchListener;

import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import util.support.ViewInflater;

import java.util.List;

import mv.medianet.app.androidtv.R;

public class ChannelListAdapter extends ObservableListAdapter<ChannelDataModel, ChannelListAdapter.ChannelViewHolder>
{
	/**
	 * CHANNEL and CHANNEL_PUSH both use the switch row layout, and DEFAULT uses the plain channel
	 * layout; CHANNEL_PUSH also shows the push view group only while a row is focused.
	 */
	public enum ItemType { DEFAULT, CHANNEL, CHANNEL_PUSH }

	public final ItemType itemType;
	/**
	 * One handler is shared by all rows to post and cancel their refreshRunnable, so the cancels
	 * on detach and recycling hit the same queue the posts went to.
	 */
	public final Handler mainHandler;

	// Receives item clicks; has to implement OnChannelActionsListener
	public Fragment actionsListener;

	// Override this flag to true to enable color filter usage
	public boolean useColorFilter = false;
	// Dimming color filter to use when element is NOT focused
	public PorterDuffColorFilter dimColorFilter = null;

	public ChannelListAdapter()
	{
		this(ItemType.DEFAULT);
	}

	public ChannelListAdapter(ItemType itemType)
	{
		super(new DiffItemCallback<>());

		this.itemType = itemType;
		this.mainHandler = new Handler(Looper.getMainLooper());

		// Set false only here and checked in applyColorFilter, which returns early while this
		// flag is true; once construction finishes, the filter is applied.
		constructing = false;
	}

	/**
	 * Java runs this initializer after super() returns and before the constructor body, which then
	 * sets the flag to false.
	 */
	public boolean constructing = true;

	@Override
	public long getItemId(int position)
	{
		ChannelDataModel channel = getChannelAt(position);
		// Out-of-range positions have no channel, so Long.MIN_VALUE is returned as their id
		// instead of throwing.
		if (channel == null) return Long.MIN_VALUE;

		return channel.id;
	}

	// Called when system needs another ViewHolder to display an item
	@NonNull
	@Override
	public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Views that a layout lacks come back as null from findViewById in the holder, which is
		// why every view access in the holder is null-checked.
		return new ChannelViewHolder(ViewInflater.inflateLayout(parent,
				(itemType == ItemType.CHANNEL || itemType == ItemType.CHANNEL_PUSH) ? // There are 2 item layouts for channels
						R.layout.ref_layout_adapter_item_channel_switch :
						R.layout.ref_layout_adapter_item_channel, parent, false));
	}

	// Called by LayoutManager and displays data at specified position
	@Override
	public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position)
	{
		ChannelViewHolder.bind(holder, getChannelAt(position));
	}

	// Called by LayoutManager to refresh only certain parts of view
	@Override
	public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position, @NonNull List<Object> payloads)
	{
		// An empty payload list means a full rebind. Otherwise each payload must be a
		// ChannelDataModel, or the cast throws. Payloads are bound in order, so the last one is
		// left in holder.channel.
		if (payloads.isEmpty())
		{
			ChannelViewHolder.bind(holder, getChannelAt(position));
			return;
		}

		for (Object payload : payloads)
			ChannelViewHolder.bind(holder, (ChannelDataModel) payload);
	}

	@Override
	public void onViewRecycled(@NonNull ChannelViewHolder holder)
	{
		ChannelListAdapter adapter = holder.getAdapter();
		// Drops any refresh still queued for the old row before the holder is reused for another
		// position.
		adapter.mainHandler.removeCallbacks(holder.refreshRunnable);

		if (holder.logoView != null)
		{
			Picasso.get().cancelRequest(holder.logoView);
		}

		// Reset push view visibility, if required
		if (adapter.itemType == ItemType.CHANNEL_PUSH)
		{
			if (holder.pushGroup != null)
				holder.pushGroup.setVisibility(View.GONE);
		}

		// Uses the channel kept from the last bind, which is null if that bind had no item.
		CoreApplication.getInstance().updateEpgVisibility(holder.channel, CoreApplication.EpgVisibility.INVISIBLE);
	}

	public ChannelDataModel getChannelAt(int position)
	{
		// Returns null rather than throwing, so callers can pass any position, including
		// RecyclerView.NO_POSITION.
		if (position < 0 || position >= getItemCount())
			return null;

		return getItem(position);
	}

	public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
	{
		public static final int DEFAULT_FLAG = View.VISIBLE;

		public final View sideLine;
		public final ImageView logoView;
		public final TextView titleView;
		public final TextView nameView;
		public final TextView timeView;
		public final TextView seasonEpisodeView;
		public final TextView noInformationView;
		public final SeekBar progressBar;

		public Group pushGroup = null;
		public TextView lcnView = null;

		public ImageView cartIcon = null;

		public ChannelDataModel channel;

		/**
		 * Posted 1000 ms ahead by updateEpg and clearEpgInfo, and removed when the row is detached
		 * or recycled.
		 */
		public final DelayedActionTask refreshRunnable = new DelayedActionTask(this, 28);

		/**
		 * A null channel only sets holder.channel to null and leaves every view showing its
		 * previous content. Tablets start no EPG refresh and take their focused look from
		 * channel.selected. Other devices call updateEpg.
		 */
		public static void bind(ChannelViewHolder holder, ChannelDataModel channel)
		{
			ImageView cartView = holder.cartIcon;
			ChannelListAdapter adapter = holder.getAdapter();

			holder.channel = channel;

			if (channel != null)
			{
				if (holder.logoView != null)
				{
					// Cancels the load started for the previous channel before clearing the image,
					// so a late result cannot land on this row.
					Picasso.get().cancelRequest(holder.logoView);
					holder.logoView.setImageDrawable(null);
					UiUtils.loadChannelLogo(channel.logoUrl, holder.logoView);
				}

				// Determine initial visibility
				CoreApplication.getInstance().updateEpgVisibility(holder.channel, CoreApplication.EpgVisibility.VISIBLE);

				// Update visibility of push views
				if (adapter.itemType == ItemType.CHANNEL_PUSH)
				{
					if (holder.pushGroup != null)
						holder.pushGroup.setVisibility(View.GONE);
				}

				if (!CoreUtils.isTablet())
				{
					holder.updateEpg();
				}

				// Determine initial visibility (continued)
				if (CoreUtils.isTablet())
				{
					if (holder.channel.selected)
						holder.onFocused();
					else
						holder.onUnfocused();
				}

				// Apply color filters if required
				if (adapter.useColorFilter)
					holder.applyColorFilter(holder.channel.selected);

				if (holder.lcnView != null)
				{
					holder.lcnView.setText(String.valueOf(holder.channel.lcn));
				}

				if (holder.nameView != null)
				{
					holder.nameView.setText(channel.name);
				}

				if (cartView != null)
				{
					cartView.setVisibility(View.GONE);
				}

				if (holder.sideLine != null)
				{
					// Colour 0 is fully transparent in ARGB, so every bind clears the side line's
					// background colour.
					holder.sideLine.setBackgroundColor(0);
				}
			}
		}

		public ChannelViewHolder(@NonNull View layout)
		{
			super(layout);

			sideLine = layout.findViewById(R.id.channelItemSideLine);
			logoView = layout.findViewById(R.id.channelItemLogo);
			titleView = layout.findViewById(R.id.channelItemTitle);
			nameView = layout.findViewById(R.id.channelItemName);
			timeView = layout.findViewById(R.id.channelItemTime);
			seasonEpisodeView = layout.findViewById(R.id.channelItemSeasonEpisode);
			noInformationView = layout.findViewById(R.id.channelItemNoInformation);
			progressBar = layout.findViewById(R.id.channelItemSeekBar);

			pushGroup = layout.findViewById(R.id.channelItemPushViews);
			lcnView = layout.findViewById(R.id.channelItemLCN);

			cartIcon = layout.findViewById(R.id.channelItemCart);

			// Because the focus listener is registered only in TV mode, onFocusChange reports
			// FOCUSED or VISIBLE only on TV.
			if (CoreUtils.isTvMode())
			{
				// Listen to focus changes
				layout.setOnFocusChangeListener(this);
			}

			if (progressBar != null && !CoreUtils.isTvMode())
			{
				progressBar.setOnTouchListener(new TileTouchListener(2));
			}

			// And also clickable
			layout.setOnClickListener(this);

			// Refresh only while the row is on screen; start again when it is shown again
			layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
			{
				@Override
				public void onViewAttachedToWindow(View v)
				{
					// Restarts the EPG display when a bound row comes back on screen; tablets
					// never run it.
					if (channel != null && !CoreUtils.isTablet())
						updateEpg();
				}

				@Override
				public void onViewDetachedFromWindow(View v)
				{
					getAdapter().mainHandler.removeCallbacks(refreshRunnable);
				}
			});
		}

		public void updateEpg()
		{
			ChannelListAdapter adapter = getAdapter();
			Handler handler = adapter.mainHandler;

			EpgDataModel epg;

			// A row with no channel is blanked, and clearEpgInfo still posts the next refresh.
			if (channel == null)
			{
				if (logoView != null)
					logoView.setImageDrawable(null);

				clearEpgInfo();
				return;
			}

			if (noInformationView != null)
				noInformationView.setVisibility(View.GONE);

			// In TV mode the method stops here, so no EPG text is filled in and no refresh is
			// posted.
			if (CoreUtils.isTvMode())
				return;

			// The channel now playing takes CoreApplication's current EPG. Any other channel is
			// looked up for the present time.
			if (channel.id == CoreApplication.getInstance().getCurrentChannelId()) {
				epg = CoreApplication.getInstance().getCurrentEpg();
			} else
				epg = CoreApplication.getInstance().getEpgOfChannel(channel, System.currentTimeMillis());


			if (epg == null)
			{
				clearEpgInfo();
				return;
			}

			// TileData supplies the title, times, episode text and both progress values used
			// below.
			TileData tileData = new TileData(new PlayableItemDataModel(epg), true, itemView.getContext());

			if (titleView != null)
				titleView.setText(tileData.title);

			if (timeView != null)
			{
				String timeText = tileData.startTime + " - " + tileData.endTime;

				timeView.setText(timeText);
				timeView.setVisibility(TextUtils.isEmpty(timeText) ? View.GONE : View.VISIBLE);
			}

			if (seasonEpisodeView != null)
			{
				String episodeText = tileData.getSeasonEpisodeText();

				seasonEpisodeView.setText(episodeText);
				seasonEpisodeView.setVisibility(TextUtils.isEmpty(episodeText) ? View.GONE : View.VISIBLE);
			}

			if (progressBar != null)
			{
				progressBar.setProgress(tileData.progress);
				progressBar.setSecondaryProgress(tileData.secondaryProgress);

				progressBar.setVisibility(View.VISIBLE);
			}

			// Removing first leaves at most one pending post of refreshRunnable for this holder,
			// due 1000 ms from now.
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 1000);
		}

		/**
		 * Reverses onFocused: clears the selection, dims the logo if filtering is on, hides the
		 * push group and side line, and reports VISIBLE.
		 */
		public void onUnfocused()
		{
			itemView.setSelected(false);

			ChannelListAdapter adapter = getAdapter();

			if (adapter.useColorFilter)
				applyColorFilter(false);

			if (adapter.itemType == ItemType.CHANNEL_PUSH)
			{
				if (pushGroup != null)
					pushGroup.setVisibility(View.GONE);
			}

			if (sideLine != null)
			{
				sideLine.setVisibility(View.GONE);
			}

			CoreApplication.getInstance().updateEpgVisibility(channel, CoreApplication.EpgVisibility.VISIBLE);
		}

		public void onFocused()
		{
			itemView.setSelected(true);

			ChannelListAdapter adapter = getAdapter();

			if (adapter.useColorFilter)
				applyColorFilter(true);

			if (adapter.itemType == ItemType.CHANNEL_PUSH)
			{
				if (pushGroup != null)
					pushGroup.setVisibility(View.VISIBLE);
			}

			if (sideLine != null)
			{
				sideLine.setVisibility(View.VISIBLE);
			}

			CoreApplication.getInstance().updateEpgVisibility(channel, CoreApplication.EpgVisibility.FOCUSED);
		}

		/**
		 * Like a successful updateEpg, this reposts refreshRunnable after 1000 ms, so a row
		 * without EPG keeps its one-second schedule.
		 */
		public void clearEpgInfo()
		{
			Handler handler = getAdapter().mainHandler;

			if (titleView != null)
				titleView.setText(null);

			if (timeView != null)
				timeView.setText(null);

			if (seasonEpisodeView != null)
				seasonEpisodeView.setText(null);

			if (noInformationView != null)
				noInformationView.setVisibility(View.VISIBLE);

			if (progressBar != null)
			{
				progressBar.setProgress(0);
				progressBar.setSecondaryProgress(0);

				progressBar.setVisibility(View.GONE);
			}

			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 1000);
		}

		public void applyColorFilter(boolean active)
		{
			ChannelListAdapter adapter = getAdapter();

			if (adapter.constructing) return;

			// A focused row gets no filter and shows the logo at full colour. An unfocused row
			// gets dimColorFilter, and when that is null the logo is also left unfiltered.
			if (logoView != null)
				logoView.setColorFilter(active ? null : adapter.dimColorFilter);
		}

		@Override
		public void onClick(View v)
		{
			// With no listener, clicks are ignored. Otherwise the Fragment must implement
			// OnChannelActionsListener, or the cast below throws ClassCastException.
			if (getAdapter().actionsListener == null)
				return;

			((OnChannelActionsListener) getAdapter().actionsListener).onChannelAction(channel);
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			CoreApplication.getInstance().updateEpgVisibility(channel,
					hasFocus ? CoreApplication.EpgVisibility.FOCUSED : CoreApplication.EpgVisibility.VISIBLE);
		}

		private ChannelListAdapter getAdapter()
		{
			return ChannelListAdapter.this;
		}
	}

	// Action listener
	public interface OnChannelActionsListener
	{
		/**
		 * Receives the clicked row's channel, which is null if that row was bound without one.
		 */
		void onChannelAction(ChannelDataModel channel);
	}
}
