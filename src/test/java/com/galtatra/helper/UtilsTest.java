/*
 * Drives the Utils helpers against a Robolectric activity that is rebuilt before each test, with
 * Robolectric shadows in place of preferences, package manager, keyboard, connectivity, alarms,
 * activity manager, settings, toasts and logs. Each test pins exact outputs, so the expected
 * strings and numbers record the formats Utils must keep: relative-time labels,
 * Today/Yesterday/Tomorrow headings, header ids, ages, event windows and presence checks.
 * Time-based tests build their inputs from the current clock, and several allow 2000 ms for the
 * gap between the test's now and the one Utils reads.
 */
package com.galtatra.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Millisecond spans: HOUR is 3,600,000 and DAY is 86,400,000.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;

	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so its window, decor view
		// and system services exist for the tests.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void preferencesAreStoredReadBackAndDeleted() {
		Utils.setPref(activity, "name", "Ann");
		Utils.setPref(activity, "chat", true);
		Utils.setPref(activity, "count", 3);
		// 5000000000 is above Integer.MAX_VALUE, so this exercises the long overload separately
		// from the int one on the line before.
		Utils.setPref(activity, "time", 5000000000L);
		assertEquals("Ann", Utils.getPref(activity, "name", ""));
		assertTrue(Utils.getScreenOpen(activity, "chat"));
		assertEquals(3, Utils.getPref(activity, "count", 0));
		assertEquals(5000000000L, Utils.getPref(activity, "time", 0L));

		Utils.delPref(activity, "name");
		assertEquals("none", Utils.getPref(activity, "name", "none"));
		// A key that was never stored is expected to read as false rather than throw.
		assertFalse(Utils.getScreenOpen(activity, "never set"));
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-xxhdpi")
	public void displayWidthAndDpFollowTheDensity() {
		// 400 dp at xxhdpi density (3x) is 1200 px, and 10 dp is 30 px.
		assertEquals(1200, Utils.getDeviceWidth(activity));
		assertEquals(30f, Utils.convertDpToPixel(activity, 10f), 0.001f);
	}

	@Test
	public void installedAppIsFound() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.chat";
		shadowOf(activity.getPackageManager()).installPackage(info);

		assertTrue(Utils.appInstalledOrNot(activity, "com.example.chat"));
		assertFalse(Utils.appInstalledOrNot(activity, "com.example.missing"));
	}

	@Test
	public void keyboardIsShownAndHidden() {
		View view = activity.getWindow().getDecorView();
		ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));

		Utils.showKeyBoard(activity, view);
		// The shadow input method manager records show and hide requests, so visibility can be
		// asserted without a real keyboard.
		assertTrue(keyboard.isSoftInputVisible());
		Utils.hideKeyboard(activity, view.getWindowToken());
		assertFalse(keyboard.isSoftInputVisible());
	}

	@Test
	public void fontsLoadFromTheAssets() {
		assertNotNull(Utils.getNormal(activity));
		// Only non-null is checked, so any typeface that loads passes.
		assertNotNull(Utils.getBold(activity));
	}

	@Test
	public void emailsAreChecked() {
		assertTrue(Utils.isValidEmail("ann@example.com"));
		assertFalse(Utils.isValidEmail("ann@"));
		// A null address must give false, not an exception.
		assertFalse(Utils.isValidEmail(null));
	}

	@Test
	public void datesAreParsedAndFormatted() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2020, Calendar.MARCH, 5, 14, 30, 0);
		// Calendar.set leaves the milliseconds of getInstance in place, so they are zeroed for the
		// Date equality two lines below to hold.
		calendar.set(Calendar.MILLISECOND, 0);
		assertEquals("05 Mar 2020", Utils.parseCalendarFormat(calendar, "dd MMM yyyy"));
		assertEquals("05/03/2020 14:30:00", Utils.parseTime(calendar.getTimeInMillis(), "dd/MM/yyyy HH:mm:ss"));
		assertEquals(calendar.getTime(), Utils.parseTime("05/03/2020 14:30", "dd/MM/yyyy HH:mm"));
		assertEquals("2020-03-05", Utils.parseTime("05/03/2020", "dd/MM/yyyy", "yyyy-MM-dd"));
		// The input is read as UTC: 1577836800000 is midnight on 1 January 2020 UTC, and ten hours
		// add 36,000,000.
		assertEquals(1577872800000L, Utils.parseTimeUTCtoDefault("01/01/2020 10:00:00", "dd/MM/yyyy HH:mm:ss").getTime());
		// This overload takes only a format, and the result is expected to be the current instant
		// within 2 s.
		assertEquals(new Date().getTime(), Utils.parseTimeDefaulttoUTC("dd/MM/yyyy HH:mm:ss").getTime(), 2000);
	}

	@Test
	public void unparsableDatesFallBack() {
		long now = new Date().getTime();
		assertEquals(now, Utils.parseTime("not a date", "dd/MM/yyyy").getTime(), 2000);
		assertEquals(now, Utils.parseTimeUTCtoDefault("not a date", "dd/MM/yyyy").getTime(), 2000);
		// The three-argument form gives an empty string, not the current time, for unparsable or
		// null input.
		assertEquals("", Utils.parseTime("not a date", "dd/MM/yyyy", "yyyy"));
		assertEquals("", Utils.parseTime(null, "dd/MM/yyyy", "yyyy"));
		assertEquals("0", Utils.getAge("not a date"));
		assertEquals("Today", Utils.formatToYesterdayOrToday("not a date"));
		// Unparsable input falls into header group 1, the same group as tomorrow in the event test
		// below.
		assertEquals(Long.valueOf(1), Utils.getHeaderIdEventDateTime("not a date"));
	}

	@Test
	public void ageIsOneLessBeforeTheBirthday() {
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -30);
		// The birth date is 30 years ago plus one day, so the birthday is tomorrow and the age is
		// still 29.
		birth.add(Calendar.DATE, 1);
		assertEquals("29", Utils.getAge(Utils.parseCalendarFormat(birth, "dd/MM/yyyy")));
	}

	@Test
	public void ageOnTheBirthdayOfALeapYearBirth() {
		Calendar today = Calendar.getInstance();
		// The birth date is today's day and month in 2000, so the expected age is the current year
		// minus 2000.
		String birthDate = Utils.parseCalendarFormat(today, "dd/MM/") + "2000";
		assertEquals(String.valueOf(today.get(Calendar.YEAR) - 2000), Utils.getAge(birthDate));
	}

	@Test
	public void toastsShowTextAndStringResources() {
		Utils.showToast(activity, "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// The int overload resolves a string resource, so the toast shows its text, not the id.
		Utils.showToast(activity, android.R.string.ok);
		assertEquals(activity.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void internetConnectionIsChecked() {
		// Robolectric's default network counts as connected. Once the mobile entry is replaced
		// with a DISCONNECTED one, the check must fail, and a null context gives false instead of
		// throwing.
		assertTrue(Utils.isInternetConnectedCheck(activity));
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		assertFalse(Utils.isInternetConnectedCheck(activity));
		assertFalse(Utils.isInternetConnectedCheck(null));
	}

	@Test
	public void youtubeLinksGiveIdAndThumbnail() {
		assertEquals("abc123", Utils.getYoutubeVideoID("https://youtu.be/abc123"));
		assertEquals("https://img.youtube.com/vi/abc123/0.jpg", Utils.getYoutubeVideoThumb("https://youtu.be/abc123"));
		assertEquals("", Utils.getYoutubeVideoID(""));
		// Both empty and null links give empty strings for the id and the thumbnail.
		assertEquals("", Utils.getYoutubeVideoThumb(null));
	}

	@Test
	public void hashOfTheSigningKeyIsLogged() throws Exception {
		byte[] certificate = {1, 2, 3, 4};
		// Gives the package one known signature so the expected hash can be computed in the test.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{new Signature(certificate)};

		Utils.getHashKey(activity);
		// The expected value is the Base64 of the SHA digest of the certificate bytes.
		// Base64.DEFAULT appends a newline, so the logged text must match it exactly.
		String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), Base64.DEFAULT);
		assertEquals(expected, ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
	}

	@Test
	public void relativeTimeLabels() {
		long now = new Date().getTime();
		assertEquals("5m", Utils.getTimeAgo(now - 5 * 60 * 1000));
		// The same instant is passed in seconds here, and both units are expected to give 5m.
		assertEquals("5m", Utils.getTimeAgo((now - 5 * 60 * 1000) / 1000));
		// Note the exact spacing: minutes read "5m", but hours read "5 h".
		assertEquals("5 h", Utils.getTimeAgo(now - 5 * HOUR));
		assertEquals(Utils.parseTime(now - 3 * DAY, "dd MMM yyyy"), Utils.getTimeAgo(now - 3 * DAY));
		// A time in the future gives null, not a label.
		assertNull(Utils.getTimeAgo(now + HOUR));

		// 2 hours 1 minute gives 2h, so part hours are dropped.
		assertEquals("2h", Utils.getTimeDifference(now - 2 * HOUR - 60 * 1000));
		assertEquals("1d", Utils.getTimeDifference(now - DAY - HOUR));
		// Past one day the label switches to the plural suffix: 3 days 1 hour gives 3ds, while 1
		// day 1 hour gives 1d.
		assertEquals("3ds", Utils.getTimeDifference(now - 3 * DAY - HOUR));
		// 15 days is two whole weeks, so 2w.
		assertEquals("2w", Utils.getTimeDifference(now - 15 * DAY));

		Calendar day = Calendar.getInstance();
		String today = Utils.parseCalendarFormat(day, "dd/MM/yyyy HH:mm:ss");
		assertEquals("Today", Utils.formatToYesterdayOrToday(today));
		// For today a chat time is the clock time in hh:mm a, and getTime with millis gives the
		// same form.
		assertEquals(Utils.parseCalendarFormat(day, "hh:mm a"), Utils.getChatTime(today));
		assertEquals(Utils.parseCalendarFormat(day, "hh:mm a"), Utils.getTime(day.getTimeInMillis()));
		day.add(Calendar.DATE, -1);
		String yesterday = Utils.parseCalendarFormat(day, "dd/MM/yyyy HH:mm:ss");
		assertEquals("Yesterday", Utils.formatToYesterdayOrToday(yesterday));
		// For yesterday the chat time switches to the date in dd/MM/yyyy.
		assertEquals(Utils.parseCalendarFormat(day, "dd/MM/yyyy"), Utils.getChatTime(yesterday));
		day.add(Calendar.DATE, -29);
		// Thirty days back, the label is the date in dd MMM yyyy instead of a word.
		assertEquals(Utils.parseCalendarFormat(day, "dd MMM yyyy"), Utils.formatToYesterdayOrToday(Utils.parseCalendarFormat(day, "dd/MM/yyyy HH:mm:ss")));
	}

	@Test
	public void eventDatesGroupUnderLabelsAndHeaderIds() {
		Calendar day = Calendar.getInstance();
		String today = Utils.parseCalendarFormat(day, "dd/MM/yyyy");
		assertEquals("Today", Utils.formatToYesterdayOrTodayInviteEvent(today));
		// Header ids pinned here: tomorrow 1, today 4, yesterday 5, and older than that 7.
		assertEquals(Long.valueOf(4), Utils.getHeaderIdEventDateTime(today));
		day.add(Calendar.DATE, 1);
		String tomorrow = Utils.parseCalendarFormat(day, "dd/MM/yyyy");
		assertEquals("Tomorrow", Utils.formatToYesterdayOrTodayInviteEvent(tomorrow));
		assertEquals(Long.valueOf(1), Utils.getHeaderIdEventDateTime(tomorrow));
		day.add(Calendar.DATE, -2);
		String yesterday = Utils.parseCalendarFormat(day, "dd/MM/yyyy");
		assertEquals("Yesterday", Utils.formatToYesterdayOrTodayInviteEvent(yesterday));
		assertEquals(Long.valueOf(5), Utils.getHeaderIdEventDateTime(yesterday));
		// Combined with the earlier moves, this day is 31 days ago.
		day.add(Calendar.DATE, -30);
		String older = Utils.parseCalendarFormat(day, "dd/MM/yyyy");
		assertEquals("Older...", Utils.formatToYesterdayOrTodayInviteEvent(older));
		assertEquals(Long.valueOf(7), Utils.getHeaderIdEventDateTime(older));
	}

	@Test
	public void headerIdsGroupByLocalDay() {
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long noon = midnight.getTimeInMillis() + 12 * HOUR;
		// A noon timestamp maps to its local midnight, so every time in one local day shares a
		// header id.
		assertEquals(Long.valueOf(midnight.getTimeInMillis()), Utils.getHeaderIdDate(noon));
		assertEquals(Long.valueOf(midnight.getTimeInMillis()), Utils.getHeaderIdDateInviteEvent(noon));
		// Ten days back, the invite-event variant returns the fixed id 123456789 instead of that
		// day's midnight.
		assertEquals(Long.valueOf(123456789L), Utils.getHeaderIdDateInviteEvent(noon - 10 * DAY));
	}

	@Test
	public void drawablesFallBackToTheAvatar() {
		int avatar = activity.getResources().getIdentifier("avatar", "drawable", activity.getPackageName());
		// The test needs an avatar drawable in the app's resources; a 0 id would make the fallback
		// checks meaningless.
		assertNotEquals(0, avatar);
		assertEquals(Integer.valueOf(avatar), Utils.getEmojiResourceFromName(activity, ""));
		// Both an empty name and a name with .png resolve to the avatar drawable, while an unknown
		// name gives 0.
		assertEquals(Integer.valueOf(avatar), Utils.getEmojiResourceFromName(activity, "avatar.png"));
		assertEquals(Integer.valueOf(0), Utils.getEmojiResourceFromName(activity, "missing"));

		Bitmap bitmap = Utils.getBitmapFromEventImageName(activity, null);
		// A null image name still yields a bitmap, and this one is 48 px wide.
		assertEquals(48, bitmap.getWidth());

		Bitmap scaled = Utils.scaleDown(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), 200, true);
		assertEquals(200, scaled.getWidth());
		// 800 by 400 scaled to a maximum of 200 keeps the 2:1 ratio, so 200 by 100.
		assertEquals(100, scaled.getHeight());
	}

	@Test
	public void androidIdIsReadOrReplaced() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// A stored id is returned as is.
		assertEquals("9774d56d682e549c", Utils.getAndroidId(activity));
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		// An empty id is replaced by the text No DeviceId.
		assertEquals("No DeviceId", Utils.getAndroidId(activity));
	}

	@Test
	public void randomNumbersStayInRange() {
		Set<Integer> seen = new HashSet<>();
		// In 2000 draws, every float must stay within 1 to 2 and every int within 1 to 3
		// inclusive.
		for (int i = 0; i < 2000; i++) {
			float f = Utils.random(1f, 2f);
			assertTrue(f + " out of range", f >= 1f && f <= 2f);
			int n = Utils.random(1, 3);
			assertTrue(n + " out of range", n >= 1 && n <= 3);
			seen.add(n);
		}
		// All three ints must appear, which shows both ends of the int range are reachable; with
		// 2000 draws, missing one value by chance is negligible.
		assertEquals(3, seen.size());
	}

	@Test
	public void alarmIsScheduledAndCancelled() {
		long at = new Date().getTime() + HOUR;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

		Utils.setAlarm(activity, "com.galtatra.helper.REMIND", at);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The shadow alarm manager exposes the scheduled trigger time and the pending intent,
		// whose saved action must be the one passed in.
		assertEquals(at, alarm.getTriggerAtMs());
		assertEquals("com.galtatra.helper.REMIND", shadowOf(alarm.operation).getSavedIntent().getAction());

		// Cancelling with the same action removes the alarm, so nothing is left scheduled.
		Utils.canceAlarm(activity, "com.galtatra.helper.REMIND");
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void foregroundIsTheTopTasksPackage() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.chat", "com.example.chat.Main");
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		// Only the package of the top task's activity is compared, so another package gives false.
		assertTrue(Utils.isForeground(activity, "com.example.chat"));
		assertFalse(Utils.isForeground(activity, "com.example.other"));
	}

	@Test
	public void eventIsLiveForFourHoursThenExpired() {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR, -1);
		// Event times use the format dd MMM yyyy 'at' hh:mm aa. A start one hour ago must be live
		// and not yet expired.
		String started = Utils.parseCalendarFormat(start, "dd MMM yyyy 'at' hh:mm aa");
		assertTrue(Utils.isEventIsLive(started));
		assertFalse(Utils.isEventExpired(started));

		// The start is now five hours back, past the four-hour window, so the event is expired and
		// no longer live.
		start.add(Calendar.HOUR, -4);
		String ended = Utils.parseCalendarFormat(start, "dd MMM yyyy 'at' hh:mm aa");
		assertFalse(Utils.isEventIsLive(ended));
		assertTrue(Utils.isEventExpired(ended));

		// Ten hours forward puts the start five hours ahead, so the event is neither live nor
		// expired.
		start.add(Calendar.HOUR, 10);
		String coming = Utils.parseCalendarFormat(start, "dd MMM yyyy 'at' hh:mm aa");
		assertFalse(Utils.isEventIsLive(coming));
		assertFalse(Utils.isEventExpired(coming));
		// An empty time must not count as expired.
		assertFalse(Utils.isEventExpired(""));
	}

	@Test
	public void presenceFollowsTheLastLogin() {
		long now = new Date().getTime();
		// Last login is passed as epoch milliseconds in a string: 8 days ago is past the seven-day
		// limit, 6 days ago is not.
		assertTrue(Utils.radarSevenDayExpire(String.valueOf(now - 8 * DAY)));
		assertFalse(Utils.radarSevenDayExpire(String.valueOf(now - 6 * DAY)));
		assertTrue(Utils.isUserOfflineInRadar(String.valueOf(now - 2 * DAY)));
		assertFalse(Utils.isUserOfflineInRadar(String.valueOf(now - HOUR)));
		// Two days since login counts as offline and one hour as online, and an empty value is not
		// offline.
		assertFalse(Utils.isUserOfflineInRadar(""));
	}
}
