/*
 * Picasso target that holds a loaded sprite sheet and cuts preview frames out of it. onPrepareLoad
 * records a start time and onBitmapLoaded stores the sheet. The listener is told on both success
 * and failure, so a waiter is released either way. containsFrame decides whether a position and
 * URL belong to this sheet's model, and cropFrame maps a position in the model's offset range to
 * one tile, returning null when no sheet is loaded or the tile does not fit.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.torteria.tvbox.models.SpriteDataModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SpriteViewTarget implements Target
{
	public interface LoadListener
	{
		void onLoaded();
	}

	public final SpriteDataModel model;
	/**
	 * Wall-clock time of onPrepareLoad, or -1 before a load started.
	 */
	public long startTime;
	/**
	 * Null until onBitmapLoaded, and after a failed load.
	 */
	public Bitmap sheet;
	public LoadListener listener;

	public SpriteViewTarget(SpriteDataModel model, Context space)
	{
		this.model = model;
		startTime = -1;
		sheet = null;
		listener = null;
	}

	@Override
	public final void onBitmapFailed(Exception e, Drawable errorDrawable)
	{
		if(listener != null)
			listener.onLoaded();
	}

	@Override
	public final void onPrepareLoad(Drawable placeHolderDrawable)
	{
		startTime = System.currentTimeMillis();
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
	{
		sheet = bitmap;
		if(listener != null)
			listener.onLoaded();
	}

	public final boolean containsFrame(long pos, String url, boolean dynDuration)
	{
		long startPos = model.startOffset;
		long endPos = model.endOffset;
		// If the duration is still growing, we don't know yet how much frames there will be.
		if(dynDuration)
		{
			long totalFrames = model.columns;
			// The end is capped at startTime (or now) rounded up to whole columns past startPos:
			// startPos 1000, time 1250 and 100 columns give (250 + 99) / 100 = 3, so endPos is
			// 1300.
			long duration = (startTime < 0L) ? System.currentTimeMillis() : startTime;
			if(endPos > duration)
			{
				if(totalFrames > 0L)
					endPos = startPos + ((((duration - startPos) + (totalFrames - 1L)) / totalFrames) * totalFrames);
				else
					endPos = duration;
			}
		}
		// The range is half-open, and a position in range still needs the model's URL to match.
		if((pos < startPos) || (pos >= endPos))
			return false;
		return TextUtils.equals(model.url, url);
	}

	public final Bitmap cropFrame(long pos)
	{
		if((pos < 0L) || (sheet == null))
			return null;

		int sheetWidth = sheet.getWidth();
		int sheetHeight = sheet.getHeight();
		if((sheetWidth < 1) || (sheetHeight < 1))
			return null;

		// Don't go for frames beyond the current time.
		pos = Math.min(pos, System.currentTimeMillis());

		// sheetTiles counts rows over all pages, rounded up when frames do not fill whole rows.
		long totalFrames = model.columns * model.rows * model.pages;
		int sheetTiles = (int) (totalFrames / ((long) model.columns));
		// Fraction of the model range: offsets 0 and 1000, pos 250 and 10 tiles select index 2.
		float loadRatio = ((float) (pos - model.startOffset)) / ((float) (model.endOffset - model.startOffset));

		// Round up for a partially filled last row.
		if((totalFrames % ((long) model.columns)) > 0L)
			sheetTiles++;
		// Now we can fetch the tile and unpack it into sheet coordinates.
		int tileIndex = (int) (sheetTiles * loadRatio);
		// Positions at or past endOffset take the last tile.
		if(tileIndex >= sheetTiles)
			tileIndex = sheetTiles - 1;
		// The grid comes from the bitmap's real size, at least one tile each way; with 5 per row,
		// index 7 is row 1, column 2.
		int tilesPerRow = (sheetWidth / model.tileWidth);
		if(tilesPerRow < 1)
			tilesPerRow = 1;
		int tilesPerColumn = (sheetHeight / model.tileHeight);
		if(tilesPerColumn < 1)
			tilesPerColumn = 1;

		int tileRow;
		int tileColumn;
		if(tileIndex < (tilesPerRow * tilesPerColumn))
		{
			tileRow = tileIndex / tilesPerRow;
			tileColumn = tileIndex % tilesPerRow;
		}
		else
		{
			// An index past the bitmap's grid falls back to its bottom-right tile.
			tileRow = tilesPerColumn - 1;
			tileColumn = tilesPerRow - 1;
		}

		// Safety net: check the bitmap itself before cropping the tile out of it.
		try
		{
			int bmWidth = sheet.getWidth();
			int bmHeight = sheet.getHeight();
			int tileLeft = tileColumn * model.tileWidth;
			// createBitmap throws for a rectangle outside the bitmap, so such a tile is rejected
			// first.
			if((tileLeft + model.tileWidth > bmWidth) ||
			   ((tileRow * model.tileHeight) + model.tileHeight) > bmHeight)
			{
				Log.w("SpriteViewTarget", "Bitmap is too small?! need " + Integer.toString(model.tileWidth) + "x" + Integer.toString(model.tileHeight) + " @ " + Integer.toString(tileLeft) + ", " + Integer.toString(tileRow * model.tileHeight));
				Log.w("SpriteViewTarget", "                      have " + Integer.toString(bmWidth) + "x" + Integer.toString(bmHeight));
				return null;
			}
			Bitmap frame = Bitmap.createBitmap(sheet, tileLeft, tileRow * model.tileHeight, model.tileWidth, model.tileHeight);
			Picasso.get();
			return frame;
		}
		catch (Exception e)
		{
			Log.e("SpriteViewTarget", "Cannot crop to frame?! (" + e.getMessage() + ")");
			return null;
		}
	}
}
