/*
 * Fetches reminders for a channel and language and hands them to handleReminders on the listener,
 * cast to PuzzlewareMW, with true on success. A missing service, a failed call, a rejected status
 * or a null body each pass null and false. Cancelled calls are ignored.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemindersRequest
{
	public int channelId;
	public RemoteAPI.PuzzlewareService service;
	public String language;

	public interface RequestFinished
	{
	}

	/**
	 * Must be a PuzzlewareMW, since every use casts it; null silently drops results.
	 */
	public RequestFinished listener;

	/**
	 * No Call is returned, so callers cannot cancel this request themselves.
	 */
	public final void load()
	{
		if (service == null)
		{
			if (listener != null)
				((PuzzlewareMW) listener).handleReminders(null, false);

			return;
		}

		service.reminders(channelId, language).enqueue(new RemindersCallback());
	}

	public class RemindersCallback implements Callback<List<RemoteAPI.PuzzlewareReminderData>>
	{
		@Override
		final public void onFailure(Call call, final Throwable t)
		{
			if (call.isCanceled())
				return;

			CommonUtils.logErrorWithBuilder(t, new StringBuilder("No reminders! ("), ")",
			"TVBoxCoreRemindersRequest");
			if (listener != null)
				((PuzzlewareMW) listener).handleReminders(null, false);
		}

		@Override
		final public void onResponse(Call<List<RemoteAPI.PuzzlewareReminderData>> call, Response<List<RemoteAPI.PuzzlewareReminderData>> resp)
		{
			List<RemoteAPI.PuzzlewareReminderData> reminders = resp.body();

			// An empty list still counts as success; only a null body fails.
			if (MwUtils.isSuccessCode(resp.raw().code()) && (reminders != null))
			{
				if (listener != null)
					((PuzzlewareMW) listener).handleReminders(reminders, true);
			}
			else
			{
				Log.w("TVBoxCoreRemindersRequest", "No reminders!");
				if (listener != null)
					((PuzzlewareMW) listener).handleReminders(null, false);
			}
		}
	}
}
