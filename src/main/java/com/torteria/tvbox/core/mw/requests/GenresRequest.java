/*
 * Loads the genre list for a category and, once that succeeds, goes straight on to load the
 * channel list, whose ChannelsRequest callback then takes over. A missing service, a failed call,
 * a rejected status, a null body or a null genre list each ask mw to retry through
 * scheduleGenres(5, false). A cancelled call does nothing.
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

public class GenresRequest
{
	public RemoteAPI.PuzzlewareService service;
	public String category;
	public PuzzlewareMW mw;

	public final void load()
	{
		if (service == null)
		{
			if (mw != null)
				mw.scheduleGenres(5, false);

			return;
		}

		service.genres(category).enqueue(new GenresCallback());
	}

	public class GenresCallback implements Callback<RemoteAPI.PuzzlewareGenresResp>
	{
		@Override
		final public void onFailure(Call call, final Throwable t)
		{
			if (call.isCanceled())
				return;

			CommonUtils.logErrorWithBuilder(t, new StringBuilder("No genres! ("), ")", "TVBoxCoreGenresRequest");
			if (mw != null)
				mw.scheduleGenres(5, false);
		}

		@Override
		final public void onResponse(Call<RemoteAPI.PuzzlewareGenresResp> call, Response<RemoteAPI.PuzzlewareGenresResp> resp)
		{
			RemoteAPI.PuzzlewareGenresResp genres = resp.body();

			if (MwUtils.isSuccessCode(resp.raw().code()) && (genres != null))
			{
				if (mw != null)
				{
					// A successful reply without a genre list counts as a failure and is retried.
					if (genres.genres == null)
						mw.scheduleGenres(5, false);
					else
					{
						// The genres are stored on mw before the channel request is started.
						mw.channels = genres.genres;

						// Genres are in place, go on with the channel list
						final RemoteAPI.PuzzlewareService svc = mw.puzzlewareService;
						// The channel load starts only when mw still holds a service; otherwise
						// the chain stops here with no retry.
						if (svc != null)
						{
							ChannelsRequest channelsRequest = new ChannelsRequest();
							channelsRequest.service = svc;
							channelsRequest.puzzleware = mw;
							if (channelsRequest.service == null)
							{
								if (channelsRequest.puzzleware != null)
									channelsRequest.puzzleware.onChannels(null, false);
							}
							else
								channelsRequest.service.channels().enqueue(channelsRequest.new ChannelsCallback());
						}
					}
				}
			}
			else
			{
				Log.w("TVBoxCoreGenresRequest", "No genres!");
				if (mw != null)
					mw.scheduleGenres(5, false);
			}
		}
	}
}
