/*
 * PIN entry for product subscription changes. PinDialog handles the PIN itself using expectedPin
 * and vouchersOnly, and onResume here only adds a message chosen by the subscribing flag.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import androidx.core.text.HtmlCompat;

import mv.medianet.app.androidtv.R;

/**
 * PIN dialog shown when subscribing to or unsubscribing from a product
 */
public class SubscriptionPinDialog extends PinDialog
{
    public final boolean subscribing;

    public SubscriptionPinDialog(String expectedPin, boolean subscribing, boolean vouchersOnly, boolean tvMode)
    {
        super(expectedPin, vouchersOnly, tvMode);
        this.subscribing = subscribing;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);
            int resource = (subscribing) ? R.string.subscription_dialog_product_subscribing :
                    R.string.subscription_dialog_product_unsubscribing;
            // The string resource is parsed as HTML in legacy mode, so any markup in it shows as
            // styled text.
            messageView.setText(HtmlCompat.fromHtml(getContext().getString(resource), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }
}
