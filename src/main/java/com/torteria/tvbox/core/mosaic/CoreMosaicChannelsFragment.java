/*
 * Abstract fragment that shows a channel grid backed by a MosaicChannelsAdapter. onCreate builds
 * the adapter and onCreateView finds the grid. onResume sets the column count, attaches the
 * adapter, points the adapter back at this fragment and starts observing the application's
 * filteredChannels. onPause undoes each of these steps. Tile clicks come back through
 * onChannelClicked, which may show a lock dialog; confirming that dialog unlocks content
 * temporarily and calls the subclass's reloadChannels.
 */
package com.torteria.tvbox.core.mosaic;

import app.observers.CallbackObserver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.ui.PlayerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import mv.medianet.app.androidtv.R;

public abstract class CoreMosaicChannelsFragment extends Fragment {
	/**
	 * Must match the adapter's template, which is also BIG_16_9, because it sets the grid's column
	 * count while the adapter sizes its tiles from its own copy.
	 */
	public final GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.BIG_16_9;
	public VerticalGridView channelsGrid = null;
	public MosaicChannelsAdapter adapter = null;
	public PlayableItemDataModel pendingItem = null;
	/**
	 * At most one dialog is kept here; onChannelClicked dismisses any earlier one before it
	 * creates a new one.
	 */
	public NotificationDialog activeDialog = null;

	public final CallbackObserver channelsObserver = new CallbackObserver(this, 15);

	public final NotificationDialog.ResultListener dialogResultListener = new NotificationDialog.ResultListener() {
		@Override
		public void onDismissed() {
			activeDialog = null;
		}

		@Override
		public void onConfirmed() {
			// The temporary unlock happens before the reload so that the reloaded channels see the
			// unlocked state.
			CoreApplication.instance.contentAccessControl.unlockTemporarily();
			reloadChannels();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MosaicChannelsAdapter();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_mosaic_channels, container, false);
		channelsGrid = root.findViewById(R.id.mosaicChannelsGrid);
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		final CoreApplication core = CoreApplication.instance;
		core.filteredChannels.removeObserver(channelsObserver);
		if (channelsGrid != null) {
			// With fragment set to null, tile clicks are ignored while the fragment is paused,
			// because the holder's onClick checks for it.
			adapter.fragment = null;
			// remove the adapter reference to avoid leaking the RecyclerView
			channelsGrid.setAdapter(null);
		}
		final PlayerView pv = getActivity().findViewById(R.id.video_view);
		if (pv != null) {
			// reset resizeMode
			pv.setResizeMode(3);
			core.setPlayerViews(pv, null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (channelsGrid != null) {
			// The column count depends on the template type and on whether the device is in TV
			// mode or is a tablet.
			final int numCols = GroupDataModel.TemplateType.columnCount(templateType, CoreUtils.isTvMode(), CoreUtils.isTablet());
			channelsGrid.setNumColumns(numCols);
			channelsGrid.setAdapter(adapter);
			channelsGrid.setActivated(true);
			// Linking the adapter back to this fragment turns tile clicks on again after the link
			// was cleared in onPause.
			adapter.fragment = this;
		}
		final CoreApplication core = CoreApplication.instance;
		// Observing with this fragment as owner ties the subscription to its lifecycle; onPause removes
		// it explicitly as well.
		core.filteredChannels.observe(this, channelsObserver);
	}

	public abstract void reloadChannels();

	/**
	 * Called from the adapter's view holder with the clicked channel and its adapter position.
	 */
	void onChannelClicked(ChannelDataModel channel, int position) {
		if (activeDialog != null) {
			activeDialog.dismiss();
			activeDialog = null;
		}
		if (channel != null) {
			pendingItem = new PlayableItemDataModel(channel);
			// When createLockDialog returns null, no dialog is shown and the channels are reloaded
			// at once.
			activeDialog = CoreSmartrowsUtils.createLockDialog(pendingItem, -1, position, "", false, "mosaicChannels", dialogResultListener);
			if (activeDialog != null) {
				activeDialog.showDialog(getChildFragmentManager());
			} else {
				reloadChannels();
			}
		}
	}
}
