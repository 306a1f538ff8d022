/*
 * Deletes one network recording identified by event, channel and type, and reports the result
 * through onDelNpvr on the PuzzlewareMW listener. Every report, including the immediate failure
 * when service is unset, echoes eventId and channelId so the receiver can match the outcome to the
 * recording. The callback reads those fields when the response arrives, so changing them while the
 * call is pending changes what is reported.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DelNpvrRequest {
    /**
     * Empty marker interface; the listener stored under this type is cast to PuzzlewareMW.
     */
    public interface RequestFinished {}

    private static final String TAG = "TVBoxCoreDelNpvrRequest";
    public RemoteAPI.PuzzlewareService service;
    public int type;
    public long eventId;
    public long channelId;
    public RequestFinished finishedListener;


    /**
     * Returns the call for cancellation, or null after a failure report on the calling thread when
     * no service is set.
     */
    public final Call<RemoteAPI.PuzzlewareNpvrDeleteResp> enqueueDelNpvr() {
        if (service == null) {
            if (finishedListener != null) {
                ((PuzzlewareMW) finishedListener).onDelNpvr(eventId, channelId, false);
            }
            return null;
        }

        // The path takes the event id, then the channel id.
        Call<RemoteAPI.PuzzlewareNpvrDeleteResp> call = service.delNpvr(eventId, channelId, type);
        call.enqueue(new DelNpvrCallback());
        return call;
    }

    public class DelNpvrCallback implements Callback<RemoteAPI.PuzzlewareNpvrDeleteResp> {
        @Override
        public final void onResponse(Call<RemoteAPI.PuzzlewareNpvrDeleteResp> call, Response<RemoteAPI.PuzzlewareNpvrDeleteResp> response) {
            RemoteAPI.PuzzlewareNpvrDeleteResp data = response.body();
            int responseCode = response.raw().code();
            // Only the status code and a non-null body are checked; the body's content is not
            // read.
            if (MwUtils.isSuccessCode(responseCode) && data != null) {
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onDelNpvr(eventId, channelId, true);
                }
            } else {
                Log.w(TAG, "No nPVR del!");
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onDelNpvr(eventId, channelId, false);
                }
            }
        }

        @Override
        public final void onFailure(Call<RemoteAPI.PuzzlewareNpvrDeleteResp> call, Throwable t) {
            // Cancellation suppresses the failure report.
            if (!call.isCanceled()) {
                CommonUtils.logFailure(t, new StringBuilder("No nPVR del! ("), ")", TAG);
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onDelNpvr(eventId, channelId, false);
                }
            }
        }
    }
}
