/*
 * Shows a fixed notice that the content has not been purchased. It uses its own layout and
 * relabels the confirm button as a way back.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.androidtv.R;

public class NeedsPurchaseLinkDialog extends NotificationDialog {

    public NeedsPurchaseLinkDialog(boolean is10FootUiMode) {
        super("NeedsPurchaseLinkDialog", is10FootUiMode);
    }

    @Override
    public final int getLayoutId() {
        // The base onCreateView looks up its view ids in this layout. Any id the layout lacks
        // leaves that field null, and the null checks then skip it.
        return R.layout.ref_layout_notification_dialog_purchase_link;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.dialog_not_purchased_link_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.dialog_not_purchased_link_message);
        }
        if (this.confirmButton != null) {
            this.confirmButton.setVisibility(View.VISIBLE);
            this.confirmButton.setText(R.string.dialog_not_purchased_link_go_back);
        }
    }
}
