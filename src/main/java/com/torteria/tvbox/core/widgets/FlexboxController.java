package com.torteria.tvbox.core.widgets;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torteria.tvbox.core.helper.TileData;

import java.util.Locale;

/**
 * Fills the views of an info flexbox (IMDb rating, info line, age rating) from tile data.
 */
public abstract class FlexboxController
{
	/**
	 * Every view may be null. A view with nothing to show is hidden. The two flags go to
	 * TileData.getInfoLine; when the line carries the age rating, the age rating view stays hidden.
	 * Returns true when at least one view is shown, so the caller can hide the whole flexbox.
	 */
	public static boolean bindInfo(View imdbContainer, TextView imdbRatingView, TextView infoLineView, TextView ageRatingView,
								   TileData tileData, boolean withAgeRating, boolean withDuration)
	{
		// Stays false when every view is null.
		boolean shown = false;

		if (imdbContainer != null && imdbRatingView != null)
		{
			// One decimal in the device locale, as in the details screens.
			boolean hasRating = tileData.rating > 0;
			imdbRatingView.setText(hasRating ? String.format(Locale.getDefault(), "%.1f", tileData.rating) : null);
			imdbContainer.setVisibility(hasRating ? View.VISIBLE : View.GONE);
			// Assigned rather than combined, since this is the first view checked.
			shown = hasRating;
		}

		if (infoLineView != null)
		{
			String infoLine = tileData.getInfoLine(withAgeRating, withDuration);
			infoLineView.setText(infoLine);
			infoLineView.setVisibility(TextUtils.isEmpty(infoLine) ? View.GONE : View.VISIBLE);
			shown |= !TextUtils.isEmpty(infoLine);
		}

		if (ageRatingView != null)
		{
			// When withAgeRating is true, the rating is already in the info line, so this view is
			// cleared and hidden.
			String ageRating = withAgeRating ? null : tileData.getAgeRating();
			ageRatingView.setText(ageRating);
			ageRatingView.setVisibility(TextUtils.isEmpty(ageRating) ? View.GONE : View.VISIBLE);
			shown |= !TextUtils.isEmpty(ageRating);
		}

		return shown;
	}
}
