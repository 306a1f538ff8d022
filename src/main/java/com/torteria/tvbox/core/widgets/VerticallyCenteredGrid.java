/*
 * Vertical leanback grid that shrinks to fit rowCount rows and centres them, or fills the largest
 * height it has been offered and then uses configured margins, paddings and an optional fixed
 * alignment offset. onMeasure records that largest height, computes the row-based height and calls
 * updateLayout, which rewrites layout params, window alignment and padding for either case.
 * setAdapter keeps an ObservableListAdapter's verticalGrid reference pointing at this grid.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.R;

public class VerticallyCenteredGrid extends FadingVerticalGridView
{
    /**
     * The window alignment offset percent a leanback grid starts with: the middle of the window.
     */
    public static final float WINDOW_ALIGN_OFFSET_PERCENT_DEFAULT = 50f;

    /**
     * Row height in pixels; -1 stops updateLayout from changing anything.
     */
    public int rowHeight;
    public int topMargin;
    public int bottomMargin;
    /**
     * Both paddings apply only when the rows fill maxHeight; shorter content gets none.
     */
    public int paddingBottom;
    public int paddingTop;
    /**
     * Largest measured height seen, -1 before the first measure; it never shrinks.
     */
    public int maxHeight;
    public int rowCount;
    /**
     * Used when rows fill maxHeight; 0 or less selects centred both-edge alignment instead.
     */
    public int windowAlignmentOffset;

    public VerticallyCenteredGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);

        rowHeight = -1;
        topMargin = 0;
        bottomMargin = 0;
        paddingBottom = 0;
        paddingTop = 0;
        maxHeight = -1;
        rowCount = 0;
        windowAlignmentOffset = -1;

        {
            // Indices follow each styleable's declared order; missing attributes keep the defaults
            // above.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                                                                              R.styleable.VerticallyCenteredGrid,
                                                                              0,
                                                                              0);
            rowHeight = typedArray.getDimensionPixelSize(0,
                                                         rowHeight);
            typedArray.recycle();
        }

        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                                                                   R.styleable.VerticallyCenteredGridLayout,
                                                                   0,
                                                                   0);
            topMargin = typedArray.getDimensionPixelSize(11,
                                                         topMargin);
            bottomMargin = typedArray.getDimensionPixelSize(13,
                                                            bottomMargin);
            paddingBottom = typedArray.getDimensionPixelSize(5,
                                                             paddingBottom);
            paddingTop = typedArray.getDimensionPixelSize(3,
                                                          paddingTop);
            typedArray.recycle();
        }
    }

    private int getRequiredHeight()
    {
        if(rowCount > 0 && rowHeight > 0)
        {
            // Rows, gaps and both paddings: 3 rows of 200, spacing 20 and paddings of 30 give 600
            // + 40 + 60 = 700.
            int newHeight = rowHeight * rowCount + (rowCount - 1) * getVerticalSpacing() + paddingBottom + paddingTop;
            // Over the cap the result is maxHeight (600 in that example); otherwise paddings are
            // removed, giving 640 with a cap of 900.
            if(newHeight > maxHeight)
            {
                newHeight = maxHeight;
            }
            else if(newHeight > 0)
            {
                newHeight -= (paddingBottom + paddingTop);
            }
            else
            {
                // A non-positive total logs and yields 0.
                Log.e("TVBoxCoreVerticallyCenteredGrid", "getRequiredHeight: Something went wrong");
                return 0;
            }

            return newHeight;
        }
        else
        {
            return 0;
        }
    }

    public void setPreferredWindowAlignment(int windowAlignmentOffset)
    {
        this.windowAlignmentOffset = windowAlignmentOffset;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        // Other adapter types are still accepted, only logged.
        if(!(adapter instanceof ObservableListAdapter) && (adapter != null))
        {
            Log.e("TVBoxCoreVerticallyCenteredGrid", "Adapter should be ObservableListAdapter. Current -> " + adapter.getClass());
        }

        // Detach the adapter being replaced before linking the new one.
        if(getAdapter() instanceof ObservableListAdapter)
        {
            ((ObservableListAdapter) getAdapter()).verticalGrid = null;
        }

        if(adapter instanceof ObservableListAdapter)
        {
            ((ObservableListAdapter) adapter).verticalGrid = this;
        }

        super.setAdapter(adapter);
    }

    public final void updateLayout(int itemCount)
    {
        // Waits for a measured cap, items and a row height; itemCount only gates, the height comes
        // from rowCount.
        if(maxHeight >= 0 && itemCount > 0 && rowHeight != -1)
        {
            int requiredHeight = getRequiredHeight();
            // The parent must supply margin layout params for this cast.
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            if(layoutParams.height != requiredHeight)
            {
                int newTopMargin;
                int newBottomMargin;
                int newHeight;

                if(requiredHeight < maxHeight)
                {
                    // Short content is centred at 50% with both-edge alignment and no margins.
                    setWindowAlignment(WINDOW_ALIGN_BOTH_EDGE);
                    setWindowAlignmentOffset(0);
                    setWindowAlignmentOffsetPercent(WINDOW_ALIGN_OFFSET_PERCENT_DEFAULT);

                    newHeight = requiredHeight;
                    newTopMargin = 0;
                    newBottomMargin = 0;
                }
                else
                {
                    if(windowAlignmentOffset > 0)
                    {
                        // A preferred offset pins the focused row at fixed pixels with the percent
                        // disabled.
                        setWindowAlignment(WINDOW_ALIGN_NO_EDGE);
                        setWindowAlignmentOffset(windowAlignmentOffset);
                        setWindowAlignmentOffsetPercent(WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
                    }
                    else
                    {
                        setWindowAlignment(WINDOW_ALIGN_BOTH_EDGE);
                        setWindowAlignmentOffset(0);
                        setWindowAlignmentOffsetPercent(WINDOW_ALIGN_OFFSET_PERCENT_DEFAULT);
                    }

                    newHeight = maxHeight;
                    newTopMargin = topMargin;
                    newBottomMargin = bottomMargin;
                }
                layoutParams.height = newHeight;
                layoutParams.topMargin = newTopMargin;
                layoutParams.bottomMargin = newBottomMargin;
                setLayoutParams(layoutParams);
            }

            // Padding is reset on every pass, even when the height already matched.
            if(requiredHeight < maxHeight)
            {
                setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
            }
            else
            {
                setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
            }
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec)
    {
        if(isInEditMode())
        {
            super.onMeasure(widthSpec, heightSpec);
        }
        else
        {
            int measuredHeight = View.MeasureSpec.getSize(heightSpec);
            if(measuredHeight > maxHeight)
            {
                maxHeight = measuredHeight;
            }

            // Computed before updateLayout with this pass's cap; the grid then measures at exactly
            // this height, zero when there are no rows.
            int height = getRequiredHeight();

            updateLayout(rowCount);

            measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, measuredHeight);
        }
    }
}
