/*
 * Requests the customer's profile list and reports it to PuzzlewareMW.onCustomerProfiles with a
 * success flag. enqueueCustomerProfiles returns the enqueued call. When service is unset, it
 * reports failure at once and returns null. Among the list requests here, this is the only one
 * that treats an empty list as failure.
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

public class CustomerProfilesRequest {
	private static final String TAG = "TVBoxCoreCustomerProfilesRequest";
	public RemoteAPI.PuzzlewareService service;
	public PuzzlewareMW puzzleware;

	public final Call<RemoteAPI.PuzzlewareCustomerProfilesResp> enqueueCustomerProfiles() {
		if (service == null) {
            if (puzzleware != null) {
                puzzleware.onCustomerProfiles(null, false);
            }
            return null;
		}

		Call<RemoteAPI.PuzzlewareCustomerProfilesResp> call = service.getCustomerProfiles();
		call.enqueue(new CustomerProfilesCallback());
		return call;
	}

	public class CustomerProfilesCallback implements Callback<RemoteAPI.PuzzlewareCustomerProfilesResp> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareCustomerProfilesResp> call, Response<RemoteAPI.PuzzlewareCustomerProfilesResp> response) {
			RemoteAPI.PuzzlewareCustomerProfilesResp data = response.body();
			int responseCode = response.raw().code();
			// Success needs a success status, a body and at least one profile. For example, a 200
			// response with an empty customerProfiles list reports null and false.
			if (MwUtils.isSuccessCode(responseCode) && data != null && data.customerProfiles != null && data.customerProfiles.size() >= 1) {
				if (puzzleware != null) {
					puzzleware.onCustomerProfiles(data.customerProfiles, true);
				}
			} else {
				Log.w(TAG, "No customer profiles!");
				if (puzzleware != null) {
					puzzleware.onCustomerProfiles(null, false);
				}
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareCustomerProfilesResp> call, Throwable t) {
			// Failure is reported only when the call was not cancelled.
			if (!call.isCanceled()) {
				CommonUtils.logFailure(t, new StringBuilder("No customer profiles! ("), ")", TAG);
				if (puzzleware != null) {
					puzzleware.onCustomerProfiles(null, false);
				}
			}
		}
	}
}
