/*
 * Tracks whether the device has working internet. It listens for the default network and probes
 * probeUrl over HTTP, and it reports each result to every listener. When a network appears, any
 * running probe is cancelled and checkRunnable is posted to the main thread. ReqCallback then
 * turns the probe reply into CONNECTED, CAPTIVE_PORTAL, FAILED or DISCONNECTED. setState records
 * the new state with its detail and calls notifyListeners, which logs analytics, schedules or
 * cancels each app's poll task and posts the new state pair.
 */
package com.torteria.tvbox.core.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.torteria.tvbox.core.CoreApplication

import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

import tasks.CoreTask

class NetStateMon(context: Context, @JvmField val probeUrl: String) {
    @JvmField
    val connectivityManager: ConnectivityManager

    @JvmField
    val networkCallback: DefaultNetworkCallback = DefaultNetworkCallback()

    /**
     * Set by the network callback and read in onFailure, so a probe error counts as FAILED while a
     * network is up and as DISCONNECTED when none is.
     */
    var networkAvailable: Boolean = false

    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())

    @JvmField
    val checkRunnable: NetStateCheckTask

    @JvmField
    val httpClient: OkHttpClient

    @JvmField
    var state: State = State.UNKNOWN

    var stateDetail: String? = null

    @JvmField
    var activeCall: Call? = null

    @JvmField
    val listeners: MutableList<OnStateChangedListener> = ArrayList()

    /**
     * Redirects are not followed, so a captive portal's redirect reaches ReqCallback as its own
     * status code. The cache is off, so every probe goes to the network, and the 4-second timeouts
     * keep a stuck probe short.
     */
    init {
        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val builder: OkHttpClient.Builder = OkHttpClient().newBuilder()
        builder.followRedirects(false)
        builder.followSslRedirects(false)
        builder.cache(null)
        builder.connectTimeout(4000L, TimeUnit.MILLISECONDS)
        builder.readTimeout(4000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(4000L, TimeUnit.MILLISECONDS)
        httpClient = builder.build()
        checkRunnable = NetStateCheckTask(this)
    }

    inner class DefaultNetworkCallback : ConnectivityManager.NetworkCallback() {
        /**
         * Restarts the check from scratch: the old probe is cancelled and any queued check is
         * replaced by a single new one.
         */
        override fun onAvailable(network: Network) {
            networkAvailable = true
            cancelProbe()
            handler.removeCallbacks(checkRunnable)
            handler.post(checkRunnable)
        }

        override fun onLost(network: Network) {
            networkAvailable = false
            // Reports the loss once, and not while the state is still UNKNOWN, so repeated losses
            // cause no repeated notifications.
            if (state !== State.DISCONNECTED && state !== State.UNKNOWN) {
                setState(State.DISCONNECTED, "NONE")
            }
        }
    }

    inner class ReqCallback : Callback {
        override fun onFailure(call: Call, e: IOException) {
            activeCall = null
            Log.w("TVBoxCore", "net req failed: $e")
            // Calls cancelled through cancelProbe end up here too, and they are ignored so that a
            // replaced probe cannot overwrite the state.
            if (!call.isCanceled()) {
                setState(
                    if (networkAvailable) State.FAILED else State.DISCONNECTED,
                    e.toString()
                )
            }
        }

        override fun onResponse(call: Call, response: Response) {
            activeCall = null
            val code: Int = response.code
            // Only the status code is needed, so the body is closed at once to free the
            // connection.
            response.close()
            // Only 204 means direct access. For example, a portal's 302 becomes CAPTIVE_PORTAL
            // with the detail "HTTP 302".
            if (code != 204) {
                Log.i("TVBoxCore", "captive: $code")
                setState(State.CAPTIVE_PORTAL, String.format(Locale.ROOT, "HTTP %d", code))
            } else {
                Log.d("TVBoxCore", "connected to network")
                setState(State.CONNECTED, null)
            }
        }
    }

    fun cancelProbe() {
        if (activeCall != null) {
            activeCall!!.cancel()
            activeCall = null
        }
    }

    @Synchronized
    fun getStateInfo(): android.util.Pair<State, String?> {
        return android.util.Pair(state, stateDetail)
    }

    /**
     * Casts each listener to CoreApplication, so only CoreApplication instances may be added to
     * listeners.
     */
    fun notifyListeners(
        newState: android.util.Pair<State, String?>,
        prevState: State
    ) {
        val iterator: Iterator<*> = listeners.iterator()
        while (iterator.hasNext()) {
            val application: CoreApplication = iterator.next() as CoreApplication
            val pollTask: CoreTask = application.pollTask
            val current: State = newState.first
            // Example: a change from CONNECTED to CAPTIVE_PORTAL with "HTTP 302" logs
            // "CAPTIVE_PORTAL/HTTP 302" as a lost connection and schedules the poll task in 5 s. A
            // change from UNKNOWN to any of these three states logs a no-network-on-start event
            // instead.
            if (current === State.DISCONNECTED || current === State.FAILED || current === State.CAPTIVE_PORTAL) {
                if (prevState === State.CONNECTED) {
                    val analytics: FbAnalytics? = application.analytics
                    if (analytics != null) {
                        val params: Bundle = Bundle()
                        val stateStr: StringBuilder = StringBuilder()
                        stateStr.append(newState.first)
                        stateStr.append("/")
                        var baseState: String?
                        if (TextUtils.isEmpty(newState.second)) {
                            baseState = "-"
                        } else {
                            baseState = newState.second
                        }
                        stateStr.append(baseState)
                        params.putString(
                            "net_state",
                            FbAnalytics.truncateString(stateStr.toString())
                        )
                        analytics.logEvent("medianet_net_conn_lost", params)
                    }
                    // FAILED does not schedule the poll task. The hasCallbacks check keeps at most
                    // one poll pending.
                    if (current !== State.FAILED) {
                        val mainHandler: Handler? = application.mainHandler
                        if (mainHandler != null && !mainHandler.hasCallbacks(pollTask)) {
                            mainHandler.postDelayed(pollTask, 5000L)
                        }
                    }
                } else if (prevState === State.UNKNOWN) {
                    val analytics: FbAnalytics? = application.analytics
                    if (analytics != null) {
                        val params: Bundle = Bundle()
                        val stateStr: StringBuilder = StringBuilder()
                        stateStr.append(newState.first)
                        stateStr.append("/")
                        var baseState: String?
                        if (TextUtils.isEmpty(newState.second)) {
                            baseState = "-"
                        } else {
                            baseState = newState.second
                        }
                        stateStr.append(baseState)
                        params.putString(
                            "net_state",
                            FbAnalytics.truncateString(stateStr.toString())
                        )
                        analytics.logEvent("medianet_no_net_on_start", params)
                    }
                }
            } else {
                // CONNECTED or UNKNOWN cancels any pending poll task.
                val mainHandler: Handler? = application.mainHandler
                mainHandler?.removeCallbacks(pollTask)
            }
            // Every listener gets the new pair whatever the transition, including a repeat of the
            // same state.
            application.networkState.postValue(newState)
        }
    }

    @Synchronized
    fun setState(newState: State, detail: String?) {
        val previous: State = state
        state = newState
        stateDetail = detail
        notifyListeners(android.util.Pair(state, stateDetail), previous)
    }

    enum class State {
        UNKNOWN,

        DISCONNECTED,

        FAILED,

        CAPTIVE_PORTAL,

        CONNECTED
    }

    interface OnStateChangedListener
}
