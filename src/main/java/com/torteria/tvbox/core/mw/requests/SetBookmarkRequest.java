/*
 * Sends one bookmark write (content id, position, session id and mode) to the middleware service
 * and reports the outcome to a PuzzlewareMW listener. A caller sets the public fields and then
 * calls start. start either reports failure at once when no service is set, or enqueues the call
 * with a SetBookmarkCallback. That callback reads the listener field only when the reply arrives
 * and counts it a success only when the status code is a success and the body is non-null.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareBookmarkData;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetBookmarkRequest
{
	public class SetBookmarkCallback implements Callback<PuzzlewareBookmarkData>
	{
		@Override
		public void onResponse(Call<PuzzlewareBookmarkData> call, Response<PuzzlewareBookmarkData> response)
		{
			PuzzlewareBookmarkData bookmarkData = response.body();

			if (MwUtils.isSuccessCode(response.raw().code()) && bookmarkData != null)
			{
				// The listener is declared as the empty RequestFinished but is cast to
				// PuzzlewareMW here and in start, so the object assigned must be a PuzzlewareMW or
				// the cast throws ClassCastException.
				if (listener != null) ((PuzzlewareMW) listener).onSetBookmark(true, bookmarkData);
				return;
			}

			Log.w(TAG, "No set bookmark!");
			if (listener != null) ((PuzzlewareMW) listener).onSetBookmark(false, null);
		}

		@Override
		public void onFailure(Call<PuzzlewareBookmarkData> call, Throwable t)
		{
			// A cancelled call is neither logged nor reported, so the listener gets no result
			// after the caller cancels.
			if (!call.isCanceled()) {
				CommonUtils.logErrorWithBuilder(t, new StringBuilder("No set bookmark! ("), ")", TAG);
				if (listener != null) ((PuzzlewareMW) listener).onSetBookmark(false, null);
			}
		}
	}

	public interface RequestFinished {
	}

	private static final String TAG = "TVBoxCoreSetBookmarkRequest";

	public SetBookmarkRequest.RequestFinished listener;
	public PuzzlewareService service;

	public int contentId;
	public int position;
	public String sessionId;
	public int mode;

	public Call<PuzzlewareBookmarkData> start()
	{
		int pos = position;

		if (service == null)
		{
			if (listener != null) ((PuzzlewareMW) listener).onSetBookmark(false, null);
			return null;
		}
		else
		{
			// The returned call lets the caller cancel the request; null is returned only on the
			// no-service path above.
			Call<PuzzlewareBookmarkData> call = service.setBookmark(contentId, pos, sessionId, mode);
			call.enqueue(new SetBookmarkCallback());
			return call;
		}
	}
}
