/*
 * Deletes a reminder by its string id and reports the outcome through onDelReminder on the
 * PuzzlewareMW listener, passing the id back with a success flag. The caller sets service,
 * finishedListener and reminderId, then calls enqueueDelReminder. That method returns the call, or
 * null when no service is set.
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

public class DelReminderRequest {
	public interface RequestFinished {
	}

	private static final String TAG = "TVBoxCoreDelReminderRequest";
	public RemoteAPI.PuzzlewareService service;
	public RequestFinished finishedListener;
	public String reminderId;

	public final Call<RemoteAPI.PuzzlewareRemiderDeleteResp> enqueueDelReminder() {
		// The id is copied once for the request and for the immediate failure report. The callback
		// reads reminderId again, so a change while the call is pending alters the id that is
		// reported, not the one deleted.
		String reminderCode = reminderId;
		if (service == null) {
            if (finishedListener != null) {
                ((PuzzlewareMW) finishedListener).onDelReminder(reminderCode, false);
            }
            return null;
		}

		Call<RemoteAPI.PuzzlewareRemiderDeleteResp> call = service.delReminder(reminderCode);
		call.enqueue(new DelReminderCallback());
		return call;
	}

	public class DelReminderCallback implements Callback<RemoteAPI.PuzzlewareRemiderDeleteResp> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareRemiderDeleteResp> call, Response<RemoteAPI.PuzzlewareRemiderDeleteResp> response) {
			RemoteAPI.PuzzlewareRemiderDeleteResp data = response.body();
			int responseCode = response.raw().code();
			// Success needs a success status and a body; the body's fields are not inspected.
			if (MwUtils.isSuccessCode(responseCode) && data != null) {
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onDelReminder(reminderId, true);
                }
            } else {
                Log.w(TAG, "No reminder del!");
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onDelReminder(reminderId, false);
                }
            }
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareRemiderDeleteResp> call, Throwable t) {
			// A cancelled call reports nothing.
			if (!call.isCanceled()) {
				CommonUtils.logFailure(t, new StringBuilder("No reminder del! ("), ")", TAG);
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onDelReminder(reminderId, false);
                }
			}
		}
	}
}
