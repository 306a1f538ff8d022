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
 * Track list page for subtitle languages; the back button is shown while resumed and hidden again
 * in onPause.
 */
public class PlayerOptionsSubtitlesFragment extends PlayerOptionsFragment {

    /**
     * Set in onCreate. onTracksUpdated uses it without a null check, so onCreate must run before any track
     * update arrives.
     */
    public PlayerTrackListAdapter trackAdapter = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		trackAdapter = new PlayerTrackListAdapter();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.player_subtitle_language_title);

        if (recyclerView != null)
            recyclerView.setAdapter(trackAdapter);

        setBackVisible(true);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (recyclerView != null)
            recyclerView.setAdapter(null);

        setBackVisible(false);
    }

    @Override
    public final void onTracksUpdated(List tracks) {
        final ArrayList<TrackDataModel> models = PlayerUtils.filterSubtitleTracks(tracks);
        // An empty result only switches visibility, and the adapter still holds the previous list.
        if (models.isEmpty())
            setEmptyState(true);
        else {
            setEmptyState(false);
			trackAdapter.submitList(models);
        }
    }
}
