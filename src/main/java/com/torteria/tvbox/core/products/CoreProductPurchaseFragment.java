/*
 * Shows one product's details and lets the user subscribe to it or unsubscribe from it. onResume
 * reads the arguments through onSetupContent, asks the middleware for the product's items, and
 * fills the views from productData; onResult then fills the grid or shows a cover image. A click
 * on the action button or a menu option opens a PIN dialog, and confirming it opens a
 * ProductPurchaseDialog that gets this fragment as callback. onSubscribeResult flips
 * productData.subscribed on success, registers access overrides and refreshes channels. Only one
 * dialog is tracked at a time in currentDialog, and onPause cancels the pending request, dismisses
 * the dialog and detaches the click listeners that onResume attaches again.
 */
package com.torteria.tvbox.core.products;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.cac.SubscriptionOverride;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PinDialog;
import com.torteria.tvbox.core.dialogs.ProductPurchaseDialog;
import com.torteria.tvbox.core.dialogs.ProductPurchaseSuccessDialog;
import com.torteria.tvbox.core.dialogs.PurchaseFailedDialog;
import com.torteria.tvbox.core.dialogs.SubscriptionPinDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.ProductItemsRequest;
import com.torteria.tvbox.core.mw.requests.PurchaseRequest;
import com.torteria.tvbox.core.widgets.FadingVerticalGridView;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.ProductBaseDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.torteria.tvbox.models.ProductPurchaseOption;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mv.medianet.app.androidtv.R;

import retrofit2.Call;

import app.fragment.callbacks.FragmentRunnable;

/**
 * Acts as menu click listener, dialog result listener and product-items request receiver. The view
 * fields are looked up in onCreateView and can be null if the layout lacks them, which is why each
 * use checks them.
 */
public class CoreProductPurchaseFragment extends CoreProductBaseFragment implements MenuItemAdapter.OnMenuClickListener, NotificationDialog.ResultListener, ProductItemsRequest.RequestFinished, PurchaseRequest.RequestFinished, View.OnClickListener {
    public TextView titleView = null;
    public TextView descriptionView = null;
    public TextView priceView = null;
    public ImageView itemsCoverView = null;
    public TextView userInfoView = null;
    public Button goBackButton = null;
    public Button actionButton = null;

    /**
     * Set by onSetupContent during onResume; if it is still null afterwards, the fragment pops
     * itself off the back stack.
     */
    public
    ProductDataModel productData = null;

    /**
     * The single dialog this fragment tracks; opening a new one dismisses the previous one, and
     * onDismissed, a successful confirm or a purchase result clears it.
     */
    public
    NotificationDialog currentDialog = null;
    /**
     * Pending product-items call, kept so onPause can cancel it; onResult clears it.
     */
    public
    Call<?> requestCall = null;

    /**
     * Option chosen before the PIN dialog opens, later handed to ProductPurchaseDialog as
     * optionId; -1 means no option has been chosen yet.
     */
    public long selectedOptionId = -1L;

    // Registers the access overrides returned by the middleware so content becomes (un)available immediately
    public static
    void applySubscriptionOverrides(RemoteAPI.PuzzlewareProductSubscribeData data, boolean subscribed)
     {
        // A missing subscribe block (for example response.unsubscribed being null) registers
        // nothing.
        if(data == null) {
            return;
        }
        ContentAccessControl control = CoreApplication.instance.contentAccessControl;
        // The channel, S-VOD provider and T-VOD lists are handled the same way: a null list or a
        // null entry is skipped, and each remaining id becomes an override stored under its
        // computeKey().
        List<Integer> channelIds = data.chid;
        if(channelIds != null) {
            for(Integer channelId : channelIds) {
                if(channelId == null) {
                    continue;
                }
                // Unboxing happens here, so the null check above is what keeps a null entry from
                // throwing.
                long id = channelId;
                SubscriptionOverride override = new SubscriptionOverride(SubscriptionOverride.ContentType.CHANNEL, id, subscribed);
                control.overrides.put(override.computeKey(), override);
            }
        }
        List<Integer> vodProviderIds = data.vodprovid;
        if(vodProviderIds != null) {
            for(Integer vodProviderId : vodProviderIds) {
                if(vodProviderId == null) {
                    continue;
                }
                int id = vodProviderId;
                SubscriptionOverride override = new SubscriptionOverride(SubscriptionOverride.ContentType.S_VOD, id, subscribed);
                control.overrides.put(override.computeKey(), override);
            }
        }
        List<Integer> tVodIds = data.tVodId;
        if(tVodIds != null) {
            for(Integer tVodId : tVodIds) {
                if(tVodId == null) {
                    continue;
                }
                int id = tVodId;
                SubscriptionOverride override = new SubscriptionOverride(SubscriptionOverride.ContentType.T_VOD, id, subscribed);
                control.overrides.put(override.computeKey(), override);
            }
        }
    }

    @Override
    public final
    void onItemClick(MenuItemDataModel item)
     {
        // The stable id is compared both with the go-back string resource id and with purchase
        // option ids, so an option id equal to that resource id would be taken as go-back.
        int itemId = item.getStableId();
        if(itemId == R.string.product_go_back) {
            Navigation.findNavController(requireView()).popBackStack();
            return;
        }
        // Demo users never reach the PIN dialog; handlePinRequired is a hook that does nothing in
        // this class.
        if(CoreApplication.instance.isDemoUser()) {
            handlePinRequired();
            return;
        }
        // Linear search for the option whose id matches the clicked item; if none matches, no
        // dialog opens, and only the first match is used.
        for(ProductPurchaseOption option : productData.purchaseOptions) {
            if(option.id != itemId) {
                continue;
            }
            if(currentDialog != null) {
                currentDialog.dismiss();
            }
            selectedOptionId = option.id;
            // The second argument is true when the product is not yet subscribed, so the PIN
            // dialog knows whether it guards a subscribe or an unsubscribe.
            currentDialog = new SubscriptionPinDialog(CoreApplication.instance.profileManager.getActiveProfile().pin, !productData.subscribed, CoreUtils.isTvMode(), CoreUtils.isAmazonFireTv());
            currentDialog.resultListener = this;
            currentDialog.showDialog(getChildFragmentManager());
            break;
        }
    }

    @Override
    public final
    int getLayoutId()
     {
        return R.layout.ref_layout_fragment_product_purchase;
    }

    @Override
    public final
    void onProductClicked(ProductBaseDataModel product)
     {
        // do-nothing
    }

    /**
     * Moves focus from the grid's leftmost column to the action button on D-pad left. With 4
     * columns, position 8 gives 8 % 4 == 0, so focus jumps and true consumes the key; position 9
     * returns false and the grid handles the key itself.
     */
    @Override
    public final
    boolean onGridKeyEvent(KeyEvent event)
     {
        if(!(gridView instanceof FadingVerticalGridView)) {
            return false;
        }
        if(adapter.getItemCount() == 0) {
            return false;
        }
        if(event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if(event.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT) {
            return false;
        }
        int focusedPos = gridView.getSelectedPosition();
        int alignPos = ((FadingVerticalGridView)gridView).getNumOfColumns();
        if(focusedPos % alignPos != 0) {
            return false;
        }
        if(actionButton == null) {
            return false;
        }
        actionButton.requestFocus();
        return true;
    }

    @Override
    public final
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
        // The base class inflates the layout; the lookups below can yield null when an id is
        // absent.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleView = view.findViewById(R.id.productPurchaseTitle);
        descriptionView = view.findViewById(R.id.productPurchaseDescription);
        priceView = view.findViewById(R.id.productPurchasePrice);
        itemsCoverView = view.findViewById(R.id.productPurchaseItemsCover);
        userInfoView = view.findViewById(R.id.productPurchaseUserInfo);
        goBackButton = view.findViewById(R.id.productsPurchaseGoBack);
        actionButton = view.findViewById(R.id.productsPurchaseAction);
        return view;
    }

    @Override
    public final
    void onPause()
     {
        // Cancelling the call stops a late onResult; onResult also ignores results that arrive
        // while the fragment is not resumed.
        super.onPause();
        if(requestCall != null) {
            requestCall.cancel();
            requestCall = null;
        }
        if(currentDialog != null) {
            // The listener is detached before dismissing, so this dismissal does not call back
            // into the paused fragment.
            currentDialog.resultListener = null;
            currentDialog.dismiss();
        }
        if(goBackButton != null) {
            goBackButton.setOnClickListener(null);
        }
        if(actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        // Stops a cover image load that onResult may have started for itemsCoverView.
        Picasso.get().cancelRequest(itemsCoverView);
    }

    @Override
    public final
    void onClick(View v)
    {
        // Any view other than go-back is the action button, which always uses the first purchase
        // option and skips the menu choice.
        if(v == goBackButton) {
            Navigation.findNavController(requireView()).popBackStack();
        } else {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            ProductPurchaseOption option = productData.purchaseOptions.get(0);
            selectedOptionId = option.id;
            currentDialog = new SubscriptionPinDialog(CoreApplication.instance.profileManager.getActiveProfile().pin, !productData.subscribed, CoreUtils.isTvMode(), CoreUtils.isAmazonFireTv());
            currentDialog.resultListener = this;
            currentDialog.showDialog(getChildFragmentManager());
        }
    }

    @Override
    public final
    void onResume()
     {
        // Runs on every resume, so the items request and the view update are repeated each time
        // the fragment comes back.
        super.onResume();
        Bundle args = getArguments();
        // Without arguments there is no product to show, so the fragment leaves at once.
        if(args == null) {
            Navigation.findNavController(requireView()).popBackStack();
            return;
        }
        onSetupContent(args);
        if(productData == null) {
            Navigation.findNavController(requireView()).popBackStack();
            return;
        }
        if(goBackButton != null) {
            goBackButton.setOnClickListener(this);
        }
        if(actionButton != null) {
            actionButton.setOnClickListener(this);
        }
        CoreApplication CoreApp = CoreApplication.instance;
        if(adapter != null) {
            adapter.showPurchaseTint = true;
        }
        // Stored so onPause can cancel it; the answer arrives in onResult.
        requestCall = CoreApp.getProductItems(this, productData.id);
        updateViews();
    }

    /**
     * Redraws the labels and the action button from productData; onSubscribeResult calls it again
     * after toggling subscribed.
     */
    public final
    void updateViews()
     {
        if(titleView != null) {
            titleView.setText(productData.name);
        }
        if(descriptionView != null) {
            descriptionView.setText(productData.description);
        }
        if(priceView != null) {
            // NONE is checked before subscribed, so a product with no purchase button shows its
            // validUntil date and time even when subscribed is also true.
            if(productData.getPurchaseButton() == ProductDataModel.PurchaseButton.NONE) {
                Date untilDate = new Date();
                untilDate.setTime(productData.validUntil);
                priceView.setTextColor(getResources().getColor(R.color.primary, null));
                priceView.setText(getString(R.string.product_group_already_purchased_until, DateUtils.formatMonthDay(untilDate), DateUtils.formatClock(untilDate, false)));
            } else if(productData.subscribed) {
                priceView.setTextColor(getResources().getColor(R.color.primary, null));
                priceView.setText(R.string.product_group_already_purchased);
            } else {
                priceView.setText(productData.price);
            }
        }
        if(userInfoView != null) {
            // The extra user hint appears only when products are shown for channel auto-select;
            // otherwise it is cleared and takes no space.
            if(productsFor == ProductsFor.CHANNEL_AUTO_SELECT) {
                userInfoView.setText(R.string.product_purchase_channel_user_info);
                userInfoView.setVisibility(View.VISIBLE);
            } else {
                userInfoView.setText(null);
                userInfoView.setVisibility(View.GONE);
            }
        }
        if(actionButton == null) {
            return;
        }
        // When neither subscribe nor unsubscribe applies, the button is hidden and focus goes to
        // go-back, so the D-pad focus does not stay on a hidden view.
        if(productData.getPurchaseButton() == ProductDataModel.PurchaseButton.UNSUBSCRIBE) {
            actionButton.setText(R.string.product_group_unsubscribe);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.requestFocus();
        } else if(productData.getPurchaseButton() == ProductDataModel.PurchaseButton.SUBSCRIBE) {
            actionButton.setText(R.string.product_group_subscribe);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.requestFocus();
        } else {
            actionButton.setText(null);
            actionButton.setVisibility(View.GONE);
            if(goBackButton != null) {
                goBackButton.requestFocus();
            }
        }
    }

    /**
     * Called when the tracked dialog closes; detaches this fragment from it and forgets it.
     */
    @Override
    public final
    void onDismissed()
     {
        currentDialog.resultListener = null;
        currentDialog = null;
    }

    @Override
    public final
    void onConfirmed()
     {
        // After the PIN is confirmed, the dialog is swapped for the purchase dialog. A subscribed
        // product yields UNSUBSCRIBE and an unsubscribed one yields SUBSCRIBE.
        if(currentDialog instanceof PinDialog) {
            ProductPurchaseDialog.CallType callType = productData.subscribed ? ProductPurchaseDialog.CallType.UNSUBSCRIBE : ProductPurchaseDialog.CallType.SUBSCRIBE;
            currentDialog.dismiss();
            currentDialog = new ProductPurchaseDialog("ProductPurchaseDialog", CoreUtils.isTvMode());
            ((ProductPurchaseDialog)currentDialog).callType = callType;
            ((ProductPurchaseDialog)currentDialog).callback = this;
            ((ProductPurchaseDialog)currentDialog).productId = productData.id;
            ((ProductPurchaseDialog)currentDialog).optionId = selectedOptionId;
            currentDialog.resultListener = this;
            currentDialog.showDialog(getChildFragmentManager());
        }
        // This check runs after the PIN branch, but that branch has already replaced currentDialog
        // with a ProductPurchaseDialog, so both branches never run for the same confirm.
        if(currentDialog instanceof ProductPurchaseSuccessDialog) {
            currentDialog.dismiss();
            currentDialog = null;
            onPurchaseFinished();
        }
    }

    /**
     * Hook for demo users; empty here.
     */
    public
    void handlePinRequired()
     {
        // do-nothing
    }

    /**
     * Hook run after a successful subscribe or unsubscribe, or after a success dialog is
     * confirmed; empty here.
     */
    public
    void onPurchaseFinished()
     {
        // do-nothing
    }

    /**
     * The subscribed flag reports success, not the new state: after a successful unsubscribe,
     * productData.subscribed goes from true to false.
     */
    public final
    void onSubscribeResult(boolean subscribed, RemoteAPI.PuzzlewareProductSubscribeResp response, String errorText)
     {
        if(currentDialog instanceof ProductPurchaseDialog) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if(subscribed) {
            CoreApplication app = CoreApplication.instance;
            boolean previouslySubscribedToGroup = productData.subscribed;
            productData.subscribed = !previouslySubscribedToGroup;
            updateViews();
            // Stamps the update time before refreshing, and overrides are applied only when a
            // response body is present; response.subscribed grants access and
            // response.unsubscribed revokes it before channels and genres reload.
            app.setLastUpdateTime(System.currentTimeMillis());
            if(response != null) {
                applySubscriptionOverrides(response.subscribed, true);
                applySubscriptionOverrides(response.unsubscribed, false);
                app.updateChannelsAndGenres();
            }
            onPurchaseFinished();
        } else {
            // On failure the error text is shown in a dialog that has no result listener attached.
            currentDialog = new PurchaseFailedDialog(errorText, CoreUtils.isTvMode());
            currentDialog.showDialog(getChildFragmentManager());
        }
    }

    @Override
    public final
    void onResult(final List response, boolean success)
     {
        // Cleared first so onPause does not cancel a call that has already finished.
        requestCall = null;
        if(getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // With no items, the grid is emptied and made unfocusable so D-pad focus cannot land on
        // it. The product cover is shown if it has a URL; otherwise the no-data view is shown.
        if((response == null) || response.isEmpty()) {
            showProducts(null, null);
            String coverUrl = productData.getCoverUrl();

            boolean hasCover = !TextUtils.isEmpty(coverUrl);

            if(gridView != null) {
                gridView.setFocusable(false);
                gridView.setFocusableInTouchMode(false);
                gridView.setClickable(false);
            }
            if((itemsCoverView != null) && (productData != null) && hasCover) {
                if(noDataView != null) noDataView.setVisibility(View.GONE);
                itemsCoverView.setVisibility(View.VISIBLE);
                UiUtils.loadChannelLogo(coverUrl, itemsCoverView);
            } else {
                if(noDataView != null) noDataView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Focusability is restored here because an earlier empty result may have turned it off.
        if(gridView != null) {
            gridView.setFocusable(true);
            gridView.setFocusableInTouchMode(true);
            gridView.setClickable(true);
        }
        ArrayList items = new ArrayList<>(response.size());
        // Each middleware item is converted with toModel before being shown; the raw list is cast
        // unchecked to the response type.
        for(RemoteAPI.PuzzlewareProductItemResp item : (List<RemoteAPI.PuzzlewareProductItemResp>) response) {
            items.add(item.toModel());
        }
        showProducts(items, itemListener);
    }

    /**
     * Item listener handed to showProducts for the grid.
     */
    public final
    FragmentRunnable itemListener = new FragmentRunnable(this, 8);
}
