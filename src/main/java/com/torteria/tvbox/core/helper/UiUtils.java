/*
 * Static view helpers used across the app. They cover Picasso image loads with fallback drawables,
 * screen size and dp-to-pixel conversion, and scale animations built from resource values. They
 * also show or hide the soft keyboard and dim an image in grey through one shared color filter.
 */
package com.torteria.tvbox.core.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.torteria.tvbox.core.CoreApplication;
import com.squareup.picasso.Picasso;

import mv.medianet.app.androidtv.R;

public abstract class UiUtils
{
	/**
	 * Created on the first `applyGrayscale` call and then reused by every later call.
	 */
	public static ColorMatrixColorFilter grayscaleFilter;

	/**
	 * A null view or empty URL returns without touching the view, so any previous image stays.
	 */
	public static void loadPersonImage(String url, ImageView imageView)
	{
		if(imageView == null || TextUtils.isEmpty(url))
			return;

		Picasso.get().load(url).placeholder(R.drawable.png_person_placeholder).error(R.drawable.ic_missing_channel_logo).into(imageView);
	}

	public static void loadChannelLogo(String url, ImageView imageView)
	{
		if(imageView == null || TextUtils.isEmpty(url))
			return;

		Picasso.get().load(url).error(R.drawable.ic_missing_channel_logo).into(imageView);
	}

	/**
	 * From API 30 this returns the current window's bounds. Older versions read the default
	 * display's metrics instead, and either path gives 0 if the window service is unavailable or
	 * the context is null.
	 */
	public static int getScreenDimension(Context context, boolean height)
	{
		if(context == null)
			return 0;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			if(wm != null)
			{
				Rect bounds = wm.getCurrentWindowMetrics().getBounds();

				return height ? bounds.height() : bounds.width();
			}
		}

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		if(wm != null)
			wm.getDefaultDisplay().getMetrics(metrics);

		return height ? metrics.heightPixels : metrics.widthPixels;
	}

	/**
	 * Rounds up: 3 dp at density 1.5 is 4.5, which becomes 5. Without a current activity the value
	 * comes back unchanged.
	 */
	public static int dpToPixels(int dimension)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = CoreApplication.instance.getCurrentActivity();

		if(activity == null)
			return dimension;

		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return (int) Math.ceil(dimension * metrics.density);
	}

	public static ScaleAnimation createScaleInAnimation(Context context)
	{
		TypedValue savedFactor = new TypedValue();
		context.getResources().getValue(R.dimen.default_scale_factor, savedFactor, true);

		// A factor of 0.1 animates from 1.1 down to 1.0; the scale-out method runs the reverse.
		return createScaleAnimation(context, savedFactor.getFloat() + 1.0f, 1.0f);
	}

	public static ScaleAnimation createScaleOutAnimation(Context context)
	{
		TypedValue savedFactor = new TypedValue();
		context.getResources().getValue(R.dimen.default_scale_factor, savedFactor, true);

		return createScaleAnimation(context, 1.0f, savedFactor.getFloat() + 1.0f);
	}

	public static ScaleAnimation createScaleAnimation(Context context, float fromScale, float toScale)
	{
		// Scales about the view's centre. `setFillAfter` keeps the final scale once the animation
		// ends.
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(context.getResources().getInteger(R.integer.default_scale_duration));
		scaleAnimation.setFillAfter(true);

		return scaleAnimation;
	}

	public static void hideKeyboard(EditText editText)
	{
		if(editText == null)
			return;

		InputMethodManager inputMethodManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		if(inputMethodManager != null)
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showKeyboard(EditText editText)
	{
		if(editText == null)
			return;

		InputMethodManager inputMethodManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		if(inputMethodManager != null)
		{
			// Focus is requested first so the keyboard attaches to this field.
			editText.requestFocus();
			inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void applyGrayscale(ImageView imageView)
	{
		if(UiUtils.grayscaleFilter == null)
		{
			ColorMatrix saturationMatrix = new ColorMatrix();
			saturationMatrix.setSaturation(0.0f);
			UiUtils.grayscaleFilter = new ColorMatrixColorFilter(saturationMatrix);
		}

		imageView.setColorFilter(UiUtils.grayscaleFilter);
		// 128 out of 255 leaves the image at about half opacity.
		imageView.setImageAlpha(128);
	}
}
