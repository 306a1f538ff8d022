/*
 * Shows a genre list beside a channel grid and keeps them in step through selectedGenreId.
 * updateGenres rebuilds the genre entries, optionally with a leading all-genres entry of id -1,
 * and marks the one matching the selection; showChannels keeps only channels of that genre, or all
 * of them for -1. A genre click stores the new id, re-marks the current genre list and refilters
 * the latest filteredChannels value. The adapters live from onCreate to onDestroy, are attached
 * between onCreateView and onDestroyView, and get this fragment as listener only between onResume
 * and onPause.
 */
package com.torteria.tvbox.core.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.GenreDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

import app.tvguide.ChannelListScroller;
import app.tvguide.ChannelListObserver;

public class CoreChannelListFragment extends Fragment implements ChannelListAdapter.OnChannelActionsListener, GenreListAdapter.OnGenreClickListener {

    /**
     * -1 means no genre filter: showChannels then keeps every channel, and it is also the id of
     * the all-genres entry built by updateGenres.
     */
    public long selectedGenreId = -1;

    public RecyclerView channelListView = null;
    public ChannelListAdapter channelAdapter = null;

    public RecyclerView genreListView = null;
    public GenreListAdapter genreAdapter = null;
    public RecyclerItemDivider itemDivider = null;
    public View loadingView = null;

    /**
     * Registered on filteredChannels and filteredGenres in onCreateView and removed in
     * onDestroyView; being final, the same instances are removed as were added.
     */
    public final ChannelListObserver channelsObserver = new ChannelListObserver(this, 0);
    public final ChannelListObserver genresObserver = new ChannelListObserver(this, 1);

    public boolean hasLoaded = false;
    /**
     * Position of the marked entry in the last list built by updateGenres, left at 0 when no entry
     * matches.
     */
    public int selectedGenreIndex = 0;

    public final void updateGenres(List<GenreDataModel> genres, boolean hasAllGenreItem) {
        final List<GenreDataModel> newList = new ArrayList<>();

        if (hasAllGenreItem) {
            newList.add(0, new GenreDataModel(R.drawable.ref_ic_genres_all, -1, getString(R.string.epg_genres_all), Color.parseColor("#F2B702")));
        }

        // Each genre goes through the copy constructor, so the selected flags written below land
        // on the new objects, not on the caller's.
        if (genres != null) {
            for (GenreDataModel genre : genres) {
                newList.add(new GenreDataModel(genre));
            }
        }

        // With at most one entry, such as only the all-genres item, or a single genre and no all
        // item, the selection falls back to -1; a lone genre with id 5 then ends up unmarked.
        if (newList.size() <= 1) {
            selectedGenreId = -1;
        }

        // Example: ids [-1, 5, 7] with selectedGenreId 7 give index 2; with selectedGenreId 9
        // nothing is marked and the index stays 0.
        selectedGenreIndex = 0;
        for (int i = 0; i < newList.size(); i++) {
            final GenreDataModel genre = newList.get(i);
            genre.selected = genre.id == selectedGenreId;
            if (genre.selected) {
                selectedGenreIndex = i;
            }
        }

        final ChannelListScroller listener = new ChannelListScroller(this, 1);
        genreAdapter.submitList(newList, listener);
    }

    public final void showChannels(List<ChannelDataModel> channels) {
        final List<ChannelDataModel> list = new ArrayList<>();

        if ((channels != null) && !channels.isEmpty()) {
            for (ChannelDataModel c : channels) {
                // Example: selectedGenreId 5 and channels of genres 5, 7, 5 keep the first and
                // third; with -1 all three pass.
                if ((c.genreId == selectedGenreId) || (selectedGenreId == -1)) {
                    list.add(new ChannelDataModel(c));
                }
            }
        }

        if (loadingView != null) {
            // The loading view appears whenever the filtered list is empty, which includes null
            // input and a genre none of whose channels are present.
            loadingView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }

        final ChannelListScroller listener = new ChannelListScroller(this, 0);
        channelAdapter.submitList(list, listener);
    }

    @Override
    public void onChannelAction(ChannelDataModel channel) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapters are made once per fragment instance so they outlive view recreation; the
        // views are attached to them in onCreateView.
        channelAdapter = new ChannelListAdapter();
        // Stable ids can only be set while no RecyclerView observes the adapter; doing it here,
        // before onCreateView attaches it, keeps setHasStableIds from throwing.
        channelAdapter.setHasStableIds(true);

        genreAdapter = new GenreListAdapter();
        genreAdapter.setHasStableIds(true);
        genreAdapter.selectable = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ref_layout_channel_list, container, false);

        this.channelListView = view.findViewById(R.id.channelListGrid);
        this.genreListView = view.findViewById(R.id.channelListGenres);

        this.loadingView = view.findViewById(R.id.channelListLoading);

        // Item animation is turned off so list replacements through submitList() redraw in place.
        if (this.channelListView != null) {
            this.channelListView.setAdapter(channelAdapter);
            this.channelListView.setItemAnimator(null);
            this.channelListView.setHasFixedSize(true);
            // The divider is added only if itemDivider was assigned before the view is created;
            // the same instance is removed in onDestroyView.
            if (this.itemDivider != null) {
                this.channelListView.addItemDecoration(this.itemDivider);
            }
        }

        if (this.genreListView != null) {
            this.genreListView.setAdapter(genreAdapter);
            if (this.itemDivider != null) {
                this.genreListView.addItemDecoration(this.itemDivider);
            }
        }

        // Observers are registered with the view so data arriving at once finds the adapters
        // attached; onDestroyView removes them.
        CoreApplication.instance.filteredGenres.observeForever(genresObserver);
        CoreApplication.instance.filteredChannels.observeForever(channelsObserver);

        return view;
    }

    @Override
    public final void onDestroy() {
        // Dropped here only after onDestroyView has detached them from the list views.
        this.genreAdapter = null;
        this.channelAdapter = null;
        this.itemDivider = null;

        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Observers are removed before the adapters are detached, reversing the order used in
        // onCreateView.
        CoreApplication.instance.filteredChannels.removeObserver(channelsObserver);
        CoreApplication.instance.filteredGenres.removeObserver(genresObserver);

        if (this.channelListView != null) {
            // Detaching unregisters the list view from the adapter, which lives on after this view
            // is gone.
            this.channelListView.setAdapter(null);
            if (this.itemDivider != null) {
                this.channelListView.removeItemDecoration(this.itemDivider);
            }
        }

        if (this.genreListView != null) {
            this.genreListView.setAdapter(null);
            if (this.itemDivider != null) {
                this.genreListView.removeItemDecoration(this.itemDivider);
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Dereferences the adapters without a null check, relying on them existing from onCreate
        // until onDestroy.
        this.channelAdapter.actionsListener = null;

        this.genreAdapter.listenerFragment = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        this.channelAdapter.actionsListener = this;

        this.genreAdapter.listenerFragment = this;
    }

    @Override
    public final void onGenreClick(GenreDataModel genre) {
        // A click on the genre already selected changes nothing, so both lists are left as they
        // are.
        if (selectedGenreId == genre.id) {
            return;
        }

        selectedGenreId = genre.id;

        // false is passed because the adapter's current list already holds the all-genres entry if
        // one was added; the entries are copied again and their selected flags recomputed.
        updateGenres(genreAdapter.getCurrentList(), false);

        // Refilters the newest filteredChannels value; a null value yields an empty list and the
        // loading view.
        showChannels(CoreApplication.instance.filteredChannels.getValue());
    }

}
