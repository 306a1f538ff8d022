/*
 * Help screen that, on each resume, takes the first entry of the login_need_help_urls array and
 * shows it as text and as a QR code.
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

public class NeedHelpFragment extends Fragment {

    public ImageView qrCodeView = null;
    public TextView webAddressLabel = null;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_need_help, container, false);
        qrCodeView = view.findViewById(R.id.QRCode);
        webAddressLabel = view.findViewById(R.id.webAddressLabel);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Only the first URL of the array is used; later entries are not read here.
        final String qrStr = CoreUtils.getFirstArrayString(R.array.login_need_help_urls);

        if (webAddressLabel != null)
            webAddressLabel.setText(qrStr);

        // The bitmap from createQrCode is set as returned; unlike NewClientFragment, there is no
        // fallback image or spinner handling.
        if (qrCodeView != null) {
            Bitmap b = CoreUtils.createQrCode(qrStr);
            qrCodeView.setImageBitmap(b);
        }
    }

}
