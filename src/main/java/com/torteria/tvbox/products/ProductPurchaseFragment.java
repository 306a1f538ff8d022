/*
 * Reads the product and its productsFor context from the navigation arguments. After a purchase it
 * decides how far to go back, and it opens the demo dialog when a PIN is required.
 */
package com.torteria.tvbox.products;

import android.os.Bundle;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.core.products.CoreProductPurchaseFragment;

import mv.medianet.app.androidtv.R;

public class ProductPurchaseFragment extends CoreProductPurchaseFragment
{
	@Override
	public final void onSetupContent(Bundle bundle)
	{
		ProductPurchaseFragmentArgs args = ProductPurchaseFragmentArgs.fromBundle(bundle);
		productData = args.getProduct();
		productsFor = args.getProductsFor();
	}

	@Override
	public final void onPurchaseFinished()
	{
		// Auto-select flows pop only this screen, back to whatever opened it; other flows pop to
		// the product groups screen and keep it, since inclusive is false.
		if (productsFor == CoreProductBaseFragment.ProductsFor.S_VOD_AUTO_SELECT || productsFor == CoreProductBaseFragment.ProductsFor.T_VOD_AUTO_SELECT ||
				productsFor == CoreProductBaseFragment.ProductsFor.CHANNEL_AUTO_SELECT || productsFor == CoreProductBaseFragment.ProductsFor.SESSIONS_AUTO_SELECT)
			Navigation.findNavController(getView()).popBackStack();
		else
			Navigation.findNavController(getView()).popBackStack(R.id.productGroupsFragment, false);
	}

	@Override
	public final void handlePinRequired()
	{
		Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
	}
}
