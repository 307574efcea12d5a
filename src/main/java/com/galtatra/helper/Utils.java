/*
 * Static helpers shared across the app: typed wrappers over the default SharedPreferences, date
 * parsing and formatting with SimpleDateFormat, relative-time and day-bucket labels with numeric
 * header ids for lists and chat, screen, keyboard and toast helpers, alarms keyed by a broadcast
 * action, and a JSON POST that pushes a data message to one device token. Many date helpers pass
 * through the parseTime overloads, often turning a timestamp into a "dd/MM/yyyy HH:mm:ss" string
 * and back, which drops the milliseconds. Parse failures are mostly caught and replaced by the
 * current time or an empty string, so callers get a value instead of an exception. The only state
 * shared between calls is the preference store and the millisecond constants.
 */
package com.galtatra.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no instance state, so methods can be called in any
 * order.
 */
public class Utils {

	// Preference wrapping
	public static void setPref(Context context, String KEY, String value) {
		// Each setter reads the default preferences for the context's package and writes with
		// commit(), which finishes the write before returning, so a getPref right after sees the
		// new value.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY, value);
		editor.commit();
	}

	/**
	 * Returns default_value when the key is absent; if the key was stored with a different type,
	 * getString throws ClassCastException.
	 */
	public static String getPref(Context context, String KEY, String default_value) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		return preference.getString(KEY, default_value);
	}

	public static void setPref(Context context, String KEY, boolean value) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(KEY, value);
		editor.commit();
	}

	/**
	 * The overload is picked by the default's type, so a value saved with the boolean setter must
	 * be read with a boolean default, or SharedPreferences throws ClassCastException.
	 */
	public static boolean getPref(Context context, String KEY, boolean default_value) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		return preference.getBoolean(KEY, default_value);
	}

	/**
	 * Removing a key that is not present leaves the store unchanged; a later getPref then returns
	 * its default.
	 */
	public static void delPref(Context context, String KEY) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preference.edit();
		editor.remove(KEY);
		editor.commit();
	}

	public static void setPref(Context context, String KEY, int value) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(KEY, value);
		editor.commit();
	}

	/**
	 * getPref(ctx, key, 0) selects this int overload, while 0L selects the long one; the literal
	 * must match the type the value was saved with.
	 */
	public static int getPref(Context context, String KEY, int default_value) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		return preference.getInt(KEY, default_value);
	}

	public static void setPref(Context context, String KEY, long value) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(KEY, value);
		editor.commit();
	}

	public static long getPref(Context context, String KEY, long default_value) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		return preference.getLong(KEY, default_value);
	}

	/**
	 * The value is the width in pixels of the default display, so it changes with the orientation
	 * at the moment of the call.
	 */
	public static int getDeviceWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * The string is used as a package name; getPackageInfo throwing NameNotFoundException is the
	 * only path that gives false.
	 */
	public static boolean appInstalledOrNot(Activity activity, String uri) {
		PackageManager pm = activity.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public static void showKeyBoard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so if the keyboard is already showing this call
		// hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void hideKeyboard(Context context, IBinder binder) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The binder is a window token, typically from view.getWindowToken(); flags 0 hides the
		// keyboard however it was opened.
		imm.hideSoftInputFromWindow(binder, 0);
	}

	public static Typeface getNormal(Context context) {
		// Each call builds a new Typeface from the asset root; createFromAsset throws when the
		// font file is not packaged.
		return Typeface.createFromAsset(context.getAssets(), "Lato-Light.ttf");
	}

	public static Typeface getBold(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
	}


	/**
	 * Null gives false; otherwise the whole sequence must match the platform's email pattern, not
	 * just a part of it.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	public static String parseCalendarFormat(Calendar calendar, String format) {
		// The English locale keeps month names, AM/PM markers and digits in English whatever the
		// device language; the time zone is the device default.
		SimpleDateFormat s = new SimpleDateFormat(format, new Locale("en"));
		return s.format(calendar.getTime());
	}

	public static String parseTime(long timestamp, String format) {
		SimpleDateFormat s = new SimpleDateFormat(format, new Locale("en"));
		return (s.format(new Date(timestamp)));
	}

	/**
	 * On a ParseException the stack trace is printed and the current time is returned, so bad
	 * input looks like "now" to every caller below.
	 */
	public static Date parseTime(String time, String format) {

		SimpleDateFormat s = new SimpleDateFormat(format, new Locale("en"));
		try {
			return s.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return new Date();
		}
	}
	public static String getAge(String birthDate) {
		Calendar today = Calendar.getInstance();
		Calendar birthDateCalendar = Calendar.getInstance();

		// The birth date must be "dd/MM/yyyy"; unparsable input becomes now and so yields "0".
		// Example: born in August, checked in March with years 34 apart, gives 34, then drops to
		// 33 because March comes before August.
		Date birth = parseTime(birthDate, "dd/MM/yyyy");

		birthDateCalendar.setTime(birth);

		int age = today.get(Calendar.YEAR) - birthDateCalendar.get(Calendar.YEAR);
		// The age is decremented before the birthday in the current year, comparing the month and
		// then the day of the month, so leap years do not shift it.
		if (today.get(Calendar.MONTH) < birthDateCalendar.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birthDateCalendar.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birthDateCalendar.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return Integer.toString(age);
	}
	/**
	 * Any failure, including a null or mismatched input, returns an empty string. Example:
	 * "09/03/2024 18:30:00" read with "dd/MM/yyyy HH:mm:ss" and written with "dd MMM yyyy" gives
	 * "09 Mar 2024".
	 */
	public static String parseTime(String timestamp, String currentFormat, String requiredFormat) {

		Date date = null;
		SimpleDateFormat s = new SimpleDateFormat(currentFormat, new Locale("en"));
		try {
			date = s.parse(timestamp);

			s = new SimpleDateFormat(requiredFormat, new Locale("en"));
			return (s.format(date));

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The string is read as UTC, then formatted and parsed again with the same pattern in the
	 * device zone; because both steps use one zone, the Date returned is the UTC instant, limited
	 * to the fields the pattern holds.
	 */
	public static Date parseTimeUTCtoDefault(String time, String format) {

		SimpleDateFormat s = new SimpleDateFormat(format, new Locale("en"));
		try {

			s.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = s.parse(time);

			SimpleDateFormat newFormater = new SimpleDateFormat(format, new Locale("en"));
			newFormater.setTimeZone(Calendar.getInstance().getTimeZone());

			String currentTime = newFormater.format(date);
			return newFormater.parse(currentTime);

		} catch (Exception e) {
			e.printStackTrace();
			Debug.e("Exception", "error time " + e.getMessage());
			return new Date();
		}
	}

	/**
	 * The current time is formatted in the device zone, so its precision is cut to the pattern,
	 * then the result is written and read again in UTC. With a date-only pattern at UTC+5:30,
	 * local midnight is 18:30 UTC on the previous day, so the result is UTC midnight of that
	 * previous day.
	 */
	public static Date parseTimeDefaulttoUTC(String format) {

		SimpleDateFormat s = new SimpleDateFormat(format, new Locale("en"));
		try {

			long timestamp = (new Date()).getTime();
			String time = parseTime(timestamp, format);

			s.setTimeZone(Calendar.getInstance().getTimeZone());
			Date date = s.parse(time);

			SimpleDateFormat newFormater = new SimpleDateFormat(format, new Locale("en"));
			newFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
			String currentTime = newFormater.format(date);
			return newFormater.parse(currentTime);

		} catch (Exception e) {
			e.printStackTrace();
			Debug.e("Exception", "error time " + e.getMessage());
			return new Date();
		}
	}

	public static float convertDpToPixel(Context context, float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// DENSITY_DEFAULT is 160, so the factor is densityDpi / 160; at 480 dpi the factor is 3
		// and 16dp becomes 48 pixels.
		return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
	public static void showToast(Context context, String text) {
		// Toast.makeText needs a thread with a Looper, which in practice means calling these from
		// the main thread.
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Activity activity, int resource_id) {

		Toast.makeText(activity, resource_id, Toast.LENGTH_LONG).show();
	}
	/**
	 * A null context returns false at once; any exception from the system service, such as a
	 * SecurityException without the network-state permission, is printed and leaves false.
	 */
	public static boolean isInternetConnectedCheck(Context context) {
		boolean connected = false;
		if (context == null) {
			return connected;
		}
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			// The loop stops at the first connected network, so the result is true if at least one
			// network reports connected.
			for (NetworkInfo ni : networkInfo) {
				if (ni.isConnected()) {
					connected = true;
					break;
				} else {
					connected = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return connected;
	}

	public static String getYoutubeVideoThumb(String url) {
		String thumbURL = "";
		if (url != null && url.length() > 0) {
			// Everything after the last slash is kept, query text included: "…/abc123" gives
			// "abc123". A string with no slash is kept whole, because lastIndexOf returns -1 and
			// +1 makes the start 0.
			String videoId = url.substring(url.lastIndexOf("/") + 1, url.length());
			thumbURL = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
		}
		return thumbURL;
	}

	public static String getYoutubeVideoID(String url) {
		String videoId = "";
		if (url != null && url.length() > 0) {
			videoId = url.substring(url.lastIndexOf("/") + 1, url.length());
		}
		return videoId;
	}

	/**
	 * Logs, at error level under the tag "KeyHash:", one Base64 SHA-1 digest for each signing
	 * signature and returns nothing; Base64.DEFAULT adds a trailing newline to each logged value.
	 */
	public static void getHashKey(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}


	/**
	 * All four values fit in int: DAY_MILLIS is 86,400,000, and 7 * DAY_MILLIS later is
	 * 604,800,000, still below the int limit.
	 */
	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

	public static String getTimeAgo(long time) {

		// Values below 10^12 are taken as seconds: 1,700,000,000 becomes 1,700,000,000,000 ms.
		if (time < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			time *= SECOND_MILLIS;
		}

		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		// A future time or a non-positive one returns null, so callers must handle a null label.
		if (time > now || time <= 0) {
			return null;
		}

		// Worked cases: 30 s gives "0s", 90 s gives "1m", 30 min gives "30m", 75 min gives "1h", 5
		// h gives "5 h" with a space, 30 h gives "1d". From 48 h on, the time is shown as "dd MMM
		// yyyy" by formatting to a string and reformatting it.
		final long diff = now - time;
		if (diff < MINUTE_MILLIS) {
			return "0s";
		} else if (diff < 2 * MINUTE_MILLIS) {
			return "1m";
		} else if (diff < 50 * MINUTE_MILLIS) {
			return diff / MINUTE_MILLIS + "m";
		} else if (diff < 90 * MINUTE_MILLIS) {
			return "1h";
		} else if (diff < 24 * HOUR_MILLIS) {
			return diff / HOUR_MILLIS + " h";
		} else if (diff < 48 * HOUR_MILLIS) {
			return "1d";
		} else {
			String timeString = parseTime(time, "dd/MM/yyyy HH:mm:ss");
			return parseTime(timeString, "dd/MM/yyyy HH:mm:ss", "dd MMM yyyy");
		}
	}

	public static String formatToYesterdayOrToday(String dateStr) {

		// Unlike the parseTime helpers, these formats use the device locale. A parse failure keeps
		// the current Date and so yields "Today".
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar notificationTime = Calendar.getInstance();
		notificationTime.setTime(date);

		Calendar currentTime = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);

		Calendar oldDay = Calendar.getInstance();
		oldDay.add(Calendar.DATE, -6);

		DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

		// The checks run in order: same calendar day gives "Today", the previous calendar day
		// gives "Yesterday". Next, a day in the same year as six days ago with a later day-of-year
		// gives a rounded day count. Anything else is printed as "dd MMM yyyy".
		if ((notificationTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR))) {
			return "Today";
		} else if ((notificationTime.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))) {
			return "Yesterday";
		} else if ((notificationTime.get(Calendar.YEAR) == oldDay.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) > oldDay.get(Calendar.DAY_OF_YEAR) )) {
			// The millisecond gap is divided by 1000 in long arithmetic before it becomes a
			// double, so days is whole seconds over 86,400; a gap of 3.4 days rounds to "3 days
			// ago".
			double differece = Math.abs(Calendar.getInstance().getTimeInMillis() - notificationTime.getTimeInMillis()) / 1000;
			double days = differece / 60 / 60 / 24;
			return Math.round(days) + " days ago";
		} else {
			return dateFormat.format(date);
		}

	}

	public static String formatToYesterdayOrTodayInviteEvent(String dateStr) {

		// The date-only pattern parses to local midnight, so a date equal to today is not after
		// now and goes to the past branch as "Today"; a parse failure also ends there because it
		// keeps the current time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar notificationTime = Calendar.getInstance();
		notificationTime.setTime(date);

		Calendar currentTime = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);

		Calendar inFuture = Calendar.getInstance();
		inFuture.add(Calendar.DATE, 1);

		Calendar oldDay = Calendar.getInstance();
		oldDay.add(Calendar.DATE, -6);

		Calendar nextWeek = Calendar.getInstance();
		nextWeek.add(Calendar.DATE, 6);

		// Future dates give "Tomorrow" for the next calendar day, or "In a week" when the year
		// matches six days ahead and the day-of-year is before it; otherwise they give "in
		// Future...". Past dates give "Today", "Yesterday", "Last week" for days later than six
		// days back in the same year, or "Older...".
		if(notificationTime.getTimeInMillis() > currentTime.getTimeInMillis()){
			if((notificationTime.get(Calendar.YEAR) == inFuture.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == inFuture.get(Calendar.DAY_OF_YEAR))){
				return "Tomorrow";
			} else if ((notificationTime.get(Calendar.YEAR) == nextWeek.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) < nextWeek.get(Calendar.DAY_OF_YEAR))) {

				return "In a week";

			}else {
				return "in Future...";

			}
		}else{
			if ((notificationTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR))) {
				return "Today";
			} else if ((notificationTime.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))) {
				return "Yesterday";
			} else if ((notificationTime.get(Calendar.YEAR) == oldDay.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) > oldDay.get(Calendar.DAY_OF_YEAR))) {

				return "Last week";

			} else {
				return "Older...";

			}
		}
	}

	/**
	 * Runs the same classification as formatToYesterdayOrTodayInviteEvent and returns a fixed id
	 * per label: Tomorrow 1, In a week 2, in Future 3, Today 4, Yesterday 5, Last week 6, Older 7.
	 */
	public static Long getHeaderIdEventDateTime(String dateStr) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		try {
			date = sdf.parse(dateStr);

			Calendar notificationTime = Calendar.getInstance();
			notificationTime.setTime(date);

			Calendar currentTime = Calendar.getInstance();
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, -1);

			Calendar inFuture = Calendar.getInstance();
			inFuture.add(Calendar.DATE, 1);

			Calendar oldDay = Calendar.getInstance();
			oldDay.add(Calendar.DATE, -6);

			Calendar nextWeek = Calendar.getInstance();
			nextWeek.add(Calendar.DATE, 6);

			if(notificationTime.getTimeInMillis() > currentTime.getTimeInMillis()){
				if((notificationTime.get(Calendar.YEAR) == inFuture.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == inFuture.get(Calendar.DAY_OF_YEAR))){
					return 1l;

				} else if ((notificationTime.get(Calendar.YEAR) == nextWeek.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) < nextWeek.get(Calendar.DAY_OF_YEAR))) {

					return 2l;

				}else {
					return 3l;

				}

			}else{
				if ((notificationTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR))) {
					return 4l;
				} else if ((notificationTime.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))) {
					return 5l;
				} else if ((notificationTime.get(Calendar.YEAR) == oldDay.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) > oldDay.get(Calendar.DAY_OF_YEAR))) {

					return 6l;

				} else {
					return 7l;

				}
			}



		} catch (ParseException e) {
			// After a parse failure the method returns 1 below, the same id as Tomorrow.
			e.printStackTrace();
		}

		return 1l;
	}


	public static String getChatTime(String dateStr) {

		// A parse failure keeps the current time, which then counts as today and shows as a clock
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar notificationTime = Calendar.getInstance();
		notificationTime.setTime(date);

		Calendar currentTime = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);

		DateFormat onlyDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// The "hh:mm a" pattern is a 12-hour clock in the device locale; today's messages show the
		// time and older ones "dd/MM/yyyy".
		DateFormat onlyTimeFormat = new SimpleDateFormat("hh:mm a");
		if ((notificationTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR))) {
			return onlyTimeFormat.format(date);
		} else {
			return onlyDateFormat.format(date);
		}

	}


	public static String getTime(long timestamp) {

		Date date = new Date();
		try {

			// Formatting to a string and parsing it back in the device zone drops the
			// milliseconds; a timestamp at 14:05:33.900 local prints as "02:05 PM" under an
			// English locale.
			String dateStr = parseTime(timestamp, "dd/MM/yyyy HH:mm:ss");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DateFormat onlyTimeFormat = new SimpleDateFormat("hh:mm a");
		return onlyTimeFormat.format(date);
	}

	public static Long getHeaderIdDate(long timestamp) {

		// The string round trip cuts the timestamp to local midnight, so every timestamp from the
		// same local day returns the same id; a 14:05 timestamp returns the milliseconds of 00:00
		// that day.
		String strDate = parseTime(timestamp, "dd/MM/yyyy");
		Date dateValue = parseTime(strDate, "dd/MM/yyyy");
		return dateValue.getTime();
	}

	public static Long getHeaderIdDateInviteEvent(long timestamp) {

		String strDate = parseTime(timestamp, "dd/MM/yyyy");
		Date dateValue = parseTime(strDate, "dd/MM/yyyy");
		Calendar notificationTime = Calendar.getInstance();
		notificationTime.setTime(dateValue);

		Calendar currentTime = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);

		Long dateMilli = dateValue.getTime();
		// Today and yesterday keep their own midnight value; every other day, past or future,
		// returns the same constant 123456789.
		if ((notificationTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR))) {
			return dateMilli;
		} else if ((notificationTime.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) && (notificationTime.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR))) {
			return dateMilli;
		} else {
			return 123456789l;
		}

	}

	public static String getTimeDifference(long time) {

		SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// Formatting and parsing now in GMT at second precision gives the current instant without
		// its milliseconds, so time must be epoch milliseconds too.
		inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String currentTime = inputFormat.format(Calendar.getInstance().getTime());

		try {
			Date date1 = inputFormat.parse(currentTime);
			long different = date1.getTime() - time;


			// The gap is split into whole days, then whole hours of the remainder, then minutes. A
			// 15-day gap gives "2w", 3 days gives "3ds", 1 day gives "1d", 5 hours gives "5h", 12
			// minutes gives "12m", and under a minute gives "0s".
			int days = (int) (different / DAY_MILLIS);
			different = different % DAY_MILLIS;

			int hours = (int) (different / HOUR_MILLIS);
			different = different % HOUR_MILLIS;

			int minute = (int) (different / MINUTE_MILLIS % 60);

			if (days > 0) {
				if (days == 1) {
					return days + "d";
				} else {
					int weeks = days / 7;
					if (weeks > 0) {
						return weeks + "w";
					} else {
						return days + "ds";
					}
				}
			} else {
				if (hours > 0) {
					if (hours == 1) {
						return hours + "h";
					} else {
						return hours + "h";
					}

				} else {
					// A future time makes the gap negative, so days and hours are not positive and
					// the result is a negative minute count such as "-5m", or "0s" within a
					// minute.
					if (minute == 0) {
						return "0s";
					} else
						return minute + "m";
				}
			}

		} catch (ParseException e) {
			return "";
		}
	}

	public static Integer getEmojiResourceFromName(Activity context, String name) {
		Integer intResourceValue = 0;
		// A name holding ".png" is cut at its last dot, so "smile.png" looks up "smile"; a null or
		// empty name looks up "avatar". getIdentifier returns 0 when no drawable has that name.
		if (name != null && name.length() > 0) {
			if (name.contains(".png")) {
				name = name.substring(0, name.lastIndexOf("."));
			}
			intResourceValue = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		} else {
			intResourceValue = context.getResources().getIdentifier("avatar", "drawable", context.getPackageName());
		}

		return intResourceValue;
	}

	public static Bitmap getBitmapFromEventImageName(Activity context, String name) {
		// The resource id comes from getEmojiResourceFromName, so a null or empty name decodes the
		// "avatar" drawable.
		Integer intResourceValue = getEmojiResourceFromName(context, name);
		return BitmapFactory.decodeResource(context.getResources(), intResourceValue);
	}


	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
								   boolean filter) {
		// Taking the smaller ratio makes the longer side equal maxImageSize and keeps the aspect
		// ratio: 800x400 with max 200 gives ratios 0.25 and 0.5, so 200x100. Images smaller than
		// the maximum are enlarged.
		float ratio = Math.min(
				maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		// With filter true the scaling uses bilinear filtering, which is smoother but slower than
		// false.
		return Bitmap.createScaledBitmap(realImage, width,
				height, filter);
	}


	public static String getAndroidId(Activity activity) {
		String deviceId = "";

		try {
			deviceId = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// A null or empty id becomes "No DeviceId"; if the lookup throws, the initial empty
			// string is returned.
			if (deviceId == null)
				deviceId = "No DeviceId";
			else {
				if (deviceId.length() <= 0) {
					deviceId = "No DeviceId";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceId;

	}

	/**
	 * Performs blocking network I/O, so it must run off the main thread, where Android throws
	 * NetworkOnMainThreadException. The endpoint comes from the system property "fcm.url" when
	 * set. IOException and JSONException propagate to the caller after the connection is closed.
	 */
	public static void sendNotification(String token, JSONObject message) throws IOException, JSONException {
		String SERVER_URL = System.getProperty("fcm.url", "https://fcm.googleapis.com/fcm/send");
		URL url = new URL(SERVER_URL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Method and headers are set before connect(), because URLConnection throws
			// IllegalStateException when request properties change after connecting.
			connection.setDoOutput(true);
			connection.setRequestProperty("project_id", "YOUR_PROJECT_ID");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestMethod("POST");
			String authKey = "key=YOUR_FCM_SERVER_KEY";
			connection.setRequestProperty("Authorization", authKey);
			connection.connect();
			JSONArray registrationIDs = new JSONArray(Arrays.asList(token));

			// The body is {"registration_ids": [token], "data": message}, so exactly one device
			// token is addressed per call.
			JSONObject messageObject = new JSONObject();
			messageObject.put("registration_ids", registrationIDs);
			messageObject.put("data", message);
			//writing message to stream
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(messageObject.toString().getBytes("UTF-8"));
			outputStream.close();
			// getInputStream throws an IOException for an error status, so a rejected request
			// never reaches the parsing below.
			InputStream inputStream = connection.getInputStream();
			// The "\A" delimiter makes Scanner return the whole stream as one token; an empty body
			// makes next() throw NoSuchElementException, and a non-JSON body makes the JSONObject
			// constructor throw.
			String response = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
			inputStream.close();

			JSONObject responseJson = new JSONObject(response);
			Debug.e("response", "" + responseJson);
		} finally {
			// Closes the socket, and with it the streams, when the request fails too.
			connection.disconnect();
		}
	}

	public static float random(float min, float max) {
		// Math.random() is below 1, so the result lies in [min, max) and never equals max when min
		// < max.
		return (float) (min + (Math.random() * (max - min)));
	}

	public static int random(int min, int max) {
		// The draw covers [min, max + 1) and is rounded, and the clamp folds max + 1 back to max.
		// For 1..3: 1 covers [1, 1.5), 2 and 3 cover a width of 1 each, and 3 also takes [3.5, 4).
		int value = Math.round((float) (min + (Math.random() * ((max - min) + 1))));
		if (value > max) {
			return max;
		} else if (value < min) {
			return min;
		}
		return value;
	}

	public static boolean getScreenOpen(Context context, String CHAT_SCREEN) {
		// Reads the boolean stored under the given key and gives false when it was never set; pair
		// it with the boolean setPref.
		return getPref(context, CHAT_SCREEN, false);
	}


	public static boolean radarSevenDayExpire(String lastLoginTime) {

		// The argument must be epoch milliseconds as a decimal string; non-numeric or empty text
		// throws NumberFormatException, and null throws as well.
		long dateInmilli = Long.parseLong(lastLoginTime);
		String dateString = parseTime(dateInmilli, "dd/MM/yyyy HH:mm:ss");
		Date date = parseTime(dateString, "dd/MM/yyyy HH:mm:ss");

		Calendar notificationTime = Calendar.getInstance();
		notificationTime.setTime(date);

		long _7day_interval = 7 * DAY_MILLIS;

		Calendar currentTime = Calendar.getInstance();
		long diff = currentTime.getTimeInMillis() - notificationTime.getTimeInMillis();

		// True once at least 604,800,000 ms (seven days) have passed since the login time, after
		// the string round trip has dropped its milliseconds.
		return diff >= _7day_interval;
	}

	public static boolean isUserOfflineInRadar(String lastLoginTime) {

		// An empty string gives false, while null throws NullPointerException on length().
		if (lastLoginTime.length() > 0) {

			long dateInmilli = Long.parseLong(lastLoginTime);
			String dateString = parseTime(dateInmilli, "dd/MM/yyyy HH:mm:ss");
			Date date = parseTime(dateString, "dd/MM/yyyy HH:mm:ss");

			Calendar notificationTime = Calendar.getInstance();
			notificationTime.setTime(date);

			// Subtracting one DATE keeps the clock time, so the user counts as offline once the
			// last login is more than 24 hours old.
			Calendar lastDay = Calendar.getInstance();
			lastDay.add(Calendar.DATE, -1);
			if (lastDay.getTimeInMillis() > notificationTime.getTimeInMillis()) {
				return true;
			}
		}
		return false;
	}

	public static void setAlarm(Context context, String action, long milliSec) {

		AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(action);
		// A PendingIntent matches another by action and request code, not extras, so a second
		// setAlarm with the same action replaces the first, and canceAlarm with that action finds
		// it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, alarmIntent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSec);

		// RTC_WAKEUP fires at the wall-clock time in milliSec and wakes the device; the Calendar
		// step leaves the value unchanged.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	public static void canceAlarm(Context context, String action) {
		AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(action);
		// The PendingIntent is rebuilt with the same action, request code and flags as in
		// setAlarm, so it matches the scheduled one that cancel removes.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, alarmIntent, 0);

		alarmMgr.cancel(pendingIntent);

	}


	public static boolean isForeground(Context context, String myPackage) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;

		if (componentInfo.getPackageName().equals(myPackage))
			return true;

		return false;
	}


	public static boolean isEventIsLive(String eventStartTime) {


		// The input carries a literal "at", for example "dd MMM yyyy at hh:mm PM"; it is removed
		// by reformatting and the result parsed again, and a failed reformat yields "" which
		// parses to the current time.
		String dateString = parseTime(eventStartTime, "dd MMM yyyy 'at' hh:mm aa", "dd MMM yyyy hh:mm aa");
		Date date = parseTime(dateString, "dd MMM yyyy hh:mm aa");

		Calendar startTime = Calendar.getInstance();
		startTime.setTime(date);

		Calendar expiryTime = Calendar.getInstance();
		expiryTime.setTime(date);
		expiryTime.add(Calendar.HOUR, 4);

		Calendar now = Calendar.getInstance();

		// The event is live strictly after its start and strictly before start plus 4 hours; a
		// 7:00 PM start is live until 11:00 PM.
		if (now.getTimeInMillis() > startTime.getTimeInMillis() && now.getTimeInMillis() < expiryTime.getTimeInMillis()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEventExpired(String eventStartTime) {

		// A null or empty start time counts as not expired; otherwise the event expires once more
		// than 4 hours have passed since its start.
		if (eventStartTime != null && eventStartTime.length() > 0) {

			String dateString = parseTime(eventStartTime, "dd MMM yyyy 'at' hh:mm aa", "dd MMM yyyy hh:mm aa");
			Date date = parseTime(dateString, "dd MMM yyyy hh:mm aa");

			Calendar expiryTime = Calendar.getInstance();
			expiryTime.setTime(date);
			expiryTime.add(Calendar.HOUR, 4);

			Calendar now = Calendar.getInstance();

			return (now.getTimeInMillis() > expiryTime.getTimeInMillis());

		} else {

			return false;

		}
	}
}
