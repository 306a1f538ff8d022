/*
 * Applies one of two focus changes to a products fragment, chosen by kind. Kind 0 requests focus
 * on its grid view, and every other kind locks down the items grid instead. Both branches do
 * nothing when their view is null.
 */
package app.products.ui;

import android.view.View;

import com.torteria.tvbox.core.products.CoreProductsForContentFragment;

public final class ProductFocusTask implements Runnable {

	public final int kind;
	public final CoreProductsForContentFragment fragment;

	public ProductFocusTask(CoreProductsForContentFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public void run() {
		switch (kind) {
		case 0:
			View gridView = fragment.gridView;
			if (gridView != null)
				gridView.requestFocus();

			break;
		default:
			// the items grid takes neither focus nor clicks
			if (fragment.itemsGrid != null) {
				fragment.itemsGrid.setFocusable(false);
				fragment.itemsGrid.setFocusableInTouchMode(false);
				fragment.itemsGrid.setClickable(false);
			}
		}
	}
}
