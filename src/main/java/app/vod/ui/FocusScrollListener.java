/*
 * Keeps a scroll view in step with remote or keyboard focus by reacting to each global focus
 * change, with kind choosing which of three owner types the stored listener is cast to: a VOD
 * details fragment for 0, a player bottom bar for 1, a player event line otherwise. Each branch
 * asks the owner's views which one holds focus instead of using the before and after arguments.
 * Kind 0 and the default branch record the scroll state in owner fields, so a scroll runs only
 * when that state changes. A listener not matching its kind throws ClassCastException.
 */
package app.vod.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.core.player.BottomBarActionsController;
import com.torteria.tvbox.core.player.PlayerEventLineController;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;

public final class FocusScrollListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * Selects the branch and thereby the type the listener is cast to.
     */
    public final int kind;
    public final View.OnClickListener listener;

    public FocusScrollListener(View.OnClickListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void onGlobalFocusChanged(View before, View after) {
        int kind = this.kind;
        final View.OnClickListener listener = this.listener;
        switch (kind) {
            case 0:
            {
                VodItemDetailsFragmentTv fragment = (VodItemDetailsFragmentTv) listener;
                // While the cast-and-crew row has focus nothing happens, so the view stays
                // wherever it was scrolled.
                if (fragment.castAndCrewRecycler == null || !fragment.castAndCrewRecycler.hasFocus()) {
                    if (fragment.similarGrid != null && fragment.similarGrid.hasFocus()) {
                        if (fragment.scrollPosition != VodItemDetailsFragmentTv.ScrollPosition.BOTTOM) {
                            // The target is the last child's bottom plus bottom padding: a last
                            // child ending at 1800 px with 40 px padding scrolls to 1840. The
                            // scroll view must have at least one child here.
                            int viewHeight = fragment.scrollView.getChildAt(fragment.scrollView.getChildCount() - 1).getBottom();
                            int scrollDistance = fragment.scrollView.getPaddingBottom() + viewHeight;
                            fragment.scrollView.smoothScrollTo(0, scrollDistance);
                            fragment.scrollPosition = VodItemDetailsFragmentTv.ScrollPosition.BOTTOM;
                        }
                        break;
                    }
                    // Focus outside both rows returns to the top only once, because the TOP mark
                    // stops repeated scrolls.
                    if (fragment.scrollPosition == VodItemDetailsFragmentTv.ScrollPosition.BOTTOM) {
                        fragment.scrollView.smoothScrollTo(0, 0);
                        fragment.scrollPosition = VodItemDetailsFragmentTv.ScrollPosition.TOP;
                    }
                }
                break;
            }
            case 1:
            {
                BottomBarActionsController controller = (BottomBarActionsController) listener;
                BasePlayerFragment fragment = controller.secondaryFragment;
                if (controller.scrollView == null) {
                    break;
                }
                // Without a first panel the view snaps to the top on every focus change, with no
                // panel checks.
                if (controller.firstPanel == null) {
                    controller.scrollView.scrollTo(0, 0);
                } else {
                    // Focus still inside the content view or any of the four panels keeps the
                    // current selection and scroll.
                    if (controller.contentView != null && controller.contentView.hasFocus()) {
                        break;
                    }
                    if (controller.firstPanel != null && controller.firstPanel.hasFocus()) {
                        break;
                    }
                    if (controller.secondPanel != null && controller.secondPanel.hasFocus()) {
                        break;
                    }
                    if (controller.thirdPanel != null && controller.thirdPanel.hasFocus()) {
                        break;
                    }
                    if (controller.fourthPanel != null && controller.fourthPanel.hasFocus()) {
                        break;
                    }
                    // Focus has left every panel: close the selection, let the controls hide
                    // again if playback is running, and reset the scroll.
                    if (controller.selectedView != null) {
                        controller.showPanelFor(null);
                        if (CoreApplication.instance.isPlayerPlaying()) {
                            fragment.setAutoHide(true);
                        }
                        controller.selectedView = null;
                        controller.scrollView.scrollTo(0, 0);
                    }
                }
                break;
            }
            default:
            {
                PlayerEventLineController controller = (PlayerEventLineController) listener;
                final PlayerEventLineController.OnUpdateAutoHideListener autoHideListener = controller.autoHideListener;
                // Auto-hide is off while the grid has focus, only when leanback is off; this runs
                // before the scroll view check, so it applies even without a scroll view.
                if (autoHideListener != null && !controller.leanbackEnabled) {
                    final boolean autoHide = !controller.eventLineGrid.hasFocus();
                    ((BasePlayerFragment) autoHideListener).setAutoHide(autoHide);
                }
                if (controller.scrollView == null) {
                    break;
                }
                // autoHideEnabled records whether the grid is scrolled in, so each transition
                // scrolls once; entering scrolls to the y value of the scroll view's own bottom
                // edge and hides the inner container while keeping its layout space.
                if (!controller.autoHideEnabled && controller.eventLineGrid.hasFocus()) {
                    controller.autoHideEnabled = true;
                    controller.scrollView.smoothScrollTo(0, controller.scrollView.getBottom());
                    if (controller.innerContainer != null) {
                        controller.innerContainer.setVisibility(View.INVISIBLE);
                    }
                } else if (controller.autoHideEnabled && !controller.eventLineGrid.hasFocus()) {
                    controller.autoHideEnabled = false;
                    controller.scrollView.smoothScrollTo(0, 0);
                }
                break;
            }
        }
    }
}
