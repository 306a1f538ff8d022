/*
 * Defines the Retrofit callback that turns a channel-list response into one onChannels call on the
 * PuzzlewareMW instance. It reads the puzzleware field when the response arrives, so that field
 * must already be set by then. A null puzzleware drops the result.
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

public class ChannelsRequest {
	private static final String TAG = "TVBoxCoreChannelsRequest";
	public RemoteAPI.PuzzlewareService service;
	public PuzzlewareMW puzzleware;

	public class ChannelsCallback implements Callback<RemoteAPI.PuzzlewareChannelsResp> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareChannelsResp> call, Response<RemoteAPI.PuzzlewareChannelsResp> response) {
			RemoteAPI.PuzzlewareChannelsResp data = response.body();
			int responseCode = response.raw().code();
			// Success needs both a success status and a body. data.channels is forwarded
			// unchecked, so it may be null even when true is reported.
			if (MwUtils.isSuccessCode(responseCode) && data != null) {
				if (puzzleware != null) {
					puzzleware.onChannels(data.channels, true);
				}
			} else {
				Log.w(TAG, "No channels!");
				if (puzzleware != null) {
					puzzleware.onChannels(null, false);
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareChannelsResp> call, Throwable t) {
			// A cancelled call ends silently, without an onChannels report.
			if (!call.isCanceled()) {
				CommonUtils.logFailure(t, new StringBuilder("No channels! ("), ")", TAG);
				if (puzzleware != null) {
					puzzleware.onChannels(null, false);
				}
			}
		}
	}
}
