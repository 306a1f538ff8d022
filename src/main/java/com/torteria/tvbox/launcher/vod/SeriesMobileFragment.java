/*
 * Mobile counterpart of the series details screen. bindContent copies the item and groupId out of
 * the navigation arguments. onResume subscribes a paged flow into a ComponentDispatcher when the
 * base class's seriesRow exists, and onPause cancels it.
 */
package com.torteria.tvbox.launcher.vod;

import app.dispatch.ComponentDispatcher;

import app.paging.ui.PagingSourceFactory;

import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;

import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

public class SeriesMobileFragment extends VodItemDetailsFragment {

	public String groupId      = "";
	public LambdaSubscriber subscription = null;

	@Override
	public final void bindContent() {

		// Missing arguments send the user back instead of binding.
		if (getArguments() == null) {
			Navigation.findNavController(getView()).popBackStack();
			return;
		}

		final SeriesMobileFragmentArgs args = SeriesMobileFragmentArgs.fromBundle(getArguments());
		playableItem = args.getItem();
		groupId  = args.getGroupId();
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Cancelled on every onPause because onResume subscribes anew each time.
		if (subscription != null) {
			SubscriptionHelper.cancel(subscription);
			subscription = null;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		// With no seriesRow, nothing is subscribed and onPause finds nothing to cancel.
		if (seriesRow != null) {
			subscription = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(CoreSmartrowsUtils.smallPagingConfig, new PagingSourceFactory(this, 3)))
			                       .subscribe(new ComponentDispatcher(this, 15));
		}
	}
}
