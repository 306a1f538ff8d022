package com.torteria.tvbox.launcher.vod;

import app.dispatch.ComponentDispatcher;

import app.paging.ui.PagingSourceFactory;

import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;

import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

/**
 * Series details screen for mobile: binds the series and pages its episodes into the series row.
 */
public class SeriesMobileFragment extends VodItemDetailsFragment {

	public String groupId      = "";
	public LambdaSubscriber subscription = null;

	@Override
	public final void bindContent() {

		// Without arguments the screen navigates back instead of binding.
		if (w == null) {
			Navigation.findNavController(Y).e();
			return;
		}

		final SeriesMobileFragmentArgs args = SeriesMobileFragmentArgs.fromBundle(w);
		playableItem = args.getItem();
		groupId  = args.getGroupId();
	}

	@Override
	public final void o0() {
		super.o0();

		// Cancelled on every o0 because q0 subscribes anew each time.
		if (subscription != null) {
			SubscriptionHelper.cancel(subscription);
			subscription = null;
		}
	}

	@Override
	public final void q0() {
		super.q0();

		// Paging is started only when the layout has a series row.
		if (seriesRow != null) {
			subscription = PagingRx.a(new Pager<>(CoreSmartrowsUtils.smallPagingConfig, new PagingSourceFactory(this, 3)))
			                       .b(new ComponentDispatcher(this, 15));
		}
	}
}
