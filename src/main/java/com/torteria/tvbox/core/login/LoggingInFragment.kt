/*
 * Shows a waiting screen while the client logs in, then moves to the next screen once the client
 * state settles. onResume registers two LiveData observers, a back-press callback and view text,
 * and onPause undoes each of them. handleClientState maps each state to a navigation action, or
 * posts a 40-second timeout while the state is still LOGGING_IN. Every move goes through
 * navigateTo, so a failed navigation only logs a warning and leaves the fragment where it is.
 */
package com.torteria.tvbox.core.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import app.login.callbacks.LoggingInObserver
import app.dispatch.CoreTaskRunnable
import app.fragment.callbacks.FragmentRunnable

import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.helper.PCSettingsStorage
import com.torteria.tvbox.core.mw.MwClientState
import com.torteria.tvbox.core.mw.MwUtils
import com.torteria.tvbox.core.mw.RemoteAPI

import mv.medianet.app.androidtv.R

class LoggingInFragment : Fragment() {
    /**
     * Registered with observeForever on application.clientState in onResume and removed in
     * onPause, so the fragment is only observed while it is resumed.
     */
    val connectivityObserver: LoggingInObserver = LoggingInObserver(this, 0)

    /**
     * Registered with observeForever on profileManager.stateData in onResume and removed in
     * onPause.
     */
    val clientStateObserver: LoggingInObserver = LoggingInObserver(this, 1)

    /**
     * Runs posted runnables on the UI thread, so they may touch views and navigation.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Posted 40 s after a LOGGING_IN state, and removed in onPause so it cannot fire after the
     * screen is left.
     */
    val loginTimeoutRunnable: FragmentRunnable

    val pendingRunnable: CoreTaskRunnable

    var errorText: TextView? = null

    var versionText: TextView? = null

    /**
     * Enabled from creation, so it takes every back press while it is registered between onResume
     * and onPause.
     */
    val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            CoreApplication.instance.shutdownNotifications()
            this@LoggingInFragment.navigateTo(R.id.action_to_userPassFragment)
        }
    }

    /**
     * Catches failures such as a detached view or an action that does not start at the current
     * destination, and only logs them, so callers never need their own try block.
     */
    fun navigateTo(destinationId: Int) {
        try {
            Navigation.findNavController(requireView()).navigate(destinationId, null, null)
        } catch (e: Exception) {
            Log.w("TVBoxCore", "Cannot nav?! (" + e.message + ")")
        }
    }

    /**
     * Trace: ACTIVE with archivesFlag set and a logged-in profile goes to main, and without a
     * profile goes to profile login. ACTIVE with no user data or no flag goes to archive
     * activation. LOGGING_IN only arms the timeout, FAILED goes to the failed screen, and any
     * other state goes back to user/pass entry.
     */
    fun handleClientState(state: MwClientState) {
        val application: CoreApplication = CoreApplication.instance
        if (MwUtils.Companion.isActiveState(state)) {
            val data: RemoteAPI.PuzzlewareUserData? = application.mwClient?.userData
            if (data != null && data.archivesFlag) {
                if (application.profileManager.isLoggedIn()) {
                    navigateTo(R.id.action_top_to_main)
                    return
                }
                navigateTo(R.id.action_to_profileLoginFragment)
                return
            }
            navigateTo(R.id.action_to_archiveActivationFragment)
        } else {
            if (state === MwClientState.LOGGING_IN) {
                // 40000 ms is 40 s.
                mainHandler.postDelayed(loginTimeoutRunnable, 40000L)
            } else {
                if (state === MwClientState.FAILED) {
                    navigateTo(R.id.action_to_loginFailedFragment)
                } else {
                    navigateTo(R.id.action_to_userPassFragment)
                }
            }
        }
    }

    /**
     * Runs after the property initializers above, so both runnables are built with this fragment
     * before any lifecycle call.
     */
    init {
        loginTimeoutRunnable = FragmentRunnable(this, 3)
        pendingRunnable = CoreTaskRunnable(this, 3)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_logging_in, container, false)
        errorText = view.findViewById(R.id.loginErrorText)
        versionText = view.findViewById(R.id.loginSoftwareVersion)
        return view
    }

    public override fun onResume() {
        super.onResume()
        // Added on every resume and removed in onPause, so the dispatcher holds it at most once.
        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)
        val application: CoreApplication = CoreApplication.instance
        application.profileManager.stateData.observeForever(clientStateObserver)
        application.clientState.observeForever(connectivityObserver)
        val prefs: PCSettingsStorage = application.settings.storage
        // Cleared on the first resume, so every later start reads false.
        if (prefs.getBoolean("firstBoot", true)) {
            prefs.putValue(false, "firstBoot")
        }
        errorText?.setVisibility(View.GONE)
        // Uses the same version string as the User-Agent built in MwUtils.
        versionText?.setText("8.06.4")
    }

    /**
     * Removes the pending runnables first, so no timeout or pending task fires once the fragment
     * is paused.
     */
    public override fun onPause() {
        mainHandler.removeCallbacks(loginTimeoutRunnable)
        mainHandler.removeCallbacks(pendingRunnable)
        backPressedCallback.remove()
        val application: CoreApplication = CoreApplication.instance
        application.clientState.removeObserver(connectivityObserver)
        application.profileManager.stateData.removeObserver(clientStateObserver)
        super.onPause()
    }
}
