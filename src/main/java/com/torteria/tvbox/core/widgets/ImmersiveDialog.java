package com.torteria.tvbox.core.widgets;

import android.app.Dialog;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's dialogs. The dialog window takes over the system bar state of its activity,
 * so opening a dialog over a full-screen screen does not bring the hidden bars back.
 */
public class ImmersiveDialog extends DialogFragment {

    /**
     * TV (10-foot) layout when true, touch layout otherwise; fixed at construction.
     */
    public final boolean is10FootUiMode;

    public ImmersiveDialog(boolean is10FootUiMode) {
        this.is10FootUiMode = is10FootUiMode;
    }

    /**
     * Applies the dialog style. Safe to call again before the dialog is created.
     */
    public void initDialog() {
        // Theme 0 lets DialogFragment pick its default theme for the chosen style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        final FragmentActivity activity = getActivity();
        // Without a dialog window or an activity there is no state to copy.
        if (dialog == null || dialog.getWindow() == null || activity == null)
            return;
        final Window window = dialog.getWindow();
        // Runs on every start, so the dialog copies the activity's bar flags as they are each time
        // it becomes visible, not once at creation.
        window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
