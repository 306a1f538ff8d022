/*
 * Notification dialog that, each time it resumes, sets its title to the profile-name input error
 * text and shows its confirm button, skipping either view while it is still null.
 */
package com.torteria.tvbox.core.dialogs.tvProfiles;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

import mv.medianet.app.androidtv.R;

public class NameCanNotBeEmpty extends NotificationDialog {

    public NameCanNotBeEmpty() {
        super("NameCanNotBeEmpty", true);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (titleView != null) {
            titleView.setText(R.string.profile_name_input_error);
        }
        if (confirmButton != null) {
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

}
