/*
 * Plain AppCompat image view with no behaviour of its own, built only through the two-argument
 * constructor used for XML inflation.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the mosaic tiles.
 */
public class ExtendedImageView extends AppCompatImageView
{
    public ExtendedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
