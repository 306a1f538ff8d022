/*
 * Loads search results as pages keyed by integers, starting at page 0, through the middleware's
 * search call. Each load sends the query, profile id, a language list, the page key, the load
 * size, a first-page value and the app's last update time. The call runs on the io scheduler, and
 * SearchPageMapper turns the response into a page. ListenerDispatcher handles errors through
 * onErrorReturn.
 */
package com.torteria.tvbox.core.smartrows;

import app.util.ListenerDispatcher;

import dispatch.SearchPageMapper;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;
import io.reactivex.rxjava3.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

/**
 * Loads search results page by page.
 */
public class SearchResultDataSource extends RxPagingSource<Integer, PlayableItemDataModel>
{
	/**
	 * Only stored here; it reaches SearchPageMapper indirectly, because this source is passed to
	 * the mapper.
	 */
	public final MutableLiveData resultLiveData;
	public final String query;


	public SearchResultDataSource(String query, MutableLiveData resultLiveData)
	{
		super();
		// A null query is stored as an empty string, so the search call never gets null.
		this.query = query != null ? query : "";
		this.resultLiveData = resultLiveData;
	}


	@Override
	public final Integer getRefreshKey(PagingState state)
	{
		Integer anchor = state.getAnchorPosition();
		if (anchor != null)
		{
			PagingSource.LoadResult.Page page = state.closestPageToPosition(anchor);
			if (page != null)
			{
				// The refresh key is one less than the next key of the page closest to the anchor.
				// For example, a next key of 3 gives a refresh key of 2.
				Integer key = (Integer) page.getNextKey();
				if (key != null)
				{
					// The refresh key is the next key minus one, the key of the anchor page; with
					// no anchor, or no next key, the result is null.
					return key - 1;
				}
			}
		}
		return null;
	}


	@Override
	public final SingleOnErrorReturn loadSingle(PagingSource.LoadParams params)
	{
		int pageSize = params.getLoadSize();
		// The fallback of 10 only affects pageSize, which goes to the mapper. The service call
		// gets loadSize, the raw load size.
		if (pageSize <= 0)
		{
			pageSize = 10;
		}
		// A null key, as on the first load, means page 0.
		int currentLoadingPageKey = params.getKey() != null
				? (Integer) params.getKey()
				: 0;
		Integer pageKey = currentLoadingPageKey;
		CoreApplication app = CoreApplication.instance;
		int loadSize = params.getLoadSize();
		final PuzzlewareMW client = app.mwClient;
		int profileId = app.profileManager.getCurrentProfile().id;
		//Only the first page request passes a non-zero value here.
		int initialFlag = currentLoadingPageKey < 1 ? 10 : 0;
		long lastUpdateTime = app.lastUpdateTime;
		RemoteAPI.PuzzlewareService service = client.puzzlewareService;
		// Built from the client's interface, audio and subtitle languages.
		String languages = LangUtils.buildLanguageList(
			client.language, client.audioLanguage, client.subtitleLanguage, true);
		Single single = service.search(query, profileId, languages,
			currentLoadingPageKey, loadSize, initialFlag, lastUpdateTime);
		Scheduler scheduler = Schedulers.io();
		Objects.requireNonNull(scheduler, "scheduler is null");
		// The search call is subscribed on the io scheduler, off the calling thread.
		SingleSubscribeOn subscribeOn = new SingleSubscribeOn<>(single, scheduler);
		SingleMap map = new SingleMap<>(subscribeOn, new SearchPageMapper(pageSize, this, pageKey));
		// Errors are passed to a ListenerDispatcher instead of failing the load.
		return new SingleOnErrorReturn<>(map, new ListenerDispatcher(3), null);
	}
}
