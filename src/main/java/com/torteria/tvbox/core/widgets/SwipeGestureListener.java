/*
 * Turns wide, fast horizontal flings into left or right swipe callbacks on a fragment.
 */
package com.torteria.tvbox.core.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.UiUtils;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
	public final int swipeThreshold;
	public final Fragment fragment;

	public interface OnSwipeGestureListener
	{
		public void onSwipeLeft();
		public void onSwipeRight();
	}

	public SwipeGestureListener(OnSwipeGestureListener listener, boolean useMaximumDimension)
	{
		int width = UiUtils.getScreenDimension(CoreApplication.instance.appContext, true);
		int height = UiUtils.getScreenDimension(CoreApplication.instance.appContext, false);
		// 20% of screen height, or of the larger dimension: a 1920x1080 screen gives 216 or 384
		// pixels.
		swipeThreshold = (int)((useMaximumDimension ? Math.max(height, width) : height) * 0.2f);
		// The listener must be a Fragment implementing OnSwipeGestureListener, since it is cast to
		// both.
		this.fragment = (Fragment) listener;
	}

	@Override
	public final boolean onFling(MotionEvent from, MotionEvent to, float velX, float velY)
	{
		if(from != null)
		{
			float xFrom = from.getAxisValue(MotionEvent.AXIS_X);
			float xTo = to.getAxisValue(MotionEvent.AXIS_X);
			float deltaX = Math.abs(xFrom - xTo);
			velX = Math.abs(velX);
			// Needs swipeThreshold pixels of horizontal travel at 250 pixels per second or more;
			// moving right to left is a left swipe.
			if((deltaX >= swipeThreshold) && (velX >= 250f))
			{
				if(xFrom > xTo)
					((OnSwipeGestureListener) fragment).onSwipeLeft();
				else
					((OnSwipeGestureListener) fragment).onSwipeRight();
			}
		}
		// The fling is never consumed.
		return false;
	}
}
