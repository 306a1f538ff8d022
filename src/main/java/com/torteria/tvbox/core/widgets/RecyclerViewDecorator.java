/*
 * Same divider decoration, offered under a second name with only the three-argument constructor.
 */
package com.torteria.tvbox.core.widgets;

import android.graphics.drawable.Drawable;

public class RecyclerViewDecorator extends RecyclerItemDivider {

    public RecyclerViewDecorator(int orientation, int dividerSize, Drawable divider) {
        super(orientation, dividerSize, divider);
    }
}
