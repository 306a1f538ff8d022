/*
 * Fetches the event list for one channel between startTime and endTime through an asynchronous
 * Retrofit call, and reports the outcome through mw.onEpg. Callers fill the public fields and then
 * call load. The inner callback reads those same outer fields when the reply arrives, so changing
 * channelId or notifyOnly before then changes what is reported.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpgRequest
{
	public RemoteAPI.PuzzlewareService service;
	public PuzzlewareMW mw;

	public int channelId;
	public boolean notifyOnly;
	public int startTime;
	public int endTime;
	public String filter;

	/**
	 * Returns the enqueued call so the caller can cancel it. When service is unset it reports
	 * failure at once and returns null.
	 */
	public final Call<RemoteAPI.PuzzlewareEpgResp> load()
	{
		final int _channelId = channelId;

		if (service == null)
		{
			if (mw != null)
				mw.onEpg(false, _channelId, notifyOnly, null);

			return null;
		}

		Call<RemoteAPI.PuzzlewareEpgResp> call = service.epgList(channelId, startTime, endTime, filter);
		call.enqueue(new EpgCallback());

		return call;
	}

	public class EpgCallback implements Callback<RemoteAPI.PuzzlewareEpgResp>
	{
		@Override
		final public void onFailure(Call call, final Throwable t)
		{
			// Cancelled calls are dropped without notifying mw.
			if (call.isCanceled())
				return;

			Log.w("TVBoxCore", "No EPG for " + Integer.toString(channelId) + "! (" + t.getMessage() + ")");
			if (mw != null)
				mw.onEpg(false, channelId, notifyOnly, null);
		}

		@Override
		final public void onResponse(Call<RemoteAPI.PuzzlewareEpgResp> call, Response<RemoteAPI.PuzzlewareEpgResp> resp)
		{
			RemoteAPI.PuzzlewareEpgResp epg = resp.body();

			if (MwUtils.isSuccessCode(resp.raw().code()) && (epg != null))
			{
				if (mw != null)
					mw.onEpg(true, channelId, notifyOnly, epg.events);
			}
			else
			{
				Log.w("TVBoxCore", "No EPG for " + Integer.toString(channelId) + "!");
				if (mw != null)
					mw.onEpg(false, channelId, notifyOnly, null);
			}
		}
	}
}
