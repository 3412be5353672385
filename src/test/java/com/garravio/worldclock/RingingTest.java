/*
 * Exercises the running AlarmService against a fixed Joda clock. start boots the host in the zone
 * of the given instant, freezes time there and starts the service, and the @After method stops
 * that service again. Alarms are written straight into the database for the present second in
 * Tokyo. front sets which package the activity manager reports at the top of the task list. With
 * the app's own package in front, ringing shows a dialog; with another package, it goes through a
 * started service, a notification and a scheduled alarm. Ringing is read from the state of the
 * first media player Host records, and notices from the notification manager's shadow.
 */
package com.garravio.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.iw.worldclock.db.DatabaseOperations;
import com.iw.worldclock.model.AlarmModel;
import com.iw.worldclock.utils.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/** The clock refresh, ringing alarms and the hourly notice, with AlarmService running. */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {

	private static final DateTimeZone KOLKATA = DateTimeZone.forID("Asia/Kolkata");
	/**
	 * The application context, used for preferences and for the notification, alarm and activity
	 * system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private AlarmService service;

	private void start(DateTime now) {
		Host.boot(now.getZone().getID());
		// Time is frozen at the given instant, and tests move it on by setting a new fixed value.
		DateTimeUtils.setCurrentMillisFixed(now.getMillis());
		service = Host.startService();
	}

	@After
	public void stopService() {
		Host.stop(service);
	}

	private static void front(String packageName) {
		// A single running task whose top activity belongs to the given package.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, "Main");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Stores an alarm for the present second in Tokyo, on today's weekday or on every other. */
	private static void alarm(String title, boolean today, int on) {
		// Taking the Tokyo hour, minute and second of the present instant makes the alarm due at
		// once.
		DateTime tokyo = new DateTime(DateTimeZone.forID("Asia/Tokyo"));
		AlarmModel alarm = new AlarmModel();
		alarm.setTitle(title);
		alarm.setCountry("Japan");
		alarm.setTimeZoneId("Asia/Tokyo");
		alarm.setTime(Utils.getTimeInMills(tokyo.getHourOfDay(), tokyo.getMinuteOfHour(),
				tokyo.getSecondOfMinute(), tokyo.toLocalDate()));
		// The value is stored as given; 0 switches the alarm off.
		alarm.setAlarmOn(on);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// The chain reads (day == SUNDAY) == today. With today true, only today's flag is 1; with
		// it false, every day but today is 1. On a Friday with today false, Fri gets 0 and the
		// other six days get 1.
		alarm.setSun(day == Calendar.SUNDAY == today ? 1 : 0);
		alarm.setMon(day == Calendar.MONDAY == today ? 1 : 0);
		alarm.setTue(day == Calendar.TUESDAY == today ? 1 : 0);
		alarm.setWed(day == Calendar.WEDNESDAY == today ? 1 : 0);
		alarm.setThu(day == Calendar.THURSDAY == today ? 1 : 0);
		alarm.setFri(day == Calendar.FRIDAY == today ? 1 : 0);
		alarm.setSat(day == Calendar.SATURDAY == today ? 1 : 0);
		DatabaseOperations.getInstance().insertAlarm(alarm);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private static String text(Notification notification) {
		// Joins the notification's title and text with a colon and a space.
		return notification.extras.getString(Notification.EXTRA_TITLE) + ": "
				+ notification.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void clockListMovesOnEachSecond() throws Exception {
		// At 09:00:00 in Kolkata it is 12:30:00 in Tokyo, so one second on, the row should read
		// 12:30:01 PM.
		start(new DateTime(2026, 12, 18, 9, 0, 0, KOLKATA));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("clockType", "2").commit();
		MyLocationsActivity main = Host.start();
		Host.save(main, "Tokyo");
		ListView list = main.findViewById(R.id.clock_list);
		for (String time : new String[] { "12:30:01 PM", "12:30:02 PM" }) {
			// Each pass moves the frozen clock one second, and the laid-out child itself must be
			// redrawn, not just a fresh adapter view.
			DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 1000);
			// The child count is checked first because the list may not have laid out any rows
			// yet.
			Host.await(() -> list.getChildCount() > 0 && time.equals(((TextView) list.getChildAt(0)
					.findViewById(R.id.currentTimeTF)).getText().toString()));
			assertEquals(time, ((TextView) list.getChildAt(0).findViewById(R.id.currentTimeTF)).getText());
		}
	}

	@Test
	public void alarmInFrontRingsWithItsDialogUntilStop() throws Exception {
		start(new DateTime(KOLKATA).withTime(9, 30, 0, 0));
		MyLocationsActivity main = Host.start();
		front(main.getPackageName());
		alarm("Wake", true, 1);
		// The dialog comes from the service's loop, so the test waits for it instead of asserting
		// at once.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The clock then moves a minute on, past the alarm's second, before the dialog is read.
		DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 60000);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wake ( Japan )", ((TextView) dialog.findViewById(R.id.title)).getText());
		// The time shown must equal the stored alarm time formatted by Utils.getTime.
		assertEquals(Utils.getTime(app, DatabaseOperations.getInstance().getAlarm().get(0).getTime()),
				((TextView) dialog.findViewById(R.id.time)).getText());
		assertEquals(State.STARTED, shadowOf(Host.players.get(0)).getState());

		// Stop must both dismiss the dialog and end the player.
		dialog.findViewById(R.id.btnStop).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(State.END, shadowOf(Host.players.get(0)).getState());
	}

	@Test
	public void alarmOnAnotherDayOrSwitchedOffDoesNothing() throws Exception {
		start(new DateTime(KOLKATA).withTime(9, 30, 0, 0));
		front(Host.start().getPackageName());
		// Two alarms fall due this second: one set for every day but today, one set for today but
		// switched off; neither may ring.
		alarm("Other days", false, 1);
		alarm("Off", true, 0);
		// More than a second of real time passes so the service's loop gets a turn before
		// Host.idle and the checks.
		Thread.sleep(1500);
		Host.idle(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(Host.players.isEmpty());
	}

	@Test
	public void alarmBehindIsNotifiedAndRingsUntilTheAlarmsOpen() throws Exception {
		// The zone is UTC here and another app's package is put in front, so the alarm takes the
		// background path.
		start(new DateTime(DateTimeZone.UTC).withTime(9, 30, 0, 0));
		Host.start();
		front("com.other.app");
		alarm("Wake", true, 1);
		// The service hands the alarm on by starting another service, and the wait ends once that
		// intent is queued.
		Host.await(() -> shadowOf((android.app.Application) app).peekNextStartedService() != null);
		DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 60000);
		Intent handOff = shadowOf((android.app.Application) app).getNextStartedService();
		// The intent service is built with the hand-off intent and its handler is called directly;
		// this is what posts the notification.
		Robolectric.buildIntentService(AlarmIntentService.class, handOff).create().get()
				.onHandleIntent(handOff);
		assertEquals("Cuckoo World Clock: Wake ( Japan )", text(notifications().get(0)));

		// Sending the operation of the next alarm the AlarmManager holds starts the ringing;
		// opening AlarmActiivty from the notification's content intent then ends it.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm()
				.operation.send();
		Host.idle(0);
		assertEquals(State.STARTED, shadowOf(Host.players.get(0)).getState());
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(AlarmActiivty.class, tap).setup();
		assertEquals(State.END, shadowOf(Host.players.get(0)).getState());
	}

	@Test
	public void hourlyNoticeAtMinuteZeroOnlyWithNotificationsOn() throws Exception {
		// At ten seconds past nine, on minute zero, the service posts the date notice in the
		// default format and plays a sound.
		start(new DateTime(2026, 12, 18, 9, 0, 10, KOLKATA));
		Host.await(() -> !notifications().isEmpty() && !Host.players.isEmpty()
				&& shadowOf(Host.players.get(0)).getState() == State.STARTED);
		assertEquals("Cuckoo World Clock: 18-12-2026", text(notifications().get(0)));
		assertEquals(State.STARTED, shadowOf(Host.players.get(0)).getState());
		// Storing 0 under notificationKey and moving a minute on must end the player.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notificationKey", "0").commit();
		DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 60000);
		Host.await(() -> shadowOf(Host.players.get(0)).getState() == State.END);
		assertEquals(State.END, shadowOf(Host.players.get(0)).getState());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// At ten seconds past ten, minute zero again, no notice may appear while the setting is
		// off; the list was cleared first so an old notice cannot count.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 18, 10, 0, 10, KOLKATA).getMillis());
		Thread.sleep(1500);
		assertTrue(notifications().isEmpty());

		// A second start keeps the one loop, and stopping the service ends it.
		Thread loop = ReflectionHelpers.getField(service, "thread");
		service.onStartCommand(null, 0, 2);
		assertSame(loop, ReflectionHelpers.getField(service, "thread"));
		Host.stop(service);
		// The join waits up to five seconds for the loop to notice the stop and return.
		loop.join(5000);
		assertFalse(loop.isAlive());
	}
}
