/*
 * Runs one of several deferred UI actions, chosen by kind, on a target. Each branch first casts
 * the target to the class its kind expects, so a target of another class throws ClassCastException
 * when run. Kinds 3 to 7 handle a login timeout, a network-wait skip option, hiding player
 * controls, event-line selection and closing the track fragment. Every other kind disables a
 * purchase grid.
 */
package app.fragment.callbacks

import android.util.Log
import android.view.View
import androidx.leanback.widget.BaseGridView
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.login.LoggingInFragment
import com.torteria.tvbox.core.login.NetWaitFragment
import com.torteria.tvbox.core.player.PlayerEventLineController
import com.torteria.tvbox.core.player.PlayerTrackFragment
import com.torteria.tvbox.core.products.CoreProductPurchaseFragment
import com.torteria.tvbox.models.EpgDataModel
import com.torteria.tvbox.player.PlayerUiInfoController
import mv.medianet.app.androidtv.R

class FragmentRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            3 -> {
                // loggingInFragment
                target as LoggingInFragment
                Log.e("TVBoxCore", "Login timed-out!")
                CoreApplication.instance.shutdownNotifications()

                // Notifications are shut down before navigating away, so none remain active on the
                // next screen.
                target.navigateTo(R.id.action_to_userPassFragment)
            }
            4 -> {
                target as NetWaitFragment
                // The skip button is shown and focused, and the progress bar made unfocusable,
                // only when a skip button exists. The progress text changes either way.
                target.skipButton?.let { button ->
                    button.visibility = View.VISIBLE
                    button.requestFocus()
                    // The progress bar stops taking focus, so focus stays on the skip button.
                    target.progressBar?.let {
                        it.isFocusable = false
                        it.isFocusableInTouchMode = false
                    }
                }
                target.progressText?.setText(R.string.waiting_for_net_ignore)
            }
            5 -> {
                target as PlayerUiInfoController
                target.hideControls()
            }
            6 -> {
                target as PlayerEventLineController
                // With no current EPG, only the pending flag is cleared. Otherwise the first list
                // entry whose id matches is brought into view. For example, a match at index 4
                // sets selectedPosition to 4 on a BaseGridView, or scrolls any other list to 4.
                with(CoreApplication.instance.currentEpg) {
                    if (this == null) {
                        target.hasPendingEpg = false
                    }
                    else {
                        for ((i, v) in target.eventLineAdapter!!.currentList.withIndex()) {
                            if ((v as EpgDataModel).id == id) {
                                target.eventLineGrid?.let { recyclerView ->
                                    if (recyclerView is BaseGridView) {
                                        recyclerView.selectedPosition = i
                                    }
                                    else recyclerView.layoutManager?.scrollToPosition(i)
                                }
                                break
                            }
                        }

                        // The date label is updated whether or not a matching entry was found.
                        target.updateDateLabel(this)
                    }
                }
            }
            7 -> {
                target as PlayerTrackFragment
                target.dismiss()
            }
            else -> {
                // Any kind outside 3–7 ends up here.
                target as CoreProductPurchaseFragment
                // The grid stays visible but can no longer take focus or clicks. Nothing happens
                // if gridView is null.
                target.gridView?.let {
                    it.isFocusable = false
                    it.isFocusableInTouchMode = false
                    it.isClickable = false
                }
            }
        }
    }
}
