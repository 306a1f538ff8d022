/*
 * Static helpers that read CoreApplication's application context or its current activity. They
 * cover resource lookups, QR code bitmaps, the EPG date strip, device-type checks, activity
 * launching, snackbars and Navigation back-stack queries. The only state kept is tvModeCache,
 * which fixes the TV-mode answer on first use; isTablet is built on isTvMode, and showSnackbar
 * uses it as well. Failures in QR encoding and activity launch are logged and swallowed. The
 * snackbar helpers do nothing when there is no message, no current activity or no target view.
 */
package com.torteria.tvbox.core.helper;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public abstract class CoreUtils
{
	/**
	 * With noLang set, index 0 is used. Otherwise the user's ISO-3 language picks the index: "lit"
	 * gives 2, "rus" gives 3, and any other gives 1. An index past the array's end returns "". For
	 * example, "rus" with a three-item array checks index 3, which is not below length 3, so the
	 * result is "". The context argument only supplies the language; the array itself is read from
	 * the application context.
	 */
	public static String getUserPassUrl(Context context, boolean noLang)
	{
		Resources appResources = CoreApplication.getInstance().appContext.getResources();
		TypedArray ta = appResources.obtainTypedArray(R.array.userpass_urls);

		String url = null;

		// Just get first string in the array
		if (noLang)
		{
			if (ta.length() > 0)
				url = ta.getString(0);
		}
		else // Get localized string
		{

			String lang = LangUtils.getLocaleIso3Language(context); // user selected language
			int index;

			if (lang.equalsIgnoreCase("lit")) // Lithuanian
				index = 2;
			else if (lang.equalsIgnoreCase("rus")) // Russian
				index = 3;
			else
				index = 1;

			if (ta.length() > index)
				url = ta.getString(index);
		}
		ta.recycle();
		return (url == null) ? "" : url;
	}

	public static Bitmap createQrCode(String text)
	{
		if (TextUtils.isEmpty(text))
			return null;

		QRCodeWriter qrCodeWriter = new QRCodeWriter();

		try
		{
			Resources appResources = CoreApplication.getInstance().appContext.getResources();
			int imageWidth = appResources.getDimensionPixelOffset(R.dimen.device_code_q_r_code_width);
			int imageHeight = appResources.getDimensionPixelOffset(R.dimen.device_code_q_r_code_height);

			// Passing 0 for both sizes makes the encoder return its matrix at its own minimum
			// size, so each module is one matrix cell.
			BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, 0, 0);
			int bitmapWidth = bitMatrix.getWidth();
			int bitmapHeight = bitMatrix.getHeight();

			Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

			for (int i = 0; i < bitmapWidth; i++)
			{
				for (int j = 0; j < bitmapHeight; j++)
				{
					// Each module becomes one opaque pixel, 0xFF000000 for black or 0xFFFFFFFF for
					// white.
					int setColor = bitMatrix.get(i, j) ? 0xFF000000 : 0xFFFFFFFF;

					bitmap.setPixel(i, j, setColor);
				}
			}

			// Scaling without filtering keeps the module edges sharp while the small bitmap grows
			// to the sizes in the dimension resources.
			return Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);

		}
		catch (Exception exception)
		{
			// Any failure during encoding or bitmap creation ends here and the method returns
			// null.
			Log.e("TVBoxCore", "No QR code? (" + exception.getMessage() + ")");
		}

		return null;
	}

	/**
	 * Returns null when the resource does not exist or the array is empty.
	 */
	public static String getFirstArrayString(int resId)
	{
		String value = null;
		Resources appResources = CoreApplication.getInstance().appContext.getResources();

		try
		{
			TypedArray ta = appResources.obtainTypedArray(resId);
			if (ta.length() > 0) {
				value = ta.getString(0);
				ta.recycle();
			}
		}

		catch (Resources.NotFoundException e) {
			// it's ok
		}

		return value;
	}

	public static boolean isAmazonFireTv()
	{
		return CoreApplication.getInstance().appContext.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
	}

	/**
	 * Builds one DateDataModel per day offset from today, covering the start date of the first EPG
	 * entry through the start date of the last entry, in the system time zone. Returns a Pair of
	 * that list and initialDay. The first and last entries are taken as the earliest and latest,
	 * so the list is expected in start-time order.
	 */
	public static Pair buildDateList(int requestedOffset, List epgList)
	{
		ArrayList<DateDataModel> result = new ArrayList<>();
		int initialDay = Integer.MIN_VALUE;

		if (epgList == null || epgList.isEmpty())
		{
			// With no EPG data, the strip holds only today, selected only when offset 0 was
			// requested, and initialDay is 0.
			result.add(new DateDataModel(0, (requestedOffset == 0)));
			return new Pair(result, 0);
		}

		LocalDate today = LocalDate.now(); // gets localDate
		LocalDate listFirst = java.time.Instant.ofEpochMilli(((EpgDataModel) epgList.get(0)).startTime).atZone(
				java.time.ZoneId.systemDefault()).toLocalDate();
		LocalDate listLast = java.time.Instant.ofEpochMilli(((EpgDataModel) epgList.get(epgList.size() - 1)).startTime).atZone(
				java.time.ZoneId.systemDefault()).toLocalDate();

		int backDays = 0, forwardDays = 0;

		// Both ranges are clamped at zero, so today is always in the strip, even when every entry
		// is in the past or the future.
		if (listFirst.isBefore(today))
			backDays = (int)ChronoUnit.DAYS.between(listFirst, today);

		if (listLast.isAfter(today))
			forwardDays = (int)ChronoUnit.DAYS.between(today, listLast);

		for (int i = -backDays; i <= forwardDays; i++)
		{
			// For example, first entry 2 days ago and last 3 days ahead give offsets -2 to 3, six
			// entries. A requested offset of -1 gives initialDay 1. An offset outside the range
			// leaves initialDay at Integer.MIN_VALUE.
			if (i == requestedOffset)
				initialDay = Math.abs(i);

			result.add(new DateDataModel(i, i == requestedOffset));
		}
		return new Pair(result, initialDay);
	}

	public static boolean isRtl()
	{
		return (CoreApplication.getInstance().appContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
	}

	public static boolean isTablet()
	{
		// A device counts as a tablet when it is not in TV mode and its smallest width is at least
		// 600dp.
		return !CoreUtils.isTvMode() && CoreApplication.getInstance().appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static Boolean tvModeCache;

	public static boolean isTvMode()
	{
		// Queried once and cached for the process, so a later change of UI mode is not picked up.
		if (tvModeCache == null)
			tvModeCache = ((UiModeManager) CoreApplication.getInstance().appContext.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

		return tvModeCache;
	}

	public static void startIntent(Intent intent, boolean openInNewStack)
	{
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
		// context such as the application context used below.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// CLEAR_TASK together with NEW_TASK clears the task before the activity starts, so it
		// opens on an empty back stack.
		if (openInNewStack)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		try
		{
			CoreApplication.getInstance().appContext.startActivity(intent);
		}
		catch (Exception e)
		{
			Log.e("TVBoxCore", "Failed to load: " + e.getMessage());
		}
	}

	public static void openUrl(String url)
	{
		if (TextUtils.isEmpty(url)) return;

		CoreUtils.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
	}

	public static void showSnackbarById(int resId) {
		Activity currentActivity = CoreApplication.getInstance().getCurrentActivity();
		if (currentActivity == null)
			return;
		showSnackbar(Snackbar.LENGTH_LONG, currentActivity.getString(resId));
	}

	public static void showSnackbar(int length, String msg)
	{
		if (TextUtils.isEmpty(msg))
			return;

		Activity activity = CoreApplication.getInstance().getCurrentActivity();

		if (activity == null)
			return;

		// Prefers the activity's dedicated snackbar layout and falls back to its main container.
		View target = activity.findViewById(R.id.snackBarLayout);

		if (target == null)
			target = activity.findViewById(R.id.activity_container);

		if (target != null)
		{
			Snackbar snackbar = Snackbar.make(target, msg, length);

			View snackbarView = snackbar.getView();

			if (isTvMode())
			{
				snackbarView.setBackgroundTintList(ColorStateList.valueOf(target.getResources().getColor(R.color.snackbar_background_color, null)));
				int textColor = target.getResources().getColor(R.color.snackbar_text_color, null);
				// The message TextView is reached through the snackbar view's first child, which
				// is cast to SnackbarContentLayout.
				TextView textMessage = ((SnackbarContentLayout) ((ViewGroup) snackbarView).getChildAt(0)).getMessageView();
				textMessage.setTextColor(textColor);
			}

			snackbar.show();
		}
	}

	/**
	 * Unlike showSnackbar, this recolours the snackbar in every mode and shrinks it to its
	 * content, centred in its parent.
	 */
	public static void showPrayerSnackbar(int length, String msg)
	{
		if (TextUtils.isEmpty(msg))
			return;

		Activity activity = CoreApplication.getInstance().getCurrentActivity();

		if (activity == null) {
			return;
		}

		View target = activity.findViewById(R.id.prayerSnackBarLayout);

		if (target == null)
			target = activity.findViewById(R.id.activity_container);



		if (target != null)
		{
			Resources targetResources = target.getResources();
			Snackbar snackbar = Snackbar.make(target, msg, length);
			View snackbarView = snackbar.getView();
			snackbarView.setBackgroundTintList(ColorStateList.valueOf(targetResources.getColor(R.color.prayer_snackbar_background_color, null)));

			int textColor = targetResources.getColor(R.color.prayer_snackbar_text_color, null);
			TextView textMessage = ((SnackbarContentLayout) ((ViewGroup) snackbarView).getChildAt(0)).getMessageView();
			textMessage.setTextColor(textColor);

			// The cast assumes the snackbar view sits in a CoordinatorLayout, or it throws.
			CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
			params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			snackbarView.setLayoutParams(params);

			snackbar.show();
		}
	}

	/**
	 * Only checks whether the destination is current or on the back stack and performs no
	 * navigation; a null controller returns false.
	 */
	public static boolean navigateToDestination(NavController navController, int destinationId)
	{
		if (navController == null)
			return false;

		NavDestination destination;

		try
		{
			destination = navController.getCurrentDestination();
			// True when the destination is the current one or on the back stack; looking up its
			// back stack entry throws when it is on neither.
			if (destination == null || destination.getId() != destinationId)
				navController.getBackStackEntry(destinationId);
			return true;
		}
		catch (IllegalArgumentException ignored)
		{
		}

		return false;
	}

	public static boolean isCurrentDestination(NavController navController, int destinationId)
	{
		// Delegates to hasDestination, so this is also true when the id belongs to a navigation
		// graph that contains the current destination.
		return hasDestination(navController, destinationId);
	}

	public static boolean isInBackStack(NavController navController, int destinationId)
	{
		if (navController == null)
			return false;

		try
		{
			// getBackStackEntry throws IllegalArgumentException when the id is not on the back
			// stack, which maps to false here.
			navController.getBackStackEntry(destinationId);
			return true;
		}
		catch (IllegalArgumentException ignored)
		{
		}

		return false;
	}

	// Walks up the destination hierarchy looking for the given id
	public static boolean hasDestination(NavController navController, int from)
	{
		if (navController == null)
			return false;

		NavDestination destination = navController.getCurrentDestination();

		while (destination != null)
		{
			if (destination.getId() == from)
				return true;

			// Moving to the parent graph lets a nested graph's id match while any destination
			// inside it is current.
			destination = destination.getParent();
		}

		return false;
	}
}
