/*
 * Shows the player's audio, subtitle and video-quality lists in a dialog, with one
 * PlayerTrackListAdapter per list. Adapters are created in onCreate, and onCreateView looks up
 * views in whichever of two layouts the layout field picks. onStart attaches the adapters, the
 * key-intercept listener and the close button, then starts observing the application's recentItems
 * and selectedItem. onDestroyView undoes each of those steps and onDestroy releases the adapters.
 * Any grid may be missing from the inflated layout, so every step checks for null first.
 */
package com.torteria.tvbox.core.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.player.callbacks.TrackListObserver;
import app.fragment.callbacks.FragmentRunnable;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.ImmersiveDialog;
import com.torteria.tvbox.core.widgets.RecyclerViewDecorator;

import app.ui.ConfigTask;

import mv.medianet.app.androidtv.R;

public class PlayerTrackFragment extends ImmersiveDialog implements View.OnClickListener
{
	/**
	 * TV_VIDEO_QUALITY inflates tv_player_video_quality_selection and DEFAULT inflates
	 * ref_layout_dialog_player_track; the choice is read only in onCreateView, so it has to be set
	 * before the view is created.
	 */
	public enum AvailableLayouts {DEFAULT, TV_VIDEO_QUALITY}

	public View closeButton = null;
	public Group qualityGroup = null;

	public RecyclerView soundGrid = null;
	public TextView soundEmptyLabel = null;

	public RecyclerView subsGrid = null;
	public TextView subsEmptyLabel = null;

	public RecyclerView qualityGrid = null;
	public TextView qualityEmptyLabel = null;

	public PlayerTrackListAdapter soundAdapter = null;
	public PlayerTrackListAdapter subsAdapter = null;
	public PlayerTrackListAdapter qualityAdapter = null;
	
	/**
	 * Both observers are registered with observeForever in onStart, which ties them to no
	 * lifecycle, so only the removal in onDestroyView stops their callbacks.
	 */
	public final TrackListObserver trackObserver = new TrackListObserver(this, 0);
	public final TrackListObserver formatObserver = new TrackListObserver(this, 1);

	public final FragmentRunnable hideRunnable = new FragmentRunnable(this, 7);
	/**
	 * Bound to the main looper, so hideRunnable runs on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	
	public final ConfigTask keyInterceptListener = new ConfigTask(this, 7);

	public AvailableLayouts layout = AvailableLayouts.DEFAULT;

	public PlayerTrackFragment()
	{
		super(CoreUtils.isTvMode());
		initDialog();
	}

	@Override //called before onCreateView()
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDialog();
		
		// Stable ids take their values from getItemId, which returns each track model's id; the
		// quality adapter below does not enable them.
		soundAdapter = new PlayerTrackListAdapter();
		soundAdapter.setHasStableIds(true);
		subsAdapter = new PlayerTrackListAdapter();
		subsAdapter.setHasStableIds(true);
		qualityAdapter = new PlayerTrackListAdapter();
	}

	@NonNull
	@Override //called after onCreate()
	public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View inflated = inflater.inflate(layout == AvailableLayouts.TV_VIDEO_QUALITY ? R.layout.tv_player_video_quality_selection
																	: R.layout.ref_layout_dialog_player_track, container, false);
		soundGrid = inflated.findViewById(R.id.tracksDialogSoundGrid);
		soundEmptyLabel = inflated.findViewById(R.id.tracksDialogSoundEmptyLbl);
		subsGrid = inflated.findViewById(R.id.tracksDialogSubsGrid);
		subsEmptyLabel = inflated.findViewById(R.id.tracksDialogSubsEmptyLbl);
		qualityGrid = inflated.findViewById(R.id.tracksDialogQualityGrid);

		closeButton = inflated.findViewById(R.id.tracksDialogCloseButton);
		qualityGroup = inflated.findViewById(R.id.videoQualityGroup);
		qualityEmptyLabel = inflated.findViewById(R.id.tracksQualityEmptyLbl);

		// Item spacing is added only on handheld devices; TV layouts keep the grids undecorated.
		if(!CoreUtils.isTvMode())
		{
			if(soundGrid != null)
				soundGrid.addItemDecoration(new RecyclerViewDecorator(RecyclerView.VERTICAL, soundGrid.getResources().getDimensionPixelOffset(R.dimen.player_tracks_recycler_spacing), null));
			if(subsGrid != null)
				subsGrid.addItemDecoration(new RecyclerViewDecorator(RecyclerView.VERTICAL, subsGrid.getResources().getDimensionPixelOffset(R.dimen.player_tracks_recycler_spacing), null));
			if(qualityGrid != null)
				qualityGrid.addItemDecoration(new RecyclerViewDecorator(RecyclerView.VERTICAL, qualityGrid.getResources().getDimensionPixelOffset(R.dimen.player_tracks_recycler_spacing), null));
		}

		return inflated;
	}

	@Override
	public final void onDestroy()
	{
		// Adapters are dropped here, after onDestroyView has already detached them.
		super.onDestroy();
		soundAdapter = null;
		subsAdapter = null;
		qualityAdapter = null;
	}

	//to unbind views here
	@Override
	public final void onDestroyView()
	{
		CoreApplication.instance.recentItems.removeObserver(trackObserver);
		CoreApplication.instance.selectedItem.removeObserver(formatObserver);

		// findViewById returns null for ids the inflated layout lacks, so each grid is torn down
		// only if it exists; the adapter itself is never null here because onCreate created it.
		if(soundGrid != null)
		{
			// Emptying the list before detaching leaves the adapter with no items until onStart
			// attaches it to a new grid.
			soundAdapter.submitList(null);
			soundGrid.setAdapter(null);
			// Key interception exists only on leanback's BaseGridView, so plain RecyclerViews are
			// skipped.
			if(soundGrid instanceof BaseGridView)
				((BaseGridView) soundGrid).setOnKeyInterceptListener(null);
		}
		if(subsGrid != null)
		{
			subsAdapter.submitList(null);
			subsGrid.setAdapter(null);
			if(subsGrid instanceof BaseGridView)
				((BaseGridView) subsGrid).setOnKeyInterceptListener(null);
		}
		if(qualityGrid != null)
		{
			qualityAdapter.submitList(null);
			qualityGrid.setAdapter(null);
			if(qualityGrid instanceof BaseGridView)
				((BaseGridView) qualityGrid).setOnKeyInterceptListener(null);
		}

		if(closeButton != null)
			closeButton.setOnClickListener(null);

		// The parent runs last, after this dialog has removed every listener and adapter it set on
		// the views.
		super.onDestroyView();
	}

	@Override
	public final void onClick(View v)
	{
		dismiss();
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		CoreApplication application = CoreApplication.instance;

		// Adapters are attached here rather than in onCreateView, matching the detach in
		// onDestroyView.
		if(soundGrid != null)
		{
			soundGrid.setAdapter(soundAdapter);
			// The same keyInterceptListener instance is shared by all grids that support it.
			if(soundGrid instanceof BaseGridView)
				((BaseGridView) soundGrid).setOnKeyInterceptListener(keyInterceptListener);
		}
		if(subsGrid != null)
		{
			subsGrid.setAdapter(subsAdapter);
			if(subsGrid instanceof BaseGridView)
				((BaseGridView) subsGrid).setOnKeyInterceptListener(keyInterceptListener);
		}
		if(qualityGrid != null)
		{
			qualityGrid.setAdapter(qualityAdapter);
			if(qualityGrid instanceof BaseGridView)
				((BaseGridView) qualityGrid).setOnKeyInterceptListener(keyInterceptListener);
		}

		if(closeButton != null)
			closeButton.setOnClickListener(this);
		if(CoreUtils.isTvMode()) //no hide after show on handheld devices
			handler.postDelayed(hideRunnable, 5000L);

		// Observation starts only after the adapters are attached, and it stays active until
		// onDestroyView removes it.
		application.recentItems.observeForever(trackObserver);
		application.selectedItem.observeForever(formatObserver);
	}
}
