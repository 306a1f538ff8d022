/*
 * Describes the navigation to the product purchase screen, which carries an optional product and a
 * "productsFor" value in the public arguments map. The setters fill the map and return the same
 * object, so calls can be chained. getArguments copies both values into a Bundle and sends a null
 * product and ProductsFor.NONE for keys that were never set. The getters read the map directly and
 * return null for a missing key. equals, hashCode and toString are built on those getters plus the
 * action id.
 */
package com.torteria.tvbox;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.models.ProductDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class MainNavGraphDirections$ActionGlobalToProductPurchaseFragment implements NavDirections {
    /**
     * This map is the shared store for every argument. The setters write it, and getArguments, the
     * getters and equals read it. Because it is public, callers can also put keys into it
     * directly.
     */
    public final HashMap arguments = new HashMap();

    // the int argument is not used
    public MainNavGraphDirections$ActionGlobalToProductPurchaseFragment(int ignored) {
        this();
    }

    private MainNavGraphDirections$ActionGlobalToProductPurchaseFragment() {
    }

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        if (arguments.containsKey("product")) {
            ProductDataModel product = (ProductDataModel) arguments.get("product");
            // The branch is chosen by the declared class, not by the value, so every non-null
            // product takes the same path. A null product goes through putParcelable, so the key
            // is still written.
            if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || product == null) {
                result.putParcelable("product", Parcelable.class.cast(product));
            } else if (Serializable.class.isAssignableFrom(ProductDataModel.class)) {
                result.putSerializable("product", Serializable.class.cast(product));
            } else {
                // This is reached only when ProductDataModel is neither Parcelable nor
                // Serializable. The failure happens when getArguments runs at navigation time, not
                // when the setter is called.
                throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // An absent product is written as a key holding null, so the receiving side finds the
            // key with no value.
            result.putSerializable("product", null);
        }
        if (arguments.containsKey("productsFor")) {
            CoreProductBaseFragment.ProductsFor productsFor = (CoreProductBaseFragment.ProductsFor) arguments.get("productsFor");
            if (Parcelable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class) || productsFor == null) {
                result.putParcelable("productsFor", Parcelable.class.cast(productsFor));
            } else if (Serializable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class)) {
                result.putSerializable("productsFor", Serializable.class.cast(productsFor));
            } else {
                throw new UnsupportedOperationException(CoreProductBaseFragment.ProductsFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // The bundle sends NONE here, while getProductsFor returns null for the same unset
            // key.
            result.putSerializable("productsFor", CoreProductBaseFragment.ProductsFor.NONE);
        }
        return result;
    }

    public ProductDataModel getProduct() {
        return (ProductDataModel) arguments.get("product");
    }

    public CoreProductBaseFragment.ProductsFor getProductsFor() {
        return (CoreProductBaseFragment.ProductsFor) arguments.get("productsFor");
    }

    /**
     * Null is refused with IllegalArgumentException, so a "productsFor" stored through this setter
     * is never null.
     */
    public MainNavGraphDirections$ActionGlobalToProductPurchaseFragment setProductsFor(CoreProductBaseFragment.ProductsFor _productsFor) {
        if (_productsFor == null) {
            throw new IllegalArgumentException("Argument \"productsFor\" is marked as non-null but was passed a null value.");
        }
        arguments.put("productsFor", _productsFor);
        return this;
    }

    /**
     * A null product is stored as it is; getArguments then writes it as a null value.
     */
    public MainNavGraphDirections$ActionGlobalToProductPurchaseFragment setProduct(ProductDataModel _product) {
        arguments.put("product", _product);
        return this;
    }

    @Override
    public int getActionId() {
        return R.id.action_global_to_productPurchaseFragment;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionGlobalToProductPurchaseFragment that = (MainNavGraphDirections$ActionGlobalToProductPurchaseFragment) object;
        if (arguments.containsKey("product") != that.arguments.containsKey("product")) {
            return false;
        }
        // The comparison is null-aware: two null products match, but a null product never matches
        // a non-null one.
        if (getProduct() != null ? !getProduct().equals(that.getProduct()) : that.getProduct() != null) {
            return false;
        }
        if (arguments.containsKey("productsFor") != that.arguments.containsKey("productsFor")) {
            return false;
        }
        if (getProductsFor() != null ? !getProductsFor().equals(that.getProductsFor()) : that.getProductsFor() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Worked example with both arguments unset: result goes from 1 to 31, then to 961, and
        // ends as 29791 plus the action id.
        result = 31 * result + (getProduct() != null ? getProduct().hashCode() : 0);
        result = 31 * result + (getProductsFor() != null ? getProductsFor().hashCode() : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public String toString() {
        return "ActionGlobalToProductPurchaseFragment(actionId=" + getActionId() + "){"
            + "product=" + getProduct()
            + ", productsFor=" + getProductsFor()
            + "}";
    }
}
