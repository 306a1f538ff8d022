/*
 * Animator update listener that pushes each animated value into one view. Kind 0 treats the view
 * as a DefaultTimeBar, stores the Float value in its W field and invalidates region r. Any other
 * kind treats it as a Guideline and sets its begin offset from the Integer value.
 */
package media.ui;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.DefaultTimeBar;

public final class AnimatedUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View view;

    public AnimatedUpdateListener(View v, int i) {
        this.kind = i;
        this.view = v;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int i = this.kind;
        View view = this.view;
        // Kind must agree with both the view type and the animator's value type, Float for 0 and
        // Integer otherwise, or the casts throw ClassCastException.
        switch (i) {
            case 0:
                DefaultTimeBar defaultTimeBar = (DefaultTimeBar) view;
                int timeBarConstant = DefaultTimeBar.j0;
                // Acts as a null check: a null view throws here, before W is written.
                defaultTimeBar.getClass();
                defaultTimeBar.W = (Float) animation.getAnimatedValue();
                defaultTimeBar.invalidate(defaultTimeBar.r);
                return;
            default:
                Guideline guideline = (Guideline) view;
                guideline.setGuidelineBegin(((Integer) animation.getAnimatedValue()).intValue());
                return;
        }
    }
}
