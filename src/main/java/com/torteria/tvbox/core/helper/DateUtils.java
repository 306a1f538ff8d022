/*
 * Time arithmetic and formatting for EPG display: progress percentages, minute and clock-duration
 * strings, and locale-aware date and clock text. The date formatters are static fields filled by
 * initFormats from the current activity's locale, or the default locale when there is none. Each
 * format method first calls initFormats(false), so the formatters are built on first use and
 * rebuilt only when a caller forces it.
 */
package com.torteria.tvbox.core.helper;

import android.content.Context;
import android.icu.text.DateTimePatternGenerator;
import android.icu.text.SimpleDateFormat;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mv.medianet.app.androidtv.R;

public abstract class DateUtils
{
	/**
	 * Multiplies before dividing to keep integer precision. For example, start 1000, finish 3000
	 * and current 2500 give 100 × 1500 / 2000 = 75. Times at or before start, or a span of zero or
	 * less, give 0; times after finish give 100.
	 */
	public static int getProgressPercent(long startTime, long finishTime, long currentTime)
	{
		if (currentTime <= startTime || finishTime <= startTime)
			return 0;
		else if (currentTime > finishTime)
			return 100;

		return (int) (100 * (currentTime - startTime) / (finishTime - startTime));
	}

	public static String formatMinutes(long valueMs)
	{
		// Negative values and the two MAX_VALUE values are treated as "no duration" and give "".
		// Durations under one minute also give "", while 150000 ms gives the localized string for
		// 2 minutes.
		if (valueMs < 0 || valueMs == Long.MAX_VALUE || valueMs == Integer.MAX_VALUE)
			return "";

		long minutes = TimeUnit.MILLISECONDS.toMinutes(valueMs);

		if (minutes > 0)
			return CoreApplication.getInstance().appContext.getResources().getString(R.string.minutes, minutes);
		else
			return "";
	}

	public static String formatTime(boolean bySecond, long valueMs)
	{
		// Values with no duration return the pattern text itself as a placeholder.
		if (valueMs < 0 || valueMs == Long.MAX_VALUE || valueMs == Integer.MAX_VALUE)
			return (bySecond ? "HH:mm:ss" : "HH:mm");

		// Hours are not wrapped at 24. For example, 3723000 ms gives 01:02:03, and 90000000 ms
		// gives 25:00 without seconds.
		long hh = valueMs / 60 / 60 / 1000;
		long mm = valueMs / 60 / 1000 % 60;
		long ss = valueMs / 1000 % 60;

		if (bySecond)
			return String.format(Locale.ROOT, "%02d:%02d:%02d", hh, mm, ss);
		else
			return String.format(Locale.ROOT, "%02d:%02d", hh, mm);
	}

	public static Locale locale;

	public static SimpleDateFormat yearFormat;
	public static SimpleDateFormat monthDayFormat;
	public static SimpleDateFormat timeFormat;
	public static SimpleDateFormat timeSecondsFormat;

	public static SimpleDateFormat weekdayFormat = null;
	public static SimpleDateFormat dayFormat = null;
	public static SimpleDateFormat longDateFormat = null;
	public static SimpleDateFormat shortDateFormat = null;

	/**
	 * A non-null locale marks the formatters as built, so without forceInit later calls return at
	 * once.
	 */
	public static void initFormats(boolean forceInit)
	{
		if (!forceInit && locale != null)
			return;

		Context context = CoreApplication.getInstance().getCurrentActivity();

		String[] languages = LangUtils.defaultLanguages;

		locale = (context == null) ?
				Locale.getDefault() :
				context.getResources().getConfiguration().getLocales().get(0);
		android.icu.text.DateTimePatternGenerator generator;

		// getBestPattern reorders the skeletons and adds separators to suit the locale, while the
		// literal patterns below keep their fixed order.
		generator = android.icu.text.DateTimePatternGenerator.getInstance(locale);

		monthDayFormat = new SimpleDateFormat(generator.getBestPattern("MMMdd"), locale);
		dayFormat = new SimpleDateFormat(generator.getBestPattern("dd"), locale);
		yearFormat = new SimpleDateFormat("yyyy", locale);

		weekdayFormat = new SimpleDateFormat("E", locale);
		timeFormat = new SimpleDateFormat(generator.getBestPattern("HH:mm"), locale);
		timeSecondsFormat = new SimpleDateFormat(generator.getBestPattern("HH:mm:ss"), locale);
		longDateFormat = new SimpleDateFormat("d MMM EEEE", locale);
		new SimpleDateFormat("EEEE dd", locale);
		shortDateFormat = new SimpleDateFormat("MM.dd", locale);
		new SimpleDateFormat("EEEE", locale);
	}

	public static String formatMonthDay(Date date)
	{
		initFormats(false);
		return monthDayFormat.format(date);
	}

	public static String formatClock(Date date, boolean showSeconds)
	{
		initFormats(false);
		return (showSeconds) ? timeSecondsFormat.format(date) : timeFormat.format(date);
	}

	public static String formatYear(Date date)
	{
		initFormats(false);
		return yearFormat.format(date);
	}

	/**
	 * The range is half-open: startRange counts as inside and endRange does not, so back-to-back
	 * ranges never both match one instant.
	 */
	public static boolean isInRange(long target, long startRange, long endRange)
	{
		return target >= startRange && target < endRange;
	}
}
