/*
 * Returns the live call from enqueueCustomerAvatars so it can be cancelled, or null when no
 * service is set. Results carry no success flag: the list marks success and null marks everything
 * else. The listener field is read when the response arrives. It must be a PuzzlewareMW because it
 * is cast.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the customer's avatars; every outcome is delivered through PuzzlewareMW.onCustomerAvatars.
 */
public class CustomerAvatarsRequest {
	/**
	 * Has no methods; it only types the listener field, whose value is cast to PuzzlewareMW.
	 */
	public interface RequestFinished {
	}

	private static final String TAG = "TVBoxCoreCustomerAvatarsRequest";
	public RemoteAPI.PuzzlewareService service;
	public RequestFinished finishedListener;

	/**
	 * With no service, failure is reported at once on the calling thread, before this returns
	 * null.
	 */
	public final Call<RemoteAPI.PuzzlewareCustomerAvatarsResp> enqueueCustomerAvatars() {
		if (service == null) {
            if (finishedListener != null) {
                ((PuzzlewareMW) finishedListener).onCustomerAvatars(null);
            }
            return null;
		}

		final Call<RemoteAPI.PuzzlewareCustomerAvatarsResp> call = service.getCustomerAvatars();
		call.enqueue(new CustomerAvatarsCallback());
		return call;
	}

	public class CustomerAvatarsCallback implements Callback<RemoteAPI.PuzzlewareCustomerAvatarsResp> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareCustomerAvatarsResp> call, Response<RemoteAPI.PuzzlewareCustomerAvatarsResp> response) {
			RemoteAPI.PuzzlewareCustomerAvatarsResp data = response.body();
			int responseCode = response.raw().code();
			if (MwUtils.isSuccessCode(responseCode) && data != null) {
                if (finishedListener != null) {
                    // A successful response whose avatars field is null reaches the listener
                    // exactly like a failure, since both deliver null.
                    List<RemoteAPI.PuzzlewareCustomerAvatarData> cs = data.avatars;
                    ((PuzzlewareMW) finishedListener).onCustomerAvatars(cs);
                }
			} else {
				Log.w(TAG, "No avatars!");
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onCustomerAvatars(null);
                }
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareCustomerAvatarsResp> call, Throwable t) {
			// A cancelled call is not reported.
			if (!call.isCanceled()) {
				CommonUtils.logFailure(t, new StringBuilder("No avatars! ("), ")", TAG);
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onCustomerAvatars(null);
                }
			}
		}
	}
}
