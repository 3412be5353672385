/*
 * Renders one row per saved location, comparing that location's current time with the device's own
 * location, which getMyLocationsTime resolves from the default time zone through
 * TimeZoneLookupService. For each row, getView fills the city name and a Today/Yesterday/Tomorrow
 * label from the calendar-date difference. It also writes an hours-and-minutes offset line, shows
 * an analog or digital clock chosen by the "clockType" preference, and picks a sun or moon icon
 * and dial by hour. The reference time is fetched again on every getView call, so it is always
 * current.
 */
package com.garravio.worldclock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iw.worldclock.model.LocationVO;
import com.iw.worldclock.utils.ClockView;
import com.iw.worldclock.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;

/**
 * Adapter Responsible for creating rows depending on custom layout given to it
 */
public class MyLocationsDataAdapter extends CountriesAdapter {

	/**
	 * Reference time and date of the device's location, overwritten at the start of every getView
	 * call.
	 */
	private LocalDateTime timec;
	private LocalDate datec;
	private Activity activity;
	private ArrayList<LocationVO> previouslyAnimated = new ArrayList<LocationVO>();
	/**
	 * Default shared preferences, read on every row to choose between the analog and digital
	 * clock.
	 */
	private SharedPreferences SP;

	
	public MyLocationsDataAdapter(final Activity context,
			final int textViewResourceId,
			final ArrayList<LocationVO> listedOutput, int renderer) {
		super(context, textViewResourceId, listedOutput, renderer);
		this.activity = context;
		this.SP =
		PreferenceManager.getDefaultSharedPreferences(context);

	}

	/**
	 * Rows are recycled, so every visibility that one branch hides is set back to VISIBLE in the
	 * other branches.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LocationVO location = items.get(position);

		View v = convertView;
		if (location == null) {
			return null;
		}
		// Resolved per row so rows drawn later compare against a fresh "now".
		LocationVO myLocation = getMyLocationsTime(activity);
		DateTime dateTimec = myLocation.getDateTime();

		timec = dateTimec.toLocalDateTime();
		datec = dateTimec.toLocalDate();

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(renderer, null);
					
		}	
		

		
		// The same instant as the reference, so a clock that moves between reads shifts no offset.
		DateTime dateTime = dateTimec.withZone(location.dateTimeZone);
		LocalTime time = dateTime.toLocalTime();

		LocalDate date = dateTime.toLocalDate();

		TextView cityTF = (TextView) v
				.findViewById(R.id.cityTF);
		
		
		cityTF.setText(location.cityName);

		
		TextView dayTF = (TextView) v
				.findViewById(R.id.dayTF);

		
		// Only calendar dates are compared, so any positive difference reads "Tomorrow" and any
		// negative one reads "Yesterday".
		int days = Days.daysBetween(datec, date).getDays();
		
		if (days == 0) {
			dayTF.setText("Today");
		} else if (days < 0) {
			dayTF.setText("Yesterday");
		} else {
			dayTF.setText("Tomorrow");
		}

		TextView datetv = (TextView) v
				.findViewById(R.id.date);

		
		// Both values compare the local date and time, so a row past midnight counts its day. For
		// example, reference 23:00 and row 01:30 the next day give hours 2 and minutes 30, shown as
		// "2 hours 30 minutes above".
		int hours = Hours.hoursBetween(timec, dateTime.toLocalDateTime()).getHours();
		
		int minutes = Minutes.minutesBetween(timec, dateTime.toLocalDateTime()).getMinutes() % 60;

		// A whole-hour difference of zero hides the offset line, even when the minutes differ.
		if (hours == 0) {
			datetv.setVisibility(View.GONE);
		} else if (hours < 0) {
			// recycled rows may have been hidden before
			datetv.setVisibility(View.VISIBLE);
			datetv.setText(Math.abs(hours) + " hours "
					+ Math.abs(minutes) + " minutes behind");
		} else {
			datetv.setVisibility(View.VISIBLE);
			datetv.setText(Math.abs(hours)+ " hours "
					+ Math.abs(minutes)  + " minutes above");
		}

		// current time
		TextView timeTF = (TextView) v
				.findViewById(R.id.currentTimeTF);

		
		ClockView clk = (ClockView) v.findViewById(R.id.analogClock1);

		// The value is stored as a string; "1" (also the default) selects analog and anything else
		// selects digital, and a non-numeric value makes parseInt throw NumberFormatException.
		int clockType = Integer.parseInt(SP.getString("clockType", "1"));
		
		if (clockType == 1) {
			clk.setVisibility(View.VISIBLE);
			timeTF.setVisibility(View.GONE);
			clk.setTime(time.getHourOfDay(), time.getMinuteOfHour(),
					time.getSecondOfMinute());
			// The tag is set only in the analog branch, so a recycled view may keep an older
			// position tag when it shows digital time.
			clk.setTag(position);

			
		} else {
			clk.setVisibility(View.GONE);
			timeTF.setVisibility(View.VISIBLE);
			timeTF.setText(Utils.getTime(activity,time.getHourOfDay(), time.getMinuteOfHour(),
					time.getSecondOfMinute(), location));
		}
		
		
		ImageView celestial = (ImageView) v
				.findViewById(R.id.celestial);

		// Hours 6 through 17 count as day. For example, 17:59 gets the sun and white dial, and
		// 18:00 gets the moon and black dial.
		if (time.getHourOfDay() < 18 && time.getHourOfDay() >= 6) {
		
			celestial.setImageResource(R.drawable.sun);
			Resources res = getContext().getResources();
			clk.setDial(res.getDrawable(R.drawable.dial_white));

		} else {
			celestial.setImageResource(R.drawable.moon);
			Resources res = getContext().getResources();
			clk.setDial(res.getDrawable(R.drawable.dial_black));
		}

		return v;
	}

	public void removeFromAnimatedObjects(LocationVO loc) {
		previouslyAnimated.remove(loc);
	}

	/**
	 * Returns a blank location, which takes the device's own zone, when no location matches it.
	 */
	public LocationVO getMyLocationsTime(Activity activity) {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		TimeZoneLookupService lookup = TimeZoneLookupService
				.getInstance(activity);

		LocationVO loc = null;

		// This display name is mapped to the city "New Delhi", while every other zone is looked up
		// by its id.
		if (tz.getDisplayName().equalsIgnoreCase("India Standard Time")) {
			loc = lookup.getTimeZoneForCity("New Delhi");
		} else {
			loc = lookup.getLocationForTimeZoneId(tz.getID());
		}

		if (loc == null) {
			loc = new LocationVO();
		}
		loc.initialize();
		
		return loc;
	}
}
