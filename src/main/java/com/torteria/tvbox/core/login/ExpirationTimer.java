/*
 * Counts down in one-second steps, writing the remaining time into the owning fragment's
 * expiration label, and pops that fragment's back stack when the time runs out.
 */
package com.torteria.tvbox.core.login;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.navigation.Navigation;

import java.util.Locale;

class ExpirationTimer extends CountDownTimer {

    public final DeviceCodeFragment owner;

    ExpirationTimer(final DeviceCodeFragment fragment, final long millis) {
        super(millis, 1000);
        owner = fragment;
    }

    @Override
    public final void onTick(final long millisUntilFinished) {
        final TextView lab = owner.expirationLabel;
        // Whole seconds are split into hours, minutes and seconds: 3725000 ms gives 3725 s, shown
        // as 01:02:05.
        final long rem = millisUntilFinished / 1000;
        lab.setText(String.format(Locale.getDefault(),
                "%02d:%02d:%02d", rem / 3600, (rem % 3600) / 60, (rem % 60)));
    }

    @Override
    public final void onFinish() {
        Navigation.findNavController(owner.getView()).popBackStack();
    }

}
