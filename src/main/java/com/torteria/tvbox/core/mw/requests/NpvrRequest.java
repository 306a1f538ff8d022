/*
 * Asks the service for nPVR data for one recording and channel, and reports the result through
 * handleNpvr on the listener, cast to PuzzlewareMW. A missing service, a failed call, a rejected
 * status or a null body all report false with no data. Cancelled calls report nothing.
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

public class NpvrRequest
{
	public int recordingId;
	public RemoteAPI.PuzzlewareService service;
	public String channel;

	public interface RequestFinished
	{
	}

	/**
	 * Must be a PuzzlewareMW, as every use casts it; null turns reporting off.
	 */
	public RequestFinished listener;

	/**
	 * Returns the enqueued call so it can be cancelled. When service is unset it reports failure
	 * at once and returns null.
	 */
	public final Call<RemoteAPI.PuzzlewareNpvrResp> load()
	{
		if (service == null)
		{
			if (listener != null)
				((PuzzlewareMW) listener).handleNpvr(false, null);

			return null;
		}

		Call<RemoteAPI.PuzzlewareNpvrResp> call = service.npvr(recordingId, channel);
		call.enqueue(new NpvrCallback());

		return call;
	}

	public class NpvrCallback implements Callback<RemoteAPI.PuzzlewareNpvrResp>
	{
		@Override
		final public void onFailure(Call call, final Throwable t)
		{
			if (call.isCanceled())
				return;

			CommonUtils.logErrorWithBuilder(t, new StringBuilder("No nPVR! ("), ")", "TVBoxCore");
			if (listener != null)
				((PuzzlewareMW) listener).handleNpvr(false, null);
		}

		@Override
		final public void onResponse(Call<RemoteAPI.PuzzlewareNpvrResp> call, Response<RemoteAPI.PuzzlewareNpvrResp> resp)
		{
			RemoteAPI.PuzzlewareNpvrResp npvr = resp.body();

			if (MwUtils.isSuccessCode(resp.raw().code()) && (npvr != null))
			{
				if (listener != null)
					((PuzzlewareMW) listener).handleNpvr(true, npvr);
			}
			else
			{
				Log.w("TVBoxCore", "No nPVR!");
				if (listener != null)
					((PuzzlewareMW) listener).handleNpvr(false, null);
			}
		}
	}
}
