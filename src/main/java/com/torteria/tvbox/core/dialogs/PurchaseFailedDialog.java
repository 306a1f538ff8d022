/*
 * Purchase failure notice whose message always uses the same format string, filled with the given
 * reason or, when none is given, with the unknown-error text.
 */
package com.torteria.tvbox.core.dialogs;

import android.text.TextUtils;
import android.view.View;

import mv.medianet.app.androidtv.R;

public class PurchaseFailedDialog extends NotificationDialog
{
    public final String reason; // can be null

    /**
     * tvMode comes from the caller here rather than from CoreUtils.isTvMode().
     */
    public PurchaseFailedDialog(String reason, boolean tvMode)
    {
        super("PurchaseFailedDialog", tvMode);
        this.reason = reason;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.common_dialog_purchase_failed_title);

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);

            // Example: a reason of null or "" gives the message formatted with
            // getString(R.string.unknown_error).
            if (TextUtils.isEmpty(reason))
                messageView.setText(getString(R.string.common_dialog_purchase_failed_message, getString(R.string.unknown_error)));
            else
                messageView.setText(getString(R.string.common_dialog_purchase_failed_message, reason));
        }

        if (confirmButton != null)
            confirmButton.setText(android.R.string.ok);
    }
}
