package com.torteria.tvbox;

/**
 * Factories of the main graph's global actions. The action classes stand beside this one as
 * top-level MainNavGraphDirections$Action... classes and are named that way.
 */
public class MainNavGraphDirections {
    /**
     * Private: the class only holds static factories.
     */
    private MainNavGraphDirections() {
    }

    /**
     * Each call returns a new action object, built with 0 like the other factory.
     */
    public static MainNavGraphDirections$ActionGlobalToProductsForContent actionGlobalToProductsForContent() {
        return new MainNavGraphDirections$ActionGlobalToProductsForContent(0);
    }

    public static MainNavGraphDirections$ActionGlobalToProductPurchaseFragment actionGlobalToProductPurchaseFragment() {
        return new MainNavGraphDirections$ActionGlobalToProductPurchaseFragment(0);
    }
}
