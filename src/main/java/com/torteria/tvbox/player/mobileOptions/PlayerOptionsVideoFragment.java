/*
 * Lists the video qualities on the player options page. Track updates from the base class are
 * turned into video models, sorted and shown, and format changes re-mark the selection in the list
 * already shown. This page does not change the back button's visibility.
 */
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
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// onTracksUpdated and onFormatChanged use the adapter without a null check, so this must
		// run before any observer call.
		trackAdapter = new PlayerTrackListAdapter();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.player_video_quality_title);

        if (recyclerView != null)
            recyclerView.setAdapter(trackAdapter);
    }

    @Override
    public final void onPause() {
        super.onPause();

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
            // The list is sorted in place before it is submitted, so the comparator sets the shown
            // order, not the order of tracks.
            trackDataModels.sort(new MultiComparator(10));
			trackAdapter.submitList(trackDataModels);
        }
    }

    @Override
    public final void onFormatChanged(Format format) {
        // The new list is built from the adapter's current list, so a format change works only on
        // whatever list was last submitted.
        if (format != null)
			trackAdapter.submitList(PlayerUtils.withSelectedFormat(trackAdapter.getCurrentList(), format));
    }
}
