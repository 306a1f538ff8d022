/*
 * Loads the items of one product group in a given language and reports them through the listener's
 * single onResult method. The second argument tells the listener whether the call was cancelled,
 * so it can ignore results it asked to drop instead of treating them as errors.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductItemsRequest
{
	public long productGroupId;
	public String language;
	public RemoteAPI.PuzzlewareService service;
	public RequestFinished listener;

	public interface RequestFinished
	{
		void onResult(List<RemoteAPI.PuzzlewareProductItemResp> profiles, boolean isCanceled);
	}

	/**
	 * Returns the enqueued call so the caller can cancel it. A null return means failure was
	 * already reported with isCanceled false.
	 */
	public final Call<List<RemoteAPI.PuzzlewareProductItemResp>> load()
	{
		if (service == null)
		{
			Log.w("TVBoxCoreProductItemsRequest", "MW service is null");
			if (listener != null)
				listener.onResult(null, false);

			return null;
		}

		Call<List<RemoteAPI.PuzzlewareProductItemResp>> call = service.getProductItems(productGroupId, language);
		call.enqueue(new ProductItemsRequestCallback());

		return call;
	}

	public class ProductItemsRequestCallback implements Callback<List<RemoteAPI.PuzzlewareProductItemResp>>
	{
		@Override
		public final void onResponse(Call<List<RemoteAPI.PuzzlewareProductItemResp>> call, Response<List<RemoteAPI.PuzzlewareProductItemResp>> response)
		{
			int code = response.raw().code();
			if (!MwUtils.isSuccessCode(code))
			{
				Log.w("TVBoxCoreProductItemsRequest", "onResponse: Failed " + code);
				if (listener != null)
					listener.onResult(null, call.isCanceled());
				return;
			}

			// A successful status passes the body as is, which may be null.
			if (listener != null)
				listener.onResult(response.body(), false);
		}

		@Override
		public final void onFailure(Call<List<RemoteAPI.PuzzlewareProductItemResp>> call, Throwable t)
		{
			// Retrofit reports cancellation through onFailure, so this is the usual path for a
			// cancelled call.
			Log.w("TVBoxCoreProductItemsRequest", "onFailure: " + t.getMessage());
			if (listener != null)
				listener.onResult(null, call.isCanceled());
		}
	}
}
