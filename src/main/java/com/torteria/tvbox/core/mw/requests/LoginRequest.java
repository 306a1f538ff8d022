/*
 * Requests an OAuth access token in one of three ways, chosen by the constructor flags: a
 * device-code grant, a password grant, or a password grant sent through macLogin. Each outcome
 * reaches mw.onTokenResponse once, except a cancelled call, which reports nothing. Success passes
 * the token, and failure passes null or the parsed error body.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.google.gson.Gson;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginRequest
{
	public final RemoteAPI.PuzzlewareDeviceAuthResp deviceAuthResp;
	public final boolean useMacLogin;
	public final RemoteAPI.OauthService oauthService;
	public final String clientId;
	public final String username;
	public final String password;
	public final boolean deviceFlow;
	public final PuzzlewareMW mw;

	public LoginRequest(RemoteAPI.OauthService service, PuzzlewareMW mw, boolean deviceFlow, RemoteAPI.PuzzlewareDeviceAuthResp deviceAuthResp,
											String username, String password, boolean useMacLogin, final String mClientId)
	{
		oauthService = service;
		this.mw = mw;

		this.deviceFlow = deviceFlow;
		this.deviceAuthResp = deviceAuthResp;

		this.username = username;
		this.password = password;

		this.clientId = mClientId;

		this.useMacLogin = useMacLogin;
	}

	public final void login()
	{
		if (oauthService == null)
		{
			mw.onTokenResponse(false, null, null);
			return;
		}

		final Call<RemoteAPI.PuzzlewareTokenResp> call;
		// deviceFlow takes precedence, so username, password and useMacLogin are ignored on this
		// path.
		if (deviceFlow)
		{
			// A missing device authorisation response or device code is sent as an empty code
			// rather than failing locally.
			String deviceCode = "";
			if ((deviceAuthResp != null) && (deviceAuthResp.deviceCode != null))
				deviceCode = deviceAuthResp.deviceCode;

			call = oauthService.login(clientId, "urn:ietf:params:oauth:grant-type:device_code", deviceCode,
				"offline_access");
		}
		else
		{
			// A null password is sent as empty, while username is passed through as given.
			final String password = (this.password == null ? "" : this.password);
			call = useMacLogin ?
				oauthService.macLogin(clientId, "password", username, password,
					"offline_access"):
				oauthService.login(clientId, "password", username, password,
					"offline_access");
		}

		call.enqueue(new LoginCallback());
	}

	public class LoginCallback implements Callback<RemoteAPI.PuzzlewareTokenResp>
	{
		@Override
		final public void onFailure(Call call, final Throwable t)
		{
			if (call.isCanceled())
				return;

			CommonUtils.logErrorWithBuilder(t, new StringBuilder("No token! ("), ")", "TVBoxCore");
			mw.onTokenResponse(false, null, null);
		}

		@Override
		final public void onResponse(Call<RemoteAPI.PuzzlewareTokenResp> call, Response<RemoteAPI.PuzzlewareTokenResp> resp)
		{
			RemoteAPI.PuzzlewareTokenResp token = resp.body();

			// Success needs an accepted status, a body and a non-null access token. A body without
			// a token still goes to the failure branch.
			if (MwUtils.isSuccessCode(resp.raw().code()) && (token != null) && (token.accessToken != null))
				mw.onTokenResponse(true, token, null);
			else
			{
				Log.w("TVBoxCore", "No token!");

				RemoteAPI.PuzzlewareTokenErrResp cResp = null;
				try
				{
					// Any exception while reading or parsing the error body, including a null
					// errorBody, is swallowed. The failure is still reported, with cResp left
					// null.
					cResp = (RemoteAPI.PuzzlewareTokenErrResp) new Gson().fromJson(resp.errorBody().string(), RemoteAPI.PuzzlewareTokenErrResp.class);
				}
				catch (Exception e){}
				mw.onTokenResponse(false, null, cResp);
			}
		}
	}
}
