/*
 * Loads rows of playable items page by page for the paging library, fetching each page from the
 * remote smartrows service. The constructor fixes the source id, the featured and hidden flags and
 * a template type. getRefreshKey picks the page to reload after invalidation. loadSingle builds a
 * request from the current profile, language settings and last update time, runs it on the IO
 * scheduler and maps the reply into a page result.
 */
package com.torteria.tvbox.core.smartrows;

import app.util.ListenerDispatcher;

import app.paging.ui.PageMapper;

import androidx.paging.PagingSource;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;
import io.reactivex.rxjava3.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

public class SmartrowsDataSource extends RxPagingSource<Integer, PlayableItemDataModel> {
    public final String sourceId;
    public final boolean hidden;
    public final boolean featured;
    public final GroupDataModel.TemplateType templateType;

    public SmartrowsDataSource(String sourceId, boolean featured, boolean hidden, GroupDataModel.TemplateType templateType) {
        this.sourceId = sourceId;
        this.featured = featured;
        this.hidden = hidden;
        this.templateType = templateType;
    }

    @Override
    public final Integer getRefreshKey(PagingState<Integer, PlayableItemDataModel> pagingState) {
        Integer anchor = pagingState.getAnchorPosition();
        if (anchor == null) {
            return null;
        }

        PagingSource.LoadResult.Page<Integer, PlayableItemDataModel> page = pagingState.closestPageToPosition(anchor);
        if (page == null) {
            return null;
        }

        Integer key = page.getNextKey();
        return key == null ? null : key - 1;
    }

    @Override
    public final Single<LoadResult<Integer, PlayableItemDataModel>> loadSingle(LoadParams<Integer> loadParams) {
        int pageSize = loadParams.getLoadSize();
        // A load size of zero or less falls back to 10 rows, and that size is what PageMapper is
        // built with.
        if (pageSize <= 0) pageSize = 10;

        // An empty key means the first load, so it maps to page 0.
        Integer page = loadParams.getKey() == null ? 0 : (Integer) loadParams.getKey();
        boolean hidden = false;
        boolean featured = false;

        // The featured and hidden flags of this source are applied only to page 0. Later pages
        // always ask with both false, so a key of 2 sends featured=false whatever the constructor
        // was given.
        if (page == 0) {
            featured = this.featured;
            hidden = this.hidden;
        }

        CoreApplication app = CoreApplication.instance;
        PuzzlewareMW mw = app.mwClient;
        int customerId = app.profileManager.getCurrentProfile().id;
        RemoteAPI.PuzzlewareService service = mw.puzzlewareService;
        // Main, audio and subtitle language settings are merged into one language parameter for
        // the request.
        String language = LangUtils.buildLanguageList(mw.language, mw.audioLanguage, mw.subtitleLanguage, true);
        Single single = service.smartrows(sourceId, customerId, page, loadParams.getLoadSize(), featured, language, app.lastUpdateTime);

        Scheduler scheduler = Schedulers.io();
        Objects.requireNonNull(scheduler, "scheduler is null");
        // The request is subscribed on the IO scheduler so the network call stays off the thread
        // that asked for the page.
        SingleSubscribeOn subscribed = new SingleSubscribeOn<>(single, scheduler);
        SingleMap mapped = new SingleMap<>(subscribed, new PageMapper(this, page, pageSize, hidden));
        // An error from the request or the mapping is passed to the ListenerDispatcher function to
        // produce the load result, instead of failing the Single.
        return new SingleOnErrorReturn<>(mapped, new ListenerDispatcher(3), null);
    }
}
