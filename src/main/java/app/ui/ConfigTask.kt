/*
 * One callback object whose behaviour depends on the interface it is called through and, for two
 * of them, on kind. As a grid key interceptor it drives player controls or forwards keys to a
 * product fragment. As an insets listener it hides system bars and pads the container for a
 * display cutout. As a task listener it registers the FCM token. As an Rx consumer it adjusts the
 * bottom bar margin or submits paging data, and as an Action it queues notification cleanup.
 */
package app.ui

import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.DisplayCutoutCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.leanback.widget.BaseGridView
import androidx.paging.PagingData
import app.notifications.NotificationCleanupTask
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.torteria.tvbox.MainActivity
import com.torteria.tvbox.TVBoxApplication
import com.torteria.tvbox.core.CoreActivity
import com.torteria.tvbox.core.player.BasePlayerFragment
import com.torteria.tvbox.core.player.BottomBarActionsController
import com.torteria.tvbox.core.player.PlayerEventLineController
import com.torteria.tvbox.core.player.PlayerTrackFragment
import com.torteria.tvbox.core.preschedNotifications.NotificationManager
import com.torteria.tvbox.core.products.CoreProductBaseFragment
import com.torteria.tvbox.models.PlayableItemDataModel
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import mv.medianet.app.androidtv.R

/**
 * Only onInterceptKeyEvent and accept branch on kind; the other callbacks cast target directly,
 * and a target of the wrong type throws ClassCastException.
 */
class ConfigTask(
        private val target: Any?,
        private val kind: Int
) : Consumer<Any>,
        OnApplyWindowInsetsListener,
        OnCompleteListener<Any>,
        BaseGridView.OnKeyInterceptListener,
        Action {

    /**
     * Kinds 6 and 7 return false, so the grid still handles the key; any other kind returns
     * whatever onGridKeyEvent decides.
     */
    override fun onInterceptKeyEvent(event: KeyEvent): Boolean = when (kind) {
        // Restarts the controls' auto-hide on every key event, but the inner container only appears on DPAD_UP
        // key-down.
        6 -> {
            (target as PlayerEventLineController).run {
                autoHideListener?.also { hideListener ->
                    (hideListener as BasePlayerFragment).setAutoHide(true)
                }

                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            innerContainer?.visibility = View.VISIBLE
                        }
                        else -> Unit
                    }
                }
            }
            false
        }

        7 -> {
            (target as PlayerTrackFragment).run {
                val runnable: Runnable = hideRunnable
                val handler: Handler = this.handler
                // Each key-down removes the pending hideRunnable and reposts it 5000 ms later, so
                // it runs 5 s after the last key-down; key-up events leave the timer alone.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    handler.removeCallbacks(runnable)
                    handler.postDelayed(runnable, 5000)
                }
            }
            false
        }

        else -> {
            (target as CoreProductBaseFragment<*>).onGridKeyEvent(event)
        }
    }

    override fun onApplyWindowInsets(
            view: View,
            insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        (target as CoreActivity).apply {
            // If either the navigation bars or the status bars are showing, all system bars are
            // hidden again; a null insetsController skips this.
            if (insets.isVisible(WindowInsetsCompat.Type.navigationBars()) || insets.isVisible(WindowInsetsCompat.Type.statusBars())) {
                insetsController?.hide(WindowInsetsCompat.Type.systemBars())
            }

            val cutout: DisplayCutoutCompat? = insets.displayCutout
            // Padding changes only when both a container and a cutout exist, so without a cutout
            // the previous padding stays.
            if (containerView != null && cutout != null) {
                navController?.also { navController ->
                    navController.currentDestination?.also {
                        // these destinations get no padding, all others are padded by the cutout inset
                        when (it.id) {
                            R.id.mainHomeFragment,
                            R.id.eventListFragment,
                            R.id.eventDetailsFragment,
                            R.id.vodItemDetails,
                            R.id.playerFragment -> {
                                containerView!!.setPadding(0, 0, 0, 0)
                            }
                            else -> {
                                // A cutout with safeInsetTop 80, for example, gives padding 0, 80,
                                // 0, 0 as left, top, right, bottom.
                                containerView!!.setPadding(0, cutout.safeInsetTop, 0, 0)
                            }
                        }
                    }
                }
            }
        }

        // After these side effects the insets go on, unconsumed, to the view's default handling.
        return ViewCompat.onApplyWindowInsets(view, insets)
    }

    override fun onComplete(task: Task<Any?>) {
        (target as TVBoxApplication).run {
            // A failed task logs its exception and returns, so registerEquipment runs only when a
            // token was obtained.
            if (!task.isSuccessful) {
                Log.w("TVBoxCore", "No FCM registration token?! (${task.exception})")
                return
            }

            // Get new FCM registration token
            val token: String = task.result as String
            Log.d("TVBoxCore", "FCM registration token: $token")
            registerEquipment(token)
        }
    }

    override fun accept(t: Any) {
        when (kind) {
            1 -> {
                (target as MainActivity).run {
                    // Kind 1 expects t to be a Boolean visibility flag; any other type throws
                    // here.
                    val visible: Boolean = t as Boolean
                    bottomNavigation?.also { bottomBar ->
                        navController?.also { navController ->
                            navController.currentDestination?.also {
                                // Only these three destinations get the margin change; any other
                                // current destination leaves the bar as it is.
                                when (it.id) {
                                    R.id.mainHomeFragment,
                                    R.id.vodFragment,
                                    R.id.educlubFragment -> {
                                        // Visible gives top margin 0 and hidden gives
                                        // bottomBarMargin, so visible=false with bottomBarMargin
                                        // 48 sets topMargin 48.
                                        val topMargin: Int = if (visible) {
                                            0
                                        } else {
                                            bottomBarMargin
                                        }
                                        (bottomBar.layoutParams as CoordinatorLayout.LayoutParams)
                                                .apply {
                                                    // The layout params are reassigned only when the
                                                    // margin differs, which avoids a layout request on
                                                    // every emission.
                                                    if (this.topMargin != topMargin) {
                                                        this.topMargin = topMargin
                                                        bottomBar.layoutParams = this
                                                    }
                                                }
                                    }
                                }
                                return
                            }
                        }
                    }

                }
            }

            else -> {
                (target as BottomBarActionsController).run {
                    // Other kinds treat t as PagingData and submit it through rowAdapter against
                    // lifecycle; rowAdapter must be set before the first emission.
                    @Suppress("UNCHECKED_CAST")
                    rowAdapter!!.submitData(lifecycle, t as PagingData<PlayableItemDataModel>)
                }
            }
        }
    }

    override fun run() {
        (target as NotificationManager).apply {
            // Cleanup is handed to the manager's executor as a NotificationCleanupTask of kind 1
            // that targets this manager.
            executor.execute(NotificationCleanupTask(
                    this,
                    1
            ))
        }
    }
}
