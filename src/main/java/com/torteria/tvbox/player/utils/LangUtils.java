/*
 * Turns a media track group into a UI language label: it picks a language code from the group's
 * formats, normalizes it, maps a few special codes to app string resources, and passes the rest to
 * the common display-name helper.
 */
package com.torteria.tvbox.player.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

import java.util.Locale;

import mv.medianet.app.androidtv.R;

public abstract class LangUtils
{
	/** This method returns lang for track to show in UI */
	public static String getTrackLanguage(TrackGroup trackGroup, Context context)
	{
		String lang = null;

		if (trackGroup != null)
		{
			// The loop keeps going after a match, so the last format with a non-empty language
			// wins.
			for (int i = 0; i < trackGroup.length; i++)
			{
				Format channelFormat = trackGroup.getFormat(i);
				String trackLang = channelFormat.language;
				if (!TextUtils.isEmpty(trackLang))
				{
					// Longer codes keep only the part before the first hyphen, so "en-US" becomes
					// "en"; a prefix of "xx" is dropped.
					if (trackLang.length() > 3)
					{
						String[] split = trackLang.split("-");
						if (split.length > 0)
							lang = split[0].toLowerCase(Locale.ROOT);

						if ("xx".equals(lang))
							lang = null;
					}
					else
						lang = trackLang.toLowerCase(Locale.ROOT);
				}
			}
		}

		String unknown = "und";
		if (TextUtils.isEmpty(lang))
			lang = unknown;

		if (lang.equals("ger"))
			lang = "de";

		if (context != null)
		{
			// With a null context these codes skip the resources and go to the helper.
			if (lang.equals(unknown) || lang.equals("mis") || lang.equals("nol"))
				return context.getString(R.string.lang_und);
			else if (lang.equals("mul"))
				return context.getString(R.string.lang_mul);
			else if (lang.equals("qaa") || lang.equals("org"))
				return context.getString(R.string.lang_qaa);
		}

		return com.torteria.tvbox.common.LangUtils.getLanguageDisplayName(context, lang);
	}
}
