/*
 * Shared base for the app's screens, holding the alarm receivers. Each created screen replaces the
 * static context, which the receivers use to check whether the app is in front and to host the
 * alarm dialog. The static adapter lets the per-second refresh broadcast redraw the clock list.
 * AlarmListener matches stored alarms against the current time in each alarm's zone. On a hit it
 * either plays the alarm and shows a dialog, or hands off to AlarmIntentService for a
 * notification.
 */
package com.garravio.worldclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iw.worldclock.db.DatabaseOperations;
import com.iw.worldclock.model.AlarmModel;
import com.iw.worldclock.model.LocationVO;
import com.iw.worldclock.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Most recently created screen, overwritten by every onCreate of this class or a subclass.
	 */
	static Activity context;
	
	/**
	 * Assigned by MyLocationsActivity.onCreate and null until then, which UpdateTimeReciever
	 * checks.
	 */
	public static MyLocationsDataAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;		
	}

	/**
	 * Dialog currently or last shown by showAlarm. While one is showing, a later alarm gets no
	 * dialog of its own.
	 */
	static AlertDialog alertDialog;
	
	@SuppressLint("InflateParams")
	static void showAlarm(final Context bcontext, String title, String timeZoneId, String country){
		
		// A finishing screen cannot host a dialog, so the screen kept in
		// MyLocationsActivity.activity is used instead.
		if(context.isFinishing()){
			MyLocationsActivity.showAlarm(title, timeZoneId, country);
		}
		else if( alertDialog == null || !alertDialog.isShowing()){
		
		
			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.alarm_complete, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

			alertDialogBuilder.setView(promptsView);

				final TextView tvtitle = (TextView) promptsView
						.findViewById(R.id.title);
				
				final TextView time = (TextView) promptsView
						.findViewById(R.id.time);
				
				tvtitle.setText(title + " ( " + country + " )");
				
				LocalDate date = null;
				LocalTime localTime = null;
				// The current hour, minute and second in the alarm's zone, combined with that
				// zone's date, give the time shown in the dialog.
				LocationVO item = AlarmActiivty.getTimeFromCountry(timeZoneId);
				if (item != null) {
					localTime = BaseActivity.getTime(item);
					date = getDate(item);
				}
				
				long currentMilis = Utils.getTimeInMills(localTime.getHourOfDay(),
						localTime.getMinuteOfHour(), localTime.getSecondOfMinute(), date);
				
				time.setText(Utils.getTime(context, currentMilis));

				final Button btnStop = (Button) promptsView
						.findViewById(R.id.btnStop);
	
				
				alertDialog = alertDialogBuilder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				// Neither back nor an outside touch closes the dialog, so Stop, which also calls
				// Utils.stopAlarm, is the way out.
				alertDialog.setCancelable(false);
				
				btnStop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.stopAlarm();
						alertDialog.cancel();
					}
				});
				// show it
				alertDialog.show();
		}
	}

	/**
	 * Maps the current weekday to a lowercase English name for AlarmListener's repeat check. The
	 * day comes from the device's zone, not the alarm's zone.
	 */
	private static String getDay() {

		String weekDay = "";

		Calendar c = Calendar.getInstance();

		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		if (Calendar.MONDAY == dayOfWeek) {
			weekDay = "monday";
		} else if (Calendar.TUESDAY == dayOfWeek) {
			weekDay = "tuesday";
		} else if (Calendar.WEDNESDAY == dayOfWeek) {
			weekDay = "wednesday";
		} else if (Calendar.THURSDAY == dayOfWeek) {
			weekDay = "thursday";
		} else if (Calendar.FRIDAY == dayOfWeek) {
			weekDay = "friday";
		} else if (Calendar.SATURDAY == dayOfWeek) {
			weekDay = "saturday";
		} else if (Calendar.SUNDAY == dayOfWeek) {
			weekDay = "sunday";
		}

		return weekDay;
	}
	
	private static Date getDateFromMilis(long dateMills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateMills);
		return calendar.getTime();
	}

	/**
	 * True when the top activity of the first task returned belongs to this package, meaning the
	 * app is in front.
	 */
	private static boolean isActivityFound() {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> services = mActivityManager
				.getRunningTasks(Integer.MAX_VALUE);
		boolean isActivityFound = false;
		if (services.get(0).topActivity.getPackageName()
				.equalsIgnoreCase(context.getPackageName())) {
			isActivityFound = true;
		}
		return isActivityFound;
	}
	
	/**
	 * Current instant moved into the location's zone, so the date and time parts read as local to
	 * that zone.
	 */
	private static DateTime getDateTime(LocationVO item) {
		// Load current date/time in that time zone
		DateTime dt = new DateTime();
		DateTime current = dt.withZone(item.dateTimeZone);
		return current;
	}

	private static LocalTime getTime(LocationVO item) {

		DateTime current = getDateTime(item);
		return current == null ? null : current.toLocalTime();

	}

	private static LocalDate getDate(LocationVO item) {

		DateTime current = getDateTime(item);
		return current == null ? null : current.toLocalDate();
	}
	
	/**
	 * Formats a timestamp as 12-hour time with seconds in the device's zone. A timestamp of 0
	 * gives null, and a formatting failure gives an empty string.
	 */
	private static String testTime(long timestamp) {

		if (timestamp == 0) {
			return null;
		} else {
			String s = "";

			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timestamp);

				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
				Date currenTimeZone = calendar.getTime();
				s = sdf.format(currenTimeZone);
			} catch (Exception e) {
			}
			return s;

		}
	}

	public static class AlarmListener extends BroadcastReceiver{

		private static final String TAG = "AlarmListener";

		@Override
		public void onReceive(final Context context, Intent intent) {

			// The saved time and the zone's current time both go through this pattern, so a match
			// needs equal hour, minute, second and AM/PM, and the date is ignored.
			final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");

			ArrayList<AlarmModel> alarmData  = DatabaseOperations.getInstance().getAlarm();
			for (int i = 0; i < alarmData.size(); i++) {
				final AlarmModel data =  alarmData.get(i);

				// Zero means the alarm is switched off.
				if( data.getAlarmOn() !=0 ){

					LocationVO item = AlarmActiivty.getTimeFromCountry(data.getTimeZoneId());
					if(item != null){
						LocalTime time = getTime(item);
						LocalDate date = getDate(item);
						Date saveEnddate = getDateFromMilis(data.getTime());
						Date currenTimeZone = getDateFromMilis(Utils.getTimeInMills(time.getHourOfDay(), 
								time.getMinuteOfHour(), time.getSecondOfMinute(), date));

						// Example: saved 07:30:00 AM against zone time 07:30:00 AM gives equal
						// strings, and the day check runs. At 07:30:01 AM nothing happens, so the
						// broadcast has to arrive within the matching second.
						if (sdf.format(saveEnddate).compareTo(sdf.format(currenTimeZone)) == 0) {

							// The repeat flag for today's weekday must be 1, so an alarm with no
							// days set never rings here.
							if ( ( getDay().equalsIgnoreCase("sunday")&& data.getSun() == 1)
									|| (getDay().equalsIgnoreCase("monday") && data.getMon() == 1)
									|| (getDay().equalsIgnoreCase("tuesday") && data.getTue() == 1)
									|| (getDay().equalsIgnoreCase("wednesday") && data.getWed() == 1)
									|| (getDay().equalsIgnoreCase("thursday") && data.getThu() == 1)
									|| (getDay().equalsIgnoreCase("friday") && data.getFri() == 1)
									|| (getDay().equalsIgnoreCase("saturday") && data.getSat() == 1)
									) {
								if (isActivityFound()) {

									Utils.playAlarm(context);
									
								      // The dialog is built later on the main thread by posting to
								      // its looper.
								      Handler mainHandler = new Handler(context.getMainLooper());
								      Runnable myRunnable = new Runnable() {
								           public void run() {
								        	   showAlarm(context, data.getTitle(), data.getTimeZoneId(), data.getCountry());
								           }
								      };
								      mainHandler.post(myRunnable);

								} else {

									// The extra keys are the ones AlarmIntentService reads back.
									Intent intentService = new Intent(context, AlarmIntentService.class);
									intentService.putExtra("title", data.getTitle());
									intentService.putExtra("id", data.getId());
									intentService.putExtra("timeZoneid", data.getTimeZoneId());
									intentService.putExtra("country", data.getCountry());

									context.startService(intentService);
								}
								Log.d("TAG", "========onReceive =============");

							}
						}
					}
				}
			}
		}
	}

	
	public static class UpdateTimeReciever extends BroadcastReceiver{

		@Override
		public void onReceive(final Context context, Intent intent) {
			// Reached on each AlarmService tick. Redrawing the list lets the shown times advance
			// second by second.
			if ( adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}
	
}
