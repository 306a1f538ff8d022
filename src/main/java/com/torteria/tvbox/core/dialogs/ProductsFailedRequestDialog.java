/*
 * Notice that the product request failed. It holds the reason text given at construction and, on
 * resume, shows it inside a format string, or a generic message when it is absent. The confirm
 * button uses the platform's OK label.
 */
package com.torteria.tvbox.core.dialogs;

import android.text.TextUtils;
import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

/**
 * Shown when products request from MW failed for some reason.
 */
public class ProductsFailedRequestDialog extends NotificationDialog
{
    public final String message;

    public ProductsFailedRequestDialog(String reason)
    {
        super("PurchaseFailedDialog", CoreUtils.isTvMode());
        this.message = reason;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.products_failed_request_title);

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);

            // Null and empty reasons both take the generic text, so callers need not normalise the
            // reason.
            if (TextUtils.isEmpty(message))
                messageView.setText(R.string.products_failed_request_message_generic);
            else
               messageView.setText(getString(R.string.products_failed_request_message, message));
        }

        if (confirmButton != null)
            confirmButton.setText(android.R.string.ok);
    }
}
