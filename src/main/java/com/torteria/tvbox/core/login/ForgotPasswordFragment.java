/*
 * Shows the user/password web address, built by CoreUtils.getUserPassUrl with the flag false, both
 * as text and as a QR code. Both are rebuilt on every resume.
 */
package com.torteria.tvbox.core.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

public class ForgotPasswordFragment extends Fragment {

    public ImageView qrCodeView = null;
    public TextView webAddressLabel = null;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        qrCodeView = view.findViewById(R.id.QRCode);
        webAddressLabel = view.findViewById(R.id.webAddressLabel);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The address is computed on resume rather than in onCreateView, so the text and the code
        // are refreshed each time the screen comes back.
        final String qrStr = CoreUtils.getUserPassUrl(getContext(), false);

        if (webAddressLabel != null)
            webAddressLabel.setText(qrStr);

        // Each view is filled only if the layout provided it, so a layout without one of them
        // still works.
        if (qrCodeView != null) {
            Bitmap b = CoreUtils.createQrCode(qrStr);
            qrCodeView.setImageBitmap(b);
        }
    }
}
