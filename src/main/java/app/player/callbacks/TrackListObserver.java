/*
 * Keeps a track-selection fragment in step with player data, with kind choosing the payload it
 * expects. Kind 0 takes the full track list, splits it into audio, subtitle and video lists, sorts
 * each and feeds them to the fragment's three adapters. It also updates the quality section, and
 * in TV mode toggles each grid against its empty label. Any other kind takes a Format and
 * resubmits the quality list marked with that selection. The adapters are used unchecked, while
 * every view is null-checked.
 */
package app.player.callbacks;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.media3.common.Format;
import androidx.recyclerview.widget.ListAdapter;

import player.tracks.MultiComparator;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.PlayerTrackFragment;
import com.torteria.tvbox.core.player.PlayerUtils;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;
import java.util.List;

public final class TrackListObserver implements Observer {

    public final int kind;
    public final PlayerTrackFragment fragment;

    public TrackListObserver(PlayerTrackFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        switch (kind) {
            case 0:
                @SuppressWarnings("unchecked")
                final List<TrackDataModel> items = (List<TrackDataModel>)o;

                final ArrayList<TrackDataModel> audioTracks = PlayerUtils.filterAudioTracks(items);
                final ArrayList<TrackDataModel> subtitleTracks = PlayerUtils.filterSubtitleTracks(items);
                final ArrayList<TrackDataModel> videoTracks = PlayerUtils.buildVideoTracks(items);
                // The quality section depends only on whether any video track was built, so a
                // single video track still shows it.
                boolean showQuality = !videoTracks.isEmpty();

                if (fragment.qualityGroup != null)
                    fragment.qualityGroup.setVisibility(showQuality ? View.VISIBLE : View.GONE);

                if (showQuality) {
                    // Sorting and submitting happen only when video tracks exist, so an empty
                    // result leaves the quality adapter holding its previous list.
                    videoTracks.sort(new MultiComparator(10));
                    fragment.qualityAdapter.submitList(videoTracks);
                }

                // requireContext throws when the fragment is detached, so changes must only arrive
                // while it is attached.
                audioTracks.sort(new TrackNameComparator(fragment.requireContext()));
                subtitleTracks.sort(new TrackNameComparator(fragment.requireContext()));

                fragment.soundAdapter.submitList(audioTracks);
                fragment.subsAdapter.submitList(subtitleTracks);

                if (CoreUtils.isTvMode()) {
                    // a track list is shown only when there is more than one track to choose from
                    final boolean showSounds = audioTracks.size() > 1;
                    // Audio and subtitle pairs swap with INVISIBLE and keep their layout space,
                    // while the quality pair uses GONE. For example, one audio track and three
                    // subtitle tracks show the audio empty label and the subtitle grid.
                    if (fragment.soundGrid != null)
                        fragment.soundGrid.setVisibility(showSounds ? View.VISIBLE : View.INVISIBLE);
                    if (fragment.soundEmptyLabel != null)
                        fragment.soundEmptyLabel.setVisibility(showSounds ? View.INVISIBLE : View.VISIBLE);

                    final boolean showSubs = subtitleTracks.size() > 1;
                    if (fragment.subsGrid != null)
                        fragment.subsGrid.setVisibility(showSubs ? View.VISIBLE : View.INVISIBLE);
                    if (fragment.subsEmptyLabel != null)
                        fragment.subsEmptyLabel.setVisibility(showSubs ? View.INVISIBLE : View.VISIBLE);

                    if (fragment.qualityGrid != null)
                        fragment.qualityGrid.setVisibility(showQuality ? View.VISIBLE : View.GONE);
                    if (fragment.qualityEmptyLabel != null)
                        fragment.qualityEmptyLabel.setVisibility(showQuality ? View.GONE : View.VISIBLE);
                }
                break;
            default:
                Format format = (Format)o;
                if (format != null) {
                    // refresh the quality list for the newly selected format
                    fragment.qualityAdapter.submitList(PlayerUtils.withSelectedFormat(fragment.qualityAdapter.getCurrentList(), format));
                }
        }
    }
}
