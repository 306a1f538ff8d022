/*
 * Shows the profiles in a grid and turns the chosen one into navigation, asking for a PIN first
 * when the profile requires it. onCreate builds the adapter and spacing decorators, and
 * onCreateView looks up the views. onResume attaches them and starts observing the profile list,
 * and onPause undoes that in reverse. Clicks reach onProfileClicked through the adapter, and PIN
 * results arrive in onConfirmed and onDismissed. selectedProfile holds the pending profile between
 * them until the subclass's navigateAfterSelection runs.
 */
package com.torteria.tvbox.core.profiles;

import app.observers.CallbackObserver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PinDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.RecyclerViewDecorator;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.List;

import mv.medianet.app.androidtv.R;

@SuppressWarnings("WeakerAccess")
abstract public class BaseProfileSelectionFragment
	extends Fragment
	implements NotificationDialog.ResultListener, ProfileAdapter.ProfileClicked
{
	@Nullable
	public RecyclerView gridView = null;
	@Nullable public ProfileAdapter adapter = null;
	@Nullable public ProfileDataModel selectedProfile = null;
	@Nullable public ProfileAdapter.ProfileViewHolder selectedHolder = null;
	@Nullable public PinDialog pinDialog = null;

	@Nullable
	public ImageView companyLogo;
	@Nullable
	public TextView titleView;
	@Nullable public ConstraintLayout addContainer;

	public int profileImageSize;
	public int gridHorizontalMargin;
	public int screenWidth;
	/**
	 * Set from TV mode in onCreate. When true, the grid width is fitted to the items; the span
	 * count is adjusted only when it is false.
	 */
	public boolean isWideLayout;
	public boolean isPhone;

	/**
	 * Caps the columns at the resource maximum: with a maximum of four, two profiles give two
	 * columns and six give four. Does nothing in TV mode, before the grid exists, or when the
	 * layout manager is not a GridLayoutManager.
	 */
	@SuppressWarnings("deprecation")
	public final void updateGridSpan(int itemsCount)
	{
		if (CoreUtils.isTvMode() || gridView == null)
			return;

		@Nullable RecyclerView.LayoutManager layoutManager = gridView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager)
		{
			int maxSpanCount = getResources().getInteger(R.integer.profile_selection_grid_span_count);
			((GridLayoutManager)layoutManager).setSpanCount(Math.min(itemsCount, maxSpanCount));
		}
	}

	/**
	 * Hook run at the start of each onResume, after screenWidth is measured and before the grid is
	 * wired up.
	 */
	public void onPrepareLayout()
	{
	}

	/**
	 * Null or empty lists are ignored. Otherwise the grid is sized for the count before the list
	 * goes to the adapter.
	 */
	public void setProfiles(@Nullable List<ProfileDataModel> models)
	{
		if (null == models || models.isEmpty())
			return;

		//If we have only one profile and it is not protected with a pin, just navigate to it directly.
		//If the profile is protected with a pin, leave the navigation decision to the user
		if ((models.size() == 1) && (models.get(0) != null)
			&& (TextUtils.isEmpty(models.get(0).pin) || !models.get(0).pinRequired))
		{
			// Returns at once, so the grid is neither sized nor filled; the same pin test makes
			// onProfileClicked navigate directly.
			onProfileClicked(models.get(0));
			return;
		}

		updateGridSpan(models.size());
		if (isWideLayout)
			updateGridWidth(models.size());

		if (adapter != null)
			adapter.submitList(models);
	}

	/**
	 * With 200 px items, a 20 px margin and three columns, the width is 3*200 + 2*20 = 640 px.
	 * Once that reaches the screen width minus both safe-area paddings, the grid takes the full
	 * screen width with the paddings inside it. gridView must already exist and its layout params
	 * must be ConstraintLayout ones, because of the cast.
	 */
	@SuppressWarnings("deprecation")
	public final void updateGridWidth(int columnCount)
	{
		int padding = getResources().getDimensionPixelOffset(R.dimen.global_safe_area_start_end);
		int width;
		boolean widthOverridden = false;

		if (columnCount == 1)
		{
			//When there is only one item in the grid we set it's width equal to the width of the item
			width = profileImageSize;
		}
		else
		{
			//Calculate the total width of the grid
			width = (profileImageSize * columnCount)
				+ (gridHorizontalMargin * (columnCount - 1));

			if (width >= screenWidth - (2 * padding))
			{
				width = screenWidth;
				widthOverridden = true;
			}
		}

		ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams)gridView.getLayoutParams();
		layoutParams.width = width;
		gridView.setLayoutParams(layoutParams);

		//Keep the safe-area padding when the grid spans the whole screen
		if (widthOverridden)
			gridView.setPadding(padding, 0, padding, 0);
	}

	/**
	 * The adapter and decorators are made once per fragment and survive view recreation until
	 * onDestroy.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		profileImageSize = getResources().getDimensionPixelOffset(R.dimen.profile_item_image_background_size);
		gridHorizontalMargin = getResources().getDimensionPixelOffset(R.dimen.profile_selection_grid_view_horizontal_margin);
		isWideLayout = CoreUtils.isTvMode();
		isPhone = CoreUtils.isAmazonFireTv();

		adapter = new ProfileAdapter(false);
		horizontalDecorator = new RecyclerViewDecorator(RecyclerView.HORIZONTAL, getResources().getDimensionPixelOffset(R.dimen.profile_selection_grid_horizontal_spacing), null);
		verticalDecorator = new RecyclerViewDecorator(RecyclerView.VERTICAL, getResources().getDimensionPixelOffset(R.dimen.profile_selection_grid_vertical_spacing), null);
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_profile_selection, container, false);

		companyLogo = root.findViewById(R.id.companyLogo);
		titleView = root.findViewById(R.id.profileTitle);
		addContainer = root.findViewById(R.id.profileAddContainer);
		gridView = root.findViewById(R.id.profileGridView);

		return root;
	}

	/**
	 * Drops the adapter and decorators created in onCreate; the view teardown in onPause must already have
	 * detached them.
	 */
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		adapter = null;
		horizontalDecorator = null;
		verticalDecorator = null;
	}

	/**
	 * Undoes onResume in reverse: the pin dialog is closed, the adapter unhooked, then the listener and
	 * decorators removed.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		// Cleared so a PIN result cannot navigate after the pause.
		selectedProfile = null;
		if (pinDialog != null)
		{
			pinDialog.dismiss();
			pinDialog = null;
		}

		if (gridView != null)
		{
			gridView.setAdapter(null);
			// Stops item clicks from reaching a paused fragment; the adapter exists from onCreate
			// to onDestroy.
			adapter.fragment = null;
		}

		if (gridView instanceof BaseGridView)
			((BaseGridView)gridView).removeOnChildViewHolderSelectedListener(selectionListener);

		if (gridView != null)
		{
			gridView.removeItemDecoration(verticalDecorator);
			if (gridView.getLayoutManager() instanceof GridLayoutManager)
				gridView.removeItemDecoration(horizontalDecorator);
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Measured on every resume so updateGridWidth uses the current width.
		screenWidth = UiUtils.getScreenDimension(getContext(), false);
		onPrepareLayout();

		if (gridView instanceof BaseGridView)
			((BaseGridView) gridView).setOnChildViewHolderSelectedListener(selectionListener);

		if (gridView != null)
		{
			gridView.addItemDecoration(verticalDecorator);
			if (gridView.getLayoutManager() instanceof GridLayoutManager)
				gridView.addItemDecoration(horizontalDecorator);
		}

		if (gridView != null)
		{
			gridView.setAdapter(adapter);
			adapter.fragment = this;
		}

		// Bound to the view lifecycle, so the observation ends with the view rather than at
		// onPause.
		CoreApplication.instance.profileManager.profiles.observe(getViewLifecycleOwner(), profileObserver);
	}

	//region 		PIN RELATED

	@Override
	public final void onDismissed()
	{
		pinDialog = null;
	}

	/**
	 * Navigates only if a profile is still pending, then clears it.
	 */
	@Override
	public final void onConfirmed()
	{
		pinDialog = null;
		if (selectedProfile == null)
			return;

		navigateAfterSelection();
		selectedProfile = null;
	}

	/**
	 * A non-empty pin marked as required opens a PIN dialog, replacing any open one, and
	 * navigation waits for onConfirmed; any other profile navigates at once. profile must not be
	 * null, and selectedProfile is cleared only after navigateAfterSelection has read it.
	 */
	@Override
	public void onProfileClicked(ProfileDataModel profile)
	{
		selectedProfile = profile;
		if (!TextUtils.isEmpty(selectedProfile.pin) && selectedProfile.pinRequired)
		{
			if (pinDialog != null)
				pinDialog.dismiss();
			pinDialog = new PinDialog(selectedProfile.pin, isWideLayout, isPhone);
			pinDialog.resultListener = this;
			pinDialog.showDialog(getActivity().getSupportFragmentManager());

			return;
		}

		navigateAfterSelection();
		selectedProfile = null;
	}

	public abstract void navigateAfterSelection();

	//endregion

	//region 		OBSERVERS

	public final CallbackObserver profileObserver = new CallbackObserver(this, 0);

	//endregion

	//region 		GRID

	@Nullable public RecyclerViewDecorator horizontalDecorator = null;
	@Nullable public RecyclerViewDecorator verticalDecorator = null;

	/**
	 * Tracks the focused item of a Leanback grid. The previously focused item view loses its
	 * selected state and the new one gains it. selectedProfile follows the focus and becomes null
	 * when nothing is focused.
	 */
	public final OnChildViewHolderSelectedListener selectionListener = new OnChildViewHolderSelectedListener()
	{
		@Override
		public final void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int ypsilon)
		{
			if (selectedHolder != null)
				selectedHolder.itemView.setSelected(false);
			selectedHolder = (ProfileAdapter.ProfileViewHolder)child;

			if (selectedHolder != null)
			{
				selectedHolder.itemView.setSelected(true);
				selectedProfile = selectedHolder.model;
			}
			else
				selectedProfile = null;
		}
	};

	//endregion
}
