/*
 * Sends one reminder-creation call to the middleware service and reports the outcome to the
 * PuzzlewareMW object held as the listener. Callers fill the public fields first, then call
 * enqueueAddReminder. The Retrofit callback reads the same outer fields when the response arrives.
 * Every path except a cancelled call ends in one onAddReminder call: true with the returned data,
 * or false with null.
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

public class AddReminderRequest {
	/**
	 * Marker interface with no methods. The listener is cast to PuzzlewareMW before use, so any
	 * instance stored under this type must be one.
	 */
	public interface RequestFinished {
	}

	private static final String TAG = "TVBoxCoreAddReminderRequest";
	public RemoteAPI.PuzzlewareService service;
	public RequestFinished finishedListener;
	public long eventId;
	public long channelId;
	public int type;
	public String title;

	/**
	 * Returns the enqueued call so the caller can cancel it. When no service is set, it reports
	 * failure on the calling thread and returns null.
	 */
	public final Call<RemoteAPI.PuzzlewareReminderData> enqueueAddReminder() {
		if (service == null) {
            if (finishedListener != null) {
                ((PuzzlewareMW) finishedListener).onAddReminder(false, null);
            }
            return null;
		}

		Call<RemoteAPI.PuzzlewareReminderData> call = service.setReminder(eventId, channelId, type, title);
		call.enqueue(new SetReminderCallback());
		return call;
	}

	public class SetReminderCallback implements Callback<RemoteAPI.PuzzlewareReminderData> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareReminderData> call, Response<RemoteAPI.PuzzlewareReminderData> response) {
			RemoteAPI.PuzzlewareReminderData data = response.body();
			int responseCode = response.raw().code();
			// A success status code alone is not enough, because an empty body also counts as
			// failure.
			if (MwUtils.isSuccessCode(responseCode) && data != null) {
				if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onAddReminder(true, data);
                }
			} else {
				Log.w(TAG, "No reminder add!");
				if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onAddReminder(false, null);
                }
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareReminderData> call, Throwable t) {
			// A cancelled call is treated as intended, so no failure is reported to the listener.
			if (!call.isCanceled()) {
				CommonUtils.logFailure(t, new StringBuilder("No reminder add! ("), ")", TAG);
				if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onAddReminder(false, null);
                }
			}
		}
	}
}
