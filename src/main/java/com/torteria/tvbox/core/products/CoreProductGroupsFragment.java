/*
 * Two-pane product screen: a groups grid, plus the inherited product grid that shows the selected
 * group's products. On resume it wires the groups grid, observes the channels data and starts a
 * product-group request. onResult turns the response into extra groups, and refreshGroups puts the
 * optional header group in front of them. Selecting a group row pushes that group's products into
 * the product adapter, and a D-pad press toward the products moves focus there. onPause undoes the
 * wiring and cancels an unfinished request.
 */
package com.torteria.tvbox.core.products;

import app.observers.CallbackObserver;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.ProductGroupsRequest;
import com.torteria.tvbox.models.ProductGroupDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

import retrofit2.Call;

public class CoreProductGroupsFragment extends CoreProductBaseFragment
		implements BaseGridView.OnKeyInterceptListener, ProductGroupsRequest.RequestFinished
{
	@Override
	public final int getLayoutId() {
		return R.layout.ref_layout_fragment_product_groups;
	}

	public VerticalGridView groupsGrid = null;
	public ProductGroupAdapter groupAdapter = null;
	public ProductGroupAdapter.ProductGroupViewHolder selectedViewHolder = null;
	public ArrayList<ProductGroupDataModel> extraGroups = null;
	public ProductGroupDataModel headerGroup = null;
	public Call groupsCall = null;
	/**
	 * True until the first resume, which focuses the groups grid; later resumes return focus to
	 * the product grid.
	 */
	public boolean focusPending = true;

	public final CallbackObserver stateObserver = new CallbackObserver(this, 16);

	/**
	 * Left empty, so the base onPause keeps the product adapter attached and linked to this
	 * fragment.
	 */
	@Override
	public final void clearAdapter() {

	}

	public final void refreshGroups()
	{
		ArrayList<ProductGroupDataModel> allGroups = new ArrayList<>();
		if (headerGroup != null) {
			allGroups.add(headerGroup);
		}
		if ((extraGroups != null) && (!extraGroups.isEmpty())) {
			allGroups.addAll(extraGroups);
		}
		// The header, when set, always comes first: with a header and two extra groups the list
		// has three rows, header at index 0.
		groupAdapter.submitList(allGroups);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}

		// With no groups the product grid is cleared too, since no row selection will arrive to
		// replace stale products.
		if (allGroups.isEmpty())
		{
			adapter.submitList(null);
			if (noDataView != null) {
				noDataView.setVisibility(View.VISIBLE);
			}
		} else {
			if (noDataView != null) {
				noDataView.setVisibility(View.GONE);
			}
		}
	}

	public final OnChildViewHolderSelectedListener childSelectedListener =
			new OnChildViewHolderSelectedListener()
			{
				@Override
				public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
				{
					// Selection state moves from the previous row to the new one; a null child
					// clears the product list.
					if (selectedViewHolder != null) {
						selectedViewHolder.setSelectedState(false);
					}
					selectedViewHolder = (ProductGroupAdapter.ProductGroupViewHolder)child;
					if (selectedViewHolder != null)
					{
						selectedViewHolder.setSelectedState(true);

						adapter.submitList(selectedViewHolder.boundGroup.getProductsList());

					} else {
						adapter.submitList(null);
					}
				}
			};

	@Override
	public final boolean onInterceptKeyEvent(KeyEvent event)
	{
		// This key points from the groups toward the products, the opposite of the one the base
		// interceptor consumes, and it is taken only when there are products to focus.
		int groupsGridListeningKey = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == groupsGridListeningKey) &&
				(gridView != null) && (!adapter.getCurrentList().isEmpty())) {
			gridView.requestFocus();
			return true;
		}
		return false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupAdapter = new ProductGroupAdapter();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		groupsGrid = v.findViewById(R.id.productGroupGrid);
		return v;
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		groupAdapter = null;
		extraGroups = null;
		headerGroup = null;
	}

	/**
	 * Undoes everything onResume set up and cancels a pending groups request, so no result arrives after
	 * the fragment stops.
	 */
	@Override
	public final void onPause()
	{
		super.onPause();

		CoreApplication.instance.channels.removeObserver(stateObserver);

		groupsGrid.removeOnChildViewHolderSelectedListener(childSelectedListener);
		groupsGrid.setOnKeyInterceptListener(null);
		if (groupsCall != null) {
			groupsCall.cancel();
			groupsCall = null;
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		CoreApplication.instance.channels.observeForever(stateObserver);

		groupsGrid.setAdapter(groupAdapter);
		groupsGrid.setOnChildViewHolderSelectedListener(childSelectedListener);
		groupsGrid.setOnKeyInterceptListener(this);

		// A null call means no request was started, so the empty state is shown right away.
		if ((groupsCall = CoreApplication.instance.getProductGroups(this,
				null, null, null, null)
		) == null) {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (noDataView != null) {
				noDataView.setVisibility(View.VISIBLE);
			}
		}

		if (focusPending)
		{
			groupsGrid.requestFocus();
			focusPending = false;
		} else {
			if (gridView != null) {
				gridView.requestFocus();
			}
		}
	}

	@Override
	public final void onResult(String errMsg, List<RemoteAPI.PuzzlewareProductGroupResp> groups, boolean success)
	{
		// Cleared before the state check, so onPause does not cancel a call that has already
		// finished.
		groupsCall = null;

		// Results arriving after the fragment left the resumed state are dropped; the next
		// onResume requests again.
		if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
			return;
		}

		// A failed or empty response leaves only the header group, if there is one.
		if (!success || (groups == null) || groups.isEmpty()) {
			extraGroups = null;

		} else
		{
			extraGroups = new ArrayList<>();
			for (RemoteAPI.PuzzlewareProductGroupResp resp : groups) {
				extraGroups.add(resp.toModel());
			}
		}

		refreshGroups();
	}
}
