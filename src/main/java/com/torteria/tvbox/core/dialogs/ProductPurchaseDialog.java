package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.PurchaseRequest;
import com.torteria.tvbox.core.products.CoreProductPurchaseFragment;

import mv.medianet.app.androidtv.R;

import retrofit2.Call;

/**
 * Shown while MW subscribes to or unsubscribes from a product. The result goes to callback through
 * onSubscribeResult, which also closes this dialog; it cannot be cancelled while the call runs.
 */
public class ProductPurchaseDialog extends NotificationDialog
{
    public enum CallType {SUBSCRIBE, UNSUBSCRIBE}

    public CallType callType = CallType.SUBSCRIBE;
    public CoreProductPurchaseFragment callback = null;
    /**
     * -1 until the creator sets the product and option.
     */
    public long productId = -1L;
    public long optionId = -1L;

    public Call<RemoteAPI.PuzzlewareProductSubscribeResp> purchaseCall = null;
    /**
     * Stays true on later resumes, so coming back to the dialog never sends a second call.
     */
    public boolean requestSent = false;

    public ProductPurchaseDialog(String tag, boolean tvMode)
    {
        super(tag, tvMode);
        setCancelable(false);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Set on every resume, so the title always follows the current callType.
        if (titleView != null)
            titleView.setText(callType == CallType.UNSUBSCRIBE ? R.string.product_group_unsubscribe : R.string.product_group_subscribe);

        if (spinner != null)
            spinner.setVisibility(View.VISIBLE);

        // Hidden while the call runs, so the user cannot confirm or close the dialog.
        if (confirmButton != null)
            confirmButton.setVisibility(View.GONE);

        // The call is sent once, on the first resume.
        if (!requestSent)
        {
            requestSent = true;
            // null when MW or its service is missing; in that case the failure has already gone to
            // callback.
            purchaseCall = sendRequest();
        }
    }

    /**
     * Without MW or its service the request reports a failure to callback at once and returns null.
     */
    public final Call<RemoteAPI.PuzzlewareProductSubscribeResp> sendRequest()
    {
        final PuzzlewareMW mw = CoreApplication.instance.mwClient;
        final RemoteAPI.PuzzlewareService service = mw != null ? mw.puzzlewareService : null;

        // No duration or payment method is sent on these calls.
        PurchaseRequest request = new PurchaseRequest(service, callback, productId, optionId, -1L, null)
        {
            @Override
            public Call<RemoteAPI.PuzzlewareProductSubscribeResp> createCall()
            {
                final long customerId = mw.userData.customerId;
                // Languages are read when the call is built. A null list is sent as an empty
                // string.
                final String language = LangUtils.buildLanguageList(mw.language, mw.audioLanguage, mw.subtitleLanguage, true);
                // callType is read when the call is built, so a change made before then still
                // takes effect.
                if (callType == CallType.UNSUBSCRIBE)
                    return service.unsubscribeProduct(productId, customerId, language == null ? "" : language);
                return service.subscribeProduct(productId, customerId, offerId, language == null ? "" : language);
            }
        };
        return request.execute();
    }
}
