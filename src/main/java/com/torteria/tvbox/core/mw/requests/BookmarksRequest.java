/*
 * Fetches one page of bookmarks from the middleware and hands the list to the PuzzlewareMW
 * listener through onBookmarks. The caller sets service, finishedListener and page, then calls
 * enqueueBookmarks, which returns the call, or null when no service is set. The callback reports
 * either the response's bookmarks list with true, or null with false. A cancelled call reports
 * nothing.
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

public class BookmarksRequest {
	public interface RequestFinished {
	}

	private static final String TAG = "TVBoxCoreBookmarksRequest";
	public RemoteAPI.PuzzlewareService service;
	public RequestFinished finishedListener;
	public int page;

	public final Call<RemoteAPI.PuzzlewareBookmarksResponse> enqueueBookmarks() {
		// page is read once here, so a later change to the field does not affect this request.
		int pageNum = page;
		if (service == null) {
            if (finishedListener != null) {
                ((PuzzlewareMW) finishedListener).onBookmarks(null, false);
            }
            return null;
		}

		Call<RemoteAPI.PuzzlewareBookmarksResponse> call = service.bookmarks(pageNum);
		call.enqueue(new BookmarksCallback());
		return call;
	}

	public class BookmarksCallback implements Callback<RemoteAPI.PuzzlewareBookmarksResponse> {
		@Override
		public final void onResponse(Call<RemoteAPI.PuzzlewareBookmarksResponse> call, Response<RemoteAPI.PuzzlewareBookmarksResponse> response) {
			RemoteAPI.PuzzlewareBookmarksResponse data = response.body();
			int responseCode = response.raw().code();
			if (MwUtils.isSuccessCode(responseCode) && data != null) {
                if (finishedListener != null) {
                    // The list is passed on as it is, so a successful response whose bookmarks
                    // field is null or empty still reports true.
                    List<RemoteAPI.PuzzlewareBookmarkData> cs = data.bookmarks;
                    ((PuzzlewareMW) finishedListener).onBookmarks(cs, true);
                }
			} else {
				Log.w(TAG, "No bookmarks!");
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onBookmarks(null, false);
                }
			}
		}

		@Override
		public final void onFailure(Call<RemoteAPI.PuzzlewareBookmarksResponse> call, Throwable t) {
			// Cancelling through the returned Call suppresses the failure report, so a request
			// that has been replaced stays silent.
			if (!call.isCanceled()) {
				CommonUtils.logFailure(t, new StringBuilder("No bookmarks! ("), ")", TAG);
                if (finishedListener != null) {
                    ((PuzzlewareMW) finishedListener).onBookmarks(null, false);
                }
			}
		}
	}
}
