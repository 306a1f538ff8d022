package com.torteria.tvbox.player.mobileOptions;

import player.tracks.MultiComparator;

import android.os.Bundle;
import android.widget.TextView;

import androidx.media3.common.Format;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.player.PlayerTrackListAdapter;
import com.torteria.tvbox.core.player.PlayerUtils;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class PlayerOptionsVideoFragment extends PlayerOptionsFragment {

    public PlayerTrackListAdapter trackAdapter = null;

    @Override
    public final void h0(Bundle savedInstanceState) {
        super.h0(savedInstanceState);

		trackAdapter = new PlayerTrackListAdapter();
    }

    @Override
    public final void q0() {
        super.q0();

        if (titleView != null)
            titleView.setText(R.string.player_video_quality_title);

        // Unlike the audio and subtitle pages, back-button visibility is left unchanged here.
        if (recyclerView != null)
            recyclerView.setAdapter(trackAdapter);
    }

    @Override
    public final void o0() {
        super.o0();

        if (recyclerView != null)
            recyclerView.setAdapter(null);
    }

    @Override
    public final void onTracksUpdated(List tracks) {
        final ArrayList<TrackDataModel> trackDataModels = PlayerUtils.buildVideoTracks(tracks);
        if (trackDataModels.isEmpty())
            setEmptyState(true);
        else {
            setEmptyState(false);
            // Sorting happens before the hand-off, so the displayed order follows
            // MultiComparator(10) rather than track order.
            trackDataModels.sort(new MultiComparator(10));
			trackAdapter.t(trackDataModels);
        }
    }

    @Override
    public final void onFormatChanged(Format format) {
        // The list is rebuilt from what trackAdapter currently holds, so it depends on an earlier
        // track update. A null format leaves the list unchanged.
        if (format != null)
			trackAdapter.t(PlayerUtils.withSelectedFormat(trackAdapter.d.f, format));
    }
}
