package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import mv.medianet.app.androidtv.R;

/**
 * Constraint layout with an extra stateDanger drawable state, for rows of destructive actions.
 */
public class ExtendedConstraintLayout extends ConstraintLayout
{
    /**
     * Merged into the drawable state only while stateDanger is set. The attribute must be declared
     * in the app's attrs.
     */
    public final int[] dangerState = {R.attr.stateDanger};
    public boolean stateDanger = false;

    public ExtendedConstraintLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is reserved for the merged stateDanger state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (stateDanger)
            View.mergeDrawableStates(drawableState, dangerState);
        return drawableState;
    }

    public void setStateDanger(boolean danger)
    {
        stateDanger = danger;
        // refreshDrawableState makes onCreateDrawableState run again, so state selectors pick up
        // the change.
        refreshDrawableState();
    }
}
