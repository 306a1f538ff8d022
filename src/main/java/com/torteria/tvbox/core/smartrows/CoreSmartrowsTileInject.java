package com.torteria.tvbox.core.smartrows;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.models.GroupDataModel;
import com.squareup.picasso.Picasso;

import mv.medianet.app.androidtv.R;

/**
 * Layout helpers for smartrows tiles: tile sizes and binding of tile views.
 */
public abstract class CoreSmartrowsTileInject
{
	/**
	 * Calculate desired tile width for given template type.
	 */
	public static int computeTileWidth(GroupDataModel.TemplateType templateType)
	{
		Resources res = CoreApplication.instance.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		// The width starts from the display width in pixels, not the view width.
		int tileWidth = metrics.widthPixels;
		boolean isTvMode = CoreUtils.isTvMode(),
			isTablet = CoreUtils.isTablet();
		// In-player tiles outside TV mode use the longer screen side, so rotation does not change
		// their size.
		if (templateType == GroupDataModel.TemplateType.IN_PLAYER_16_9 && !isTvMode)
		{
			//In-player tiles outside tv mode use the longer screen side.
			tileWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		}
		return GroupDataModel.TemplateType.computeItemWidth(
			templateType,
			tileWidth,
			res.getDimensionPixelOffset(R.dimen.playable_item_group_grid_horizontal_margin),
			res.getDimensionPixelOffset(R.dimen.global_safe_area_start_end),
			res.getDimensionPixelOffset(R.dimen.global_safe_area_start_end),
			res.getDimensionPixelOffset(R.dimen.playable_group_tile_desired_extra),
			isTvMode, isTablet);
	}


	public final int getTileInfoBoxHeight(GroupDataModel.TemplateType templateType)
	{
		// Templates without an info box add no height under the tile.
		if (!supportsTemplate(templateType)) return 0;
		Resources res = CoreApplication.instance.getResources();
		// Total is the top margin plus the box height plus 12 extra pixels.
		return res.getDimensionPixelOffset(R.dimen.playable_tile_info_box_margin_top)
			+ res.getDimensionPixelOffset(R.dimen.playable_tile_info_box_height) + 12;
	}


	/**
	 * Sets text and hides the view when the text is empty.
	 */
	public static void setTextOrHide(TextView view, String text)
	{
		if (view != null)
		{
			view.setText(text);
			// Empty or null text hides the view with GONE, so it takes no layout space.
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}


	/**
	 * Bind tile views to provided tile data. The background image is shown only
	 * for a non-empty logo.
	 */
	public static void bindTile(
		TileData tile,
		ImageView backgroundImage, TextView title,
		TextView info, TextView description,
		TextView subtitle, String logo)
	{
		if (backgroundImage != null)
		{
			// Any earlier request for this view is dealt with first, so a reused view does not
			// show an old image.
			Picasso.get().cancelRequest(backgroundImage);
			if (!TextUtils.isEmpty(logo))
			{
				backgroundImage.setVisibility(View.VISIBLE);
				Picasso.get().load(logo)
					.into(backgroundImage);
			}
			else
			{
				backgroundImage.setVisibility(View.GONE);
				backgroundImage.setImageDrawable(null);
			}
		}

		setTextOrHide(title, tile.title);
		setTextOrHide(info, tile.getInfo());
		setTextOrHide(description, tile.description);
		setTextOrHide(subtitle, tile.subtitle);
	}


	/**
	 * Hides provided views and clears their contents.
	 */
	public static void hideViews(View... views)
	{
		// Null entries are skipped, so callers may pass views that are absent from the layout.
		for (View view : views)
		{
			if (view == null) continue;
			if (view instanceof TextView)
			{
				((TextView)view).setText(null);
			}
			if (view instanceof ImageView)
			{
				((ImageView)view).setImageDrawable(null);
			}
			view.setVisibility(View.GONE);
		}
	}


	public abstract boolean supportsTemplate(GroupDataModel.TemplateType templateType);
}
