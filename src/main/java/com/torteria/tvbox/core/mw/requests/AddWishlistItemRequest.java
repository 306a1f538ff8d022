/*
 * Sends a new wishlist item to the middleware and, on success, passes the returned item to every
 * status listener registered on the PuzzlewareMW instance. Failures never reach a listener: a
 * missing service, a bad response and a network error each only write warnings to the log. The
 * fields must be set before enqueueAddWishlistItem is called. The call is not returned, so the
 * caller cannot cancel it.
 */
package com.torteria.tvbox.core.mw.requests;

import app.util.CommonUtils;

import android.util.Log;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddWishlistItemRequest {
	public interface RequestFinished {
	}

	private static final String TAG = "TVBoxCore";
	public RemoteAPI.PuzzlewareService service;
	public RequestFinished finishedListener;
	public String title;
	/**
	 * These are boxed Integers, so they may be left null; they are passed unchanged to
	 * addWishlistItem.
	 */
	public Integer itemId;
	public Integer channelId;
	public int type;

	public final void enqueueAddWishlistItem() {
		if (service == null) {
            if (finishedListener != null) {
                Log.w(TAG, "No addWishlistItem!");
            }
            return;
		}

		Call<RemoteAPI.PuzzlewareWishlistItemData> call = service.addWishlistItem(itemId, channelId, title, type);
		call.enqueue(new AddWishlistItemCallback());
	}

	public class AddWishlistItemCallback implements Callback<RemoteAPI.PuzzlewareWishlistItemData> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareWishlistItemData> call, Response<RemoteAPI.PuzzlewareWishlistItemData> response) {
			RemoteAPI.PuzzlewareWishlistItemData data = response.body();
			int responseCode = response.raw().code();
			if (MwUtils.isSuccessCode(responseCode) && data != null) {
				if (finishedListener != null) {
                    // statusListeners is read directly from PuzzlewareMW. A null list is skipped,
                    // and with an empty list the added item is reported to no one.
                    ArrayList<PuzzlewareMW.MwStatusListener> listeners = ((PuzzlewareMW) finishedListener).statusListeners;
                    if (listeners != null) {
                        for (PuzzlewareMW.MwStatusListener m : listeners) {
                            m.onWishlistItemAdded(data);
                        }
                    }
                }
			} else {
				Log.w(TAG, "No wishlist add!");
                // The listener is checked only to decide whether to log a second warning; it is
                // not notified.
                if (finishedListener != null) {
                    Log.w(TAG, "No addWishlistItem!");
                }
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareWishlistItemData> call, Throwable t) {
			if (!call.isCanceled()) {
				CommonUtils.logFailure(t, new StringBuilder("No wishlist add! ("), ")", TAG);
                if (finishedListener != null) {
                    Log.w(TAG, "No addWishlistItem!");
                }
			}
		}
	}
}
