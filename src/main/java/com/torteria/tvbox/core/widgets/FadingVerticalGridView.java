package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.VerticalGridView;

/**
 * Vertical grid that fades its high (bottom) edge and remembers its column count.
 */
public class FadingVerticalGridView extends VerticalGridView
{
    /**
     * Mirrors the last setNumColumns value; 1 before any call.
     */
    public int numOfColumns = 1;

    public FadingVerticalGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FadingVerticalGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns)
    {
        super.setNumColumns(numColumns);
        // Stored after the grid takes the value, so getNumOfColumns reports what the grid uses.
        numOfColumns = numColumns;
    }

    public final int getNumOfColumns()
    {
        return numOfColumns;
    }

    /**
     * A length of 0 turns the fading off.
     */
    public final void setFadingHighEdge(int length)
    {
        // A negative length also turns the fading off.
        setVerticalFadingEdgeEnabled(length > 0);
        setFadingEdgeLength(length);
    }

    @Override
    public float getTopFadingEdgeStrength()
    {
        // Only the high edge fades.
        return 0f;
    }
}
