/*
 * Loads the wishlist items for a profile and passes them to PuzzlewareMW.onWishlist. start fires
 * the request without returning the call, so the caller has no handle with which to cancel it.
 * WishlistCallback reports the items with true only when the status is a success, the body is
 * non-null and its item list is non-null. It reports null with false in every other uncancelled
 * case.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareService;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareWishlistData;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareWishlistItemData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WishlistRequest
{
	public interface RequestFinished
	{
	}

	public class WishlistCallback implements Callback<PuzzlewareWishlistData>
	{
		@Override
		public void onResponse(Call<PuzzlewareWishlistData> call, Response<PuzzlewareWishlistData> response)
		{
			PuzzlewareWishlistData wishResponse = response.body();

			if (MwUtils.isSuccessCode(response.raw().code()) && wishResponse != null)
			{
				List<PuzzlewareWishlistItemData> result = wishResponse.items;
				// A successful body whose items list is null falls through to the failure report,
				// while an empty list still counts as success.
				if (result != null)
				{
					if (listener != null) ((PuzzlewareMW) listener).onWishlist(result, true);
					return;
				}
			}

			Log.w(TAG, "No wishlist!");
			if (listener != null) ((PuzzlewareMW) listener).onWishlist(null, false);
		}

		@Override
		public void onFailure(Call<PuzzlewareWishlistData> call, Throwable t)
		{
			// A cancelled call is neither logged nor reported to the listener.
			if (!call.isCanceled())
			{
				CommonUtils.logErrorWithBuilder(t, new StringBuilder("No wishlist! ("), ")", TAG);
				if (listener != null) ((PuzzlewareMW) listener).onWishlist(null, false);
			}
		}
	}

	private static final String TAG = "TVBoxCore";

	public PuzzlewareService service;
	/**
	 * Though typed as the empty RequestFinished, it is always cast to PuzzlewareMW, so only a
	 * PuzzlewareMW may be assigned.
	 */
	public RequestFinished listener;

	public int profileId;

	public void start()
	{
		if (service == null)
		{
			if (listener != null) ((PuzzlewareMW) listener).onWishlist(null, false);
		}
		else
		{
			service.wishlist(profileId).enqueue(new WishlistCallback());
		}
	}
}
