/*
 * Fetches user data for a username and token and reports it to PuzzlewareMW.onUserInfo, attaching
 * an MwLoginError whenever the fetch fails. start and UserInfoCallback separate three failure
 * kinds by main code: USERINFO_NOT_STARTED when no service is set, USERINFO_BAD_RESPONSE for a
 * failing status or empty body, and USERINFO_CALL_FAILED when the call itself fails. On success
 * the error argument is null.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwLoginError;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareService;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareUserData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoRequest
{
	public class UserInfoCallback implements Callback<PuzzlewareUserData>
	{
		@Override
		public void onResponse(Call<PuzzlewareUserData> call, Response<PuzzlewareUserData> response)
		{
			PuzzlewareUserData userData = response.body();

			if (MwUtils.isSuccessCode(response.raw().code()) && userData != null)
			{
				if (listener != null) listener.onUserInfo(true, userData, null);
				return;
			}

			Log.w(TAG, "No userinfo!");
			if (listener!=null) {
				listener.onUserInfo(false, null,
									new MwLoginError(MwLoginError.ErrType.USERINFO,
													 MwLoginError.MainCode.USERINFO_BAD_RESPONSE));
			}
		}

		@Override
		public void onFailure(Call<PuzzlewareUserData> call, Throwable t)
		{
			// A cancelled call ends silently, so the listener never receives an error for it.
			if (!call.isCanceled())
			{
				CommonUtils.logErrorWithBuilder(t, new StringBuilder("No userinfo! ("), ")", TAG);
				if (listener != null) {
					listener.onUserInfo(false, null,
										new MwLoginError(MwLoginError.ErrType.USERINFO,
														 MwLoginError.MainCode.USERINFO_CALL_FAILED));
				}
			}
		}
	}

	private static final String TAG = "TVBoxCore";

	public PuzzlewareService service;
	public PuzzlewareMW listener;

	public String username;
	public String token;

	public Call<PuzzlewareUserData> start()
	{
		if (service == null) {
			if (listener != null) {
				listener.onUserInfo(false, null,
									new MwLoginError(MwLoginError.ErrType.USERINFO,
													 MwLoginError.MainCode.USERINFO_NOT_STARTED));
			}
			return null;
		} else {
			// Username and token are passed unchanged; the returned call lets the caller cancel
			// the lookup.
			Call<PuzzlewareUserData> call = service.getUserInfo(username, token);
			call.enqueue(new UserInfoCallback());
			return call;
		}
	}
}
