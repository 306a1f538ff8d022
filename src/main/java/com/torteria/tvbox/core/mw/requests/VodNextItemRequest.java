/*
 * The outcome is told apart by what loadVodItem receives. A success gives the converted model. A
 * failing status or empty body gives an empty VodItemDataModel, and so does a cancelled call. A
 * failed call or a missing service gives null. start returns the enqueued call, or null when there
 * is no service.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareService;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareVodContentData;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.models.VodItemDataModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the next VOD item after vodId, in the given language, into a listener that must be a
 * BasePlayerFragment.
 */
public class VodNextItemRequest
{
	public class VodNextItemCallback implements Callback<PuzzlewareVodContentData>
	{
		@Override
		public void onResponse(Call<PuzzlewareVodContentData> call, Response<PuzzlewareVodContentData> response)
		{
			PuzzlewareVodContentData contentData = response.body();

			boolean success = MwUtils.isSuccessCode(response.raw().code());
			// Both a success status and a non-null body are needed; either one alone takes the
			// empty-model path below.
			if (success && contentData != null)
			{
				if (listener != null) ((BasePlayerFragment) listener).loadVodItem(contentData.toModel());
				return;
			}

			Log.w(TAG, "No vod next!");

			// Here an empty model is passed rather than null, which keeps a bad reply distinct
			// from an outright call failure.
			if (listener != null) ((BasePlayerFragment) listener).loadVodItem(new VodItemDataModel());
		}

		@Override
		public void onFailure(Call<PuzzlewareVodContentData> call, Throwable t)
		{
			// Unlike the other request classes, a cancelled call here still reaches the listener.
			if (!call.isCanceled())
			{
				CommonUtils.logErrorWithBuilder(t, new StringBuilder("No vod next! ("), ")", TAG);
				if (listener != null) ((BasePlayerFragment) listener).loadVodItem(null);
			}
			else
			{
				/*a cancelled call hands over an empty item instead of null*/
				if (listener != null) ((BasePlayerFragment) listener).loadVodItem(new VodItemDataModel());
			}
		}
	}

	public interface RequestFinished {
	}

	private static final String TAG = "TVBoxCoreVodNextItemRequest";

	public PuzzlewareService service;
	/**
	 * Declared as RequestFinished but cast to BasePlayerFragment at every use, so the object must
	 * be both.
	 */
	public RequestFinished listener;

	public long vodId;
	public String language;

	public Call<PuzzlewareVodContentData> start()
	{
		if (service == null)
		{
			if (listener != null) ((BasePlayerFragment) listener).loadVodItem(null);
			return null;
		}

		Call<PuzzlewareVodContentData> call = service.vodNextItem(vodId, language);
		call.enqueue(new VodNextItemCallback());
		return call;
	}
}
