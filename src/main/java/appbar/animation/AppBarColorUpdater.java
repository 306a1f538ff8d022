/*
 * Drives an AppBarLayout color animation frame by frame. On each tick it passes the animator's
 * fraction and the default colors of the two ColorStateLists to MaterialColors.d, and installs the
 * returned color on the given MaterialShapeDrawable. The layout's L drawable is tinted with that
 * color only when the layout's M value matches the stored target.
 */
package appbar.animation;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.ArrayList;

public final class AppBarColorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final AppBarLayout appBarLayout;
    public final ColorStateList fromColors;
    public final ColorStateList toColors;
    public final MaterialShapeDrawable background;
    /**
     * Compared with appBarLayout.M on every frame; when this is null, the equals check never
     * matches, so L is never tinted.
     */
    public final Integer targetColor;

    public AppBarColorUpdater(AppBarLayout appBarLayout, ColorStateList colorStateList, ColorStateList colorStateList2, MaterialShapeDrawable materialShapeDrawable, Integer num) {
        this.appBarLayout = appBarLayout;
        this.fromColors = colorStateList;
        this.toColors = colorStateList2;
        this.background = materialShapeDrawable;
        this.targetColor = num;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        AppBarLayout appBarLayout = this.appBarLayout;
        ArrayList list = appBarLayout.H;
        // The animator must produce Float values, as ValueAnimator.ofFloat does, or this cast
        // throws. Only getDefaultColor of each list is used, so state-specific colors are ignored.
        int color = MaterialColors.d(((Float) valueAnimator.getAnimatedValue()).floatValue(), this.fromColors.getDefaultColor(), this.toColors.getDefaultColor());
        // Wrapping the color in a single-color list gives every view state the same color.
        ColorStateList valueOf = ColorStateList.valueOf(color);
        MaterialShapeDrawable materialShapeDrawable2 = this.background;
        materialShapeDrawable2.k(valueOf);
        if (appBarLayout.L != null) {
            Integer obj = appBarLayout.M;
            if (obj != null && obj.equals(this.targetColor)) {
                DrawableCompat.i(appBarLayout.L, color);
            }
        }
        if (!list.isEmpty()) {
            for (Object listener : list) {
                if (listener != null) {
                    throw new ClassCastException();
                }
                if (materialShapeDrawable2.r.c != null) {
                    throw null;
                }
            }
        }
    }
}
