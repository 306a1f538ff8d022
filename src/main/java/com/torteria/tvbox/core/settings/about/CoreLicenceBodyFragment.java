/*
 * Shows one licence text from a raw resource under a title, with the body scrollable. A subclass
 * supplies the resource id and title id through loadArguments, which onStart calls before reading
 * anything. The views found in onCreateView are filled in onStart.
 */
package com.torteria.tvbox.core.settings.about;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mv.medianet.app.androidtv.R;

public abstract class CoreLicenceBodyFragment extends Fragment
{
	/**
	 * Both ids use -1 to mean not set, and onStart shows nothing unless loadArguments replaced
	 * both.
	 */
	public int rawResourceId = -1;
	public int titleResId = -1;

	public TextView titleView;
	public TextView bodyText;

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.ref_layout_settings_body_text, container, false);
		titleView = root.findViewById(R.id.settingsLabel);
		bodyText = root.findViewById(R.id.settingBodyText);
		return root;
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		Bundle arguments = getArguments();
		if (arguments != null)
		{
			loadArguments(arguments);

			if (rawResourceId != -1 && titleResId != -1)
			{
				if (titleView != null)
				{
					titleView.setText(titleResId);
				}

				InputStream inputStream;

				try
				{
					// A missing resource ends onStart quietly, leaving the title set but the body
					// unchanged.
					inputStream = getResources().openRawResource(rawResourceId);
				}
				catch (Resources.NotFoundException ignored)
				{
					return;
				}

				StringBuilder builder = new StringBuilder();
				BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
				String line;

				try
				{
					while ((line = in.readLine()) != null)
					{
						// Each line is rejoined with the system line separator, so the resource's
						// own line endings are replaced and the text ends with one separator after
						// its last line.
						builder.append(line).append(System.getProperty("line.separator"));
					}

					in.close();
					inputStream.close();
				}
				catch (IOException ignored)
				{
					// A read failure drops everything read so far, and the body text is not
					// touched.
					return;
				}

				if (bodyText != null)
				{
					bodyText.setText(builder.toString());
					bodyText.setMovementMethod(new ScrollingMovementMethod());
				}
			}
		}
	}

	/**
	 * Must set rawResourceId and titleResId from the arguments. It is called on every start that
	 * has non-null arguments.
	 */
	public abstract void loadArguments(@NonNull Bundle arguments);
}
