/*
 * Shows caller-supplied description text in a dedicated full-screen layout, with no title or
 * button text of its own.
 */
package com.torteria.tvbox.core.dialogs;

import mv.medianet.app.androidtv.R;

public class FullScreenDescriptionDialog extends NotificationDialog {

    /**
     * Read in each onResume, so it should be set before the dialog resumes. A null value leaves
     * the message empty.
     */
    public String description;

    public FullScreenDescriptionDialog(String tag, boolean is10FootUiMode) {
        super(tag, is10FootUiMode);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_full_screen_description;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.messageView != null)
            this.messageView.setText(this.description);
    }
}
