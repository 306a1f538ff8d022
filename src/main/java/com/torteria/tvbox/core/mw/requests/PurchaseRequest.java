/*
 * Sends a subscription purchase for a product, offer, duration and payment method, and reports
 * back to a CoreProductPurchaseFragment through onSubscribeResult. Subclasses supply the actual
 * Retrofit call through createCall, which execute invokes and enqueues only when a service is set.
 * The result carries the success flag, the subscribe response on success, and on failure either
 * null or the message parsed from the JSON error body.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.products.CoreProductPurchaseFragment;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class PurchaseRequest
{
	public final long productId;
	public final long offerId;
	public final long durationId;
	public final String paymentMethod;
	public final RemoteAPI.PuzzlewareService service;
	/**
	 * Typed as the empty RequestFinished marker, yet the constructor takes a
	 * CoreProductPurchaseFragment and every callback casts back to it.
	 */
	public final RequestFinished listener;

	public interface RequestFinished
	{
	}

	public PurchaseRequest(RemoteAPI.PuzzlewareService service, CoreProductPurchaseFragment listener, long productId, long offerId,
												 long durationId, String paymentMethod)
	{
		this.service = service;
		this.listener = listener;

		this.productId = productId;
		this.offerId = offerId;
		this.durationId = durationId;
		this.paymentMethod = paymentMethod;
	}

	/**
	 * Returns the enqueued call for cancellation. When service is unset it reports failure and
	 * returns null.
	 */
	public final Call<RemoteAPI.PuzzlewareProductSubscribeResp> execute()
	{
		if (service == null)
		{
			Log.w("TVBoxCorePurchaseRequest", "MW service is null");
			if (listener != null)
				((CoreProductPurchaseFragment) listener).onSubscribeResult(false, null, null);

			return null;
		}

		Call<RemoteAPI.PuzzlewareProductSubscribeResp> call = createCall();
		call.enqueue(new PurchaseRequestFinished());

		return call;
	}

	/**
	 * Called only after service is known to be non-null, so implementations may use it. It must
	 * not return null, since execute enqueues the result directly.
	 */
	public abstract Call<RemoteAPI.PuzzlewareProductSubscribeResp> createCall();

	public class PurchaseRequestFinished implements Callback<RemoteAPI.PuzzlewareProductSubscribeResp>
	{
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareProductSubscribeResp> call, Response<RemoteAPI.PuzzlewareProductSubscribeResp> response)
		{
			// Without a listener, nothing in the response is parsed or logged.
			if (listener == null)
				return;

			okhttp3.Response _response = response.raw();
			ResponseBody errorResponse = response.errorBody();

			if (MwUtils.isSuccessCode(_response.code()))
			{
				((CoreProductPurchaseFragment) listener).onSubscribeResult(true, response.body(), null);
				return;
			}
			else if (errorResponse == null)
			{
				((CoreProductPurchaseFragment) listener).onSubscribeResult(false, null, null);
				return;
			}

			// A failure to parse the error body is logged and falls back to a null message, so the
			// callback still fires.
			RemoteAPI.PuzzlewareProductApiErrorResp errorResp = null;
			try
			{
				Gson gson = new Gson();
				errorResp = (RemoteAPI.PuzzlewareProductApiErrorResp) gson.fromJson(errorResponse.string(), RemoteAPI.PuzzlewareProductApiErrorResp.class);
			}
			catch (JsonSyntaxException | IOException e) {
				Log.w("TVBoxCorePurchaseRequest", "onResponse: " + e.getMessage());
			}

			((CoreProductPurchaseFragment) listener).onSubscribeResult(false, null, (errorResp == null ? null : errorResp.message));
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareProductSubscribeResp> call, Throwable t)
		{
			Log.w("TVBoxCorePurchaseRequest", "onFailure: " + t.getMessage());

			if (listener != null)
				((CoreProductPurchaseFragment) listener).onSubscribeResult(false, null, null);
		}
	}
}
