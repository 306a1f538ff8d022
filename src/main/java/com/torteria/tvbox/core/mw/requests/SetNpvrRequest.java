/*
 * Asks the middleware service to record a channel between a start and an end time, then hands the
 * server reply to PuzzlewareMW.onAddNpvr. start reports false at once when no service is set.
 * Otherwise it enqueues the call with SetNpvrCallback and returns it. The callback passes true and
 * the body when the status is a success and the body is non-null, and passes false with null in
 * every other uncancelled case.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareNpvrPostResp;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetNpvrRequest
{
	public class SetNpvrCallback implements Callback<PuzzlewareNpvrPostResp>
	{
		@Override
		public void onResponse(Call<PuzzlewareNpvrPostResp> call, Response<PuzzlewareNpvrPostResp> response)
		{
			PuzzlewareNpvrPostResp responseData = response.body();

			if (MwUtils.isSuccessCode(response.raw().code()) && responseData != null)
			{
				if (listener != null) ((PuzzlewareMW) listener).onAddNpvr(true, responseData);
				return;
			}

			Log.w(TAG, "No nPVR set!");
			if (listener != null) ((PuzzlewareMW) listener).onAddNpvr(false, null);
		}

		@Override
		public void onFailure(Call<PuzzlewareNpvrPostResp> call, Throwable t)
		{
			// A cancelled call produces no log entry and no listener call.
			if (!call.isCanceled())
			{
				CommonUtils.logErrorWithBuilder(t, new StringBuilder("No nPVR set! ("), ")", TAG);
				if (listener != null) ((PuzzlewareMW) listener).onAddNpvr(false, null);
			}
		}
	}

	public interface RequestFinished {
	}

	private static final String TAG = "TVBoxCore";

	/**
	 * Typed as the empty RequestFinished, yet every use casts it to PuzzlewareMW, so only a
	 * PuzzlewareMW may be assigned here.
	 */
	public SetNpvrRequest.RequestFinished listener;
	public PuzzlewareService service;

    public int channelId;
    public long startTime;
    public long endTime;
    /**
     * Passed to the service unchanged; this class does not check or limit its value.
     */
    public String recordingType;

	public Call<PuzzlewareNpvrPostResp> start()
	{
		if (service == null)
		{
			if (listener != null) ((PuzzlewareMW) listener).onAddNpvr(false, null);
			return null;
		}
		else
		{
			Call<PuzzlewareNpvrPostResp> call = service.setNpvr(endTime, startTime, channelId, recordingType);
			call.enqueue(new SetNpvrCallback());
			return call;
		}
	}
}
