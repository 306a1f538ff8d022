/*
 * Shows the software version, taken from the application's config, in a single text view.
 */
package com.torteria.tvbox.core.settings.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.CoreApplication;

import mv.medianet.app.androidtv.R;

public class CoreSoftwareVersionFragment extends Fragment
{
	public TextView versionView = null;

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.ref_layout_software_version, container, false);
		versionView = root.findViewById(R.id.aboutVersionNumber);
		return root;
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		if (versionView != null)
		{
			// Read through the static application instance on every start rather than cached, so
			// that instance must be set before this fragment starts.
			versionView.setText(CoreApplication.instance.getConfig().getSoftwareVersion());
		}
	}
}
