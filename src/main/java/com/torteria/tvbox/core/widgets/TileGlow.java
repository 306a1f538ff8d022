/*
 * View that, while focused is true, draws a tinted glow drawable around a given tile image view,
 * sizing it from the tile's current dimensions on each draw.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torteria.tvbox.core.CoreApplication;

import mv.medianet.app.androidtv.R;

public class TileGlow extends View
{
	public ImageView tile;
	/**
	 * Nothing in this class sets it or invalidates when it changes.
	 */
	public boolean focused;
	public Rect glowBounds;
	public Drawable glowDrawable;

	public TileGlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		focused = false;
		glowDrawable = null;
	}

	public final void setGlow(Drawable glow, ImageView tile)
	{
		glowDrawable = glow;
		this.tile = tile;
		// Created together with glowDrawable, so onDraw's null check on the drawable also guards
		// this rectangle.
		glowBounds = new Rect();
		if(glowDrawable != null)
		{
			final int glowTint = ContextCompat.getColor(CoreApplication.instance.appContext, R.color.tile_glow_tint);
			DrawableCompat.setTint(glowDrawable, glowTint);
		}
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		/*
		 * The glow extends beyond each edge of the tile by 10% of the tile's width or height.
		 */
		if(focused && (glowDrawable != null))
		{
			if(tile != null)
			{
				int w = tile.getWidth();
				int h = tile.getHeight();
				// A 200 x 100 tile gives offsets 20 and 10, so the glow spans -20, -10 to 220,
				// 110.
				int xOffset = (int) (w * 0.1);
				int yOffset = (int) (h * 0.1);
				glowBounds.set(-xOffset, -yOffset, w + xOffset, h + yOffset);
				glowDrawable.setBounds(glowBounds);
				glowDrawable.draw(canvas);
			}
		}
	}
}
