/*
 * Draws a Drawable between RecyclerView items and, when dividerSize is positive, reserves room for
 * it through item offsets. getItemOffsets picks which edges of each item get space from its
 * adapter position and, under a GridLayoutManager, from its row and column. onDraw then paints the
 * divider along the bottom edge (vertical) or right edge (horizontal) of the laid-out children.
 * Both read the same fixed orientation, size and drawable, and decoratedBounds is scratch space
 * shared by every draw. A second drawable can be swapped in next to selected children.
 */
package com.torteria.tvbox.core.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemDivider extends RecyclerView.ItemDecoration {

    /**
     * Compared only against RecyclerView.VERTICAL; any other value takes the horizontal branches
     * in both methods.
     */
    public final int orientation;
    /**
     * Space in pixels added per divided edge; zero or negative turns offsets off entirely.
     */
    public final int dividerSize;
    public final Drawable divider;
    public Drawable selectedDivider = null;
    /**
     * Set true only by the two-drawable constructor when selectedDivider is non-null, and read
     * only by the vertical draw path.
     */
    public boolean selectionAware = false;

    /**
     * Reused for every child on every draw, so drawing allocates no Rect per child.
     */
    public final Rect decoratedBounds = new Rect();

    public RecyclerItemDivider(int orientation, int dividerSize, Drawable divider) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.divider = divider;
    }

    /**
     * This constructor leaves dividerSize at 0, so getItemOffsets() adds no offsets and only onDraw() draws.
     */
    public RecyclerItemDivider(Drawable divider, Drawable selectedDivider) {
        this.orientation = RecyclerView.VERTICAL;
        this.dividerSize = 0;
        this.divider = divider;
        this.selectedDivider = selectedDivider;
        selectionAware = (selectedDivider != null);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No adapter or no divider size means the item gets no extra space.
        if (dividerSize <= 0 || parent.getAdapter() == null) {
            outRect.setEmpty();
            return;
        }

        final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // A missing holder gives -1, which is never equal to 0, so such an item is never treated
        // as the first one.
        final int position = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
        final int itemCount = parent.getAdapter().getItemCount();
        final boolean isGrid = parent.getLayoutManager() instanceof GridLayoutManager;

        final boolean isFirst = (position == 0);
        final boolean isLast = (position == itemCount - 1);
        final boolean isFirstRow, isLastRow;
        final boolean isColumnFirst, isColumnLast;

        final int rowCount, columnsCount;
        if (isGrid) {
            columnsCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // For example, 7 items over 3 spans gives ceil(7/3) = 3 rows, while 2 items over 3
            // spans gives 1 row.
            rowCount = itemCount < columnsCount ? 1 : (int) Math.ceil(itemCount / (double) columnsCount);

            isFirstRow = (position < columnsCount);
            // With 7 items and 3 spans the threshold is 7 - 1 - 3 = 3, so positions 0 to 2 are
            // first row, 3 is neither first nor last, and 6 is last row.
            isLastRow = (position > itemCount - 1 - columnsCount);
            isColumnFirst = (position == 0 || position % columnsCount == 0);
            isColumnLast = (position == itemCount - 1 || position % columnsCount == columnsCount - 1);
        } else {
            rowCount = 0;
            columnsCount = 0;

            // In list mode the row flags are just placeholders; the vertical list branch below
            // uses isFirst and isLast instead.
            isFirstRow = true;
            isLastRow = true;
            isColumnFirst = isFirst;
            isColumnLast = isLast;
        }

        if (orientation == RecyclerView.VERTICAL) {
            // One item or one grid row leaves nothing to separate, so no offsets are added.
            if (itemCount == 1 || (isGrid && rowCount == 1))
                outRect.setEmpty();
            else if (isGrid) {
                // First row gets space below, last row above, middle rows both; adjacent rows
                // therefore end up 2 × dividerSize apart.
                if (isFirstRow)
                    outRect.set(0, 0, 0, dividerSize);
                else if (isLastRow)
                    outRect.set(0, dividerSize, 0, 0);
                else
                    outRect.set(0, dividerSize, 0, dividerSize);
            }
            else {
                if (isFirst)
                    outRect.set(0, 0, 0, dividerSize);
                else if (isLast)
                    outRect.set(0, dividerSize, 0, 0);
                else
                    outRect.set(0, dividerSize, 0, dividerSize);
            }
        } else {
            // Horizontally, the first column reserves space on the right, the last column on the
            // left, and middle items split it across both sides.
            if (itemCount <= 1)
                outRect.setEmpty();
            else if (isColumnFirst)
                outRect.set(0, 0, dividerSize, 0);
            else if (isColumnLast)
                outRect.set(dividerSize, 0, 0, 0);
            else {
                // Integer halving: 10 gives 5 per side, 9 gives 4 per side.
                final int offsetLeft = dividerSize / 2;
                outRect.set(offsetLeft, 0, offsetLeft, 0);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager or drawable there is nothing to measure or paint.
        if (parent.getLayoutManager() == null || divider == null)
            return;

        final int left, right, top, bottom;

        if (orientation == RecyclerView.VERTICAL) {
            // Saving before clipping and restoring afterwards keeps the clip from affecting later
            // drawing on the same canvas.
            canvas.save();

            // With clipToPadding the divider spans only the padded content width and drawing is
            // clipped to it; otherwise it runs the full width.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();

                canvas.clipRect(left, parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            final int childCount = parent.getChildCount();

            // Unlike the plain loop, this one also draws below the last visible child.
            if (selectionAware) {
                int i = 0;
                while (i < childCount) {
                    final int nextIndex = i + 1;
                    Drawable divider = this.divider;

                    // The divider under child i becomes selected when child i or child i + 1 is
                    // selected. If child 2 is selected, the dividers under children 1 and 2 use
                    // selectedDivider, framing it on both sides.
                    if (nextIndex < childCount) {
                        final View nextChild = parent.getChildAt(nextIndex);
                        if (nextChild != null && nextChild.isSelected())
                            divider = selectedDivider;
                    }

                    final View child = parent.getChildAt(i);
                    if (child.isSelected())
                        divider = selectedDivider;

                    parent.getDecoratedBoundsWithMargins(child, decoratedBounds);
                    // Adding the rounded translation makes the divider follow items that are
                    // moving in an animation; the drawable is drawn at its intrinsic height,
                    // ending at this line.
                    final int boundary = decoratedBounds.bottom + Math.round(child.getTranslationY());

                    // draw tha drawable
                    divider.setBounds(left, boundary - divider.getIntrinsicHeight(), right, boundary);
                    divider.draw(canvas);
                    i = nextIndex;
                }
            } else {
                // Stopping at childCount - 1 leaves no divider after the last visible child.
                for (int i = 0; i < childCount - 1; i++) {
                    final View child = parent.getChildAt(i);

                    parent.getDecoratedBoundsWithMargins(child, decoratedBounds);
                    final int boundary = decoratedBounds.bottom + Math.round(child.getTranslationY());

                    // draw tha drawable
                    divider.setBounds(left, boundary - divider.getIntrinsicHeight(), right, boundary);
                    divider.draw(canvas);
                }
            }

            canvas.restore();
        } else {
            canvas.save();

            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();

                canvas.clipRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);

                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, decoratedBounds);
                // Same approach turned sideways: the divider, at its intrinsic width, ends at the
                // child's translated right edge.
                final int boundary = decoratedBounds.right + Math.round(child.getTranslationX());

                // draw tha drawable
                divider.setBounds(boundary - divider.getIntrinsicWidth(), top, boundary, bottom);
                divider.draw(canvas);
            }

            canvas.restore();
        }
    }
}
