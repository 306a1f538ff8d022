package com.torteria.tvbox.player.mobileOptions;

import app.options.OptionsObserver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Format;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;

import java.util.List;

import mv.medianet.app.androidtv.R;

/**
 * Base for the player option pages. It binds the shared views in onCreateView and pairs every
 * observer call in onResume with a matching call in onPause.
 */
public class PlayerOptionsFragment extends Fragment implements View.OnClickListener {

	/**
	 * These stay null until onCreateView runs. Every access is null-checked because findViewById returns
	 * null when an id is absent from the layout.
	 */
	public ImageView backButton = null;
	public TextView titleView = null;
	public RecyclerView recyclerView = null;
	public TextView emptyView = null;

	public final void setBackVisible(boolean visible) {
		if (backButton != null)
			backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	// Empty state hides the list and shows the "no tracks" label instead
	public final void setEmptyState(boolean state) {
		if (recyclerView != null)
			recyclerView.setVisibility(state ? View.GONE : View.VISIBLE);
		if (emptyView != null)
			emptyView.setVisibility(state ? View.VISIBLE : View.GONE);
	}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and does not add it to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_player_options, container, false);
		backButton = v.findViewById(R.id.playerOptionsBack);
		titleView = v.findViewById(R.id.playerOptionsTitle);
		recyclerView = v.findViewById(R.id.playerOptionsGrid);
		emptyView = v.findViewById(R.id.playerOptionsNoTracks);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

		if (backButton != null)
			backButton.setOnClickListener(this);

		// Each call here is matched in onPause by a removeObserver call with the same observer. The observer fields
		// are final, so both calls always pass the same instance.
		CoreApplication.instance.recentItems.observeForever(tracksObserver);
		CoreApplication.instance.selectedItem.observeForever(formatObserver);
    }

    @Override
    public void onPause() {
        super.onPause();

		if (backButton != null)
			backButton.setOnClickListener(null);

		CoreApplication.instance.recentItems.removeObserver(tracksObserver);
		CoreApplication.instance.selectedItem.removeObserver(formatObserver);
    }

	public final OptionsObserver tracksObserver = new OptionsObserver(this, 0);
    /**
     * These are no-op defaults. Subclasses override only the updates they display.
     */
    public void onTracksUpdated(List tracks) {
    }

	public final OptionsObserver formatObserver = new OptionsObserver(this, 1);
    public void onFormatChanged(Format format) {
    }

	@Override
	public final void onClick(View v) {
		// Only the back button is handled; any other view using this listener is ignored.
		if (v == backButton)
			Navigation.findNavController(getView()).popBackStack();
	}
}
