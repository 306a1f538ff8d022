/*
 * Shows the privacy text from a string resource in the shared settings body layout, rendering its
 * HTML markup and making it scrollable.
 */
package com.torteria.tvbox.core.settings.about;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import mv.medianet.app.androidtv.R;

public class CorePrivacyFragment extends Fragment
{
	public TextView bodyView = null;

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.ref_layout_settings_body_text, container, false);
		bodyView = root.findViewById(R.id.settingBodyText);
		return root;
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		if (bodyView != null)
		{
			// Parsed in legacy mode so the markup in the string resource shows as formatted text.
			// This runs again on every start.
			bodyView.setText(HtmlCompat.fromHtml(requireContext().getString(R.string.privacy), HtmlCompat.FROM_HTML_MODE_LEGACY));
			// Lets the text view scroll content that is longer than its height.
			bodyView.setMovementMethod(new ScrollingMovementMethod());
		}
	}
}
