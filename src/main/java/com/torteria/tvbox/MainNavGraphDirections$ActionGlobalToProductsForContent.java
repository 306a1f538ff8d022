/*
 * Describes the navigation to a products-for-content screen with three arguments: a long
 * "contentId", a "productsFor" value and a product. setContentId and setProductsFor write into the
 * public arguments map and return this for chaining. The class has no product setter, so "product"
 * can only be placed through the map. getArguments turns the map into a Bundle and sends -1,
 * ProductsFor.NONE and a null product for missing keys. equals, hashCode and toString compare and
 * print through the getters.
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

public class MainNavGraphDirections$ActionGlobalToProductsForContent implements NavDirections {
    public final HashMap arguments = new HashMap();

    // the int argument is not used
    public MainNavGraphDirections$ActionGlobalToProductsForContent(int ignored) {
        this();
    }

    private MainNavGraphDirections$ActionGlobalToProductsForContent() {
    }

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        if (arguments.containsKey("contentId")) {
            // The stored value must be a Long. setContentId autoboxes its long correctly, but any
            // other type put straight into the map would make this cast throw ClassCastException.
            result.putLong("contentId", (long) arguments.get("contentId"));
        } else {
            result.putLong("contentId", -1L);
        }
        if (arguments.containsKey("productsFor")) {
            CoreProductBaseFragment.ProductsFor productsFor = (CoreProductBaseFragment.ProductsFor) arguments.get("productsFor");
            // The test is on the declared class, so all non-null values take one branch. A null
            // value goes to putParcelable, so the key still exists in the bundle.
            if (Parcelable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class) || productsFor == null) {
                result.putParcelable("productsFor", Parcelable.class.cast(productsFor));
            } else if (Serializable.class.isAssignableFrom(CoreProductBaseFragment.ProductsFor.class)) {
                result.putSerializable("productsFor", Serializable.class.cast(productsFor));
            } else {
                throw new UnsupportedOperationException(CoreProductBaseFragment.ProductsFor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // The bundle carries NONE here, while getProductsFor returns null for the same missing
            // key.
            result.putSerializable("productsFor", CoreProductBaseFragment.ProductsFor.NONE);
        }
        if (arguments.containsKey("product")) {
            ProductDataModel product = (ProductDataModel) arguments.get("product");
            if (Parcelable.class.isAssignableFrom(ProductDataModel.class) || product == null) {
                result.putParcelable("product", Parcelable.class.cast(product));
            } else if (Serializable.class.isAssignableFrom(ProductDataModel.class)) {
                result.putSerializable("product", Serializable.class.cast(product));
            } else {
                throw new UnsupportedOperationException(ProductDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // A missing product is written as a key holding null, not left out of the bundle.
            result.putSerializable("product", null);
        }
        return result;
    }

    /**
     * An absent "contentId" reads as -1, the same value getArguments sends, and equals, hashCode
     * and toString all call this getter.
     */
    public long getContentId() {
        if (!arguments.containsKey("contentId")) {
            return -1L;
        }
        return (long) arguments.get("contentId");
    }

    public CoreProductBaseFragment.ProductsFor getProductsFor() {
        return (CoreProductBaseFragment.ProductsFor) arguments.get("productsFor");
    }

    public ProductDataModel getProduct() {
        return (ProductDataModel) arguments.get("product");
    }

    public MainNavGraphDirections$ActionGlobalToProductsForContent setContentId(long _contentId) {
        arguments.put("contentId", _contentId);
        return this;
    }

    /**
     * Null is rejected with IllegalArgumentException, so a "productsFor" set through this method
     * is never null.
     */
    public MainNavGraphDirections$ActionGlobalToProductsForContent setProductsFor(CoreProductBaseFragment.ProductsFor _productsFor) {
        if (_productsFor == null) {
            throw new IllegalArgumentException("Argument \"productsFor\" is marked as non-null but was passed a null value.");
        }
        arguments.put("productsFor", _productsFor);
        return this;
    }

    @Override
    public int getActionId() {
        return R.id.action_global_to_productsForContent;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionGlobalToProductsForContent that = (MainNavGraphDirections$ActionGlobalToProductsForContent) object;
        // Presence is checked before the value. A contentId stored as -1 and an absent contentId
        // both read as -1, yet they make the objects unequal.
        if (arguments.containsKey("contentId") != that.arguments.containsKey("contentId")) {
            return false;
        }
        if (getContentId() != that.getContentId()) {
            return false;
        }
        if (arguments.containsKey("productsFor") != that.arguments.containsKey("productsFor")) {
            return false;
        }
        if (getProductsFor() != null ? !getProductsFor().equals(that.getProductsFor()) : that.getProductsFor() != null) {
            return false;
        }
        if (arguments.containsKey("product") != that.arguments.containsKey("product")) {
            return false;
        }
        if (getProduct() != null ? !getProduct().equals(that.getProduct()) : that.getProduct() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The 64-bit id is folded into 32 bits by xoring its high and low halves. For 5 this gives
        // 5; for -1, including the unset default, the halves cancel to 0.
        result = 31 * result + (int) (getContentId() ^ (getContentId() >>> 32));
        result = 31 * result + (getProductsFor() != null ? getProductsFor().hashCode() : 0);
        result = 31 * result + (getProduct() != null ? getProduct().hashCode() : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public String toString() {
        return "ActionGlobalToProductsForContent(actionId=" + getActionId() + "){"
            + "contentId=" + getContentId()
            + ", productsFor=" + getProductsFor()
            + ", product=" + getProduct()
            + "}";
    }
}
