/*
 * Handles a product tap on the product groups screen by picking a navigation destination from the
 * product's runtime type.
 */
package com.torteria.tvbox.products;

import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainNavGraphDirections;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.core.products.CoreProductGroupsFragment;
import com.torteria.tvbox.models.ProductBaseDataModel;
import com.torteria.tvbox.models.ProductChannelDataModel;
import com.torteria.tvbox.models.ProductDataModel;

public class ProductGroupsFragment extends CoreProductGroupsFragment
{
	@Override
	public final void onProductClicked(ProductBaseDataModel product)
	{
		NavDirections action = null;
		// A channel product opens the per-content product list for its contentId with CHANNEL; a
		// plain product opens the purchase screen with this fragment's productsFor.
		if (product instanceof ProductChannelDataModel)
		{
			action = MainNavGraphDirections.actionGlobalToProductsForContent()
					.setContentId(product.contentId)
					.setProductsFor(CoreProductBaseFragment.ProductsFor.CHANNEL);
		}
		else if (product instanceof ProductDataModel)
			action = MainNavGraphDirections.actionGlobalToProductPurchaseFragment().setProduct((ProductDataModel)product).setProductsFor(productsFor);

		// Any other product type builds no action, so the tap is ignored.
		if (action == null)
			return;

		Navigation.findNavController(requireView()).navigate(action);
	}
}
