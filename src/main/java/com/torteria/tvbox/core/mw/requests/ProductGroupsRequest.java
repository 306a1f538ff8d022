/*
 * Loads a page of product groups for a customer and language, with date, offset and page-size
 * values, and reports to the fragment. The fragment must implement RequestFinished, since every
 * use casts it. Success passes the body with isSuccess true. Failures pass false with either no
 * message or the message parsed from the JSON error body.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductGroupsRequest
{
	public RemoteAPI.PuzzlewareService service;
	/**
	 * The bounds and paging values are boxed, so they may be left null; they go to
	 * getProductGroups unchanged.
	 */
	public Long fromDate;
	public Long toDate;
	public Long offset;
	public Integer pageSize;
	public long customerId;
	public String language;
	public CoreProductBaseFragment fragment;

	public interface RequestFinished
	{
		void onResult(String errorMessage, List<RemoteAPI.PuzzlewareProductGroupResp> groupList, boolean isSuccess);
	}

	/**
	 * Returns the enqueued call for cancellation, or null after reporting failure when service is
	 * unset.
	 */
	public final Call<List<RemoteAPI.PuzzlewareProductGroupResp>> load()
	{
		if (service == null)
		{
			Log.w("TVBoxCore", "MW service is null");
			if (fragment != null)
				((RequestFinished) fragment).onResult(null, null, false);

			return null;
		}

		Call<List<RemoteAPI.PuzzlewareProductGroupResp>> call = service.getProductGroups(customerId, language, fromDate, toDate, offset, pageSize);
		call.enqueue(new ProductGroupsRequestCallback());

		return call;
	}

	public class ProductGroupsRequestCallback implements Callback<List<RemoteAPI.PuzzlewareProductGroupResp>>
	{
		@Override
		public final void onResponse(Call<List<RemoteAPI.PuzzlewareProductGroupResp>> call, Response<List<RemoteAPI.PuzzlewareProductGroupResp>> response)
		{
			int code = response.raw().code();
			if (!MwUtils.isSuccessCode(code))
			{
				Log.w("TVBoxCore", "onResponse: Failed " + code);
				ResponseBody errorResponse = response.errorBody();
				if (errorResponse == null)
				{
					((RequestFinished) fragment).onResult(null, null, false);
				}
				else
				{
					// A malformed or unreadable error body is only logged, and the fragment is
					// still called with a null message.
					RemoteAPI.PuzzlewareProductApiErrorResp errorResp = null;
					try
					{
						Gson gson = new Gson();
						errorResp = (RemoteAPI.PuzzlewareProductApiErrorResp) gson.fromJson(errorResponse.string(), RemoteAPI.PuzzlewareProductApiErrorResp.class);
					}
					catch (JsonSyntaxException | IOException e) {
						Log.w("TVBoxCore", "onResponse: " + e.getMessage());
					}
					((RequestFinished) fragment).onResult((errorResp == null ? null : errorResp.message), null, false);
				}
				return;
			}

			// A successful status passes response.body() even when it is null, so receivers may
			// see a null list with isSuccess true.
			if (fragment != null)
				((RequestFinished) fragment).onResult(null, response.body(), true);
		}

		@Override
		public final void onFailure(Call<List<RemoteAPI.PuzzlewareProductGroupResp>> call, Throwable t)
		{
			// Cancellation is not checked here, so cancelling the returned call still reports a
			// failure to the fragment.
			Log.w("TVBoxCore", "onFailure: " + t.getMessage());
			if (fragment != null)
				((RequestFinished) fragment).onResult(null, null, false);
		}
	}
}
