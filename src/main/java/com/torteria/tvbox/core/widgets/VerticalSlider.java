/*
 * Material Slider shown vertically: measure and size calls reach the base class with width and
 * height swapped, drawing is rotated a quarter turn, and touch maps height to value with the top
 * at the maximum.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.slider.Slider;

public class VerticalSlider extends Slider
{
	public VerticalSlider(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		canvas.rotate(-90f);
		canvas.translate(-getHeight(), 0f);
		super.onDraw(canvas);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent e)
	{
		if(!isEnabled())
			return true;
		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float min = getValueFrom();
				float max = getValueTo();
				// Value is max minus the y fraction of max, clamped to the range: max 100, height
				// 400 and y 100 give 75.
				setValue(Math.max(min, Math.min(max, max - (((int) e.getY()) * max / getHeight()))));
				break;
		}
		// Every event is consumed, even while disabled.
		return true;
	}
}
