package com.torteria.tvbox.core.widgets;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that brings the target item to the middle of the list instead of its nearest
 * edge.
 */
public class CenteredSmoothScroll extends LinearSmoothScroller
{
    public CenteredSmoothScroll(Context context)
    {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference)
    {
        // The target's centre is moved onto the centre of the box. Example: box 0..1000, view
        // 100..300 gives 500 - 200 = 300. snapPreference is ignored.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
