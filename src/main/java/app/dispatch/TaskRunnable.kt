package app.dispatch

import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.AudioManager
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.util.Log
import android.view.Surface
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.SpecialEffectsController
import androidx.fragment.app.strictmode.Violation
import androidx.media3.common.VideoSize
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.BackgroundThreadStateHandler
import androidx.media3.common.util.ConditionVariable
import androidx.media3.common.util.Consumer
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.PlayerView
import androidx.room.TransactionExecutor
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ImageDownload
import com.torteria.tvbox.core.preschedNotifications.NotificationDao_Impl
import com.torteria.tvbox.core.preschedNotifications.NotificationDatabase
import com.torteria.tvbox.core.preschedNotifications.NotificationManager
import com.torteria.tvbox.models.NotificationDataModel
import java.util.concurrent.CopyOnWriteArrayList

/** Runs one of several small tasks, selected by [action], on [target] with [argument]. */
class TaskRunnable(private val action: Int, private val target: Any?, private val argument: Any?) : Runnable {
    /**
     * Each branch casts target and argument to the types it expects; a mismatched pair throws
     * ClassCastException when run, not when constructed.
     */
    override fun run() {
        when (action) {
            0 -> {
                (target as JobInfoSchedulerService).jobFinished(argument as JobParameters?, false)
            }
            1 -> {
                // The AudioManager is cached in a static field, and the condition variable is
                // opened only after that write, so a thread blocked on it sees the cached value
                // once released.
                AudioManagerCompat.a = (target as Context).getSystemService(Context.AUDIO_SERVICE) as AudioManager?

                (argument as ConditionVariable).b()
            }
            2 -> {
                val backgroundThreadStateHandler = target as BackgroundThreadStateHandler
                // The new state is stored before the listener is called, so the listener sees the
                // updated field; the callback fires only when the value actually changed.
                val previous = backgroundThreadStateHandler.d
                backgroundThreadStateHandler.d = argument
                // Calling equals on the previous value throws if it is null; the argument may be
                // null.
                if (!previous.equals(argument)) {
                    backgroundThreadStateHandler.c.a(previous, argument)
                }
            }
            3 -> {
                (target as MediaMetricsListener).d.reportTrackChangeEvent(argument as TrackChangeEvent)
            }
            4 -> {
                (target as MediaMetricsListener).d.reportNetworkEvent(argument as NetworkEvent)
            }
            5 -> {
                (target as MediaMetricsListener).d.reportPlaybackErrorEvent(argument as PlaybackErrorEvent)
            }
            6 -> {
                (target as MediaMetricsListener).d.reportPlaybackMetrics(argument as PlaybackMetrics)
            }
            7 -> {
                (target as MediaMetricsListener).d.reportPlaybackStateEvent(argument as PlaybackStateEvent)
            }
            8 -> {
                val eventDispatcher: AudioRendererEventListener.EventDispatcher = target as AudioRendererEventListener.EventDispatcher
                val str = argument as String?
                val listener: AudioRendererEventListener = eventDispatcher.b
                listener.onAudioDecoderReleased(str)
            }
            9 -> {
                (target as Consumer<MediaSourceEventListener>).accept(argument as MediaSourceEventListener)
            }
            10 -> {
                val eventDispatcherVid: VideoRendererEventListener.EventDispatcher = target as VideoRendererEventListener.EventDispatcher
                val videoSize = argument as VideoSize
                val listener: VideoRendererEventListener = eventDispatcherVid.b
                listener.onVideoSizeChanged(videoSize)
            }
            11 -> {
                val eventDispatcherVid: VideoRendererEventListener.EventDispatcher = target as VideoRendererEventListener.EventDispatcher
                val decoderException: Exception = argument as Exception
                val listener: VideoRendererEventListener = eventDispatcherVid.b
                listener.onVideoCodecError(decoderException)
            }
            12 -> {
                val eventDispatcherVid: VideoRendererEventListener.EventDispatcher = target as VideoRendererEventListener.EventDispatcher
                val str: String? = argument as String?
                val listener: VideoRendererEventListener = eventDispatcherVid.b
                listener.onVideoDecoderReleased(str)
            }
            13 -> {
                val sphericalGLSurfaceView: SphericalGLSurfaceView = target as SphericalGLSurfaceView
                val surfaceTexture: SurfaceTexture = argument as SurfaceTexture
                // The old texture and surface are captured before the fields are replaced and
                // released only after every listener has been handed the new surface, so no
                // listener is left holding a released surface.
                val oldSurfaceTexture = sphericalGLSurfaceView.x
                val oldSurface: Surface? = sphericalGLSurfaceView.y
                val surfaceNew = Surface(surfaceTexture)
                sphericalGLSurfaceView.x = surfaceTexture
                sphericalGLSurfaceView.y = surfaceNew
                // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
                // during the loop do not disturb it.
                val iterator = (sphericalGLSurfaceView.r as CopyOnWriteArrayList<SphericalGLSurfaceView.VideoSurfaceListener>).iterator()
                while (iterator.hasNext()) {
                    iterator.next().q(surfaceNew)
                }
                oldSurfaceTexture?.release()
                oldSurface?.release()
            }
            14 -> {
                PlayerView.a(target as PlayerView?, argument as Bitmap?)
            }
            15 -> {
                val firebaseMessaging: FirebaseMessaging = target as FirebaseMessaging
                val taskCompletionSource: TaskCompletionSource<String?> = argument as TaskCompletionSource<String?>
                // Any exception from the lookup fails the task instead of escaping the runnable,
                // so waiters on the task always get a result or an error.
                try {
                    taskCompletionSource.b(firebaseMessaging.a())
                } catch (e: Exception) {
                    taskCompletionSource.a(e)
                }
            }
            16 -> {
                val imageDownload: ImageDownload = target as ImageDownload
                val taskCompletionSource: TaskCompletionSource<Bitmap?> = argument as TaskCompletionSource<Bitmap?>
                // As above, a failed download completes the task with the exception rather than
                // leaving it pending.
                try {
                    taskCompletionSource.b(imageDownload.a())
                } catch (e: Exception) {
                    taskCompletionSource.a(e)
                }
            }
            17 -> {
                ((target as ResourcesCompat.FontCallback?)!!).onFontRetrieved(argument as Typeface)
            }
            18 -> {
                val runnable: Runnable = target as Runnable
                val transactionExecutor: TransactionExecutor = argument as TransactionExecutor
                // The finally block advances the transaction executor even when the runnable
                // throws, so one failing task does not stall the queue; the return leaves no code
                // after the block.
                try {
                    runnable.run()
                    return
                } finally {
                    transactionExecutor.b()
                }
            }
            19 -> {
                (target as DefaultSpecialEffectsController?)!!.a(argument as SpecialEffectsController.Operation)
            }
            20 -> {
                val strS = target as String?
                val violation: Violation = argument as Violation
                // The violation is logged with its stack trace and then rethrown on purpose,
                // ending the thread.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $strS", violation)
                throw violation
            }
            else -> {
                val notificationManagerInstance = target as NotificationManager
                @Suppress("UNCHECKED_CAST")
                val notifications = argument as java.util.ArrayList<NotificationDataModel>
                // Old rows are cleared first and then the new list is inserted; each step logs its
                // own failure and moves on, so scheduling still runs even if storage failed.
                try {
                    (NotificationDatabase.getInstance().notificationDao() as NotificationDao_Impl).deleteAll()
                } catch (e: Exception) {
                    Log.w("TVBoxCore", "Cannot clear notifications? $e")
                }
                try {
                    (NotificationDatabase.getInstance().notificationDao() as NotificationDao_Impl).insertAll(notifications)
                } catch (e: Exception) {
                    Log.w("TVBoxCore", "Cannot store notifications? $e")
                }
                notificationManagerInstance.scheduleNotifications()
            }
        }
    }

}
