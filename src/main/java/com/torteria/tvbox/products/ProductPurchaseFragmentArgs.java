/*
 * Holds the purchase screen's navigation arguments in a name-keyed map, parsed from a bundle, read
 * through typed getters and compared by value.
 */
package com.torteria.tvbox.products;

import android.os.Bundle;
import android.os.Parcelable;

import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.models.ProductDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class ProductPurchaseFragmentArgs
{
	/**
	 * fromBundle puts both "product" and "productsFor" on every path, so a parsed instance always
	 * has both keys.
	 */
	public final HashMap arguments = new HashMap();

	private ProductPurchaseFragmentArgs()
	{}

	public static ProductPurchaseFragmentArgs fromBundle(Bundle bundle)
	{
		ProductPurchaseFragmentArgs __result = new ProductPurchaseFragmentArgs();
		// Setting the class loader lets the bundle unmarshal the app's own model and enum classes.
		bundle.setClassLoader(ProductPurchaseFragmentArgs.class.getClassLoader());
		if (bundle.containsKey("product"))
		{
			// The check is on the declared class, not the stored value, so a stored null product
			// passes through.
			if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || Serializable.class.isAssignableFrom(ProductDataModel.class))
				__result.arguments.put("product", (ProductDataModel)bundle.get("product"));
			else
				throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
		}
		else
			__result.arguments.put("product", null);
		// A missing productsFor falls back to NONE, while a missing product becomes null.
		if (bundle.containsKey("productsFor"))
		{
			if (Parcelable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class) || Serializable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class))
				__result.arguments.put("productsFor", (CoreProductBaseFragment.ProductsFor)bundle.get("productsFor"));
			else
				throw new UnsupportedOperationException(CoreProductBaseFragment.ProductsFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
		}
		else
			__result.arguments.put("productsFor", CoreProductBaseFragment.ProductsFor.NONE);
		// The key is present on every path, so this check always runs: a bundle mapping
		// productsFor to null throws IllegalArgumentException, but a missing key never does.
		if (__result.arguments.containsKey("productsFor"))
		{
			CoreProductBaseFragment.ProductsFor productsFor;
			productsFor = (CoreProductBaseFragment.ProductsFor)__result.arguments.get("productsFor");
			if (productsFor == null)
				throw new IllegalArgumentException("Argument \"productsFor\" is marked as non-null but was passed a null value.");
		}
		return __result;
	}

	public final ProductDataModel getProduct()
	{
		return (ProductDataModel)arguments.get("product");
	}

	public final CoreProductBaseFragment.ProductsFor getProductsFor()
	{
		return (CoreProductBaseFragment.ProductsFor)arguments.get("productsFor");
	}

	@Override
	public final boolean equals(Object object)
	{
		if (this == object)
			return true;
		if (object == null || getClass() != object.getClass())
			return false;

		ProductPurchaseFragmentArgs that = (ProductPurchaseFragmentArgs)object;
		// Compares key presence first, then values with null-safe equals; product equality rests
		// on ProductDataModel.equals.
		if (arguments.containsKey("product") != that.arguments.containsKey("product"))
			return false;
		if (getProduct() != null ? !getProduct().equals(that.getProduct()) : that.getProduct() != null)
			return false;
		if (arguments.containsKey("productsFor") != that.arguments.containsKey("productsFor"))
			return false;
		if (getProductsFor() != null ? !getProductsFor().equals(that.getProductsFor()) : that.getProductsFor() != null)
			return false;

		return true;
	}

	@Override
	public final int hashCode()
	{
		int result = 1;
		// Combines the same two fields that equals compares, with 0 for null, so equal instances
		// share a hash code.
		result = 31 * result + (getProduct() != null ? getProduct().hashCode() : 0);
		result = 31 * result + (getProductsFor() != null ? getProductsFor().hashCode() : 0);

		return result;
	}

	@Override
	public final String toString()
	{
		return "ProductPurchaseFragmentArgs{" +
				"product=" + getProduct() +
				", productsFor=" + getProductsFor() +
				"}";
	}
}
