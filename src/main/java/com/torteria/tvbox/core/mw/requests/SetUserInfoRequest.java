/*
 * Sends the notify setting to the user-info endpoint and reports the result to every non-null
 * listener in a list. start either reports false with null data to all listeners when no service
 * is set, or enqueues the call with SetUserInfoCallback and returns it. Only notify is sent; the
 * other two service arguments are always null here.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareUserData;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetUserInfoRequest
{
	public interface RequestFinished
	{
		void onResult(boolean success, PuzzlewareUserData userData);
	}

	public class SetUserInfoCallback implements Callback<PuzzlewareUserData>
	{
		@Override
		public void onResponse(Call<PuzzlewareUserData> call, Response<PuzzlewareUserData> response)
		{
			PuzzlewareUserData userData = response.body();

			// Listeners receive the body even when the status check fails, so a non-null userData
			// can arrive together with success false.
			boolean success = MwUtils.isSuccessCode(response.raw().code()) && userData != null;
			if (listeners != null) {
				for (RequestFinished listener : listeners)
					if (listener != null) listener.onResult(success, userData);
			}
		}

		@Override
		public void onFailure(Call<PuzzlewareUserData> call, Throwable t)
		{
			// A network failure is only logged; no listener is called.
			if (!call.isCanceled())
				CommonUtils.logErrorWithBuilder(t, new StringBuilder("No userinfo set! ("), ")", TAG);
		}
	}

	private static final String TAG = "TVBoxCore";

	/**
	 * A null list means nobody is told, and null entries inside it are skipped.
	 */
	public ArrayList<RequestFinished> listeners;
	public RemoteAPI.PuzzlewareService service;

    public boolean notify;

	public Call<PuzzlewareUserData> start() {
		if (service == null) {
			if (listeners != null) {
				for (RequestFinished listener : listeners)
					if (listener != null) listener.onResult(false, null);
			}
			return null;
		} else {
			Call<PuzzlewareUserData> call = service.setUserInfo(notify, null, null);
			call.enqueue(new SetUserInfoCallback());
			return call;
		}
	}
}
