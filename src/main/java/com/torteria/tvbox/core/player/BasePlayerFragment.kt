/*
 * Player screen logic that turns remote keys, touches, swipes and pinches into playback actions.
 * These actions are channel zapping, last-channel recall, pause and resume, step and percent
 * seeks, and jumps between EPG programmes; the screen also shows lock dialogs and an optional
 * web-view overlay. Each seek writes a target into playbackPosition and calls applySeek, which
 * marks the seek pending and posts OnPlaySeekRunnable after 500 ms. That runnable either seeks the
 * ExoPlayer inside the current stream or restarts playback through resumeAfterSeek, which hands
 * the item to CoreApplication and rebinds the UI via playItem when the app reports another item.
 * Long.MAX_VALUE in playbackPosition and streamPosition stands for the live edge. onCreateView
 * binds views and the main-thread handler, onStart/onStop attach the player listener, and
 * onResume/onPause add and remove input listeners, LiveData observers and every posted runnable.
 */
package com.torteria.tvbox.core.player

import android.app.Activity
import android.content.BroadcastReceiver
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.HandlerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.leanback.widget.BaseGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.media3.common.BasePlayer
import androidx.media3.common.Format
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.navigation.Navigation
import androidx.paging.Pager
import androidx.paging.rxjava3.flowable

import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.cac.ContentAccessControl
import com.torteria.tvbox.core.dialogs.ContentIsBlockedDialog
import com.torteria.tvbox.core.dialogs.ContentNeedsPin
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog
import com.torteria.tvbox.core.dialogs.NotificationDialog
import com.torteria.tvbox.core.dialogs.PlayerExitDialog
import com.torteria.tvbox.core.helper.CoreUtils
import com.torteria.tvbox.core.helper.PCSettingsStorage
import com.torteria.tvbox.core.helper.PlayableItemInfoController
import com.torteria.tvbox.core.helper.TileData
import com.torteria.tvbox.core.helper.UiUtils
import com.torteria.tvbox.core.mw.requests.VodNextItemRequest
import com.torteria.tvbox.core.mw.requests.VodPlayParamsRequest
import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils
import com.torteria.tvbox.core.smartrows.RowHorizontalGridView
import com.torteria.tvbox.core.stats.StatsMessages
import com.torteria.tvbox.core.webview.CoreWebViewClient
import com.torteria.tvbox.core.webview.CoreWebViewFragment
import com.torteria.tvbox.core.webview.CoreWebViewJSInterface
import com.torteria.tvbox.core.widgets.ChapterSeekBar
import com.torteria.tvbox.core.widgets.ScaleListener
import com.torteria.tvbox.core.widgets.SliderController
import com.torteria.tvbox.core.widgets.SwipeGestureListener
import com.torteria.tvbox.core.widgets.VerticalSlider
import com.torteria.tvbox.models.ChannelDataModel
import com.torteria.tvbox.models.EpgDataModel
import com.torteria.tvbox.models.GroupDataModel
import com.torteria.tvbox.models.NpvrDataModel
import com.torteria.tvbox.models.PlayableItemDataModel
import com.torteria.tvbox.models.TimeshiftDataModel
import com.torteria.tvbox.models.VodItemDataModel
import com.torteria.tvbox.models.WebViewDataModel
import com.torteria.tvbox.player.PlayerUiInfoController
import com.torteria.tvbox.player.TVBoxPlayer
import com.torteria.tvbox.player.TVBoxPlayerError
import com.torteria.tvbox.player.origin.Origin
import com.squareup.picasso.Picasso

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper

import actions.ActionRunnable

import java.util.Locale
import java.util.Random

import pagingsources.SimilarItemsPagingSource

import app.ui.ConfigTask

import app.player.callbacks.BasePlayerSpriteListener
import app.player.callbacks.IdMatchPredicate
import app.player.callbacks.PlayerTickRunnable
import app.player.callbacks.PlayerStateObserver

import mv.medianet.app.androidtv.R

import retrofit2.Call

/**
 * Base class for the player screen. uiInfoController is never assigned here, so a subclass must
 * set it before any method that dereferences it with !! runs. Positions are epoch milliseconds for
 * live, timeshift and npvr items, and offsets from the stream start for VOD and trailers.
 */
abstract class BasePlayerFragment : Fragment(), TVBoxPlayer.EventListener, VodNextItemRequest.RequestFinished, VodPlayParamsRequest.RequestFinished, View.OnKeyListener, View.OnClickListener, NotificationDialog.ResultListener, View.OnTouchListener, PlayerEventLineController.OnUpdateAutoHideListener, SwipeGestureListener.OnSwipeGestureListener, CoreWebViewFragment.OnPageLoadFinishedListener, CoreWebViewFragment.OnWebViewJSAction {
    lateinit var rootView: View
    /**
     * Outside TV mode this comes from this fragment's layout. In TV mode it is looked up in the
     * current activity's layout and stays null when no activity is current.
     */
    var videoView: PlayerView? = null
    var scrollView: ScrollView? = null

    /**
     * Seek target and last known position. Long.MAX_VALUE means the live edge. playItem turns any
     * start at or below 0 into that value.
     */
    @JvmField
    var playbackPosition = Long.MAX_VALUE
    /**
     * Position the app reported after the last startPlayback or resumeBookmark. When no seek is
     * pending, live seeks use it as their base, and a Long.MAX_VALUE here is replaced by the
     * current time.
     */
    @JvmField
    var streamPosition = Long.MAX_VALUE
    /**
     * Set by applySeek and cleared by OnPlaySeekRunnable, resumeAfterSeek or playModel. While it
     * is set, repeated relative seeks add up on playbackPosition, and pause, resume and toggle are
     * ignored.
     */
    @JvmField
    var seekPending = false
    /**
     * Copied from applySeek's showSeeker argument and passed to setSeekSpeed whenever the seek
     * speed is reset to 1.
     */
    @JvmField
    var seekUserInitiated = false

    @JvmField
    var currentItem: PlayableItemDataModel? = null
    /**
     * Last status applied by updateLockStatus. updateLockOverlay treats both UNLOCKED and UNKNOWN
     * as not locked.
     */
    var lockStatus = ContentAccessControl.LockStatus.UNKNOWN
    @JvmField
    var isRadio = false
    var webViewVisible = false

    /**
     * Added to the sprite loader's listener list in onResume (only if absent) and removed in
     * onPause.
     */
    val eventListener = BasePlayerSpriteListener(this)

    @JvmField
    var uiInfoController: PlayerUiInfoController? = null
    @JvmField
    var trackFragment: PlayerTrackFragment? = null

    var channelInfoText: TextView? = null
    var channelLockedIcon: ImageView? = null
    var radioPoster: ImageView? = null
    var badBandwidthLayout: View? = null

    var volumeSlider: VerticalSlider? = null
    var brightnessSlider: VerticalSlider? = null

    @JvmField
    var webViewContainer: FragmentContainerView? = null
    var webViewSpinner: ProgressBar? = null

    @JvmField
    var numpadInput: TextView? = null
    @JvmField
    var numpadInputContainer: View? = null
    var failureMessage: TextView? = null
    /**
     * Dialog currently shown by showDialog. updateLockStatus dismisses it on a status change, and
     * onDismissed clears it.
     */
    var currentDialog: NotificationDialog? = null

    var scaleDetector: ScaleGestureDetector? = null
    var scaleListener: ScaleListener? = null
    var gestureDetector: GestureDetector? = null
    var swipeListener: SwipeGestureListener? = null

    /**
     * Main-looper handler created in onCreateView. Every delayed runnable of this class goes
     * through it, so onPause's removeCallbacksAndMessages(null) clears them all.
     */
    lateinit var handler: Handler
    var playSeekRunnable: OnPlaySeekRunnable? = null
    /**
     * Set by the EPG skip methods just before they call playItem. OnPlaySeekRunnable reads and
     * clears it: when set, timeshift items restart through resumeAfterSeek, and npvr items restart
     * at the absolute position instead of seeking inside the stream.
     */
    var pendingSeek = false
    /**
     * Posted by scheduleControlsHide and cancelled by applySeek, so controls stay up while a seek
     * is being built.
     */
    @JvmField
    val hideRunnable = PlayerTickRunnable(this, 0)
    @JvmField
    var channelLockedRunnable: OnChannelLockedRadioRunnable? = null

    /**
     * Observes app.orientationState from onResume until onPause.
     */
    @JvmField
    val lockObserver = PlayerStateObserver(this, 0)
    /**
     * Observes app.lockStatus from onResume until onPause.
     */
    val playbackObserver = PlayerStateObserver(this, 1)
    /**
     * Observes app.recentItems from onResume until onPause.
     */
    val appStateObserver = PlayerStateObserver(this, 2)
    /**
     * Observes app.muteState from onResume until onPause.
     */
    val statusObserver = PlayerStateObserver(this, 3)

    /**
     * onBeforeResume resets this to false. While it is false, onStop stops playback outside TV
     * mode.
     */
    @JvmField
    var finishOnExit = false

    var lastItem: PlayableItemDataModel? = null

    /**
     * Multiplies the 10 000 ms seek step; a value of 3 gives a 30 000 ms step. It goes back to 1
     * whenever a pending seek ends.
     */
    @JvmField
    var seekStepMultiplier = 1
    /**
     * Posted 2000 ms after the first applySeek of a burst and removed once the seek completes.
     */
    @JvmField
    val resumeRunnable = PlayerTickRunnable(this, 1)
    /**
     * Pending next-item request. loadVodItem clears it when the result arrives, and
     * cancelVodRequests cancels it.
     */
    @JvmField
    var vodNextCall: Call<*>? = null
    var vodPlayParamsCall: Call<*>? = null

    /**
     * Next VOD candidate for autoplay. Null means none. Several paths store a default-constructed
     * VodItemDataModel instead of null once a candidate is used or refused, and tryPlayNextVod
     * then rejects it by id or title.
     */
    @JvmField
    var vodItem: VodItemDataModel? = null

    /**
     * Set by onError only when playWhenReady is true, and cleared by playItem. While set,
     * onPlaybackEnded leaves the screen instead of trying the next item.
     */
    var playerInError = false

    /**
     * Chooses which clamping rule getLiveSeekPosition applies.
     */
    @JvmField
    var originType = Origin.Type.FLUSSONIC
    /**
     * Constant true. It gates the resumeRunnable cleanup in every seek-completion path.
     */
    val retryEnabled = true
    @JvmField
    var eventLineController: PlayerEventLineController? = null
    /**
     * Unregistered and cleared in onPause when non-null.
     */
    var screenReceiver: BroadcastReceiver? = null
    var sliderController: SliderController? = null
    var bottomBarController: BottomBarActionsController? = null

    @JvmField
    val progressRunnable = PlayerTickRunnable(this, 2)
    /**
     * Added to the activity dispatcher in onResume and removed in onPause. An open web view is
     * closed first. With both bars hidden the navigation back stack is popped; otherwise the back
     * press only hides the controls.
     */
    val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (webViewContainer != null && webViewVisible) {
                hideWebView()
                return
            }
            if (!uiInfoController!!.isTopBarVisible && !uiInfoController!!.isBottomBarVisible) {
                if (CoreUtils.isTvMode() && uiInfoController!!.isTopBarVisible) {
                    return
                }
                Navigation.findNavController(this@BasePlayerFragment.requireView()).popBackStack()
                return
            }
            System.currentTimeMillis()
            uiInfoController!!.hideControls()
        }
    }
    @JvmField
    val delayedRunnable = ActionRunnable(this@BasePlayerFragment, 3)

    abstract fun setupLayout()

    /**
     * Called from onCreateView right after channelInfoText is bound, before the handler and the
     * other views are assigned. Overrides must not use handler or those views yet.
     */
    abstract fun setupViews(rootView: View)

    final override fun onPlaybackRecovered() {
        failureMessage?.visibility = View.GONE
    }

    /**
     * Only a failure while playback was wanted counts. Clearing vodItem here keeps onPlaybackEnded
     * from autoplaying a next VOD after the error.
     */
    final override fun onError(playWhenReady: Boolean, isPlayAllowed: Boolean, playNextVod: Boolean, error: TVBoxPlayerError?, errorMessage: String?, autoRetryAllowed: Boolean) {
        if (playWhenReady) {
            playerInError = true
            vodItem = null
        }
    }

    final override fun onPlayerStateChanged() {
    }

    /**
     * The warning layout is shown only when the player reports bad bandwidth and the user setting
     * isWarnBadBandwidth is on. It is hidden in every other case.
     */
    final override fun onBandwidthStateChanged(isBadBandwidth: Boolean) {
        val view = badBandwidthLayout
        if (view != null) {
            val badBandwidthEnabled = CoreApplication.instance.settings.isWarnBadBandwidth
            view.visibility = if (isBadBandwidth && badBandwidthEnabled) View.VISIBLE else View.GONE
        }
    }

    /**
     * Returns an absolute time offsetMillis before the current position. The base is
     * playbackPosition while a seek is pending, otherwise streamPosition, with the current time
     * used when that is Long.MAX_VALUE.
     */
    fun getLiveSeekPosition(offsetMillis: Long): Long {
        var pos = playbackPosition
        if (!seekPending) {
            pos = streamPosition
            if (pos == Long.MAX_VALUE) {
                pos = System.currentTimeMillis()
            }
        }

        // Example for the default origin type: with a 7 200 000 ms timeshift and no live delay (0
        // becomes 10 000), a target that far back returns now - 7 189 000.
        val candidate = pos - offsetMillis
        if (originType == Origin.Type.FLUSSONIC) {
            val player: TVBoxPlayer? = CoreApplication.instance.player
            // Timeshift duration and live delay are in milliseconds; a target at or beyond the
            // timeshift window behind now is placed just inside the window as an absolute time.
            val now = System.currentTimeMillis()
            val timeshiftDuration = if (player != null) player.timeshiftDurationMs else 0L
            if (timeshiftDuration > 0 && now - candidate >= timeshiftDuration) {
                val delay = if (player != null) player.liveDelayMs else 0L
                val adjustedDelay = if (delay < 1L) 10000L else delay
                return now - (timeshiftDuration - adjustedDelay - 1000L)
            }
        } else {
            // For other origin types, a target behind now but less than 30 s back snaps to exactly
            // now - 30 000. For example, a 10 000 ms offset from the live edge gives now - 30 000.
            // Targets at or after now pass through unchanged.
            val now = System.currentTimeMillis()

            if (candidate < now && now - candidate < 30000L) {
                return now - 30000L
            }
        }

        return candidate
    }

    /**
     * Cancels both outstanding VOD requests and nulls their handles. It is called before every
     * item change and seek, so no request outlives the item it was made for.
     */
    fun cancelVodRequests() {
        val nextCall = vodNextCall
        if (nextCall != null) {
            nextCall.cancel()
            vodNextCall = null
        }

        val playParamsCall = vodPlayParamsCall
        if (playParamsCall != null) {
            playParamsCall.cancel()
            vodPlayParamsCall = null
        }
    }

    /**
     * Runs only for channel items. Digits 1 to 9 go to the onKeyCommand hook; LAST_CHANNEL, or 0
     * typed while the numpad input is empty, recalls app.currentChannel.
     */
    fun handleNumpadKey(keyCode: Int) {
        if (currentItem == null || !currentItem!!.isChannel()) return
        val app = CoreApplication.instance
        val inputEmpty = numpadInput == null || TextUtils.isEmpty(numpadInput!!.text)

        // LAST_CHANNEL, or 0 with no digits typed yet, goes back to the last channel
        val isZeroAndEmpty = keyCode == KeyEvent.KEYCODE_0 && inputEmpty
        val restoreLastChannel = keyCode == KeyEvent.KEYCODE_LAST_CHANNEL || isZeroAndEmpty

        if (keyCode != KeyEvent.KEYCODE_LAST_CHANNEL) {
            when (keyCode) {
                KeyEvent.KEYCODE_0 -> {
                }

                KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4,
                KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8,
                KeyEvent.KEYCODE_9 -> {
                    this.onKeyCommand(keyCode)
                    return
                }

                else -> return
            }
        }

        if (restoreLastChannel) {
            val onEmptyChannel = app.currentChannel
            if (onEmptyChannel != null) {
                val channelId = onEmptyChannel.getId()
                val itemId = currentItem!!.getId()

                // Long.MAX_VALUE counts as no channel id. Recalling the channel already playing
                // does nothing.
                if (channelId != Long.MAX_VALUE && channelId != itemId) {
                    // Any queued debounced seek is dropped so it cannot land on the recalled
                    // channel. playSeekRunnable is non-null only after onCreateView.
                    handler.removeCallbacks(playSeekRunnable!!)
                    pendingSeek = false

                    val item = PlayableItemDataModel(onEmptyChannel)
                    // playItem only rebinds the UI. resumeAfterSeek then starts playback at
                    // playbackPosition, which playItem set to the live edge.
                    playItem(item, Long.MAX_VALUE, false, true)
                    resumeAfterSeek()
                }
            }
        }
    }

    /**
     * The isInvertForChanZapping setting flips the direction. When the app returns no neighbour
     * channel, nothing happens and the web view has already been closed. The channel is played
     * through playModel without looking up its EPG.
     */
    fun switchChannel(forward: Boolean) {
        hideWebView()

        val app = CoreApplication.instance
        val reverse = app.settings.isInvertForChanZapping
        val direction = if (reverse) !forward else forward
        val current: ChannelDataModel? = app.getChannelOfItem(currentItem)
        val neighbour = app.getNeighbourChannel(app.channels.value, current, direction)
            ?: return

        val item = PlayableItemDataModel(neighbour)
        playModel(item, findChannelEpg = false, revealControls = true)
    }

    /**
     * Shows the corner icon when the item is locked or is radio; the lock drawable wins when both
     * apply. Otherwise it stops the wandering runnable and hides the icon and the radio poster.
     */
    fun updateLockOverlay() {
        val isLocked = lockStatus != ContentAccessControl.LockStatus.UNLOCKED && lockStatus != ContentAccessControl.LockStatus.UNKNOWN
        if (!isRadio && !isLocked) {
            val runnable = channelLockedRunnable
            if (runnable != null) {
                handler.removeCallbacks(runnable)
            }

            if (channelLockedIcon!!.visibility != View.GONE) {
                channelLockedIcon!!.visibility = View.GONE
            }
            hideRadioPoster()
            return
        }

        if (channelLockedIcon!!.visibility != View.VISIBLE) {
            channelLockedIcon!!.visibility = View.VISIBLE
        }

        if (isLocked) {
            channelLockedIcon!!.setImageResource(R.drawable.ic_lock_channel)
        } else {
            channelLockedIcon!!.setImageResource(R.drawable.ic_radio_note)
        }

        // Removing the earlier post before posting again keeps a single 4000 ms chain of
        // OnChannelLockedRadioRunnable running.
        val lockedRunnable = channelLockedRunnable
        if (lockedRunnable != null) {
            handler.removeCallbacks(lockedRunnable)
        }
        handler.postDelayed(channelLockedRunnable!!, 4000L)
        // For radio with a logo URL, the logo poster replaces the icon. The wandering runnable
        // stays posted in this case as well.
        if (isRadio) {
            val data = TileData(currentItem, true, context)
            val logoUrl = data.imageUrl
            if (this.radioPoster != null && !TextUtils.isEmpty(logoUrl)) {
                UiUtils.loadChannelLogo(logoUrl, radioPoster!!)
                radioPoster!!.visibility = View.VISIBLE
                channelLockedIcon!!.visibility = View.GONE
                return
            }
            hideRadioPoster()
            return
        }

        hideRadioPoster()
    }

    /**
     * Stop always passes, and in TV mode so do play/pause, play and pause. Other keys
     * depend on seekability: VOD and local files are NO_SKIPS; channels are FULL only with an lcn
     * above 0 and, when EPG data exists, an available archive; other live items are FULL.
     */
    fun isActionAllowed(keyCode: Int): Boolean {
        if (currentItem == null) {
            return false
        } else {
            if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP && (!CoreUtils.isTvMode() || keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                val app = CoreApplication.instance
                val item = currentItem
                val seekability =
                    if (!item!!.isVod() && !item.isTrailer()) {
                        if (item.isChannel()) {
                            val channel = app.getChannelOrDefault(item)
                            val epg: EpgDataModel? = app.getEpgFor(currentItem)
                            if (channel.lcn > 0 && (epg == null || app.contentAccessControl.isEpgArchiveAvailable(epg)))
                                BasePlayerUiInfoController.Seekability.FULL
                            else
                                BasePlayerUiInfoController.Seekability.NONE
                        } else {
                            BasePlayerUiInfoController.Seekability.FULL
                        }
                    } else {
                        BasePlayerUiInfoController.Seekability.NO_SKIPS
                    }

                // FULL allows every key. RW_ONLY allows only codes 85, 88, 89, 126 and 127:
                // play/pause, previous, rewind, play and pause. NO_SKIPS allows 85, 89, 90, 126
                // and 127, which swaps previous for fast forward. Any other seekability, including
                // NONE, is refused.
                return if (seekability == BasePlayerUiInfoController.Seekability.FULL) {
                    true
                } else if (seekability == BasePlayerUiInfoController.Seekability.RW_ONLY) {
                    if (keyCode in arrayOf(85, 88, 89, 126, 127))
                        true
                    else
                        false
                } else if (seekability != BasePlayerUiInfoController.Seekability.NO_SKIPS) {
                    false
                } else if (keyCode in arrayOf(85, 89, 90, 126, 127))
                    true
                else
                    false
            } else {
                return true
            }
        }
    }

    /**
     * Needs fast-forward to be allowed and a concrete position; at the live edge (Long.MAX_VALUE)
     * there is nothing later to skip to.
     */
    fun skipToNextEpg() {
        if (!this.isActionAllowed(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) return
        if (playbackPosition == Long.MAX_VALUE) return
        val app = CoreApplication.instance
        val currentItem = currentItem!!
        if (currentItem.isLive()) {
            val channel = app.getChannelOrDefault(currentItem)
            // The lookup uses the live seek position, so it follows the target of a seek still
            // pending rather than the stream.
            val nextEpg = app.getEpgOfChannel(channel, getLiveSeekPosition(0L))
            // With no programme known, or one that has not started yet, the skip becomes a plain
            // 5-minute step (300 000 ms).
            if (nextEpg == null || nextEpg.startTime > System.currentTimeMillis()) {
                seekRelative(300000L)
            } else {
                playbackPosition = nextEpg.endTime
                // A programme end within 30 s of now snaps to the live edge. For example, an end
                // at now - 10 000 becomes Long.MAX_VALUE.
                if (playbackPosition >= System.currentTimeMillis() - 30000L) {
                    playbackPosition = Long.MAX_VALUE
                }
                applySeek(true, true)
            }
        } else if (currentItem.isTimeshift()) {
            playbackPosition = Long.MAX_VALUE
            applySeek(true, true)
        } else if (currentItem.isNpvr()) {
            val epg = currentItem.npvr
            // Only a recording that has already started can be skipped past.
            if (epg.startTime <= System.currentTimeMillis()) {
                playbackPosition = epg.endTime
                if (playbackPosition >= System.currentTimeMillis() - 30000L) {
                    playbackPosition = Long.MAX_VALUE
                    applySeek(true, true)
                    return
                }
                val channel = app.getChannelOfItem(currentItem)
                if (channel == null) return
                val nextEpg = app.getEpgOfChannel(channel, playbackPosition)
                // With no following programme known, the channel itself is played live.
                // pendingSeek is not set on this path.
                if (nextEpg == null) {
                    playbackPosition = Long.MAX_VALUE
                    playItem(PlayableItemDataModel(channel), Long.MAX_VALUE, true, true)
                } else {
                    // A following programme still running is opened as a timeshift item; a
                    // finished one is opened as a recording. Either way it starts at its own start
                    // time.
                    if (nextEpg.endTime > System.currentTimeMillis()) {
                        pendingSeek = true
                        playItem(PlayableItemDataModel(TimeshiftDataModel(nextEpg)), nextEpg.startTime, true, true)
                    } else {
                        pendingSeek = true
                        playItem(PlayableItemDataModel(NpvrDataModel(nextEpg)), nextEpg.startTime, true, true)
                    }
                }
                applySeek(true, true)
            }
        }
    }

    /**
     * TV items only, and only when rewind is allowed. The target is the start of the programme at
     * the current live seek position; with none known, or a future one, it steps back 5 minutes
     * instead.
     */
    fun skipToPreviousEpg() {
        if (currentItem == null || !isActionAllowed(KeyEvent.KEYCODE_MEDIA_REWIND) || !currentItem!!.isTv()) return
        val app = CoreApplication.instance
        val currentItem = currentItem!!
        val currentPosition = getLiveSeekPosition(0L)
        val channel = app.getChannelOrDefault(currentItem)
        val epg = app.getEpgOfChannel(channel, currentPosition)
        if (epg == null || epg.startTime > System.currentTimeMillis()) {
            seekBackRelative(300000L)
            return
        }
        playbackPosition = epg.startTime
        // Within the first 15 s of a programme the skip goes to the previous one, looked up 1 s
        // before the current start. For example, at 10:00:10 in a 10:00 programme it goes to the
        // previous programme, while at 10:05 it goes to 10:00.
        if (currentPosition < playbackPosition + 15000L) {
            val previousChannel = app.getChannelOrDefault(currentItem)
            val previousEpg = app.getEpgOfChannel(previousChannel, playbackPosition - 1000L)
            if (previousEpg != null && previousEpg.startTime < System.currentTimeMillis()) {
                if (currentItem.isLive()) {
                    playbackPosition = previousEpg.startTime
                } else if (currentItem.isNpvr()) {
                    if (app.getChannelOfItem(currentItem) == null) return
                    pendingSeek = true
                    playItem(PlayableItemDataModel(NpvrDataModel(previousEpg)), previousEpg.startTime, true, true)
                }
            }
        } else if (currentItem.isTimeshift()) {
            pendingSeek = true
            playItem(PlayableItemDataModel(TimeshiftDataModel(epg)), epg.startTime, true, true)
        }
        // showSeeker is false here, so sprites are requested without the seeker flag. The 500 ms
        // debounce restarts.
        applySeek(false, true)
    }

    fun seekForwardStep() {
        if (!this.isActionAllowed(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) return
        this.seekRelative(10000L * seekStepMultiplier)
    }

    /**
     * Cancelling the Picasso request first keeps a late logo load from filling the hidden poster.
     */
    fun hideRadioPoster() {
        if (radioPoster == null) return else {
            val currentRequest = Picasso.get()
            currentRequest.cancelRequest(radioPoster!!)
            radioPoster!!.visibility = View.GONE
            return
        }
    }

    /**
     * Detaches the page and JS listeners so web callbacks stop reaching this fragment. It then
     * restores the video view to full size and marks the overlay hidden. With no container
     * present, only the spinner is hidden.
     */
    fun hideWebView() {
        if (webViewSpinner != null) {
            webViewSpinner!!.visibility = View.GONE
        }

        if (webViewContainer != null) {
            val fragment = webViewContainer!!.getFragment<Fragment>()
            if (fragment is CoreWebViewFragment) {
                val cwFrag = fragment
                val webViewClient: CoreWebViewClient? = cwFrag.webViewClient

                val view = webViewClient
                if (view != null) {
                    view.pageListener = null
                }

                val bridge: CoreWebViewJSInterface? = cwFrag.jsInterface

                if (bridge != null) {
                    bridge.actionListener = null
                }
            }

            if (videoView != null) {
                // Width and height 0 with end and bottom constrained to parent (0 is
                // ConstraintLayout's parent id) and zero margins undo the sized, offset layout
                // that onPageLoadFinished applies.
                var rules = videoView!!.layoutParams as ConstraintLayout.LayoutParams
                var updated = rules.also { params ->
                    params.width = 0
                    params.height = 0
                    params.endToEnd = 0
                    params.bottomToBottom = 0
                    params.leftMargin = 0
                    params.topMargin = 0
                }

                videoView!!.layoutParams = updated
            }

            webViewVisible = false
            webViewContainer!!.visibility = View.GONE
        }
    }

    /**
     * Outside TV mode only the controls are hidden. In TV mode the arrow is passed to the
     * onKeyCommand hook as DPAD up or down.
     */
    fun changeChannel(upArrow: Boolean) {
        uiInfoController!!.hideControls()

        if (CoreUtils.isTvMode()) {
            this.onKeyCommand(if (upArrow) KeyEvent.KEYCODE_DPAD_UP else KeyEvent.KEYCODE_DPAD_DOWN)
        }
    }

    /**
     * Binds a new item to the screen without starting playback. It sets the positions, refreshes
     * the button visibility, cancels VOD requests, optionally resets sprites and reveals controls,
     * and reloads the event line and bottom-bar recommendations. Callers start playback
     * separately, for example through resumeAfterSeek.
     */
    fun playItem(newItem: PlayableItemDataModel, startPositionMillis: Long, forceSeekStop: Boolean, revealControls: Boolean) {
        playerInError = false

        currentItem = newItem
        channelInfoText!!.visibility = View.GONE
        playbackPosition = startPositionMillis
        if (playbackPosition <= 0L) playbackPosition = Long.MAX_VALUE
        // Both positions start equal, so a live seek made right after switching uses the new start
        // as its base.
        streamPosition = playbackPosition

        uiInfoController!!.let { controller ->
            controller.playableItem = currentItem

            if (CoreUtils.isTvMode()) {
                controller.liveButton?.let { liveButton ->
                    liveButton.visibility =
                        if (controller.playableItem.isVod() || controller.playableItem.isTrailer()) View.GONE
                        else View.VISIBLE
                }
            }

            controller.favoriteButton?.let { favoriteButton ->
                favoriteButton.visibility =
                    if (controller.playableItem.isTv()) View.VISIBLE else View.GONE
            }

            controller.mutedButton?.let { mutedButton ->
                mutedButton.visibility = View.GONE
            }

            controller.webViewModel = null
            // The web button appears only when the item's EPG entry has a web-view model that
            // matches the screen density through IdMatchPredicate and has a non-empty URL. It is
            // hidden in every other case.
            controller.webButton?.let { webButton ->
                val playableItem = controller.playableItem
                if (playableItem == null) {
                    webButton.visibility = View.GONE
                } else {
                    val app = CoreApplication.instance
                    val epgDataModelFor = app.getEpgFor(playableItem)
                    if (epgDataModelFor == null) {
                        webButton.visibility = View.GONE
                    } else {
                        val webViews = epgDataModelFor.webViews
                        if (null != webViews && !webViews.isEmpty()) {
                            val dpi = app.appContext.resources.displayMetrics.densityDpi
                            controller.webViewModel = webViews
                                .stream()
                                .filter(IdMatchPredicate(dpi, 1))
                                .findFirst()
                                .orElse(null) as WebViewDataModel?

                            if (controller.webViewModel == null) {
                                webButton.visibility = View.GONE
                            } else if (TextUtils.isEmpty(controller.webViewModel!!.url)) {
                                webButton.visibility = View.GONE
                            } else {
                                webButton.visibility = View.VISIBLE
                            }
                        } else {
                            webButton.visibility = View.GONE
                        }
                    }
                }
            }

            controller.webViewMessageView?.visibility =
                if (controller.webViewModel == null) View.GONE else View.VISIBLE
            controller.setPaused(false)
            controller.setSpriteImageVisible(false)

            // The progress position is shown relative to the recording start for npvr items and
            // as-is for all other items.
            val positionOffset = if (!currentItem!!.isNpvr()) 0L else currentItem!!.npvr.startTime
            controller.setPosition(playbackPosition - positionOffset)
            controller.updateProgress()
        }

        cancelVodRequests()
        vodItem = null

        // When forceSeekStop is false, the sprite image is hidden and the shared sprite loader is
        // reset. The EPG skip paths pass true to keep them.
        if (!forceSeekStop) {
            uiInfoController!!.hideSpriteImage()
            CoreApplication.instance.spriteLoader.reset()
        }

        if (revealControls) {
            showControls(BasePlayerUiInfoController.Motion.NONE)
        }

        eventLineController?.loadEventLine(newItem)

        bottomBarController?.let { controller ->
            controller.eventLineController?.let { eventLine ->
                eventLine.loadEventLine(newItem)
                controller.thirdButton?.visibility =
                    if (eventLine.eventLineVisible) View.VISIBLE else View.GONE
            }

            // Any earlier recommendations stream is cancelled before a new one starts, so results
            // for the old item cannot reach the grid.
            val subscription: LambdaSubscriber<*>? = controller.subscription
            subscription?.let { sub ->
                SubscriptionHelper.cancel(sub)
                controller.subscription = null
            }

            val vodId = if (newItem.isVod()) newItem.getVodId() else -1
            if (vodId != -1) {
                // The paging key carries the VOD id; for id 42 it is "similar_items.42". Items
                // that are not VOD disable the options and hide the fourth button.
                val similarKey = String.format(Locale.getDefault(), "similar_items.%d", vodId)
                val sourceFn = SimilarItemsPagingSource(similarKey, 1)
                val pagerFactory = Pager(
                    CoreSmartrowsUtils.smallPagingConfig,
                    null,
                    sourceFn
                )

                controller.subscription = pagerFactory.flowable.subscribe(
                    ConfigTask(controller, 5)
                ) as LambdaSubscriber<*>
            } else {
                controller.optionsEnabled = false

                controller.fourthButton?.visibility = View.GONE
            }
        }

        failureMessage?.let { lArea ->
            lArea.visibility = View.GONE
        }
    }

    /**
     * Hook for digits and DPAD up/down. The base version only closes the web view, and overrides
     * are expected to call it.
     */
    open fun onKeyCommand(keyCode: Int) {
        hideWebView()
    }

    /**
     * Ignored in picture-in-picture. After an error the screen is left. Otherwise the next VOD is
     * tried, then the next programme of a recording, and the screen is left only when neither
     * starts.
     */
    final override fun onPlaybackEnded() {
        if (requireActivity().isInPictureInPictureMode()) return
        else {
            if (playerInError) {
                Navigation.findNavController(requireView()).popBackStack()
                return
            }

            if (!tryPlayNextVod() && !tryPlayNextEpg()) {
                Navigation.findNavController(requireView()).popBackStack()
                return
            }
            return
        }
    }

    /**
     * Does nothing when the status is unchanged. Otherwise it dismisses the current dialog, shows
     * the dialog for the new status, stores the status and refreshes the overlay. onPause passes
     * UNKNOWN through here.
     */
    fun updateLockStatus(status: ContentAccessControl.LockStatus) {
        if (lockStatus != status) {
            if (currentDialog != null) {
                currentDialog!!.dismiss()
                currentDialog = null
            }

            // The dialog is chosen by the enum's ordinal position; ordinals above 3 show no
            // dialog. Ordinal 3 also hides the purchase container and reports an unsubscribed
            // statistic before showing the purchase-link dialog.
            when (status.ordinal) {
                3 -> {
                    val purchaseContainer = uiInfoController!!.purchaseContainer
                    if (purchaseContainer != null) {
                        purchaseContainer.visibility = View.GONE
                    }

                    val app = CoreApplication.instance
                    app.reportUnsubscribed(currentItem, StatsMessages.UnsubscribedMessage.Type.LINK_SHOWN)

                    val dialog = NeedsPurchaseLinkDialog(CoreUtils.isTvMode())
                    showDialog(dialog)
                }

                2 -> showDialog(NeedsConfirmationDialog(CoreUtils.isTvMode()))
                1 -> {
                    // The PIN dialog checks against the active profile's PIN. Its key listener is
                    // enabled only in TV mode.
                    showDialog(
                        ContentNeedsPin(
                            CoreApplication.instance.profileManager.activeProfile.pin,
                            CoreUtils.isTvMode(),
                            CoreUtils.isAmazonFireTv()
                        ).also {
                            it.keyListenerEnabled = CoreUtils.isTvMode()
                        }
                    )
                }
                0 -> {
                    showDialog(
                        ContentIsBlockedDialog(CoreUtils.isTvMode())
                    )
                }
            }

            lockStatus = status
            updateLockOverlay()
        }
    }

    /**
     * On failure the overlay is closed and a snackbar explains it. On success the page listener is
     * detached (one load per open), the spinner is hidden and the container is shown.
     */
    fun onPageLoadFinished(success: Boolean, model: WebViewDataModel, revealControls: Boolean) {
        if (!success) {
            hideWebView()
            CoreUtils.showSnackbarById(R.string.web_view_content_load_failed)
            return
        }

        val fragment = webViewContainer!!.getFragment<Fragment>()
        if (fragment is CoreWebViewFragment) {
            val view: CoreWebViewClient? = fragment.webViewClient
            view?.pageListener = null
        }

        webViewSpinner?.let {
            it.visibility = View.GONE
        }

        videoView?.let { vv ->
            val size: Size = model.size
            // A positive size shrinks the video to that many dp at the model's dp origin. Clearing
            // the end and bottom constraints to -1 (ConstraintLayout's unset value) lets the fixed
            // width and height apply. For example, 320x180 dp at (16, 16) becomes a corner
            // picture.
            if (size.width > 0 && size.height > 0) {
                val rules = vv.layoutParams as ConstraintLayout.LayoutParams
                val origin: Point = model.origin
                val updated = rules.also { p ->
                    p.width = UiUtils.dpToPixels(size.width)
                    p.height = UiUtils.dpToPixels(size.height)
                    p.endToEnd = -1
                    p.bottomToBottom = -1
                    p.leftMargin = UiUtils.dpToPixels(origin.x)
                    p.topMargin = UiUtils.dpToPixels(origin.y)
                }

                vv.layoutParams = updated
            }
        }

        webViewContainer!!.visibility = View.VISIBLE

        // When revealControls is true, the controls are hidden and focus moves into the web view
        // so keys reach the page.
        if (revealControls) {
            uiInfoController!!.hideControls()
            webViewContainer!!.requestFocus()
        }
    }

    fun setAutoHide(enabled: Boolean) {
        uiInfoController?.setAutoHide(enabled)
    }

    /**
     * Toggles webViewVisible before anything else. Only items that map to a channel may show the
     * overlay; any other item, or a container holding some other fragment, closes it instead.
     */
    fun onWebViewClicked() {
        if (webViewContainer == null) return else {
            webViewVisible = !webViewVisible
            val fragment = webViewContainer!!.getFragment<Fragment>()

            if (fragment is CoreWebViewFragment) {
                val app = CoreApplication.instance
                val channel = app.getChannelOfItem(currentItem)

                if (channel == null) {
                    Log.e("BasePlayerFragment", "onWebClicked: not a channel.")
                    hideWebView()
                    return
                }

                if (!webViewVisible) {
                    hideWebView()
                } else {
                    // The spinner stays up until onPageLoadFinished hides it. The listeners are
                    // attached before loading so the first page result is not missed.
                    webViewSpinner?.visibility = View.VISIBLE

                    val frag = fragment
                    val wvClient: CoreWebViewClient? = frag.webViewClient

                    wvClient?.pageListener = this

                    frag.jsInterface?.actionListener = this

                    frag.loadWebViewData(uiInfoController!!.webViewModel)
                }

                return
            } else {
                hideWebView()
                Log.e("BasePlayerFragment", "onWebClicked: what fragment is this??? $fragment")
                return
            }
        }
    }

    final override fun onTracksChanged(tracks: Tracks) {
    }

    /**
     * Pauses only when a player with an ExoPlayer exists, play/pause is allowed, no seek is
     * pending and the app reports playback running.
     */
    fun pauseIfPlaying() {
        val player: TVBoxPlayer? = CoreApplication.instance.player
        if (player != null && player.exoPlayer != null && this.isActionAllowed(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && !seekPending && CoreApplication.instance.isPlayerPlaying()) {
            pausePlayer()
        }
    }

    final override fun onVideoFormatChanged(format: Format?) {
    }

    /**
     * Mirrors pauseIfPlaying. It runs the idle-timeout check before clearing the paused state in
     * the UI controller.
     */
    fun resumeIfPaused() {
        val player: TVBoxPlayer? = CoreApplication.instance.player
        if (player != null && player.exoPlayer != null && this.isActionAllowed(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && !seekPending && !CoreApplication.instance.isPlayerPlaying()) {
            CoreApplication.instance.checkIdleTimeout()
            uiInfoController!!.setPaused(false)
        }
    }

    /**
     * Finishes a pending seek in the same way as OnPlaySeekRunnable and playModel. It then
     * restarts playback through the app at playbackPosition and takes the app's resulting position
     * as streamPosition.
     */
    fun resumeAfterSeek() {
        if (seekPending) {
            seekPending = false
            scheduleControlsHide(1000L)

            if (retryEnabled) {
                handler.removeCallbacks(resumeRunnable)
                seekStepMultiplier = 1
                uiInfoController!!.setSeekSpeed(1, seekUserInitiated)
            }
        }
        if (currentItem == null) {
            return
        } else {
            val item = currentItem
            // Only TV (channel, timeshift, catch-up), VOD and trailer items are synced; other kinds return after the seek
            // state is cleared.
            if (!item!!.isTv() && !item.isVod() && !item.isTrailer()) {
                return
            } else {
                val app = CoreApplication.instance

                app.startPlayback(currentItem, playbackPosition)
                streamPosition = app.playbackPosition

                // When the app ends up on an item different from currentItem, the UI is rebound to
                // the app's item at the returned stream position. An equal item leaves the UI as
                // it is.
                val currentItem = app.currentItem
                if (currentItem != null) {
                    if (!this.currentItem!!.equals(currentItem)) {
                        val newItem = PlayableItemDataModel(currentItem)
                        playItem(newItem, streamPosition, false, true)
                    }
                    return
                } else {
                    return
                }
            }
        }
    }

    /**
     * The standalone event-line controller created here is dropped again in onCreateView when the
     * layout has a bottom action bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        eventLineController = PlayerEventLineController(
            lifecycle,
            this,
            true,
            true,
            GroupDataModel.TemplateType.IN_PLAYER_16_9
        )

        webViewVisible = false
    }

    /**
     * Ends any pending seek, then lets the app resume the item from its bookmark and records the
     * resulting stream position. The UI is rebound only when the app's item differs from
     * currentItem, which must be non-null here.
     */
    fun playModel(model: PlayableItemDataModel, findChannelEpg: Boolean, revealControls: Boolean) {
        if (seekPending) {
            seekPending = false
            scheduleControlsHide(1000L)

            if (retryEnabled) {
                handler.removeCallbacks(resumeRunnable)
                seekStepMultiplier = 1
                uiInfoController!!.setSeekSpeed(1, seekUserInitiated)
            }
        }

        val app = CoreApplication.instance
        app.resumeBookmark(model, findChannelEpg)
        streamPosition = app.playbackPosition

        val newItem = app.currentItem
        if (newItem != null && !currentItem!!.equals(newItem)) {
            val resumeItem = PlayableItemDataModel(newItem)
            playItem(resumeItem, streamPosition, false, revealControls)
        }
    }

    /**
     * Inflates the layout, binds the views and the handler, and creates the gesture detectors and
     * controllers. The swipe detector exists only outside TV mode.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.ref_layout_fragment_home_player, container, false)
        if (CoreUtils.isTvMode()) {
            val activity: Activity? = CoreApplication.instance.getCurrentActivity()
            if (activity != null) {
                videoView = activity.findViewById(R.id.video_view)
            }
        } else {
            videoView = rootView.findViewById(R.id.video_view)
        }

        channelInfoText = rootView.findViewById(R.id.playerChannelInformation)
        channelInfoText!!.visibility = View.GONE

        // Lets subclasses bind their own views
        this.setupViews(rootView)

        handler = Handler(Looper.getMainLooper())
        playSeekRunnable = OnPlaySeekRunnable()
        scrollView = rootView.findViewById(R.id.playerScrollView)
        channelLockedIcon = rootView.findViewById(R.id.playerChannelLocked)
        radioPoster = rootView.findViewById(R.id.playerRadioPoster)
        badBandwidthLayout = rootView.findViewById(R.id.playerBadBandwidthLayout)
        webViewContainer = rootView.findViewById(R.id.playerWebView)
        webViewSpinner = rootView.findViewById(R.id.bottomBarWebViewLoadingSpinner)
        volumeSlider = rootView.findViewById(R.id.playerVolumeSlider)
        brightnessSlider = rootView.findViewById(R.id.playerBrightnessSlider)
        numpadInput = rootView.findViewById(R.id.playerNumpadInput)
        numpadInputContainer = rootView.findViewById(R.id.playerNumpadInputContainer)
        failureMessage = rootView.findViewById(R.id.playerFailureMessage)
        channelLockedRunnable = OnChannelLockedRadioRunnable()
        scaleListener = ScaleListener()
        scaleDetector = ScaleGestureDetector(requireContext(), scaleListener!!)

        if (!CoreUtils.isTvMode()) {
            swipeListener = SwipeGestureListener(this, true)
            gestureDetector = GestureDetector(requireContext(), swipeListener!!)
        }

        sliderController = SliderController(volumeSlider, brightnessSlider, lifecycle)
        // When the layout has a bottom action bar, its controller takes over: it receives all
        // panel views and its own event line, and the standalone eventLineController is nulled so
        // only one event line is driven.
        if (rootView.findViewById<View?>(R.id.bottomBarActions) != null) {
            val ctrlr = BottomBarActionsController(lifecycle, this, this, childFragmentManager)
            bottomBarController = ctrlr

            ctrlr.rootView = rootView
            ctrlr.scrollView = rootView.findViewById<ScrollView>(R.id.playerScrollView)
            ctrlr.contentView = rootView.findViewById<View>(R.id.bottomBarActions)

            ctrlr.firstButton = rootView.findViewById<Button>(R.id.bottomBarActionInfo)
            ctrlr.secondButton = rootView.findViewById<Button>(R.id.bottomBarActionTracks)
            ctrlr.thirdButton = rootView.findViewById<Button>(R.id.bottomBarActionArchive)
            ctrlr.fourthButton = rootView.findViewById<Button>(R.id.bottomBarActionRecommendations)

            ctrlr.firstPanel = rootView.findViewById<View>(R.id.bottomBarActionInfoContainer)
            ctrlr.secondPanel = rootView.findViewById<View>(R.id.bottomBarActionTracksContainer)
            ctrlr.thirdPanel = rootView.findViewById<View>(R.id.bottomBarActionArchiveContainer)
            ctrlr.fourthPanel = rootView.findViewById<View>(R.id.bottomBarActionRecommendationsContainer)

            ctrlr.rowGridView = rootView.findViewById<RowHorizontalGridView>(R.id.bottomBarRecommendationsGrid)
            ctrlr.descriptionView = rootView.findViewById<TextView>(R.id.itemInfoDescription)
            ctrlr.chapterSeekBar = rootView.findViewById<ChapterSeekBar>(R.id.bottomBarSeekBar)

            val evtCtrlr = ctrlr.eventLineController
            evtCtrlr?.initViews(rootView)

            eventLineController = null
        }

        eventLineController?.initViews(rootView)

        // The scroll view is made non-focusable so it does not take key focus itself.
        if (scrollView != null) {
            scrollView!!.isFocusable = false
        }

        return rootView
    }

    /**
     * Npvr items only. It finds the programme starting 1 s after the current one ends. If that
     * programme started within the last 30 s or later, the channel is played live; otherwise the
     * archived programme is played from its start.
     */
    fun tryPlayNextEpg(): Boolean {
        if (currentItem == null || !currentItem!!.isNpvr()) return false
        val app = CoreApplication.instance
        val channel = app.getChannelOrDefault(currentItem)
        val currentEpg = app.getEpgFor(currentItem)
        if (currentEpg == null) return false
        val nextEpg = app.getEpgOfChannel(channel, currentEpg.endTime + 1000L)
        if (nextEpg == null) return false
        var nextItem: PlayableItemDataModel
        // Example: the current programme ends at 20:00, the next starts at 20:00 and it is now
        // 20:10. Because 20:00 is before 20:09:30, the archived 20:00 programme is played.
        if (nextEpg.startTime > System.currentTimeMillis() - 30000L) {
            nextItem = PlayableItemDataModel(channel)
            playbackPosition = Long.MAX_VALUE
        } else {
            nextItem = PlayableItemDataModel(nextEpg)
            playbackPosition = nextEpg.startTime
        }
        if (!app.contentAccessControl.isItemAccessible(nextItem)) return false
        playModel(nextItem, findChannelEpg = false, revealControls = false)
        // The result is whether the app has something playable after playModel, not whether the
        // item changed.
        return app.hasPlayable()
    }

    final override fun onDestroy() {
        super.onDestroy()
        eventLineController = null
    }

    /**
     * Takes vodItem and replaces it with a default instance so the same candidate cannot autoplay
     * twice. Missing candidates, an id of Int.MAX_VALUE (2147483647), an empty original title or
     * an inaccessible VOD return false.
     */
    fun tryPlayNextVod(): Boolean {
        val temp = vodItem
        vodItem = VodItemDataModel()
        if (temp == null || temp.id == 2147483647 || TextUtils.isEmpty(temp.originalTitle))
            return false
        else {
            val app = CoreApplication.instance
            if (!app.contentAccessControl.isVodAccessible(temp)) return false
            else {
                val playableItem = PlayableItemDataModel(temp)
                this.playModel(playableItem, findChannelEpg = true, revealControls = true)
                return app.hasPlayable()
            }
        }
    }

    /**
     * Releases the info controller's views, cancels the next-item image load and drops
     * uiInfoController. A subclass must therefore assign it again for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (uiInfoController != null) {
            uiInfoController!!.let { ctrlr ->
                val nextImage = ctrlr.nextItemImage
                val infoController: PlayableItemInfoController? = ctrlr.playableItemInfoController
                infoController?.let { infoCtrlr ->
                    infoCtrlr.releaseViews()
                    ctrlr.playableItemInfoController = null
                }

                if (nextImage != null) {
                    Picasso.get().cancelRequest(nextImage)
                }

                uiInfoController = null
            }
        }

        scaleListener = null
        scaleDetector = null
        swipeListener = null
        gestureDetector = null
    }

    /**
     * No-op while a seek is pending or without an ExoPlayer. Otherwise it pauses when the app
     * reports playback running and resumes through the UI controller when not.
     */
    fun togglePlayback() {
        val app = CoreApplication.instance
        val player: TVBoxPlayer? = app.player
        if (player != null && player.exoPlayer != null && !seekPending) {
            if (app.isPlayerPlaying()) {
                pausePlayer()
                return
            } else {
                CoreApplication.instance.checkIdleTimeout()
                uiInfoController!!.setPaused(false)
                return
            }
        }
    }

    /**
     * Syncs the app's position first. For live items the pause point is recorded as a concrete
     * time, using the current time when the stream was at the live edge, so later seeks have a
     * real base.
     */
    fun pausePlayer() {
        if (currentItem == null) return else {
            CoreApplication.instance.syncPlaybackPosition()

            if (currentItem!!.isLive()) {
                playbackPosition = streamPosition
                if (playbackPosition == Long.MAX_VALUE) {
                    playbackPosition = System.currentTimeMillis()
                }
            }

            uiInfoController!!.setPaused(true)
            return
        }
    }

    /**
     * A right swipe zaps backward and a left swipe zaps forward, before the invert setting in
     * switchChannel is applied.
     */
    final override fun onSwipeRight() {
        switchChannel(false)
    }

    open fun onBeforeResume() {
        finishOnExit = false
    }

    final override fun onSwipeLeft() {
        switchChannel(true)
    }

    /**
     * Returns to live only when fast-forward is allowed, the position is not already the live edge
     * and the item is timeshiftable or a recording.
     */
    fun resetToLive() {
        if (!this.isActionAllowed(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) return else {
            if (playbackPosition == Long.MAX_VALUE) return

            if (!currentItem!!.isTimeshiftable() && !currentItem!!.isNpvr()) {
                return
            } else {
                playbackPosition = Long.MAX_VALUE
                applySeek(true, true)
                return
            }
        }
    }

    /**
     * Undoes onResume: it unregisters input listeners, the back callback, observers and the sprite
     * listener. It then dismisses dialogs and the track picker, clears every handler post, cancels
     * VOD requests and hides the radio poster before super.onPause.
     */
    override fun onPause() {
        if (screenReceiver != null) {
            requireActivity().unregisterReceiver(screenReceiver)
            screenReceiver = null
        }

        rootView.setOnKeyListener(null)
        rootView.setOnClickListener(null)
        rootView.setOnTouchListener(null)
        backPressedCallback.remove()

        val app = CoreApplication.instance

        app.muteState.removeObserver(this.statusObserver)
        app.lockStatus.removeObserver(this.playbackObserver)
        app.recentItems.removeObserver(this.appStateObserver)

        val listeners = app.spriteLoader.listeners
        val evtListener = this.eventListener
        if (listeners.contains(evtListener)) {
            listeners.remove(evtListener)
        }

        // Passing UNKNOWN dismisses any lock dialog still shown and refreshes the overlay whenever
        // the stored status differs.
        updateLockStatus(ContentAccessControl.LockStatus.UNKNOWN)

        uiInfoController!!.hideControls()

        val fragment: DialogFragment? = trackFragment
        fragment?.let { frag ->
            frag.dismiss()
            trackFragment = null
        }

        handler.removeCallbacks(playSeekRunnable!!)
        pendingSeek = false
        handler.removeCallbacks(hideRunnable)
        if (channelLockedRunnable != null) {
            handler.removeCallbacks(channelLockedRunnable!!)
        }

        app.orientationState.removeObserver(this.lockObserver)
        handler.removeCallbacksAndMessages(null)
        cancelVodRequests()
        vodItem = null
        hideRadioPoster()

        if (channelLockedRunnable != null) {
            handler.removeCallbacks(channelLockedRunnable!!)
        }

        if (sliderController != null) {
            sliderController!!.listener = null
        }
        super.onPause()
    }

    fun seekBackwardStep() {
        if (!this.isActionAllowed(KeyEvent.KEYCODE_MEDIA_REWIND)) return
        seekBackRelative(10000L * seekStepMultiplier)
    }

    /**
     * Outside TV mode with the top bar up, a click hides the event-line grid, its date and the
     * controls. Otherwise it shows the controls, unless the next-item bar is visible.
     */
    override fun onClick(v: View) {
        if (!CoreUtils.isTvMode() && uiInfoController!!.isTopBarVisible) {
            if (eventLineController != null) {
                val eventLineGrid = eventLineController!!.eventLineGrid
                if (eventLineGrid != null) {
                    eventLineGrid.visibility = View.GONE
                }

                val dateView = eventLineController!!.dateTextView
                if (dateView != null) {
                    dateView.visibility = View.GONE
                }
            }

            uiInfoController!!.hideControls()
        } else {
            if (!uiInfoController!!.isNextItemBarVisible) {
                showControls(BasePlayerUiInfoController.Motion.STILL)
                return
            }
        }
    }

    /**
     * Handles key-down events only. Listed keys return true; unlisted keys and every key-up return
     * false so they propagate. Media keys that isActionAllowed refuses show a snackbar but are
     * still consumed.
     */
    final override fun onKey(view: View?, keyCode: Int, keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    if (!uiInfoController!!.isNextItemBarVisible) {
                        showControls(BasePlayerUiInfoController.Motion.STILL)
                    }
                }

                KeyEvent.KEYCODE_DEL -> {
                }

                KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_INFO -> {
                    showControls(BasePlayerUiInfoController.Motion.NONE)
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!uiInfoController!!.isNextItemBarVisible) {
                        showControls(BasePlayerUiInfoController.Motion.BACK)
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (!uiInfoController!!.isNextItemBarVisible) {
                        showControls(BasePlayerUiInfoController.Motion.FORWARD)
                    }
                }

                KeyEvent.KEYCODE_DPAD_UP -> {
                    // Up and down are swallowed for items that are not channels, so they cannot
                    // move focus.
                    if (currentItem == null || !currentItem!!.isChannel()) return true
                    changeChannel(true)
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (currentItem == null || !currentItem!!.isChannel()) return true
                    changeChannel(false)
                }

                // Stop ends playback through the app and leaves the screen.
                KeyEvent.KEYCODE_MEDIA_STOP -> {
                    CoreApplication.instance.stopPlayback()
                    Navigation.findNavController(requireView()).popBackStack()
                }

                KeyEvent.KEYCODE_MEDIA_NEXT -> {
                    if (!this.isActionAllowed(keyCode)) {
                        CoreUtils.showSnackbarById(R.string.notify_of_seek_not_allowed)
                        return true
                    }
                    showControls(BasePlayerUiInfoController.Motion.STILL)
                    skipToNextEpg()
                }

                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                    if (!this.isActionAllowed(keyCode)) {
                        CoreUtils.showSnackbarById(R.string.notify_of_seek_not_allowed)
                        return true
                    }
                    showControls(BasePlayerUiInfoController.Motion.STILL)
                    skipToPreviousEpg()
                }

                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    if (!this.isActionAllowed(keyCode)) {
                        CoreUtils.showSnackbarById(R.string.notify_of_seek_not_allowed)
                        return true
                    }

                    showControls(BasePlayerUiInfoController.Motion.STILL)
                    seekBackwardStep()
                }

                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    if (!this.isActionAllowed(keyCode)) {
                        CoreUtils.showSnackbarById(R.string.notify_of_seek_not_allowed)
                        return true
                    }
                    showControls(BasePlayerUiInfoController.Motion.STILL)
                    seekForwardStep()
                }

                KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK -> {
                    showAudioTrackDialog()
                }

                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (this.isActionAllowed(keyCode)) {
                        // A play or pause key while the next-item offer is showing declines it:
                        // vodItem becomes a default instance and the bar and its button listeners
                        // are cleared.
                        if (uiInfoController!!.isNextItemBarVisible) {
                            vodItem = VodItemDataModel()
                            val bar = uiInfoController!!.nextItemBar
                            if (bar != null) {
                                bar.visibility = View.GONE
                                if (uiInfoController!!.nextItemPlayButton != null) {
                                    uiInfoController!!.nextItemPlayButton!!.setOnClickListener(null)
                                }
                                if (uiInfoController!!.nextItemCancelButton != null) {
                                    uiInfoController!!.nextItemCancelButton!!.setOnClickListener(null)
                                }
                            }
                        }

                        // 127 is KEYCODE_MEDIA_PAUSE and 126 is KEYCODE_MEDIA_PLAY. Play/pause
                        // toggles.
                        when (keyCode) {
                            127 -> pauseIfPlaying()
                            126 -> resumeIfPaused()
                            else -> togglePlayback()
                        }

                        showControls(BasePlayerUiInfoController.Motion.STILL)
                    } else {
                        return true
                    }
                }

                // Channel up zaps backward and channel down zaps forward, the same as the swipes.
                KeyEvent.KEYCODE_CHANNEL_UP -> {
                    switchChannel(false)
                }

                KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    switchChannel(true)
                }

                KeyEvent.KEYCODE_LAST_CHANNEL -> {
                    handleNumpadKey(keyCode)
                }

                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9 -> {
                    handleNumpadKey(keyEvent.keyCode)
                }

                else -> {
                    return false
                }
            }
            return true
        }

        return false
    }

    /**
     * Swipes are always fed to the gesture detector. Pinches are handled only while the bottom bar
     * is hidden. The touch is consumed when a pinch ends, or when it re-attaches the click
     * listener on an ACTION_UP.
     */
    final override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (gestureDetector != null) {
            gestureDetector!!.onTouchEvent(event)
        }

        if (!uiInfoController!!.isBottomBarVisible) {
            scaleDetector!!.onTouchEvent(event)
            val scalingStatus = scaleListener!!.status
            if ((scalingStatus === ScaleListener.ScalingStatus.BEGAN)
                || (scalingStatus === ScaleListener.ScalingStatus.SCALING)
            ) {
                // While a pinch is in progress the click listener is removed so the gesture does
                // not also count as a tap. It is restored on a later ACTION_UP.
                rootView.setOnClickListener(null)
            }

            val listener = scaleListener!!
            if (listener.status === ScaleListener.ScalingStatus.ENDED) {
                listener.status = ScaleListener.ScalingStatus.NONE

                val app = CoreApplication.instance

                // A final scale factor above 1 switches to zoom fill; any other factor switches
                // back to the player's default resize mode. For example, 1.3 zooms and 0.8 fits.
                // The status is reset to NONE so the same pinch is handled once.
                val isFilling = listener.scaleFactor > 1f

                val player: TVBoxPlayer = app.player
                val view = player.playerView
                if (view != null) {
                    val targetMode = if (isFilling) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else player.defaultResizeMode

                    player.fillMode = isFilling

                    if (view.resizeMode != targetMode) {
                        player.playerView.resizeMode = targetMode
                    }
                }
                CoreUtils.showSnackbarById(if (isFilling) R.string.player_fill else R.string.player_fit)
                return true
            }
        }

        if (event.actionMasked == MotionEvent.ACTION_UP && !rootView.hasOnClickListeners()) {
            rootView.setOnClickListener(this)
            return true
        }

        return false
    }

    /**
     * Removes any earlier hide post first so only one is queued. A zero delay posts the hide right
     * away.
     */
    fun scheduleControlsHide(delay: Long) {
        handler.removeCallbacks(hideRunnable)
        if (delay > 0L) {
            handler.postDelayed(hideRunnable, 1000L)
            return
        }
        handler.post(hideRunnable)
    }

    /**
     * Demo users, and resumes with nothing playable, leave the screen at once. Otherwise input
     * listeners, the back callback, observers and the sprite listener are registered for the
     * resumed period, and onPause reverses each of them.
     */
    override fun onResume() {
        super.onResume()

        val app = CoreApplication.instance

        if (app.isDemoUser) {
            Log.e("TVBoxCore", "onResume: How did you get here? App is in demo mode")
            Navigation.findNavController(requireView()).popBackStack()
            return
        } else {
            onBeforeResume()
            if (!app.hasPlayable()) {
                Log.e("TVBoxCore", "onResume, but nothing playing?")
                Navigation.findNavController(requireView()).popBackStack()
                return
            }

            rootView.setOnKeyListener(this)
            rootView.setOnClickListener(this)
            rootView.setOnTouchListener(this)

            // The overlay visibility is restored from webViewVisible, which survives pause and
            // resume.
            if (webViewContainer != null) {
                webViewContainer!!.visibility = if (webViewVisible) View.VISIBLE else View.GONE
            }

            val dispatcher: OnBackPressedDispatcher = requireActivity().onBackPressedDispatcher
            dispatcher.addCallback(this.backPressedCallback)

            app.orientationState.observeForever(this.lockObserver)

            val listeners = app.spriteLoader.listeners
            if (!listeners.contains(this.eventListener)) {
                listeners.add(this.eventListener)
            }

            app.lockStatus.observeForever(this.playbackObserver)

            app.recentItems.observeForever(this.appStateObserver)

            app.muteState.observeForever(this.statusObserver)

            if (sliderController != null) {
                sliderController!!.listener = this
            }

            return
        }
    }

    /**
     * Marks a seek as pending and updates the UI to the new target. It then requests sprites for
     * that position and, when resetSeekCounter is true, restarts the 500 ms debounce before
     * OnPlaySeekRunnable applies the seek.
     */
    fun applySeek(showSeeker: Boolean, resetSeekCounter: Boolean) {
        seekPending = true
        seekUserInitiated = showSeeker

        // resumeRunnable is posted only if it is not already queued, so fast repeated presses do
        // not push it further out.
        if (retryEnabled && !HandlerCompat.hasCallbacks(handler, resumeRunnable)) {
            handler.postDelayed(resumeRunnable, 2000L)
        }
        handler.removeCallbacks(hideRunnable)

        uiInfoController!!.setPaused(false)
        uiInfoController!!.setSpriteImageVisible(true)

        // As in playItem, npvr positions are shown relative to the recording start.
        val offset = if (!currentItem!!.isNpvr()) 0L else currentItem!!.npvr.startTime
        uiInfoController!!.let { uic ->
            uic.setPosition(playbackPosition - offset)
            uic.updateProgress()
        }

        cancelVodRequests()
        vodItem = null

        // Live, npvr and timeshift items request sprites by item id through the app. VOD items ask
        // the sprite loader directly by VOD id. Trailers and other kinds request nothing.
        currentItem?.let { item ->
            val pos = playbackPosition

            when {
                item.isLive() -> {
                    CoreApplication.instance.loadSprite(item.getId(), pos, showSeeker)
                }

                item.isNpvr() -> {
                    CoreApplication.instance.loadSprite(item.getId(), pos, showSeeker)
                }

                item.isTimeshift() -> {
                    CoreApplication.instance.loadSprite(item.getId(), pos, showSeeker)
                }

                item.isVod() -> {
                    CoreApplication.instance.spriteLoader.let { sType ->
                        val vodId = item.getVodId().toLong()
                        sType.requestSprites(vodId, pos, false, showSeeker)
                    }
                }
            }
        }

        // Example: three fast-forward presses 200 ms apart restart this delay each time. The seek
        // then runs once, 500 ms after the last press, with playbackPosition advanced by 30 000
        // ms.
        if (resetSeekCounter) {
            handler.removeCallbacks(playSeekRunnable!!)
            handler.postDelayed(playSeekRunnable!!, 500L)
        }
    }

    /**
     * Result of the play-params request. The returned origin and stream are merged into the
     * current candidate only while a candidate exists and the origin is non-empty.
     */
    final override fun onPlayParams(origin: String?, stream: String?) {
        vodPlayParamsCall = null

        if (vodItem == null) return else if (TextUtils.isEmpty(origin)) return else {
            vodItem = VodItemDataModel(vodItem, origin, stream)
            return
        }
    }

    /**
     * Moves forward by offsetMillis. Live items need a concrete position and snap to the live edge
     * near now. Other items are bounded by an end limit, and archive items hand over to the next
     * programme at that limit.
     */
    fun seekRelative(offsetMillis: Long) {
        if (currentItem == null) {
            return
        }

        if (currentItem!!.isLive()) {
            if (playbackPosition == Long.MAX_VALUE) {
                return
            } else {
                val pos = if (seekPending) playbackPosition else streamPosition

                val candidate = pos + offsetMillis
                val now = System.currentTimeMillis()

                // Example: from now - 60 000, a 10 000 step gives now - 50 000. From now - 35 000
                // it gives now - 25 000, which is inside the 30 s window and becomes
                // Long.MAX_VALUE.
                playbackPosition = if (candidate >= now - 30000L) Long.MAX_VALUE else candidate
                applySeek(true, true)
            }
        } else {
            val app = CoreApplication.instance
            val currentPosition = if (seekPending) playbackPosition else app.getPlaybackPosition()
            var archiveStart = 0L

            if (currentItem!!.isNpvr()) {
                archiveStart = currentItem!!.npvr.startTime
            } else if (currentItem!!.isTimeshift()) {
                archiveStart = currentItem!!.timeshift.startTime
            }

            val currentOffset = currentPosition - archiveStart
            // app.playerPosition serves here as the stream length. A value below 1 means the
            // length is not known yet and no seek happens.
            val duration = app.playerPosition
            if (duration < 1L) return
            if (currentOffset < 0L) return
            val endMargin = if (currentItem!!.isTrailer()) 0L else 60000L
            // Example: a length of 3 600 000 with a 10 000 step and a 60 000 margin gives a limit
            // of 3 540 000. Trailers use no margin, and a step larger than the margin widens it.
            val limit = duration - Math.max(offsetMillis, endMargin)

            // Recordings and timeshift items (archiveStart above 0) that would cross the limit go
            // on to the next programme. VOD items that would cross it just do not move.
            if (duration > 0L && archiveStart > 0L && currentOffset + offsetMillis >= limit) {
                tryPlayNextEpg()
                return
            }

            val target = currentOffset + offsetMillis
            if (target >= limit) return else {
                playbackPosition = archiveStart + target
                applySeek(true, true)
                return
            }
        }
    }

    /**
     * Adds this fragment as a player listener once. Outside TV mode the video view is set to fill
     * and handed to the app together with the stats view; in TV mode only the stats view is handed
     * over. The showStreamStats preference then turns stats on and shows or hides the view (0 is
     * View.VISIBLE).
     */
    override fun onStart() {
        super.onStart()

        CoreApplication.instance.player?.let { player ->
            val listeners = player.listeners
            if (!listeners.contains(this)) {
                listeners.add(this)
            }
        }

        if (!CoreUtils.isTvMode()) {
            val app = CoreApplication.instance
            videoView?.let { vv ->
                vv.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            }

            app.setPlayerViews(videoView, rootView.findViewById<View>(R.id.stats))
        } else {
            val app = CoreApplication.instance
            val statsView = rootView.findViewById<View>(R.id.stats)

            app.player?.let { p ->
                p.statsView = statsView
            }
        }

        val storage: PCSettingsStorage = CoreApplication.instance.settings.storage
        val showStats = storage.getBoolean("showStreamStats", false)
        CoreApplication.instance.player?.let { player ->
            player.statsEnabled = showStats

            player.statsView?.let { statsView ->
                statsView.visibility = if (showStats) 0 else View.INVISIBLE
            }
        }
    }

    /**
     * Moves backward by offsetMillis. Live items go through getLiveSeekPosition and its clamping.
     * Archive items less than 30 s past their start jump to the previous programme, and anything
     * else steps back, stopping at 0.
     */
    fun seekBackRelative(offsetMillis: Long) {
        if (currentItem == null) return else {
            if (currentItem!!.isLive()) {
                playbackPosition = getLiveSeekPosition(offsetMillis)
                applySeek(false, true)
                return
            }

            val app = CoreApplication.instance
            val currentPosition = if (seekPending) playbackPosition else app.getPlaybackPosition()
            var archiveStart = 0L

            if (currentItem!!.isNpvr()) {
                archiveStart = currentItem!!.npvr.startTime
            } else if (currentItem!!.isTimeshift()) {
                archiveStart = currentItem!!.timeshift.startTime
            }

            val currentOffset = currentPosition - archiveStart
            val app2 = CoreApplication.instance

            if (archiveStart > 0L && currentOffset < 30000L) {
                if (currentItem != null && (currentItem!!.isTimeshift() || currentItem!!.isNpvr())) {
                    val channel = app2.getChannelOrDefault(currentItem)
                    val currentEpg = app2.getEpgFor(currentItem)
                    if (currentEpg == null) return
                    // The previous programme is looked up 60 s before the current start, and the
                    // jump aims at 60 s before that programme's end.
                    val previousItem = app2.getEpgOfChannel(channel, currentEpg.startTime - 60000L) ?: return

                    var preferredItem: PlayableItemDataModel
                    // If that point is within 30 s of now, the channel is played live instead.
                    // Inaccessible targets leave everything unchanged.
                    if (previousItem.endTime - 60000L > System.currentTimeMillis() - 30000L) {
                        preferredItem = PlayableItemDataModel(channel)
                        playbackPosition = Long.MAX_VALUE
                    } else {
                        preferredItem = PlayableItemDataModel(previousItem)
                        playbackPosition = previousItem.endTime - 60000L
                    }
                    if (!app2.contentAccessControl.isItemAccessible(preferredItem)) return
                    // currentItem is replaced directly and resumeAfterSeek starts it. The UI is
                    // rebound only if the app then reports a different item.
                    currentItem = preferredItem
                    resumeAfterSeek()
                    if (!app2.hasPlayable()) return else {
                        return
                    }
                }
            } else if (currentOffset >= 1L) {
                playbackPosition = currentOffset - offsetMillis + archiveStart
                if (playbackPosition < 0L) playbackPosition = 0L
                applySeek(false, true)
                return
            }
        }
    }

    /**
     * Removes this fragment as a player listener. Outside TV mode it also detaches the views from
     * the app and stops playback unless finishOnExit is set. In TV mode only the stats view is
     * released and playback is not stopped here.
     */
    final override fun onStop() {
        CoreApplication.instance.player?.let { player ->
            val listeners = player.listeners
            if (listeners.contains(this)) {
                listeners.remove(this)
            }
        }

        if (!CoreUtils.isTvMode()) {
            CoreApplication.instance.setPlayerViews(null, null)

            if (!finishOnExit) {
                CoreApplication.instance.stopPlayback()
            }
        } else {
            CoreApplication.instance.player?.let { player ->
                player.statsView = null
            }
        }
        super.onStop()
    }

    /**
     * Percentages outside 0 to 100 are ignored. Long.MIN_VALUE marks that no target was found, for
     * example when the length or programme is unknown, and then no seek happens.
     */
    fun seekToPercent(percent: Int, revealControls: Boolean) {
        if (currentItem == null) return else {
            if (percent < 0) return
            if (percent > 100) return
            var target = Long.MIN_VALUE

            if (currentItem!!.isTimeshiftable()) {
                val currentProgram = CoreApplication.instance.getCurrentEpg()
                if (currentProgram != null) {
                    val programStart = currentProgram.startTime
                    val programDuration = currentProgram.endTime - programStart

                    if (programDuration > 0L) {
                        // Example: for a 20:00 to 21:00 programme, 50 percent gives 20:30. A
                        // target within 30 s of now becomes the live edge.
                        target = programDuration * percent / 100L + programStart

                        if (30000L + target > System.currentTimeMillis()) {
                            target = Long.MAX_VALUE
                        }
                    }
                }
            } else if (currentItem!!.isNpvr()) {
                val duration = CoreApplication.instance.playerPosition

                if (duration > 0L) {
                    // Recordings scale app.playerPosition as the length and add the recording
                    // start, giving an absolute time.
                    target = duration * percent / 100L + currentItem!!.npvr.startTime
                }
            } else if (!currentItem!!.isVod() && !currentItem!!.isTrailer()) {
                Log.w("TVBoxCore", "Which type is this?!")
            } else {
                val duration = CoreApplication.instance.playerPosition

                if (duration > 0L) {
                    // VOD and trailers use a plain offset from the stream start.
                    target = duration * percent / 100L
                }
            }

            if (target != Long.MIN_VALUE) {
                playbackPosition = target
                applySeek(true, revealControls)
            }
        }
    }

    final override fun onDismissed() {
        currentDialog = null
    }

    /**
     * Hides the controls, records the dialog so updateLockStatus can dismiss it, routes its
     * results to onConfirmed and onDismissed, and shows it on the activity's fragment manager.
     */
    fun showDialog(dialog: NotificationDialog) {
        uiInfoController!!.hideControls()

        currentDialog = dialog
        dialog.resultListener = this
        dialog.showDialog(requireActivity().supportFragmentManager)
    }

    /**
     * Refreshes progress and hides the next-item bar. Motion NONE only ensures the controls are
     * marked shown and the hide is rescheduled. Any other motion also makes the bars visible and,
     * in TV mode, moves focus.
     */
    fun showControls(motion: BasePlayerUiInfoController.Motion) {
        uiInfoController!!.updateProgress()
        val ctrlr = uiInfoController!!

        val mutedBtn = ctrlr.mutedButton
        val webBtn = ctrlr.webButton
        val fwdBtn = ctrlr.doubleForwardButton
        val rwdBtn = ctrlr.doublePreviousButton
        val favBtn = ctrlr.favoriteButton
        val pwdBtn = ctrlr.forwardButton
        val liveBtn = ctrlr.liveButton
        val subBtn = ctrlr.trackMenuButton
        val playBtn = ctrlr.pauseButton
        val seek: ChapterSeekBar? = ctrlr.seekBar
        val bwdBtn = ctrlr.previousButton
        val ctrlrListener = ctrlr.keyListener
        val nextBar = ctrlr.nextItemBar

        if (nextBar != null) {
            nextBar.visibility = View.GONE
            if (ctrlr.nextItemPlayButton != null) {
                ctrlr.nextItemPlayButton!!.setOnClickListener(null)
            }
            if (ctrlr.nextItemCancelButton != null) {
                ctrlr.nextItemCancelButton!!.setOnClickListener(null)
            }
        }

        if (motion != BasePlayerUiInfoController.Motion.NONE) {
            val topBar = ctrlr.topBar
            if (topBar != null) {
                topBar.visibility = View.VISIBLE
            }

            val botBar = ctrlr.bottomBar
            if (botBar != null) {
                botBar.visibility = View.VISIBLE
            }

            val bg = ctrlr.background
            if (bg != null) {
                bg.visibility = View.VISIBLE
            }

            if (motion != BasePlayerUiInfoController.Motion.NONE && CoreUtils.isTvMode()) {
                val seekability = ctrlr.seekability
                val seekFull = BasePlayerUiInfoController.Seekability.FULL
                val noSkips = BasePlayerUiInfoController.Seekability.NO_SKIPS

                // With FULL, NO_SKIPS or RW_ONLY seekability, STILL focuses the pause button and
                // other motions focus the seek bar when it exists. With any other seekability the
                // live button takes focus.
                when {
                    seekability == seekFull || seekability == noSkips -> {
                        if (motion == BasePlayerUiInfoController.Motion.STILL && playBtn != null) {
                            playBtn.requestFocus()
                        } else if (CoreUtils.isTvMode() && seek != null) {
                            seek.requestFocus()
                        } else if (motion == BasePlayerUiInfoController.Motion.BACK && bwdBtn != null) {
                            bwdBtn.requestFocus()
                        } else if (pwdBtn != null) {
                            pwdBtn.requestFocus()
                        }
                    }

                    seekability == BasePlayerUiInfoController.Seekability.RW_ONLY -> {
                        if (motion == BasePlayerUiInfoController.Motion.STILL && playBtn != null) {
                            playBtn.requestFocus()
                        } else if (CoreUtils.isTvMode() && seek != null) {
                            seek.requestFocus()
                        } else if (motion == BasePlayerUiInfoController.Motion.BACK && bwdBtn != null) {
                            bwdBtn.requestFocus()
                        } else if (playBtn != null) {
                            playBtn.requestFocus()
                        }
                    }

                    else -> {
                        if (liveBtn != null) {
                            liveBtn.requestFocus()
                        }
                    }
                }
            }
        }

        // Listeners are attached only on the first show, when controlsShown is false. Later calls
        // only reschedule auto-hide.
        if (ctrlr.controlsShown) {
            ctrlr.scheduleAutoHide()
        } else {
            ctrlr.controlsShown = true
            ctrlr.scheduleAutoHide()

            ctrlr.bottomBarContainer?.visibility = View.VISIBLE
            val group: Group? = ctrlr.eventsGridHideGroup
            group?.let {
                it.visibility = View.VISIBLE
                val app = CoreApplication.instance
                val muteState: LiveData<*>? = app.muteState
                // The mute button is synced only when muteState already has a value.
                if (muteState != null && muteState.value != null) {
                    ctrlr.setMuted(app.muteState.value as Boolean)
                }
            }

            liveBtn?.setOnClickListener(ctrlr.selectAction)
            favBtn?.setOnClickListener(ctrlr.backAction)
            rwdBtn?.setOnClickListener(ctrlr.rewindAction)
            bwdBtn?.setOnClickListener(ctrlr.forwardAction)
            playBtn?.setOnClickListener(ctrlr.playAction)
            pwdBtn?.setOnClickListener(ctrlr.muteAction)
            fwdBtn?.setOnClickListener(ctrlr.trackAction)
            subBtn?.setOnClickListener(ctrlr.subtitleAction)
            ctrlr.videoTracksButton?.setOnClickListener(ctrlr.liveAction)
            ctrlr.nextItemPlayButton?.setOnClickListener(ctrlr.nextAction)
            ctrlr.unmutedButton?.setOnClickListener(ctrlr.favoriteAction)
            ctrlr.favoriteButton?.setOnClickListener(ctrlr.purchaseAction)
            webBtn?.setOnClickListener(ctrlr.cancelAction)
            mutedBtn?.setOnClickListener(ctrlr.previousAction)
            liveBtn?.setOnKeyListener(ctrlrListener)
            favBtn?.setOnKeyListener(ctrlrListener)
            rwdBtn?.setOnKeyListener(ctrlrListener)
            bwdBtn?.setOnKeyListener(ctrlrListener)
            playBtn?.setOnKeyListener(ctrlrListener)
            pwdBtn?.setOnKeyListener(ctrlrListener)
            fwdBtn?.setOnKeyListener(ctrlrListener)
            subBtn?.setOnKeyListener(ctrlrListener)
            seek?.setKeyListener(ctrlrListener)
            webBtn?.setOnKeyListener(ctrlrListener)
            mutedBtn?.setOnKeyListener(ctrlrListener)
            ctrlr.topGradient?.visibility = View.VISIBLE
            ctrlr.spriteImageGradient?.visibility = View.VISIBLE

            if (!CoreUtils.isTvMode()) {
                seek!!.setOnSeekBarChangeListener(ctrlr.seekBarListener)
            }
        }

        eventLineController?.let { evtCtrlr ->
            val currentItem = currentItem
            val baseGridView = evtCtrlr.eventLineGrid

            // Only channel items with a grid event line get their selection synced.
            if (baseGridView !is BaseGridView || (currentItem == null || !currentItem.isChannel())) {
                return@let
            }

            val eventsList = evtCtrlr.eventLineAdapter!!.currentList
            if (!eventsList.isEmpty()) {
                val app = CoreApplication.instance
                val selectedEpg = app.getEpgFor(currentItem)

                selectedEpg?.let { targetEpg ->
                    var foundIndex = 0
                    // Linear search for the EPG entry whose id matches the current programme. If
                    // none matches, the selection is left as it is.
                    while (true) {
                        if (foundIndex >= eventsList.size) {
                            break
                        }
                        val evt = eventsList[foundIndex] as EpgDataModel
                        if (evt.id == targetEpg.id) {
                            baseGridView.setSelectedPosition(foundIndex)
                            break
                        }
                        foundIndex++
                    }
                }
            }
        }

        // The final hide scheduling runs only once the lifecycle has reached at least CREATED.
        if (lifecycle.currentState.compareTo(Lifecycle.State.CREATED) >= 0) {
            scheduleControlsHide(0L)
        }
    }

    /**
     * Dismisses any earlier track dialog before showing a new one, so at most one is open.
     */
    fun showAudioTrackDialog() {
        if (trackFragment != null) {
            trackFragment!!.dismiss()
        }

        trackFragment = PlayerTrackFragment()
        trackFragment!!.show(childFragmentManager, "audio_track_dialog")
    }

    /**
     * Confirmation and PIN dialogs unlock content temporarily through the app. A confirmed exit
     * dialog leaves the screen.
     */
    final override fun onConfirmed() {
        currentDialog?.let { dialog ->
            if (dialog is NeedsConfirmationDialog || dialog is ContentNeedsPin) {
                CoreApplication.instance.contentAccessControl.unlockTemporarily()
            }

            if (currentDialog is PlayerExitDialog) {
                Navigation.findNavController(requireView()).popBackStack()
            }
        }
    }

    /**
     * Result of the next-item request, which is complete once this runs. An accessible VOD with a
     * real id becomes the candidate and triggers the play-params request answered in onPlayParams.
     * Others leave a default instance.
     */
    fun loadVodItem(data: VodItemDataModel?) {
        vodNextCall = null

        if (data == null) {
            vodItem = null
            return
        }

        val vodId = data.id

        if (vodId != 2147483647 && CoreApplication.instance.contentAccessControl.isVodAccessible(data)) {
            vodItem = data
            vodPlayParamsCall =
                CoreApplication.instance.getVodPlayParams(vodId.toLong(), this)
            return
        }

        vodItem = VodItemDataModel()
    }

    inner class OnChannelLockedRadioRunnable : Runnable {
        override fun run() {
            // Moves the lock or radio icon to a random offset of 1 up to a fifth of the screen
            // size in each axis, either sign, and re-posts itself every 4000 ms until removed in
            // updateLockOverlay or onPause.
            val random = Random()
            // Example: if the dimension returned is 1920, nextInt(384) + 1 gives 1 to 384 px with
            // a random sign.
            val xOffset = (random.nextInt(UiUtils.getScreenDimension(activity, false) / 5) + 1) * (if (random.nextBoolean()) -1 else 1)
            val yOffset = (random.nextInt(UiUtils.getScreenDimension(activity, true) / 5) + 1) * (if (random.nextBoolean()) -1 else 1)
            channelLockedIcon!!.animate().translationX(xOffset.toFloat()).translationY(yOffset.toFloat()).setDuration(0).start()
            handler.postDelayed(channelLockedRunnable!!, 4000L)
        }
    }

    /**
     * Debounced end of a seek, posted by applySeek. It clears the seek state, then either seeks
     * the ExoPlayer inside the current stream or restarts playback at playbackPosition through
     * resumeAfterSeek.
     */
    inner class OnPlaySeekRunnable : Runnable {
        override fun run() {
            seekPending = false

            var useSpriteSeek = pendingSeek
            pendingSeek = false

            scheduleControlsHide(1000L)

            if (retryEnabled) {
                handler.removeCallbacks(resumeRunnable)
                seekStepMultiplier = 1
                uiInfoController!!.setSeekSpeed(1, seekUserInitiated)
            }

            val item = currentItem ?: return
            val positionMs: Long

            // Live items, and timeshift items reloaded by an EPG skip, always restart through the
            // app rather than seeking in the stream.
            if (
                item.isLive() ||
                (item.isTimeshift() && useSpriteSeek)
            ) {
                resumeAfterSeek()
                return
            } else {
                val app = CoreApplication.instance
                val player: TVBoxPlayer? = app.player

                if (player == null || player.exoPlayer == null) {
                    resumeAfterSeek()
                    return
                }

                if (item.isNpvr()) {
                    val epg = item.npvr
                    // A recording seeks inside the stream only when the target lies within its
                    // programme and no skip reload is pending; the player then gets the offset
                    // from the programme start. Otherwise it restarts at the absolute time.
                    if (useSpriteSeek ||
                        playbackPosition < epg.startTime ||
                        playbackPosition >= epg.endTime
                    ) {
                        useSpriteSeek = true
                        positionMs = playbackPosition
                    } else {
                        useSpriteSeek = false
                        positionMs = playbackPosition - epg.startTime
                    }
                } else if (item.isTimeshift()) {
                    val now = System.currentTimeMillis()
                    val startTime = item.timeshift.startTime

                    // A timeshift target within 30 s of now, or before the item's start, restarts
                    // through the app. Otherwise the player seeks to the offset; for example,
                    // 20:12 in a 20:00 item gives 720 000.
                    if (playbackPosition > now - 30000L ||
                        playbackPosition < startTime
                    ) {
                        useSpriteSeek = true
                        positionMs = playbackPosition
                    } else {
                        useSpriteSeek = false
                        positionMs = playbackPosition - startTime
                    }
                } else {
                    useSpriteSeek = false
                    positionMs = playbackPosition
                }

                if (useSpriteSeek) {
                    playbackPosition = positionMs
                    resumeAfterSeek()
                } else {
                    val player2: TVBoxPlayer? = app.player

                    if (player2 != null) {
                        val exoPlayer: ExoPlayer? = player2.exoPlayer
                        (exoPlayer as BasePlayer?)?.let {
                            it.seekTo(positionMs)
                        }

                        // After a direct seek the player records the target and its seek counter
                        // is reset to 0. The idle-timeout check then runs.
                        player2.pendingSeekPosition = positionMs
                        player2.seekCounter = 0
                    }

                    app.checkIdleTimeout()
                    return
                }
            }
        }
    }
}
