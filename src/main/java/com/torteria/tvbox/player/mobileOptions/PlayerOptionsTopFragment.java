/*
 * Builds the top page of the player options, a short menu showing the current audio and subtitle
 * choice. Track updates reach onTracksUpdated through the base class observer; it filters the
 * tracks, picks one audio and one subtitle model, and submits at most two menu rows. Tapping a row
 * calls onItemClick, which uses the row's title id to open the matching track list page. The
 * adapter is made once in onCreate and attached to the list only between onResume and onPause.
 */
package com.torteria.tvbox.player.mobileOptions;

import app.filters.GenreIdPredicate;

import android.os.Bundle;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.PlayerUtils;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class PlayerOptionsTopFragment extends PlayerOptionsFragment implements MenuItemAdapter.OnMenuClickListener {

    public MenuItemAdapter menuAdapter = null;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The adapter is created once per fragment instance, before the view exists, so it and its
        // submitted rows outlive view recreation; onTracksUpdated uses it without a null check and
        // relies on this running first.
        menuAdapter = new MenuItemAdapter(CoreUtils.isTvMode());
		menuAdapter.buttonLayoutOverride = R.layout.adapter_item_player_option;
	}

    @Override
    public final void onResume() {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.player_options_language_settings);

        if (recyclerView != null) {
            // The listener is attached only with the list and is cleared in onPause, so after onPause the
            // adapter holds no listener.
            menuAdapter.onMenuClickListener = this;
            recyclerView.setAdapter(menuAdapter);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (recyclerView != null) {
            menuAdapter.onMenuClickListener = null;
            recyclerView.setAdapter(null);
        }
    }

	@Override
	public final void onItemClick(MenuItemDataModel holder) {
		// Rows are told apart by the string id that onTracksUpdated gives as titleId; a row with
		// any other id does nothing.
		if (holder.titleId == R.string.player_audio_language_title)
            Navigation.findNavController(getView()).navigate(R.id.playerOptions_to_playerAudioOptions, null, null);
        else if (holder.titleId == R.string.player_subtitle_language_title)
            Navigation.findNavController(getView()).navigate(R.id.playerOptions_to_playerSubtitleOptions, null, null);
	}

    @Override
    public final void onTracksUpdated(List tracks) {
        final ArrayList<TrackDataModel> audioModels = PlayerUtils.filterAudioTracks(tracks);
        final ArrayList<TrackDataModel> subtitleModels = PlayerUtils.filterSubtitleTracks(tracks);

        // While the list is hidden for the empty state, the adapter keeps its last submitted rows.
        if (audioModels.isEmpty() && subtitleModels.isEmpty())
            setEmptyState(true);
        else {
            // Only the first model in each list that passes the predicate is used, so with two
            // matching audio tracks the second is never shown.
            final TrackDataModel selectedAudio = (TrackDataModel) audioModels.stream().filter(new GenreIdPredicate(2)).findFirst().orElse(null);
            final TrackDataModel selectedSubtitle = (TrackDataModel) subtitleModels.stream().filter(new GenreIdPredicate(2)).findFirst().orElse(null);
            if (selectedAudio == null && selectedSubtitle == null)
                setEmptyState(true);
            else {
                setEmptyState(false);
                // Audio is added before subtitles, so audio is the first row; if only a subtitle
                // model was picked, the menu has a single row.
                final ArrayList<MenuItemDataModel> models = new ArrayList<>();
                if (selectedAudio != null) {
					MenuItemDataModel audioOption = new MenuItemDataModel.Builder()
							.setTitleId(R.string.player_audio_language_title)
							.setText(selectedAudio.getLabel(getContext()))
							.setViewType(MenuItemDataModel.ViewTypes.OVERRIDDEN)
							.build();
					models.add(audioOption);
                }
                if (selectedSubtitle != null) {
					MenuItemDataModel subsOption = new MenuItemDataModel.Builder()
							.setTitleId(R.string.player_subtitle_language_title)
							.setText(selectedSubtitle.getLabel(getContext()))
							.setViewType(MenuItemDataModel.ViewTypes.OVERRIDDEN)
							.build();
					models.add(subsOption);
                }
				menuAdapter.submitList(models);
            }
        }
    }
}
