/*
 * Serves as one listener class for two unrelated animations, chosen by kind. Kind 0 pushes the
 * animated float into an AppBarLayout's background MaterialShapeDrawable and into its L drawable.
 * Every other kind forwards each frame to a ViewPropertyAnimatorUpdateListener.
 */
package appbar.animation;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.Iterator;

import util.support.ViewInflater;

public final class AppBarElevationUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object target;
    /**
     * Used only by kind 0; other kinds never read it, so it may hold anything for them.
     */
    public final Object background;

    public AppBarElevationUpdater(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.background = obj2;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                AppBarLayout appBarLayout = (AppBarLayout) this.target;
                MaterialShapeDrawable materialShapeDrawable = (MaterialShapeDrawable) this.background;
                int i = AppBarLayout.P;
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                materialShapeDrawable.j(floatValue);
                Drawable drawable = appBarLayout.L;
                // L may be null or another Drawable type; instanceof is false for null, so both
                // cases are skipped.
                if (drawable instanceof MaterialShapeDrawable) {
                    ((MaterialShapeDrawable) drawable).j(floatValue);
                }
                Iterator it = appBarLayout.H.iterator();
                if (it.hasNext()) {
                    throw ViewInflater.failNextCast(it);
                }
                return;
            default:
                ((ViewPropertyAnimatorUpdateListener) this.target).a();
                return;
        }
    }
}
