package com.torteria.tvbox.core.smartrows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.BaseGridView;
import androidx.lifecycle.Lifecycle;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;
import androidx.paging.rxjava3.PagingRx;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.dispatch.ComponentDispatcher;
import app.paging.ui.DelayedPreviewRunnable;
import app.paging.ui.LazyDataSourceInit;
import app.paging.ui.LoadStateFunction;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.FlexboxController;
import com.torteria.tvbox.core.widgets.SmartrowsTile;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import java.util.HashMap;

import mv.medianet.app.androidtv.R;

/**
 * Paged items of a smartrows screen. With the ROW template every item is a group shown as a row,
 * which pages its own items into a row adapter (a pager for screen-wide rows); with any other
 * template every item is a tile of that template.
 */
public class SmartrowsAdapter extends PagingDataAdapter<PlayableItemDataModel, SmartrowsAdapter.SmartrowsViewHolder> {

	/**
	 * Gets the tile events of the adapter; the adapter holds it only while the screen is started.
	 */
	public interface TileListener {
		/**
		 * A tile was clicked. rowIndex is the row's position on the screen (-1 outside rows),
		 * tileIndex the tile's position in its row, and allowRotation is true for rotated rows.
		 */
		void onTileClicked(PlayableItemDataModel item, int rowIndex, int tileIndex, String groupId, boolean allowRotation);

		/** Returns true when the long click was handled. */
		boolean onTileLongClicked(PlayableItemDataModel item);

		/**
		 * The item can be null when the focused tile has not been bound to an item yet.
		 */
		void onItemFocused(PlayableItemDataModel item);

		/** Back was pressed on a tile; the key goes on to the screen afterwards. */
		void onTileBack();
	}

	/**
	 * Row holders are created only with the ROW template. Screen-wide groups get a ViewPager2,
	 * other groups a scrolling row. Tiles use SmartrowsViewHolder.VIEW_TYPE, which is 0.
	 */
	public static final int ROW_VIEW_TYPE = 1;
	public static final int PAGER_VIEW_TYPE = 2;

	/**
	 * Handed on to every row adapter a row holder creates, so all rows page with the same config
	 * and lifecycle.
	 */
	public final PagingConfig pagingConfig;
	public final Lifecycle lifecycle;
	/**
	 * Passed to the rows' data sources as their featured flag.
	 */
	public final boolean sourceContext;
	/**
	 * Main-thread handler for previews, auto scrolling and the deferred full refresh.
	 */
	public final Handler handler;
	/**
	 * Pager page of each screen-wide row by group id, so a rebound row comes back on its page.
	 */
	public final HashMap<Integer, Integer> pagePositions = new HashMap<>();

	/**
	 * Row adapters copy this and the display settings below on every bindRow.
	 */
	public TileListener tileListener = null;
	/**
	 * getItemViewType and onCreateViewHolder read it, so a change reaches bound holders only
	 * through refreshRequired.
	 */
	public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.MEDIUM_16_9;
	public String groupId = null;
	public ColorData colorData = null;
	/**
	 * Position of the row this adapter fills on its screen, -1 outside rows.
	 */
	public int rowIndex = -1;
	public boolean showTitles = true;
	public boolean showDescriptions = false;
	/**
	 * List mode stretches the tiles over the list width.
	 */
	public boolean listMode = false;
	/**
	 * Set when the template changed under bound items; the next bind rebuilds every item.
	 */
	public boolean refreshRequired = false;

	/**
	 * Layout and navigation flags the screens set for their own layouts (TV layout and navigation,
	 * search layout, centred items, custom alignment, details and series screens, preloading).
	 */
	public boolean tvMode = false;
	public boolean tvNavigation = false;
	public boolean tvSearchLayout = false;
	public boolean tvSearchNavigation = false;
	public boolean centerItems = false;
	public boolean customAlignment = false;
	public boolean detailsMode = false;
	public boolean seriesMode = false;
	public boolean preloadNextPage = false;
	public boolean showPreloadIndicator = false;

	public class SmartrowsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener, View.OnKeyListener {
		/** View type of the tiles. */
		public static final int VIEW_TYPE = 0;

		public final SmartrowsAdapter adapter;
		public final HashMap<Integer, Integer> pagePositions;
		public PlayableItemDataModel model = null;
		/**
		 * The template of the last bind; ROW for row holders until bindRow sets the group's own
		 * template.
		 */
		public GroupDataModel.TemplateType templateType;
		/** The tile itself, or the row view of a row. */
		public final View focusView;

		/** Row parts; null for tiles. */
		public final TextView titleView;
		public final View rowView;
		public final ViewPager2 viewPager;
		public final SmartrowsAdapter rowAdapter;
		public final View highlightView;
		/**
		 * Paging subscription of a row; null while the row pages nothing.
		 */
		public LambdaSubscriber subscription = null;

		/** Screen-wide rows page forward every 10 s while focused, turning back at either end. */
		public int scrollDirection = 1;
		/**
		 * startPreview posts it. stopPreview removes it, together with autoScrollRunnable.
		 */
		public final DelayedPreviewRunnable delayedRunnable;
		public final DelayedPreviewRunnable autoScrollRunnable;

		/**
		 * A tile holder when rowView is null (itemView is then a SmartrowsTile), otherwise a row
		 * holder: the group title over the row view, which shows rowAdapter.
		 */
		public SmartrowsViewHolder(@NonNull View itemView, TextView titleView, View rowView) {
			super(itemView);
			adapter = SmartrowsAdapter.this;
			pagePositions = adapter.pagePositions;
			this.titleView = titleView;
			this.rowView = rowView;
			// Only screen-wide rows have a pager; the auto scroll needs one.
			viewPager = rowView instanceof ViewPager2 ? (ViewPager2) rowView : null;
			highlightView = titleView;
			delayedRunnable = new DelayedPreviewRunnable(this, 0);
			autoScrollRunnable = new DelayedPreviewRunnable(this, 1);

			// Only tiles take clicks, keys and focus; a row passes them to the tiles of its own
			// adapter.
			if (rowView == null) {
				templateType = adapter.templateType;
				rowAdapter = null;
				focusView = itemView;
				itemView.setOnClickListener(this);
				itemView.setOnLongClickListener(this);
				itemView.setOnFocusChangeListener(this);
				itemView.setOnKeyListener(this);
				return;
			}

			templateType = GroupDataModel.TemplateType.ROW;
			focusView = rowView;
			// A child adapter per row, so every row pages its own group; its template is set in
			// bindRow.
			rowAdapter = new SmartrowsAdapter(adapter.pagingConfig, adapter.lifecycle, adapter.sourceContext);
			rowAdapter.addLoadStateListener(new LoadStateFunction(this, 1));
			if (viewPager != null)
				viewPager.setAdapter(rowAdapter);
			else
				((RecyclerView) rowView).setAdapter(rowAdapter);
		}

		public final void bindTile(@NonNull PlayableItemDataModel item) {
			model = item;
			// Read again on every bind, so a rebound tile follows the adapter's current template.
			templateType = adapter.templateType;
			// Views of other kinds keep only the model and template.
			if (!(itemView instanceof SmartrowsTile))
				return;
			final SmartrowsTile tile = (SmartrowsTile) itemView;
			final TileData tileData = new TileData(item, templateType, itemView.getContext());

			// List mode stretches the tile over the width of the list.
			tile.matchParentWidth = adapter.listMode;
			tile.setTemplateType(templateType);
			tile.setGroupType(item.group != null ? item.group.groupType : null);
			tile.setGroupId(adapter.groupId);
			tile.setColorData(adapter.colorData);

			if (tile.parentalLock != null)
				tile.parentalLock.setVisibility(tileData.parentalLocked ? View.VISIBLE : View.GONE);

			// Titles or descriptions that are switched off are passed as null, so nothing is
			// written to them, and then hidden.
			CoreSmartrowsTileInject.bindTile(tileData, tile.image,
					adapter.showTitles ? tile.title : null, null,
					adapter.showDescriptions ? tile.description : null,
					tile.seasonEpisode, tileData.imageUrl);
			if (!adapter.showTitles)
				CoreSmartrowsTileInject.hideViews(tile.title);
			if (!adapter.showDescriptions)
				CoreSmartrowsTileInject.hideViews(tile.description);

			CoreSmartrowsTileInject.setTextOrHide(tile.time, tileData.timeText);
			CoreSmartrowsTileInject.setTextOrHide(tile.date, tileData.dateText);

			// withAgeRating is false, so the age rating gets its own view and is left out of the
			// info line; the duration is included.
			if (tile.flexBox != null)
				tile.flexBox.setVisibility(FlexboxController.bindInfo(tile.imdbContainer, tile.imdbRating, tile.infoLine, tile.ageRating, tileData, false, true) ? View.VISIBLE : View.GONE);

			if (tile.channelLogo != null) {
				// An empty logo hides the view, so a recycled tile keeps no logo of its previous item.
				if (TextUtils.isEmpty(tileData.logoUrl)) {
					tile.channelLogo.setImageDrawable(null);
					tile.channelLogo.setVisibility(View.GONE);
				} else {
					tile.channelLogo.setVisibility(View.VISIBLE);
					UiUtils.loadChannelLogo(tileData.logoUrl, tile.channelLogo);
				}
			}

			if (tile.seekBar != null) {
				// Both progress values are written before the visibility check, so a recycled tile
				// never keeps the values of its previous item.
				tile.seekBar.setProgress(tileData.progress);
				tile.seekBar.setSecondaryProgress(tileData.secondaryProgress);
				tile.seekBar.setVisibility(tileData.progress > 0 ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * A new group starts paging its items; rebinding the same group keeps the loaded ones.
		 */
		public final void bindRow(@NonNull PlayableItemDataModel item, int position) {
			// Compares against the group of the previous bind; item.group must not be null here.
			final boolean sameGroup = model != null && model.group != null && model.group.id == item.group.id;
			model = item;
			templateType = item.group.template;

			titleView.setText(item.group.metadata.getTitle());

			// Copied even when the group stays the same, so changed settings still reach the row's
			// tiles.
			rowAdapter.tileListener = adapter.tileListener;
			rowAdapter.templateType = templateType;
			rowAdapter.groupId = item.group.key;
			rowAdapter.colorData = adapter.colorData;
			rowAdapter.rowIndex = position;
			rowAdapter.showTitles = adapter.showTitles;
			rowAdapter.showDescriptions = adapter.showDescriptions;
			if (rowView instanceof RowHorizontalGridView)
				((RowHorizontalGridView) rowView).setTemplateType(templateType);
			else if (rowView instanceof RowRecyclerView)
				((RowRecyclerView) rowView).setTemplateType(templateType);

			// Same group with a live subscription: keeps the loaded pages and does not page again
			// from the start.
			if (sameGroup && subscription != null)
				return;
			// Cancels the previous group's paging and empties the row before the new group
			// subscribes.
			unbindRow();
			subscription = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(adapter.pagingConfig, new LazyDataSourceInit(this, item.group)))
					.subscribe(new ComponentDispatcher(this, 9));
		}

		/**
		 * Keeps the pager page, stops paging and clears the row, so a recycled row shows nothing
		 * of its previous group.
		 */
		public final void unbindRow() {
			stopPreview();
			// Stored under the old group's id before model changes; the map is shared with the
			// parent adapter.
			if (viewPager != null && model != null && model.group != null)
				pagePositions.put(model.group.id, viewPager.getCurrentItem());
			if (subscription != null) {
				SubscriptionHelper.cancel(subscription);
				subscription = null;
			}
			// Submitting empty data clears the tiles at once, so a recycled row shows nothing of
			// its previous group.
			rowAdapter.submitData(adapter.lifecycle, PagingData.empty());
		}

		/**
		 * True marks the selected tile of this row as focused while the row itself is not.
		 */
		public final void setFocusedState(boolean isTileFocused) {
			// Only leanback grids know a selected position; for other row views this does nothing.
			if (!(rowView instanceof BaseGridView))
				return;
			final BaseGridView grid = (BaseGridView) rowView;
			final RecyclerView.ViewHolder selected = grid.findViewHolderForAdapterPosition(grid.getSelectedPosition());
			if (selected != null && selected.itemView instanceof SmartrowsTile)
				((SmartrowsTile) selected.itemView).setIsTileFocused(isTileFocused);
		}

		public final void startPreview() {
			// Clears pending runs first, so at most one preview is queued.
			stopPreview();
			adapter.handler.post(delayedRunnable);
		}

		public final void stopPreview() {
			adapter.handler.removeCallbacks(delayedRunnable);
			adapter.handler.removeCallbacks(autoScrollRunnable);
		}

		/**
		 * Schedules the next page of a screen-wide row.
		 */
		public final void runDelayed() {
			// Only pagers auto scroll.
			if (viewPager == null)
				return;
			adapter.handler.removeCallbacks(autoScrollRunnable);
			// Each call restarts the 10000 ms (10 s) wait, so the next page comes 10 s after the
			// last call.
			adapter.handler.postDelayed(autoScrollRunnable, 10000);
		}

		@Override
		public void onClick(View v) {
			if (adapter.tileListener != null && model != null)
				adapter.tileListener.onTileClicked(model, adapter.rowIndex, getBindingAdapterPosition(), adapter.groupId,
						adapter.templateType == GroupDataModel.TemplateType.SCREEN_WIDE);
		}

		@Override
		public boolean onLongClick(View v) {
			return adapter.tileListener != null && model != null && adapter.tileListener.onTileLongClicked(model);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && adapter.tileListener != null)
				adapter.tileListener.onItemFocused(model);
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && adapter.tileListener != null)
				adapter.tileListener.onTileBack();
			// Never consumes the key, so back also reaches the screen.
			return false;
		}
	}

	/**
	 * sourceContext is handed to the data sources of the rows as their featured flag.
	 */
	public SmartrowsAdapter(PagingConfig pagingConfig, Lifecycle lifecycle, boolean sourceContext) {
		super(new DiffItemCallback<>());
		this.pagingConfig = pagingConfig;
		this.lifecycle = lifecycle;
		this.sourceContext = sourceContext;
		// Main looper, so all posted work runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	public final void setTileListener(TileListener tileListener) {
		this.tileListener = tileListener;
	}

	public final void setTemplateType(GroupDataModel.TemplateType templateType) {
		this.templateType = templateType;
	}

	public final void setPreloadNextPage(boolean preloadNextPage) {
		this.preloadNextPage = preloadNextPage;
	}

	public final void setShowPreloadIndicator(boolean showPreloadIndicator) {
		this.showPreloadIndicator = showPreloadIndicator;
	}

	@Override
	public int getItemViewType(int position) {
		if (templateType != GroupDataModel.TemplateType.ROW)
			return SmartrowsViewHolder.VIEW_TYPE;
		// peek reads the loaded item without making the pager load more.
		final PlayableItemDataModel item = peek(position);
		// A row's item that is no group (bad data) is shown as a tile.
		if (item == null || item.group == null)
			return SmartrowsViewHolder.VIEW_TYPE;
		return item.group.template == GroupDataModel.TemplateType.SCREEN_WIDE ? PAGER_VIEW_TYPE : ROW_VIEW_TYPE;
	}

	@NonNull
	@Override
	public SmartrowsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == SmartrowsViewHolder.VIEW_TYPE) {
			final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_smartrows_tile, parent, false);
			// Pager pages must fill the pager.
			if (templateType == GroupDataModel.TemplateType.SCREEN_WIDE)
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return new SmartrowsViewHolder(itemView, null, null);
		}

		final Context context = parent.getContext();
		// Row layout: the group title above the row view, both full width.
		final LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final TextView title = new TextView(context);
		row.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final View rowView;
		if (viewType == PAGER_VIEW_TYPE) {
			rowView = new ViewPager2(context);
		} else if (CoreUtils.isTvMode()) {
			rowView = new RowHorizontalGridView(context, null);
		} else {
			final RowRecyclerView recyclerView = new RowRecyclerView(context, null);
			recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
			rowView = recyclerView;
		}
		row.addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new SmartrowsViewHolder(row, title, rowView);
	}

	@Override
	public void onBindViewHolder(@NonNull SmartrowsViewHolder holder, int position) {
		if (refreshRequired) {
			// Rebuilt after this layout pass, so the holders of the old template are replaced.
			refreshRequired = false;
			// Posted, not run at once, because notifying inside a bind would change the list
			// during its layout pass.
			handler.post(this::notifyDataSetChanged);
		}
		final PlayableItemDataModel item = getItem(position);
		// Placeholders come back as null; the holder keeps whatever it showed before.
		if (item == null)
			return;
		if (holder.rowAdapter != null)
			holder.bindRow(item, position);
		else
			holder.bindTile(item);
	}

	@Override
	public void onViewRecycled(@NonNull SmartrowsViewHolder holder) {
		// A recycled row stops paging and keeps its pager page. A tile cancels its pending Picasso
		// load, so an old image cannot land on a reused tile.
		if (holder.rowAdapter != null)
			holder.unbindRow();
		else if (holder.itemView instanceof SmartrowsTile && ((SmartrowsTile) holder.itemView).image != null)
			Picasso.get().cancelRequest(((SmartrowsTile) holder.itemView).image);
	}
}
