/*
 * Fetches the stream URL and DRM URL for a VOD asset and profile and passes them to a Fragment
 * that implements RequestFinished. start reports two nulls at once when no service is set.
 * Otherwise it enqueues VodPlayParamsCallback and returns the call. The target receives both URLs
 * on success and two nulls on any failure.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareService;
import com.torteria.tvbox.core.mw.RemoteAPI.PuzzlewareVodPlayData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VodPlayParamsRequest
{
	public interface RequestFinished
	{
		/**
		 * Failure is signalled only by both arguments being null; on success they are passed
		 * exactly as the server returned them.
		 */
		void onPlayParams(String url, String drmUrl);
	}

	public class VodPlayParamsCallback implements Callback<PuzzlewareVodPlayData>
	{
		@Override
		public void onResponse(Call<PuzzlewareVodPlayData> call, Response<PuzzlewareVodPlayData> response)
		{
			PuzzlewareVodPlayData vodPlayData = response.body();

			if (MwUtils.isSuccessCode(response.raw().code()) && vodPlayData != null)
			{
				if (target != null) ((RequestFinished) target)
						.onPlayParams(vodPlayData.url, vodPlayData.drmUrl);
				return;
			}

			Log.w(TAG, "No play!");
			if (target != null) ((RequestFinished) target).onPlayParams(null, null);
		}

		@Override
		public void onFailure(Call<PuzzlewareVodPlayData> call, Throwable t)
		{
			// There is no cancel check here, so a cancelled call is logged and also reported to
			// the target as two nulls.
			CommonUtils.logErrorWithBuilder(t, new StringBuilder("No play! ("), ")", TAG);
			if (target != null) ((RequestFinished) target).onPlayParams(null, null);
		}
	}

	private static final String TAG = "TVBoxCoreVodPlayParamsRequest";

	public PuzzlewareService service;
	/**
	 * Cast to RequestFinished wherever it is used, so the fragment must implement that interface
	 * or the cast throws.
	 */
	public Fragment target;

	public long assetId;
	public String profileId;

	public Call<PuzzlewareVodPlayData> start() {
		if (service == null) {
			if (target != null) ((RequestFinished) target).onPlayParams(null, null);
			return null;
		} else {
			Call<PuzzlewareVodPlayData> call = service.vodPlayParams(assetId, profileId);
			call.enqueue(new VodPlayParamsCallback());
			return call;
		}
	}
}
