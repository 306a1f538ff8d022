/*
 * Shows the purchasable products for one piece of content, and the items inside whichever product
 * the user selects. On resume it hands the arguments to onSetupContent, then chooses the
 * product-groups request that matches productsFor. The groups callback flattens every group's
 * products into one list for the inherited grid, or in the auto-select modes passes the first
 * product to onProductAutoSelected. Selecting a row fills the purchase title, description, price
 * and action button, and starts a product-items request; its callback fills itemsGrid or falls
 * back to a cover image or a no-data message. Both request handles are cancelled on pause, and
 * both callbacks drop results unless the fragment is resumed.
 */
package com.torteria.tvbox.core.products;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import app.products.ui.ProductFocusTask;

import com.torteria.tvbox.core.BaseAppConfig;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.ProductsFailedRequestDialog;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.ProductGroupsRequest;
import com.torteria.tvbox.core.mw.requests.ProductItemsRequest;
import com.torteria.tvbox.models.ProductBaseDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mv.medianet.app.androidtv.R;

import retrofit2.Call;

/**
 * Base Fragment for a screen that lists the Products available for a piece of Content
 * (Channel, VOD, Session).
 */
public class CoreProductsForContentFragment extends CoreProductBaseFragment
        implements ProductGroupsRequest.RequestFinished, ProductItemsRequest.RequestFinished, View.OnClickListener {

    /**
     * onResume treats -1 as having no content and shows the no-data message instead of requesting
     * product groups.
     */
    public long contentId = -1L;

    public TextView purchaseTitleView = null;
    public TextView purchaseDescriptionView = null;
    public TextView purchasePriceView = null;
    public Button actionButton = null;
    public VerticalGridView itemsGrid = null;
    public ProductAdapter<ProductBaseDataModel> itemsAdapter = null;
    public ProductDataModel selectedProduct = null;
    public ImageView coverImage = null;
    public TextView itemsNoDataView = null;
    public TextView userInfoView = null;
    public TextView itemsGridTitle = null;

    /**
     * Set to false in onPause; when it is false, a failed groups result pops the back stack
     * instead of showing the failure dialog.
     */
    public boolean isActive = true;
    public ProductsFailedRequestDialog failedRequestDialog = null;
    /**
     * Handles of the in-flight requests, kept so that onPause and a new selection can cancel them;
     * each callback sets its own handle back to null.
     */
    public Call groupsCall = null;
    public Call itemsCall = null;
    /**
     * The row currently drawn as selected, kept so the next selection can animate it back to
     * normal.
     */
    public ProductAdapter.ProductViewHolder selectedViewHolder = null;

    /**
     * Runs each time the selection in the inherited gridView moves, and drives the purchase panel
     * and the items request from the newly selected row.
     */
    public final OnChildViewHolderSelectedListener itemSelectedListener = new OnChildViewHolderSelectedListener() {
        @Override
        public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // The previous row is unselected before the new one is selected, so only one row at a
            // time shows the selected scale.
            if (selectedViewHolder != null)
                selectedViewHolder.setSelectedAnimated(false);

            selectedViewHolder = (ProductAdapter.ProductViewHolder) child;
            if (selectedViewHolder != null)
                selectedViewHolder.setSelectedAnimated(true);

            ProductBaseDataModel item = null;
            // The lookup throws when the position is outside the current list, for example while a
            // new list is being submitted; that position is treated as having no item.
            try {
                item = (ProductBaseDataModel) adapter.getCurrentList().get(position);
            } catch (Exception e) {
                // No item at this position
            }
            // Only a ProductDataModel fills the purchase panel; any other model, or no item at
            // all, clears it.
            if (item instanceof ProductDataModel)
                selectedProduct = (ProductDataModel) item;
            else
                selectedProduct = null;

            // With no product selected, the panel is blanked, the button is hidden and no items
            // request is started.
            if (selectedProduct == null) {
                if (purchaseTitleView != null)
                    purchaseTitleView.setText(null);
                if (purchaseDescriptionView != null)
                    purchaseDescriptionView.setText(null);
                if (purchasePriceView != null)
                    purchasePriceView.setText(null);
                if (actionButton != null)
                    actionButton.setVisibility(View.GONE);
                return;
            }

            // Cancelling the previous product's items request keeps a late response from filling
            // itemsGrid with another product's items.
            if (itemsCall != null)
                itemsCall.cancel();

            // The cover shows the previous product's image, so its pending load is cancelled and
            // it stays hidden until the items callback decides whether to show it again.
            if (coverImage != null) {
                Picasso.get().cancelRequest(coverImage);
                coverImage.setVisibility(View.GONE);
            }
            itemsCall = CoreApplication.instance.getProductItems(CoreProductsForContentFragment.this, selectedProduct.id);

            if (purchaseTitleView != null)
                purchaseTitleView.setText(selectedProduct.name);
            if (purchaseDescriptionView != null)
                purchaseDescriptionView.setText(selectedProduct.description);
            if (purchasePriceView != null) {
                // NONE is checked before subscribed. With NONE the text reads purchased until
                // validUntil and the button is hidden; a subscribed product offers unsubscribe;
                // anything else shows the price and a buy button.
                ProductDataModel.PurchaseButton buttonState = selectedProduct.getPurchaseButton();
                if (buttonState == ProductDataModel.PurchaseButton.NONE) {
                    // validUntil is taken as epoch milliseconds, formatted once as a month and day
                    // and once as a clock time.
                    Date purchaseEnd = new Date();
                    purchaseEnd.setTime(selectedProduct.validUntil);
                    purchasePriceView.setText(getString(R.string.product_group_already_purchased_until, DateUtils.formatMonthDay(purchaseEnd), DateUtils.formatClock(purchaseEnd, false)));

                    if (actionButton != null)
                        actionButton.setVisibility(View.GONE);
                } else if (selectedProduct.subscribed) {
                    purchasePriceView.setText(R.string.product_group_already_purchased);

                    if (actionButton != null) {
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(R.string.product_group_unsubscribe);
                    }
                } else {
                    purchasePriceView.setText(selectedProduct.price);

                    if (actionButton != null) {
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(R.string.product_buy_button);
                    }
                }
            }
            // The user info line is shown only in the CHANNEL_AUTO_SELECT mode.
            if (userInfoView != null ) {
                if (productsFor == ProductsFor.CHANNEL_AUTO_SELECT) {
                    userInfoView.setVisibility(View.VISIBLE);
                }
                else
                    userInfoView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Passed to itemsAdapter.submitList in the items callback, so it runs after that list is
     * committed. The product list itself uses a new ProductFocusTask built with 0.
     */
    public final ProductFocusTask itemsCallback = new ProductFocusTask(this, 1);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Created once per fragment instance and attached to itemsGrid only in onResume. Its rows
        // are small and take no focus or clicks.
        itemsAdapter = new ProductAdapter<>();
        itemsAdapter.isSmall = true;
        itemsAdapter.isNotFocusable = true;
        // The inherited product adapter gets no focus scaling, because the selection listener
        // animates rows through setSelectedAnimated instead, and it shows the purchase tint.
        adapter.animateFocus = false;
        adapter.showPurchaseTint = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View root = super.onCreateView(inflater, viewGroup, bundle);
        // Each lookup returns null when the layout has no view with that id, which is why every
        // use of these views is null-checked.
        purchaseTitleView = (TextView) root.findViewById(R.id.productPurchaseTitle);
        purchaseDescriptionView = (TextView) root.findViewById(R.id.productPurchaseDescription);
        purchasePriceView = (TextView) root.findViewById(R.id.productPurchasePrice);
        actionButton = (Button) root.findViewById(R.id.productsForContentAction);
        itemsGrid = (VerticalGridView) root.findViewById(R.id.productsForContentItemsGrid);
        coverImage = (ImageView) root.findViewById(R.id.productsForContentCover);
        itemsNoDataView = (TextView) root.findViewById(R.id.productsForContentNoData);
        userInfoView = (TextView) root.findViewById(R.id.productPurchaseUserInfo);
        itemsGridTitle = (TextView) root.findViewById(R.id.productsForContentItemsGridTitle);
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        itemsAdapter = null;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // This teardown mirrors onResume, which re-attaches the selection listener, the items
        // adapter and the click listener, and issues a new groups request.
        adapter.submitList(null);
        if (groupsCall != null) {
            groupsCall.cancel();
            groupsCall = null;
        }
        if (itemsCall != null) {
            itemsCall.cancel();
            itemsCall = null;
        }
        // The listener is removed here and re-added in onResume, so selection changes while paused
        // start no items request.
        if (gridView != null)
            gridView.removeOnChildViewHolderSelectedListener(itemSelectedListener);
        if (itemsGrid != null)
            itemsGrid.setAdapter(null);
        if (actionButton != null)
            actionButton.setOnClickListener(null);
        if (failedRequestDialog != null)
            failedRequestDialog.dismiss();
        if (coverImage != null) {
            Picasso.get().cancelRequest(coverImage);
        }
        isActive = false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The checks below read contentId and productsFor after onSetupContent has run on the
        // arguments.
        Bundle data = getArguments();
        if (data != null) {
            onSetupContent(data);
            if (contentId != -1L && productsFor != ProductsFor.NONE) {
                CoreApplication app = CoreApplication.instance;
                // The mode decides which argument slot receives contentId. For example, T_VOD with
                // contentId 42 calls getProductGroups(this, null, null, 42, null), while the
                // session modes pass the platform code and no content id.
                if (productsFor == ProductsFor.CHANNEL || productsFor == ProductsFor.CHANNEL_AUTO_SELECT)
                    groupsCall = app.getProductGroups(this, contentId, null, null, null);
                else if (productsFor == ProductsFor.S_VOD || productsFor == ProductsFor.S_VOD_AUTO_SELECT)
                    groupsCall = app.getProductGroups(this, null, contentId, null, null);
                else if (productsFor == ProductsFor.T_VOD || productsFor == ProductsFor.T_VOD_AUTO_SELECT)
                    groupsCall = app.getProductGroups(this, null, null, contentId, null);
                else if (productsFor == ProductsFor.SESSIONS || productsFor == ProductsFor.SESSIONS_AUTO_SELECT)
                    groupsCall = app.getProductGroups(this, null, null, null, BaseAppConfig.getPlatformCode());

                // A null handle, either from a mode that no branch covers or from getProductGroups
                // itself, means nothing is pending, so the no-data message is shown at once.
                if (groupsCall == null)
                    showNoData();
            } else {
                showNoData();
            }
        } else {
            // Without arguments the method returns before attaching the listener, the items
            // adapter and the click listener, so the screen stays inert.
            showNoData();
            return;
        }
        if (gridView != null)
            gridView.setOnChildViewHolderSelectedListener(itemSelectedListener);
        if (itemsGrid != null) {
            itemsGrid.setAdapter(itemsAdapter);
            itemsGrid.setItemAnimator(null);
        }
        if (actionButton != null)
            actionButton.setOnClickListener(this);
    }

    @Override
    public final void onResult(String error, List<RemoteAPI.PuzzlewareProductGroupResp> data, boolean success) {
        // The handle is cleared before the lifecycle check, so onPause never cancels a call that
        // has already completed.
        groupsCall = null;

        // Ignore the results if this Fragment is no longer resumed.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
            return;

        if (loadingView != null)
            loadingView.setVisibility(View.GONE);

        // Products are flattened in group order. For example, groups holding 2 and 3 products give
        // one list of 5, with the first group's products first.
        if (success && data != null && !data.isEmpty()) {
            ArrayList<ProductDataModel> products = new ArrayList<>();
            for ( RemoteAPI.PuzzlewareProductGroupResp group : data) {
                for( RemoteAPI.PuzzlewareProductData product : group.products) {
                    products.add(product.toModel());
                }
            }
            // The auto-select modes skip the list and hand over only the first product; if every
            // group is empty, no data is shown instead.
            if (productsFor == ProductsFor.CHANNEL_AUTO_SELECT || productsFor == ProductsFor.S_VOD_AUTO_SELECT ||
                    productsFor == ProductsFor.T_VOD_AUTO_SELECT || productsFor == ProductsFor.SESSIONS_AUTO_SELECT) {
                if (!products.isEmpty())
                    onProductAutoSelected(products.get(0));
                else
                    showNoData();
            } else {
                showProducts(products, new ProductFocusTask(this, 0));
            }

        } else {
            // This branch also covers a successful reply with null or empty data, so an empty
            // answer from the server shows the failure dialog with error.
            if (!isActive) {
                Navigation.findNavController(getView()).popBackStack();
                return;
            }
            showNoData();

            // Any earlier dialog is dismissed first, so at most one failure dialog is tracked at a
            // time.
            if (failedRequestDialog != null) {
                failedRequestDialog.dismiss();
                failedRequestDialog = null;
            }

            failedRequestDialog = new ProductsFailedRequestDialog(error);
            failedRequestDialog.showDialog(getChildFragmentManager());
        }
    }

    @Override
    public final void onResult(List<RemoteAPI.PuzzlewareProductItemResp> data, boolean failed) {
        // As with the groups callback, the handle is cleared before the lifecycle check.
        itemsCall = null;

        // Ignore the results if this Fragment is no longer resumed.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
            return;

        // On failure only the items list is cleared; the cover and the no-data views keep their
        // current state.
        if (failed) {
            itemsAdapter.submitList(null);
            return;
        }
        if (data != null && !data.isEmpty()) {
            if (itemsGrid != null) {
                // The grid accepts focus only while it has items; the rows themselves stay
                // unfocusable because itemsAdapter.isNotFocusable is set.
                itemsGrid.setFocusable(true);
                itemsGrid.setFocusableInTouchMode(true);
                itemsGrid.setClickable(true);
            }
            ArrayList<ProductBaseDataModel> items = new ArrayList<>(data.size());
            for (RemoteAPI.PuzzlewareProductItemResp product : data) {
                ProductBaseDataModel productModel = product.toModel();
                items.add(productModel);
            }
            if (itemsGridTitle != null)
                itemsGridTitle.setVisibility(View.VISIBLE);
            if (itemsNoDataView != null)
                itemsNoDataView.setVisibility(View.GONE);
            itemsAdapter.submitList(items, itemsCallback);
        } else {
            // With no items, the selected product's image becomes the cover when its URL is
            // non-empty; otherwise the items no-data text is shown.
            itemsAdapter.submitList(null);

            String logoUrl = selectedProduct != null ? selectedProduct.getImageUrl() : null;
            boolean noLogo = TextUtils.isEmpty(logoUrl);

            if (itemsGrid != null) {
                itemsGrid.setFocusable(false);
                itemsGrid.setFocusableInTouchMode(false);
                itemsGrid.setClickable(false);
            }
            if (coverImage != null && selectedProduct != null && !noLogo) {
                if (itemsNoDataView != null)
                    itemsNoDataView.setVisibility(View.GONE);
                if (itemsGridTitle != null)
                    itemsGridTitle.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                UiUtils.loadChannelLogo(logoUrl, coverImage);
            }
            else if (itemsNoDataView != null)
                itemsNoDataView.setVisibility(View.VISIBLE);
        }
    }

    public final void showNoData() {
        // The message depends on the mode, and the session modes reuse the VOD message. For any
        // other mode no text is set, but the view is still made visible.
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        if (noDataView != null) {
            if (productsFor == ProductsFor.CHANNEL || productsFor == ProductsFor.CHANNEL_AUTO_SELECT)
                noDataView.setText(R.string.products_for_channel_no_data);
            else if (productsFor == ProductsFor.S_VOD || productsFor == ProductsFor.S_VOD_AUTO_SELECT ||
                    productsFor == ProductsFor.T_VOD || productsFor == ProductsFor.T_VOD_AUTO_SELECT)
                noDataView.setText(R.string.products_for_vod_no_data);
            else if (productsFor == ProductsFor.SESSIONS || productsFor == ProductsFor.SESSIONS_AUTO_SELECT)
                noDataView.setText(R.string.products_for_vod_no_data);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ref_layout_fragment_product_for_content;
    }

    /**
     * Clicks on actionButton arrive here and do nothing in this class; the method is not final, so
     * a subclass can handle them.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Called in the auto-select modes with the first product of the groups result; empty here and
     * open to override.
     */
    public void onProductAutoSelected(ProductDataModel data) { }

    /**
     * Final and empty, so row clicks routed to this fragment have no effect.
     */
    @Override
    public final void onProductClicked(ProductBaseDataModel item) {
    }

}
