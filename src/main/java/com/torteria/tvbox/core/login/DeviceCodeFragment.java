/*
 * Device-code login screen. On each resume it clears the stored credentials, initialises the
 * client and registers forever-observers for device authorisation and client state. On pause it
 * cancels the expiration timer if one is set and removes both observers. It also shuts
 * notifications down on pause unless waitingForResult is true.
 */
package com.torteria.tvbox.core.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.CoreApplication;

import mv.medianet.app.androidtv.R;

import app.observers.CallbackObserver;

public class DeviceCodeFragment extends Fragment {

    public ImageView qrCodeView = null;
    public TextView webAddressLabel = null;
    public TextView codeLabel = null;
    public ProgressBar qrCodeSpinner = null;
    public CountDownTimer expirationTimer = null;
    public TextView expirationLabel = null;
    public final CallbackObserver loginListener = new CallbackObserver(this, 12);
    public final DeviceAuthObserver connectionListener = new DeviceAuthObserver(this);
    public boolean waitingForResult = false;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_device_code, container, false);

        qrCodeView = view.findViewById(R.id.QRCode);
        webAddressLabel = view.findViewById(R.id.webAddressLabel);
        codeLabel = view.findViewById(R.id.codeLabel);
        qrCodeSpinner = view.findViewById(R.id.QRCodeLoadingSpinner);
        expirationLabel = view.findViewById(R.id.codeExpiration);

        return view;
    }

    @Override
    public final void onPause() {
        if (expirationTimer != null)
            expirationTimer.cancel();

        final CoreApplication app = CoreApplication.instance;
        app.clientState.removeObserver(loginListener);
        app.deviceAuth.removeObserver(connectionListener);
        // While waitingForResult is true, notifications are left running across the pause.
        if (!waitingForResult)
            app.shutdownNotifications();

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        final CoreApplication app = CoreApplication.instance;
        // Credentials are cleared before the client is initialised and before either observer is
        // attached.
        app.setCredentials(null, null, false);

        app.initMwClient();

        // Observers added with observeForever are not bound to the fragment lifecycle, so each
        // must be removed in onPause to balance this call on every resume.
        app.deviceAuth.observeForever(connectionListener);
        app.clientState.observeForever(loginListener);

        if (qrCodeView != null)
            qrCodeView.requestFocus();
    }

}
