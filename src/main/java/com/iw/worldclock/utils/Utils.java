package com.iw.worldclock.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.garravio.worldclock.AlarmActiivty;
import com.garravio.worldclock.EveryHourBroadcastReceiver;
import com.garravio.worldclock.R;
import com.iw.worldclock.model.LocationVO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Time and date formatting after the settings "TimeType" and "dateType", the app's sound (a
 * looping alarm player and a one-shot hourly chime), its notifications and toasts.
 */
public class Utils {

	/** The date patterns of the setting "dateType", 1 to 6. */
	private static final String[] DATE_PATTERNS = { "dd-MM-yyyy", "dd-MMMM-yyyy", "MMMM-yyyy-dd",
			"MMMM-dd-yyyy", "yyyy-MM-dd", "yyyy-dd-MM" };

	private static MediaPlayer alarmPlayer;
	private static MediaPlayer chimePlayer;

	public static int getSoundFile() {
		return R.raw.cuckoo;
	}

	/** Rings the alarm sound over and over until stopAlarm(); a ringing alarm keeps ringing. */
	public static void playAlarm(Context context) {
		if (alarmPlayer == null) {
			alarmPlayer = MediaPlayer.create(context, getSoundFile());
			alarmPlayer.setLooping(true);
			alarmPlayer.start();
		}
	}

	public static void stopAlarm() {
		if (alarmPlayer != null) {
			alarmPlayer.stop();
			alarmPlayer.release();
			alarmPlayer = null;
		}
	}

	/** Ends the hourly chime if it still sounds; a ringing alarm goes on. */
	public static void stopSound() {
		if (chimePlayer != null) {
			chimePlayer.stop();
			chimePlayer.release();
			chimePlayer = null;
		}
	}

	/** The hourly notice, with its chime. */
	public static void sendNotification(Context context, String title, String msg) {
		new EveryHourBroadcastReceiver().sendNotification(context, title, msg);
		stopSound();
		chimePlayer = MediaPlayer.create(context, getSoundFile());
		chimePlayer.start();
	}

	/** The notice of an alarm that rang while the app was not in front; a tap opens the alarms. */
	public static void sendNotification(Context context, String title, String msg, Long id,
			String timeZoneId, String country) {
		Intent intent = new Intent(context, AlarmActiivty.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id.intValue(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(msg + " ( " + country + " )")
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		NotificationManagerCompat.from(context).notify(id.intValue(), builder.build());
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** "TimeType" "1", the default, is 12-hour; any other value is 24-hour. */
	public static boolean is24Hour(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("TimeType", "1")) != 1;
	}

	public static String getTime(Context context, long millis) {
		String pattern = is24Hour(context) ? "HH:mm:ss" : "hh:mm:ss a";
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String getTime(Context context, int hour, int minute, int second,
			LocationVO location) {
		return getTime(context, hour, minute, second, location.getDateTime().toLocalDate());
	}

	public static String getTime(Context context, int hour, int minute, int second,
			LocalDate date) {
		return getTime(context, getTimeInMills(hour, minute, second, date));
	}

	/** The date in the pattern that "dateType" picks. */
	public static String getDate(long millis, Context context) {
		int dateType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("dateType", "1"));
		return new SimpleDateFormat(DATE_PATTERNS[dateType - 1]).format(new Date(millis));
	}

	/** The millis of that wall date and time in the device's zone. */
	public static long getTimeInMills(int hour, int minute, int second, LocalDate date) {
		return millis(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth(), hour,
				minute, second);
	}

	/** As getTimeInMills, with a zero-based month. */
	public static long getDateInMills(int year, int month, int day, LocalTime time) {
		return millis(year, month, day, time.getHourOfDay(), time.getMinuteOfHour(),
				time.getSecondOfMinute());
	}

	private static long millis(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	public static long getTimeInMillis() {
		return DateTimeUtils.currentTimeMillis();
	}

	public static int getMinute() {
		return new DateTime().getMinuteOfHour();
	}
}
