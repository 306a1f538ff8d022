/*
 * Serializes a list of statistics to MessagePack and POSTs it through the Retrofit stats endpoint
 * of the PuzzlewareMW passed to init, which must run before sendStats. Only one request is tracked
 * at a time: each sendStats cancels the pending one, and the callback clears the field when the
 * request ends. Failures are only logged.
 */
package com.torteria.tvbox.core.mw;

import android.util.Log;

import app.util.CommonUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.msgpack.jackson.dataformat.MessagePackFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class that POSTs collected statistics as MessagePack to the middleware stats service.
 *
 */
// Only simple implementation without any retries and/or queuing
public class PuzzlewareStatsSender {

	/**
	 * Request currently in flight, or null. sendStats writes it and StatsCallback resets it.
	 */
	public Call call;

	public PuzzlewareMW puzzlewareMW;

	public final PuzzlewareStatsSender init(PuzzlewareMW puzzlewareMW)
	{
		this.puzzlewareMW = puzzlewareMW;
		return this;
	}

	public class StatsCallback implements Callback<ResponseBody>
	{
		@Override
		public void onFailure(Call call, Throwable th)
		{
			PuzzlewareStatsSender.this.call = null;
			// A cancel issued by sendStats also arrives here and is deliberately not logged as an
			// error.
			if (!call.isCanceled())
				CommonUtils.logErrorWithBuilder(th, new StringBuilder(64).append("No stats send! ("), ")", "TVBoxCore");
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onResponse(Call call, Response response)
		{
			PuzzlewareStatsSender.this.call = null;
			// A reply outside the success codes only logs a warning.
			if (!MwUtils.isSuccessCode(response.raw().code()))
				Log.w("TVBoxCore", "No stats send!");
		}
	}

	public final void sendStats(ArrayList stats)
	{
		Call call;
		PuzzlewareMW puzzlewareMW = this.puzzlewareMW;
		// The earlier request is cancelled first, even when stats is null, so passing null just
		// stops the pending send.
		if ((call = this.call) != null)
		{
			call.cancel();
			this.call = null;
		}

		if (stats != null)
		{
			byte[] statsBytes = null;
			try
			{
				// A serialization failure leaves statsBytes null, so nothing is sent.
				ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());
				statsBytes = mapper.writeValueAsBytes(stats);
			}
			catch (Exception ex)
			{
				Log.w("TVBoxCore", new StringBuilder(32).append("Cannot pack stats? (").append(ex.getMessage()).append(')').toString());
			}

			// Sends only when packing produced bytes and MwUtils.isActiveState accepts the
			// middleware's current state.
			if ((statsBytes != null) && (statsBytes.length > 0) && MwUtils.isActiveState(puzzlewareMW.state))
			{
				RemoteAPI.PuzzlewareService puzzlewareService = puzzlewareMW.puzzlewareService;
				MediaType mediaType = MediaType.parse("application/msgpack");
				RequestBody requestBody = RequestBody.create(statsBytes, mediaType);

				// The call is stored before enqueue so that a later sendStats can cancel it.
				this.call = call = puzzlewareService.stats(requestBody);
				if (call != null)
					call.enqueue(new StatsCallback());
			}
		}
	}
}
