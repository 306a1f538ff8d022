/*
 * Deletes a wishlist item and, on success, tells each status listener on the PuzzlewareMW instance
 * which itemId was removed. Failures are only logged: a missing service, an unsuccessful response
 * and a network error produce warnings that no listener hears about. The call is not returned, so
 * the caller cannot cancel it.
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

public class DelWishlistItemRequest {
	private static final String TAG = "TVBoxCoreDelWishlistItemRequest";
	public RemoteAPI.PuzzlewareService service;
	public PuzzlewareMW puzzleware;
	public int typeId;
	public int itemId;

	public final void enqueueDelWishlistItem() {
		if (service == null) {
            if (puzzleware != null) {
                Log.w("TVBoxCore", "No delWishlistItem!");
            }
            return;
		}

		// The service receives itemId first and typeId second.
		Call<RemoteAPI.PuzzlewareWishlistDeleteResp> call = service.delWishlistItem(itemId, typeId);
		call.enqueue(new DelWishlistItemCallback());
	}

	public class DelWishlistItemCallback implements Callback<RemoteAPI.PuzzlewareWishlistDeleteResp> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareWishlistDeleteResp> call, Response<RemoteAPI.PuzzlewareWishlistDeleteResp> response) {
			RemoteAPI.PuzzlewareWishlistDeleteResp data = response.body();
			int responseCode = response.raw().code();
			if (MwUtils.isSuccessCode(responseCode) && data != null) {
				if (puzzleware != null) {
					ArrayList<PuzzlewareMW.MwStatusListener> listeners = puzzleware.statusListeners;
					if (listeners != null) {
						for (PuzzlewareMW.MwStatusListener m : listeners) {
							// itemId is read from the field when the response arrives, so the
							// value reported is the field's value at that moment.
							m.onWishlistItemDeleted(itemId);
						}
					}
				}
			} else {
				// When puzzleware is set, a second warning also goes to the TVBoxCore tag.
				Log.w(TAG, "No wishlist del!");
                if (puzzleware != null) {
                    Log.w("TVBoxCore", "No delWishlistItem!");
                }
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareWishlistDeleteResp> call, Throwable t) {
			if (!call.isCanceled()) {
				CommonUtils.logFailure(t, new StringBuilder("No wishlist del! ("), ")", TAG);
                if (puzzleware != null) {
                    Log.w("TVBoxCore", "No delWishlistItem!");
                }
			}
		}
	}
}
