/*
 * Runs one of five deferred calls chosen by type, with activity, data and position carrying the
 * receiver and arguments, so each must have the class its branch casts to or a ClassCastException
 * is thrown. Types 0 and 2 pass a format and decoder reuse evaluation to the dispatcher's own
 * audio or video listener. Type 1 reports an exception to the listener in data, along with the
 * dispatcher's window index and media period id. Type 3 calls b on the service with the intent.
 * Every other type fills the rect with the view's bounds on screen.
 */
package app.dispatch

import android.content.Intent
import android.graphics.Rect
import android.view.View

import androidx.fragment.app.FragmentTransitionImpl
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.EnhancedIntentService

class DispatchingRunnable(
    val activity: Any,
    val data: Any?,
    val position: Any,
    val type: Int,
) : Runnable {

    override fun run() {
        when (type) {

            0 -> (activity as AudioRendererEventListener.EventDispatcher).let {
                // The !! throws a NullPointerException if the dispatcher holds no listener.
                val listener = it.listener!!
                val format = data as Format
                val evaluation = position as DecoderReuseEvaluation
                listener.onAudioInputFormatChanged(format, evaluation)
            }
            1 -> (activity as DrmSessionEventListener.EventDispatcher).let {
                val listener = data as DrmSessionEventListener
                val error = position as Exception
                listener.onDrmSessionManagerError(it.windowIndex, it.mediaPeriodId, error)
            }
            2 -> (activity as VideoRendererEventListener.EventDispatcher).let {
                val listener = it.listener!!
                val format = data as Format
                val evaluation = position as DecoderReuseEvaluation
                listener.onVideoInputFormatChanged(format, evaluation)
            }
            3 -> (activity as EnhancedIntentService).let {
                val intent = data as Intent
                val source = position as TaskCompletionSource<Any?>
                try {
                    it.b(intent)
                } finally {
                    // Runs even when the call above throws, and that exception still propagates
                    // afterwards.
                    source.b(null)
                }
            }

            else -> {
                // Covers every type other than 0 to 3, so a type of 7 also lands here, and
                // activity is not read.
                val view = data as View
                val outRect = position as Rect
                FragmentTransitionImpl.getBoundsOnScreen(view, outRect)
            }
        }
    }
}
