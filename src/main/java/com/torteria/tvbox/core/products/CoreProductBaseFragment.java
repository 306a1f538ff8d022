/*
 * Base fragment for a leanback product grid with a loading view and a no-data view. The adapter is
 * created in onCreate and dropped in onDestroy, and onCreateView finds the views. onResume
 * attaches the adapter and key interceptor, and onPause detaches them. showProducts and the
 * interceptor therefore expect calls between onCreate and onDestroy, while the adapter exists.
 * Subclasses change the layout through getLayoutId and add key handling through onGridKeyEvent.
 */
package com.torteria.tvbox.core.products;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.VerticalGridView;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.models.ProductBaseDataModel;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

public abstract class CoreProductBaseFragment<T extends ProductBaseDataModel> extends Fragment
		implements ProductAdapter.OnProductClickedListener<T>

{
	public VerticalGridView gridView = null;
	public ProductAdapter<T> adapter = null;
	public ProgressBar loadingView = null;
	public TextView noDataView = null;

	/**
	 * Subclass layouts need the productBaseItemsGrid, productBaseLoading and productBaseNoData
	 * ids, or the matching fields stay null and the null checks below skip them.
	 */
	public int getLayoutId() {
		return R.layout.fragment_product_base;
	}

	public enum ProductsFor {
		CHANNEL, S_VOD, T_VOD,
		CHANNEL_AUTO_SELECT, S_VOD_AUTO_SELECT, T_VOD_AUTO_SELECT,
		SESSIONS, SESSIONS_AUTO_SELECT,
		NONE
	}

	public ProductsFor productsFor = ProductsFor.NONE;

	public boolean onGridKeyEvent(KeyEvent event) {
		return false;
	}

	/**
	 * Picked once, when the fragment object is built. Returning true consumes the key: any key the
	 * subclass hook claims, and a D-pad press toward the start side (left, or right in RTL) while
	 * the grid has items, so focus does not leave the grid that way.
	 */
	public final BaseGridView.OnKeyInterceptListener gridKeyInterceptor = CoreUtils.isRtl() ?
			event -> (onGridKeyEvent(event) || (
					(event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) &&
					(gridView != null) && (!adapter.getCurrentList().isEmpty()))
			) :
			event -> (onGridKeyEvent(event) || (
					(event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) &&
							(gridView != null) && (!adapter.getCurrentList().isEmpty()))
			);

	@Override
	public void onProductClicked(T item) {

	}

	public void clearAdapter() {
		if (gridView != null) {
			gridView.setAdapter(null);
			// Only done when a grid exists, matching onResume, which sets the link under the same
			// check.
			adapter.fragment = null;
		}
	}

	public void onSetupContent(Bundle savedInstanceState) {

	}

	public final void showProducts(ArrayList<T> items, Runnable onAdded)
	{
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}

		// Null and empty lists are handled alike: the adapter is cleared and the no-data view
		// shown; onAdded is passed on only for a non-empty list.
		if ((items == null) || items.isEmpty())
		{
			adapter.submitList(null);
			if (noDataView != null) {
				noDataView.setVisibility(View.VISIBLE);
			}

		} else {
			if (noDataView != null) {
				noDataView.setVisibility(View.GONE);
			}

			adapter.submitList(items, onAdded);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ProductAdapter<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(getLayoutId(), container, false);

		gridView = v.findViewById(R.id.productBaseItemsGrid);
		loadingView = v.findViewById(R.id.productBaseLoading);
		noDataView = v.findViewById(R.id.productBaseNoData);

		return v;
	}

	/**
	 * The adapter is created in onCreate and dropped here, so it lives only as long as the fragment
	 * instance.
	 */
	@Override
	public void onDestroy() {
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		if (gridView != null) {
			gridView.setOnKeyInterceptListener(null);
		}

		clearAdapter();

		super.onPause();
	}

	@Override
	public void onResume()
	{
		// Wiring happens on every resume and is undone in onPause, keeping listeners attached only
		// while visible.
		super.onResume();

		if (gridView != null)
		{
			gridView.setItemAnimator(null);
			gridView.setAdapter(adapter);
			gridView.setItemAnimator(null);
			gridView.setOnKeyInterceptListener(gridKeyInterceptor);
			// The adapter's fragment link is set only while resumed; clearAdapter removes it on
			// pause.
			adapter.fragment = this;
		}

		if (loadingView != null) {
			loadingView.requestFocus();
		}
	}
}
