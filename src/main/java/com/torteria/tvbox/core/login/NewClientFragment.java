/*
 * New-client screen that shows the user/password address, built with the new-client flag true, as
 * text. Except on Amazon Fire TV, it also shows the address as a QR code; a spinner stands in
 * while no code is available.
 */
package com.torteria.tvbox.core.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

public class NewClientFragment extends Fragment {

    public ImageView qrCodeView = null;
    public TextView qrDescription = null;
    public ProgressBar qrSpinner = null;
    public TextView captionView = null;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_new_client, container, false);
        qrCodeView = view.findViewById(R.id.QRCode);
        qrDescription = view.findViewById(R.id.QRCodeDescription);
        qrSpinner = view.findViewById(R.id.QRCodeLoadingSpinner);
        captionView = view.findViewById(R.id.QRCodeCaption);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        final String qrStr = CoreUtils.getUserPassUrl(getContext(), true);

        qrDescription.setText(qrStr);

        if (qrCodeView != null) {
            final Bitmap b = CoreUtils.createQrCode(qrStr);
            // The QR bitmap is built even on Fire TV, where it is not shown, because its result
            // also drives the spinner visibility below.
            if (CoreUtils.isAmazonFireTv())
                qrCodeView.setImageResource(R.drawable.png_company_logo); //no QR code on Amazon Fire TV, show the company logo instead
            else
                if (b == null)
                    qrCodeView.setImageResource(R.drawable.ic_missing_channel_logo); //fall back to the missing-logo icon
                else
                    qrCodeView.setImageBitmap(b);

            // The spinner stays visible whenever the bitmap is null, including on Fire TV where
            // the logo is shown; otherwise it is hidden.
            qrSpinner.setVisibility(b == null ? View.VISIBLE : View.GONE);
        }

        // The caption is hidden on Fire TV, which has no QR code, and shown everywhere else.
        if (captionView != null)
            captionView.setVisibility(CoreUtils.isAmazonFireTv() ? View.GONE : View.VISIBLE);
    }

}
