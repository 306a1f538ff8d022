/*
 * Holds the per-content product screen's navigation arguments (contentId, productsFor, product) in
 * a name-keyed map, parsed from a bundle with defaults, read through typed getters and compared by
 * value.
 */
package com.torteria.tvbox.products;

import android.os.Bundle;
import android.os.Parcelable;

import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.models.ProductDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class ProductsForContentFragmentArgs
{
	/**
	 * fromBundle puts all three keys on every path, so getContentId always finds a Long to unbox.
	 */
	public final HashMap arguments = new HashMap();

	private ProductsForContentFragmentArgs()
	{}

	public static ProductsForContentFragmentArgs fromBundle(Bundle bundle)
	{
		ProductsForContentFragmentArgs __result = new ProductsForContentFragmentArgs();
		bundle.setClassLoader(ProductsForContentFragmentArgs.class.getClassLoader());
		// An absent contentId defaults to -1; if the key holds a non-long value, Bundle.getLong
		// returns 0 instead.
		if (bundle.containsKey("contentId"))
			__result.arguments.put("contentId", bundle.getLong("contentId"));
		else
			__result.arguments.put("contentId", -1L);
		if (bundle.containsKey("productsFor"))
		{
			if (Parcelable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class) || Serializable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class))
			{
				CoreProductBaseFragment.ProductsFor productsFor = (CoreProductBaseFragment.ProductsFor)bundle.get("productsFor");
				// Here the null check runs right after reading, so a null productsFor throws
				// before it is stored.
				if (productsFor == null)
					throw new IllegalArgumentException("Argument \"productsFor\" is marked as non-null but was passed a null value.");
				__result.arguments.put("productsFor", productsFor);
			}
			else
				throw new UnsupportedOperationException(CoreProductBaseFragment.ProductsFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
		}
		else
			__result.arguments.put("productsFor", CoreProductBaseFragment.ProductsFor.NONE);
		// The product is optional: an absent key becomes null, and a stored null is kept as is.
		if (bundle.containsKey("product"))
		{
			if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || Serializable.class.isAssignableFrom(ProductDataModel.class))
				__result.arguments.put("product", (ProductDataModel)bundle.get("product"));
			else
				throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
		}
		else
			__result.arguments.put("product", null);
		return __result;
	}

	public final long getContentId()
	{
		// Unboxes the stored Long, which fromBundle always supplies.
		return (Long)arguments.get("contentId");
	}

	public final CoreProductBaseFragment.ProductsFor getProductsFor()
	{
		return (CoreProductBaseFragment.ProductsFor)arguments.get("productsFor");
	}

	public final ProductDataModel getProduct()
	{
		return (ProductDataModel)arguments.get("product");
	}

	@Override
	public final boolean equals(Object object)
	{
		if (this == object)
			return true;
		if (object == null || getClass() != object.getClass())
			return false;

		ProductsForContentFragmentArgs that = (ProductsForContentFragmentArgs)object;
		if (arguments.containsKey("contentId") != that.arguments.containsKey("contentId"))
			return false;
		// contentId is compared as a primitive long.
		if (getContentId() != that.getContentId())
			return false;
		if (arguments.containsKey("productsFor") != that.arguments.containsKey("productsFor"))
			return false;
		if (getProductsFor() != null ? !getProductsFor().equals(that.getProductsFor()) : that.getProductsFor() != null)
			return false;
		if (arguments.containsKey("product") != that.arguments.containsKey("product"))
			return false;
		if (getProduct() != null ? !getProduct().equals(that.getProduct()) : that.getProduct() != null)
			return false;

		return true;
	}

	@Override
	public final int hashCode()
	{
		int result = 1;
		// Folds the 64-bit contentId into 32 bits as high half XOR low half, the same way
		// Long.hashCode does; for -1 both halves are 0xFFFFFFFF, giving 0.
		result = 31 * result + (int)(getContentId() ^ getContentId() >>> 32);
		result = 31 * result + (getProductsFor() != null ? getProductsFor().hashCode() : 0);
		// Field order matches equals, and null fields add 0, so equal instances hash the same.
		result = 31 * result + (getProduct() != null ? getProduct().hashCode() : 0);

		return result;
	}

	@Override
	public final String toString()
	{
		return "ProductsForContentFragmentArgs{" +
				"contentId=" + getContentId() +
				", productsFor=" + getProductsFor() +
				", product=" + getProduct() +
				"}";
	}
}
