/*
 * Starts an OAuth device authorization by asking the OAuth service for a device code with the
 * offline_access scope for the given client id. The result goes to PuzzlewareMW.onDeviceAuth as
 * true with the response, or false with null. All three fields are final and set in the
 * constructor. puzzleware is used without a null check, so it must be non-null.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.text.TextUtils;
import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceAuthRequest {
	public final RemoteAPI.OauthService oauthService;
	public final PuzzlewareMW puzzleware;
	public final String clientId;

	public DeviceAuthRequest(RemoteAPI.OauthService oauthService, PuzzlewareMW puzzleware, String clientId) {
		this.oauthService = oauthService;
		this.puzzleware = puzzleware;
		this.clientId = clientId;
	}

	public final void enqueueDeviceAuth() {
		if (oauthService == null) {
			puzzleware.onDeviceAuth(false, null);
			return;
		}

		final Call<RemoteAPI.PuzzlewareDeviceAuthResp> call = oauthService.deviceAuth(clientId, "offline_access");
		call.enqueue(new DeviceAuthCallback());
	}

	public class DeviceAuthCallback implements Callback<RemoteAPI.PuzzlewareDeviceAuthResp> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareDeviceAuthResp> call, Response<RemoteAPI.PuzzlewareDeviceAuthResp> response) {
			RemoteAPI.PuzzlewareDeviceAuthResp data = response.body();
			int responseCode = response.raw().code();
			// TextUtils.isEmpty treats null and empty strings alike. A missing or empty device
			// code, user code or verification URI therefore turns a success status into a failure
			// report.
			if (MwUtils.isSuccessCode(responseCode) && data != null && !TextUtils.isEmpty(data.deviceCode) && !TextUtils.isEmpty(data.userCode) && !TextUtils.isEmpty(data.verificationUri)) {
				puzzleware.onDeviceAuth(true, data);
			} else {
				Log.w("TVBoxCore", "No device auth!");
				puzzleware.onDeviceAuth(false, null);
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareDeviceAuthResp> call, Throwable t) {
			// A cancelled call reports nothing to puzzleware.
			if (!call.isCanceled()) {
				CommonUtils.logFailure(t, new StringBuilder("No device auth! ("), ")", "TVBoxCore");
				puzzleware.onDeviceAuth(false, null);
			}
		}
	}
}
