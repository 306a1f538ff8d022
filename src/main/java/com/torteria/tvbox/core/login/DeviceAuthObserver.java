/*
 * Renders device-code login data into the owning fragment's views each time the observed value
 * changes. If the value is null or lacks a code or web address, the address, code and expiration
 * labels show "-" and nothing else is touched. Otherwise it draws the QR image from the model's QR
 * data, restarts the expiration countdown, fills in the address and code, and hides the spinner.
 * Every view is null-checked first, so a layout without one of them is tolerated.
 */
package com.torteria.tvbox.core.login;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.models.DeviceAuthDataModel;

public final class DeviceAuthObserver implements Observer {
    public final DeviceCodeFragment fragment;

    public DeviceAuthObserver(DeviceCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        DeviceAuthDataModel m = (DeviceAuthDataModel)o;

        if (m == null || TextUtils.isEmpty(m.code) || TextUtils.isEmpty(m.webAddress)) {
            if (fragment.webAddressLabel != null)
                fragment.webAddressLabel.setText("-");

            if (fragment.codeLabel != null)
                fragment.codeLabel.setText("-");

            if (fragment.expirationLabel != null)
                fragment.expirationLabel.setText("-");

            return;
        }

        String s = m.qrData;
        if (fragment.qrCodeView != null)
            fragment.qrCodeView.setImageBitmap(CoreUtils.createQrCode(s));

        if (fragment.expirationLabel != null) {
            // expiresIn is treated as seconds and scaled to milliseconds for the timer, e.g. 600
            // becomes 600000.
            long expire = m.expiresIn * 1000;
            // The running countdown is cancelled before its field is replaced, so a new code never
            // leaves the old timer ticking.
            if (fragment.expirationTimer != null)
                fragment.expirationTimer.cancel();
            fragment.expirationTimer = new ExpirationTimer(fragment, expire);
            fragment.expirationTimer.start();
        }

        if (fragment.webAddressLabel != null)
            fragment.webAddressLabel.setText(m.webAddress);

        if (fragment.codeLabel != null)
            fragment.codeLabel.setText(m.code);

        if (fragment.qrCodeSpinner != null)
            fragment.qrCodeSpinner.setVisibility(View.GONE);
    }
}
