package com.torteria.tvbox.core.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

import app.observers.CallbackObserver;

/**
 * Login-failure screen with an OK button, which pops back to the previous screen, and a
 * forgot-password button. In TV mode forgot-password navigates to the QR-code screen; elsewhere it
 * opens the web address directly. Click listeners and a client-state observer are attached in
 * onStart and removed in onStop. onStop also shuts down notifications.
 */
public class LoginFailedFragment extends Fragment implements View.OnClickListener {

    public Button okButton = null;
    public Button forgotButton = null;
    public TextView titleText;
    public TextView errorText;
    public TextView errorCodeText;
    public final CallbackObserver networkListener = new CallbackObserver(this, 13);

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login_failed, container, false);
        okButton = view.findViewById(R.id.loginFailedOkButton);
        forgotButton = view.findViewById(R.id.loginFailedForgotButton);

        titleText = view.findViewById(R.id.loginFailedTitleText);

        errorText = view.findViewById(R.id.loginFailedErrorText);

        errorCodeText = view.findViewById(R.id.loginFailedErrorCodeText);

        return view;
    }

    @Override
    public final void onClick(final View sender) {
        // Any other sender is ignored; only the two buttons are given this fragment as their
        // listener.
        if (sender == okButton)
            Navigation.findNavController(getView()).popBackStack();
        else
            if (sender == forgotButton)
                if (CoreUtils.isTvMode())
                    Navigation.findNavController(requireView()).navigate(R.id.action_to_forgotPasswordFragment, null, null);
                else
                    CoreUtils.openUrl(CoreUtils.getUserPassUrl(getContext(), false));
    }

    @Override
    public final void onStart() {
        super.onStart();

        // On touch devices the OK button is marked as activated; in TV mode it takes focus
        // instead, so it can be pressed without first moving focus.
        if (okButton != null) {
            okButton.setOnClickListener(this);
            if (!CoreUtils.isTvMode())
                okButton.setActivated(true);
            else
                okButton.requestFocus();
        }

        if (forgotButton != null)
            forgotButton.setOnClickListener(this);

        final CoreApplication app = CoreApplication.instance;
        // Client-state updates are observed only between onStart and onStop.
        app.clientState.observeForever(networkListener);
    }

    @Override
    public final void onStop() {
        final CoreApplication app = CoreApplication.instance;
        // Removing the forever observer balances the observeForever call in onStart. Without it,
        // the observer would keep receiving updates after the fragment stops.
        app.clientState.removeObserver(networkListener);

        if (okButton != null)
            okButton.setOnClickListener(null);

        if (forgotButton != null)
            forgotButton.setOnClickListener(null);

        // Notifications are shut down on every stop of this screen, unlike DeviceCodeFragment,
        // which keeps them while waiting for a result.
        app.shutdownNotifications();

        super.onStop();
    }

}
