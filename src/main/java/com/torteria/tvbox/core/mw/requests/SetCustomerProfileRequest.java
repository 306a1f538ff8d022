/*
 * Creates, modifies or deletes a customer profile through the middleware service and reports the
 * result to PuzzlewareMW.onSetCustomerProfile. start picks the service method from the delete flag
 * and the profile id, enqueues the call and returns it so the caller can cancel.
 * SetCustomerProfileCallback later reads the listener, profile and delete fields of the same
 * instance. On success the listener receives the server's profile; on failure it receives the
 * profile it supplied.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareCustomerProfileData;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetCustomerProfileRequest
{
	public class SetCustomerProfileCallback implements Callback<PuzzlewareCustomerProfileData>
	{
		@Override
		public void onResponse(Call<PuzzlewareCustomerProfileData> call, Response<PuzzlewareCustomerProfileData> response)
		{
			PuzzlewareCustomerProfileData customerProfileData = response.body();

			if (MwUtils.isSuccessCode(response.raw().code()) && customerProfileData != null)
			{
				if (listener != null) listener.onSetCustomerProfile(true, customerProfileData, delete);
				return;
			}

			Log.w(TAG, "No profile mod!");
			if (listener != null) listener.onSetCustomerProfile(false, profile, delete);
		}

		@Override
		public void onFailure(Call<PuzzlewareCustomerProfileData> call, Throwable t)
		{
			if (!call.isCanceled())
			{
				CommonUtils.logErrorWithBuilder(t, new StringBuilder("No profile mod! ("), ")", TAG);
				if (listener != null) listener.onSetCustomerProfile(false, profile, delete);
			}
		}
	}

	private static final String TAG = "TVBoxCoreSetCustomerProfileRequest";

	public PuzzlewareService service;
	public PuzzlewareMW listener;
	public boolean delete;
	public PuzzlewareCustomerProfileData profile;

	public Call<PuzzlewareCustomerProfileData> start()
	{
		Call<PuzzlewareCustomerProfileData> call;

		boolean del = delete;
		PuzzlewareCustomerProfileData prof = profile;

		// With no service or no profile nothing is sent; the listener gets false and null is
		// returned instead of a call.
		if (service == null || prof == null)
		{
			if (listener != null) listener.onSetCustomerProfile(false, profile, del);
			return null;
		}

		// A delete sends only the id, so every other profile field is ignored on that path.
		if (del)
			call = service.delCustomerProfile(prof.id);
		else
		{
			// An id equal to Integer.MAX_VALUE makes the request a create; any other id modifies
			// that existing profile. In both cases a null avatar is sent as avatar id 0.
			if (prof.id == Integer.MAX_VALUE)
				call = service.createCustomerProfile(prof.name, prof.avatar != null ? prof.avatar.id : 0, prof.age,
													 prof.canBuy, prof.pin, prof.needsPinToLogin);
			else
				call = service.modCustomerProfile(prof.id, prof.name, prof.avatar != null ? prof.avatar.id : 0,
												  prof.age, prof.canBuy, prof.pin, prof.needsPinToLogin);
		}

		call.enqueue(new SetCustomerProfileCallback());

		return call;
	}
}
