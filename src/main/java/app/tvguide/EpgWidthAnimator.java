/*
 * Animator update listener that applies each animated integer as a width in pixels: kind 0 resizes
 * the details container, and any other kind resizes the genres grid.
 */
package app.tvguide;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.guide.FourColumnsEpgFragment;

public final class EpgWidthAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final FourColumnsEpgFragment fragment;
    public final int kind;

    public EpgWidthAnimator(final FourColumnsEpgFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        switch (kind) {
            case 0:
                final FourColumnsEpgFragment fragment = this.fragment;
                final ViewGroup.LayoutParams params = fragment.detailsContainer.getLayoutParams();
                // The animator must produce Integer values, as from ofInt; a Float value would
                // fail this cast.
                params.width = (Integer) animator.getAnimatedValue();
                // The params are edited in place and then set back, which makes the view request a
                // new layout; changing the field alone would not resize it.
                fragment.detailsContainer.setLayoutParams(params);
                break;
            default:
                final CoreEpgFragment fragment2 = this.fragment;
                final ViewGroup.LayoutParams params1 = fragment2.genresGrid.getLayoutParams();
                // Same in-place edit and set-back as kind 0, applied to the genres grid.
                params1.width = (Integer) animator.getAnimatedValue();
                fragment2.genresGrid.setLayoutParams(params1);
        }
    }
}
