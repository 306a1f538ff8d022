/*
 * Fetches notifications for the given limit and type, and hands a successful list to every status
 * listener registered on the listener object, which is cast to PuzzlewareMW. A failed call, a
 * rejected status or a null body instead schedule another attempt through
 * scheduleNotifications(30). A cancelled call does neither.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsRequest
{
	/**
	 * Must be a PuzzlewareMW instance, because every use casts it and the marker interface
	 * declares no methods.
	 */
	public RequestFinished listener;
	public RemoteAPI.PuzzlewareService service;
	public int limit;
	public String type;

	public final void load()
	{
		if (service == null)
		{
			if (listener != null)
				((PuzzlewareMW) listener).scheduleNotifications(30);

			return;
		}

		service.notifications(limit, type).enqueue(new NotificationsCallback());
	}

	public class NotificationsCallback implements Callback<List<RemoteAPI.PuzzlewareNotificationItem>>
	{
		@Override
		final public void onFailure(Call call, final Throwable t)
		{
			if (call.isCanceled())
				return;

			CommonUtils.logErrorWithBuilder(t, new StringBuilder("No notifications! ("), ")", "TVBoxCore");
			if (listener != null)
				((PuzzlewareMW) listener).scheduleNotifications(30);
		}

		@Override
		final public void onResponse(Call<List<RemoteAPI.PuzzlewareNotificationItem>> call, Response<List<RemoteAPI.PuzzlewareNotificationItem>> resp)
		{
			List<RemoteAPI.PuzzlewareNotificationItem> notifications = resp.body();

			int code = resp.raw().code();

			if (MwUtils.isSuccessCode(code) && (notifications != null))
			{
				// On success nothing is rescheduled here. A null listener or a null
				// statusListeners list silently drops the result.
				if (listener != null)
				{
					ArrayList<PuzzlewareMW.MwStatusListener> statusListeners = ((PuzzlewareMW) listener).statusListeners;
					if (statusListeners != null)
					{
						for (PuzzlewareMW.MwStatusListener se : statusListeners)
							se.onNotifications(notifications);
					}
				}
			}
			else
			{
				Log.w("TVBoxCore", "No notifications! " + code);
				if (listener != null)
					((PuzzlewareMW) listener).scheduleNotifications(30);
			}
		}
	}

	/**
	 * Empty marker type; the listener is reached only through the PuzzlewareMW cast.
	 */
	public interface RequestFinished
	{
	}
}
