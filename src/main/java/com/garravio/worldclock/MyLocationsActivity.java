/*
 * Main screen listing the user's saved locations through a shared adapter over the application's
 * location list. Floating buttons and menu items open the zone search, alarm and settings screens,
 * and a long press offers removal of a location. onResume writes the device zone's weekday and
 * date into the action bar subtitle. The class also keeps its own static alarm dialog, used when
 * BaseActivity.showAlarm finds its screen finishing.
 */
package com.garravio.worldclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.iw.worldclock.model.LocationVO;
import com.iw.worldclock.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class MyLocationsActivity extends BaseActivity {

	public static final String TAG = "MyLocationsActivity";

	private ListView clock_list;
	private FloatingActionButton clock, alarm;
	private FloatingActionsMenu floatMenu;
	private ActionBar ab;

	/**
	 * Static handle used by showAlarm when BaseActivity.context is finishing. It holds the last
	 * instance created.
	 */
	public static Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.world_clock_list);

		// Stored for the static showAlarm, which needs a live screen to build its dialog.
		activity = this;

		ab = getSupportActionBar();
		ab.setTitle("Cuckoo Clock");
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		ab.setIcon(R.drawable.ic_launcher);

		clock_list = (ListView) findViewById(R.id.clock_list);
		// Shown in place of the list while the adapter has no items.
		clock_list.setEmptyView(findViewById(R.id.txtLabel));

		clock = (FloatingActionButton) findViewById(R.id.clock);
		alarm = (FloatingActionButton) findViewById(R.id.alarm);

		floatMenu = (FloatingActionsMenu) findViewById(R.id.floatMenu);

		clock_list.setTextFilterEnabled(true);

		final TimelyPiece app = (TimelyPiece) getApplication();
		ArrayList<LocationVO> locations = app.getMyLocations();

		// Assigns the static BaseActivity.adapter, which the per-second refresh receiver redraws.
		adapter = new MyLocationsDataAdapter(this, R.layout.world_list_item,
				locations, R.layout.world_list_item);

		clock_list.setAdapter(adapter);

		
		clock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyLocationsActivity.this,
						TimeZoneLookupActivity.class));
				floatMenu.collapse();
			}
		});
		
		alarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floatMenu.collapse();
				startActivity(new Intent(MyLocationsActivity.this, AlarmActiivty.class));
			}
		});

		clock_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					final int index, long arg3) {
				
				ArrayList<LocationVO> locations = ((TimelyPiece) getApplication()).getMyLocations();
				// The title uses the location at the pressed position, while the removal below
				// reads that position again when the option is chosen.
				LocationVO loc = locations.get(index);
				CharSequence options[] = new CharSequence[] {"Remove"};

				AlertDialog.Builder builder = new AlertDialog.Builder(MyLocationsActivity.this);
				builder.setTitle(loc.cityName);
				builder.setItems(options, new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        // the user clicked on options[which], "Remove"
				    	TimelyPiece app = (TimelyPiece) getApplication();
				    	LocationVO loc = app.getMyLocations().get(index);
				    	// The location is dropped from the application first, then from the
				    	// adapter's animated set, and the redraw follows both.
				    	app.removeLocation(loc);
				    	adapter.removeFromAnimatedObjects(loc);
				    	
				    	adapter.notifyDataSetChanged();
				    }
				});
				builder.show();
				
				// Returning true consumes the long press, so it does not also count as a normal
				// item click.
				return true;
			}
		});
	}

	public void clearLocations() {
		adapter.clear();

		TimelyPiece app = (TimelyPiece) getApplication();
		app.savePreferences();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocationVO o = getMyLocationsTime();
		DateTime dateTime = o.getDateTime();

		// Example in an English locale: on a Tuesday the subtitle starts with "Tue, ", followed by
		// Utils.getDate for the same instant.
		ab.setSubtitle(dateTime.dayOfWeek().getAsText().substring(0, 3) + ", "
				+ Utils.getDate(dateTime.getMillis(), this));
	}

	/**
	 * Resolves a location for the device's default zone and initializes it before returning, so
	 * the result is never null.
	 */
	public LocationVO getMyLocationsTime() {

		LocationVO location;
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		Log.i(TAG, "TimeZone DisplayName " + tz.getDisplayName());

		TimeZoneLookupService lookup = TimeZoneLookupService
				.getInstance(MyLocationsActivity.this);

		// The display name "India Standard Time" is special-cased to the New Delhi entry, and every
		// other zone is looked up by its id.
		if (tz.getDisplayName()
				.equalsIgnoreCase("India Standard Time")) {
			location = lookup.getTimeZoneForCity("New Delhi");
		} else {
			location = lookup
					.getLocationForTimeZoneId(tz.getID());
		}
		// With no location for the zone, a blank location takes the device's own zone.
		if (location == null) {
			location = new LocationVO();
		}
		location.initialize();

		return location;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_locations_menu, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded floating menu. Only with the menu collapsed does back
		// reach the default handling.
		if (floatMenu.isExpanded()) {
			floatMenu.collapse();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items handled here return true, and any other item returns the superclass's answer.
		boolean eventHandled = true;

		switch (item.getItemId()) {

			case R.id.alarm:
				startActivity(new Intent(MyLocationsActivity.this, AlarmActiivty.class));
				break;

			case R.id.search_mi:
				startActivity(new Intent(MyLocationsActivity.this, TimeZoneLookupActivity.class));
				break;

			case R.id.share:
				share();
				break;
				
			case R.id.settings:
				startActivity(new Intent(MyLocationsActivity.this, SettingActivity.class));
				break;
				
			case R.id.rate:
				rateApp();
				break;

			default:
				eventHandled = super.onOptionsItemSelected(item);

		}

		return eventHandled;
	}
	
	/**
	 * Opens a chooser for plain-text sharing, with the app's name as the subject and its store
	 * page address in the body. Any failure to start it is ignored.
	 */
	private void share(){
		try {

			Intent i = new Intent(android.content.Intent.ACTION_SEND);

			i.setType("text/plain");

			i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));

			String sAux = "\nLet me recommend you this application\n\n";

			sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";

			i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);

			startActivity(Intent.createChooser(i, "choose one"));

		} catch (Exception e) {
		}
	}
	
	/**
	 * Tries the store app's details page first. If no activity handles that scheme, the same page
	 * is opened through a web address instead.
	 */
	private void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
		        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
		        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
		    startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		    startActivity(new Intent(Intent.ACTION_VIEW,
		        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	/**
	 * Copies of BaseActivity's private zone helpers, since that class's versions cannot be called
	 * from here.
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
	 * This field hides BaseActivity.alertDialog, so each showAlarm tracks only its own dialog. A
	 * dialog showing here blocks a second one from this method.
	 */
	static AlertDialog alertDialog;
	
	@SuppressLint("InflateParams")
	public static void showAlarm(String title, String timeZoneId, String country) {
		
			if( alertDialog == null || !alertDialog.isShowing() ){
				LayoutInflater li = LayoutInflater.from(activity);
				View promptsView = li.inflate(R.layout.alarm_complete, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

				alertDialogBuilder.setView(promptsView);

				final TextView tvtitle = (TextView) promptsView
						.findViewById(R.id.title);

				final TextView time = (TextView) promptsView
						.findViewById(R.id.time);

				// The title reads as the name followed by the country in parentheses, for example
				// "Wake ( France )".
				tvtitle.setText(title + " ( " + country + " )");

				LocalDate date = null;
				LocalTime localTime = null;

				LocationVO item = AlarmActiivty.getTimeFromCountry(timeZoneId);
				if (item != null) {
					localTime = getTime(item);
					date = getDate(item);
				}

				// A zone id with no match gives a blank location in the device's zone, so localTime
				// is null only while AlarmActiivty's lookup is unset.
				long currentMilis = Utils.getTimeInMills(
						localTime.getHourOfDay(), localTime.getMinuteOfHour(),
						localTime.getSecondOfMinute(), date);

				// Formatted by Utils.getTime from the zone-adjusted time built above.
				time.setText(Utils.getTime(activity, currentMilis));

				final Button btnStop = (Button) promptsView
						.findViewById(R.id.btnStop);

				alertDialog = alertDialogBuilder.create();
				
				alertDialog.setCanceledOnTouchOutside(false);
				// Neither back nor an outside touch closes this dialog. Stop both silences the
				// alarm and cancels it.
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
}
