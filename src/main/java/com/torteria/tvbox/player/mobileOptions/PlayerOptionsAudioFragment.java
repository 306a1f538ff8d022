package com.torteria.tvbox.player.mobileOptions;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.player.PlayerTrackListAdapter;
import com.torteria.tvbox.core.player.PlayerUtils;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

/**
 * Track list page for audio languages; the back button is shown while resumed and hidden again in
 * o0.
 */
public class PlayerOptionsAudioFragment extends PlayerOptionsFragment {

    /**
     * Set in h0. onTracksUpdated uses it without a null check, so h0 must run before any track
     * update arrives.
     */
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
            titleView.setText(R.string.player_audio_language_title);

        if (recyclerView != null)
            recyclerView.setAdapter(trackAdapter);

        setBackVisible(true);
    }

    @Override
    public final void o0() {
        super.o0();

        if (recyclerView != null)
            recyclerView.setAdapter(null);

        setBackVisible(false);
    }

    @Override
    public final void onTracksUpdated(List tracks) {
        final ArrayList<TrackDataModel> models = PlayerUtils.filterAudioTracks(tracks);
        // On an empty list only visibility changes, and the adapter keeps its previous items.
        if (models.isEmpty())
            setEmptyState(true);
        else {
            setEmptyState(false);
			trackAdapter.t(models);
        }
    }
}
