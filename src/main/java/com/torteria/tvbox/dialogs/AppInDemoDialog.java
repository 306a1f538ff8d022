/*
 * Handles the buttons of the demo-mode dialog. Confirm leads to new client registration: in TV
 * mode it navigates the activity's navFragment controller to a deep link read from a string
 * resource, otherwise it opens the URL returned by CoreUtils.getUserPassUrl. Cancel shuts down the
 * application's notifications.
 */
package com.torteria.tvbox.dialogs;

import android.net.Uri;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.CoreAppInDemoDialog;
import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

/**
 * Shown while the app runs in demo mode; the confirm button leads to new client registration.
 */
public class AppInDemoDialog extends CoreAppInDemoDialog
{
    public AppInDemoDialog()
    {
        super();
    }

    @Override
    public final void onClick(View v)
    {
        if (v == confirmButton)
        {
            if (CoreUtils.isTvMode())
            {
                NavDeepLinkRequest.Builder builder = NavDeepLinkRequest.Builder.fromUri(Uri.parse(getContext().getString(R.string.nav_deeplink_new_client_fragment)));
                NavDeepLinkRequest navRequest = builder.build();
                NavController navController = Navigation.findNavController(getActivity(), R.id.navFragment);
                navController.navigate(navRequest);
            }
            else
                CoreUtils.openUrl(CoreUtils.getUserPassUrl(getContext(), true));
        }
        else if (v == cancelButton)
            CoreApplication.instance.shutdownNotifications();

        // Runs for any clicked view, so a view other than the two buttons just closes the dialog.
        dismiss();
    }
}
