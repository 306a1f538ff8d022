/*
 * Success notice after a product purchase; onResume fills the title, message and confirm label
 * from string resources.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.androidtv.R;

public class ProductPurchaseSuccessDialog extends NotificationDialog
{
    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(getString(R.string.dialog_product_purchase_success_title, (Object) null));

        if (messageView != null)
        {
            messageView.setText(getString(R.string.dialog_product_purchase_success_message));
            messageView.setVisibility(View.VISIBLE);
        }

        if (confirmButton != null)
            confirmButton.setText(R.string.dialog_product_purchase_success_confirm);
    }

    protected ProductPurchaseSuccessDialog()
    {
        // Passes no tag and tvMode false to the base dialog.
        super(null, false);
    }
}
