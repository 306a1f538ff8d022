/*
 * Demo-link screen that reuses the new-client layout. It replaces the layout's title and shows the
 * first entry of login_try_demo_link_urls as text and as a QR code.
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

public class TryDemoLinkFragment extends Fragment {

    public ImageView qrCodeView = null;
    public TextView descriptionLabel = null;
    public ProgressBar qrSpinner = null;
    public TextView titleView = null;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // This layout is shared with NewClientFragment, so the title is replaced in onResume.
        final View view = inflater.inflate(R.layout.fragment_new_client, container, false);
        qrCodeView = view.findViewById(R.id.QRCode);
        descriptionLabel = view.findViewById(R.id.QRCodeDescription);
        qrSpinner = view.findViewById(R.id.QRCodeLoadingSpinner);
        titleView = view.findViewById(R.id.fragmentTitle);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        final String qrStr = CoreUtils.getFirstArrayString(R.array.login_try_demo_link_urls);

        if (titleView != null)
            titleView.setText(R.string.login_fragment_try_demo_link);

        if (descriptionLabel != null)
            descriptionLabel.setText(qrStr);

        // The bitmap is set exactly as returned, with no fallback image when it is null.
        if (qrCodeView != null) {
            final Bitmap b = CoreUtils.createQrCode(qrStr);
            qrCodeView.setImageBitmap(b);
        }

        // The spinner is hidden unconditionally, even if no QR code was produced. qrSpinner is not
        // null-checked, so the layout must contain it.
        qrSpinner.setVisibility(View.GONE);
    }

}
