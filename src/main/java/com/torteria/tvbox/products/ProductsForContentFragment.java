/*
 * A screen listing products for one content item. It reads contentId and productsFor from its
 * arguments and sends both a manual click and an automatic selection to the purchase screen. Demo
 * users get a dialog instead. In auto-select flows this screen is popped as it navigates, so
 * leaving the purchase screen does not return here.
 */
package com.torteria.tvbox.products;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainNavGraphDirections;
import com.torteria.tvbox.MainNavGraphDirections$ActionGlobalToProductPurchaseFragment;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.core.products.CoreProductsForContentFragment;
import com.torteria.tvbox.models.ProductDataModel;

import mv.medianet.app.androidtv.R;

public class ProductsForContentFragment extends CoreProductsForContentFragment
{
	@Override
	public final void onSetupContent(Bundle bundle)
	{
		ProductsForContentFragmentArgs args = ProductsForContentFragmentArgs.fromBundle(bundle);
		contentId = args.getContentId();
		productsFor = args.getProductsFor();
	}

	@Override
	public final void onProductAutoSelected(ProductDataModel productData)
	{
		// Builds the purchase directions from the given product and the current productsFor.
		navigateToPurchase(MainNavGraphDirections.actionGlobalToProductPurchaseFragment().setProduct(productData).setProductsFor(productsFor));
	}

	public final void navigateToPurchase(NavDirections action)
	{
		// Null options keep the graph's default behaviour, leaving this screen on the back stack.
		NavOptions navOptions = null;
		if (productsFor == CoreProductBaseFragment.ProductsFor.S_VOD_AUTO_SELECT || productsFor == CoreProductBaseFragment.ProductsFor.T_VOD_AUTO_SELECT ||
				productsFor == CoreProductBaseFragment.ProductsFor.CHANNEL_AUTO_SELECT || productsFor == CoreProductBaseFragment.ProductsFor.SESSIONS_AUTO_SELECT)
		{
			// Auto selection: remove this screen from the back stack
			NavOptions.Builder builder = new NavOptions.Builder();
			// These set the pop-up target, inclusive popping, and leave state saving off.
			builder.setPopUpTo(R.id.productsForContentFragment, true, false);
			navOptions = builder.build();
		}

		// The action must be the generated purchase directions type, or the cast throws
		// ClassCastException; only its argument bundle is used, and the destination id is fixed.
		Navigation.findNavController(requireView())
				.navigate(R.id.action_global_to_productPurchaseFragment, ((MainNavGraphDirections$ActionGlobalToProductPurchaseFragment)action).getArguments(), navOptions);
	}

	@Override
	public final void onClick(View view)
	{
		// Demo users see the demo dialog and no purchase navigation happens.
		if (CoreApplication.instance.isDemoUser())
		{
			Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
			return;
		}

		// selectedProduct is kept by the base class.
		navigateToPurchase(MainNavGraphDirections.actionGlobalToProductPurchaseFragment().setProduct(selectedProduct).setProductsFor(productsFor));
	}
}
