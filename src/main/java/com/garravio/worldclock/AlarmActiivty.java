/*
 * Shows the stored world alarms in a list and lets the user add, edit and delete them through a
 * dialog. A zone picked in TimeZoneLookupActivity comes back through onActivityResult under
 * request code 101, which fills the instance fields country, timezone_id, selectLocation and
 * saveTime. The time picker's onTimeSet then replaces saveTime, and the save button reads all
 * these fields to build an AlarmModel that DatabaseOperations inserts or updates before setList
 * reloads the list. The dialog's views are kept in fields so those callbacks can reach them, which
 * binds them to the dialog opened last. Static helpers resolve a zone id to a LocationVO with its
 * current local time and date, and show the ringing-alarm dialog.
 */
package com.garravio.worldclock;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.iw.worldclock.db.DatabaseOperations;
import com.iw.worldclock.model.AlarmModel;
import com.iw.worldclock.model.LocationVO;
import com.iw.worldclock.utils.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Implements both picker callbacks, but only the time one changes state.
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class AlarmActiivty extends BaseActivity implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	public static final String TAG = "AlarmActiivty";

	static long alarmtimeStamp;
	private ActionBar actionbar;
	private FloatingActionButton floatBtn;
	private ListView alarm_list;
	// Static, so it holds the most recently created screen until the next onCreate replaces it.
	static Context mcontext;
	// Alarm being edited in the open dialog, or null when adding; each call to showAlarmAddDialog
	// sets it.
	AlarmModel item;
	// Static so the static getTimeFromCountry can use it; it is taken from the application when
	// the class loads, so AlarmListener finds the alarms' zones before this screen is opened.
	private static TimeZoneLookupService lookup = TimeZoneLookupService.getInstance(TimelyPiece.getInstance());
	// Built by addCategoryList: each country once, sorted, with a prompt entry at index 0.
	private ArrayList<String> countryList = new ArrayList<String>();
	// Set from the lookup result or from the alarm being edited; country stays null until one of
	// those happens, and the save button checks for that.
	private String country;
	private String timezone_id;
	EditText etStepTimeZone;
	private EditText etTime;
	Button btnStepSave;
	Button btnTime;
	// Alarm time in milliseconds as Utils builds it; set from the lookup result, the time picker
	// or the edited alarm, and 0 until then.
	private long saveTime = 0;
	// LocationVO for timezone_id; the time button and the save button both read its current local
	// time, so it must be set before either is used.
	private LocationVO selectLocation;
	// Same list object the adapter holds; context-menu positions index into it, so rows and
	// positions stay aligned only while both share it.
	private ArrayList<AlarmModel> alarmData = new ArrayList<AlarmModel>();
	private AlarmAdapter adapter;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activty);
		// Calls Utils.stopAlarm every time the screen is created, as the ringing dialog's Stop
		// button does.
		Utils.stopAlarm();
		actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle("World Alarm");
		mcontext = this;
		alarm_list = (ListView) findViewById(R.id.alarm_list);
		// txtLabel is shown in place of the list when there are no alarms.
		alarm_list.setEmptyView(findViewById(R.id.txtLabel));
		floatBtn = (FloatingActionButton) findViewById(R.id.floatBtn);
		// Replaces the static service with one got for this activity, before addCategoryList reads
		// it.
		lookup = TimeZoneLookupService.getInstance(AlarmActiivty.this);
		addCategoryList();
		setList();
		floatBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAlarmAddDialog(null);
			}
		});
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(alarm_list);
	}

	// Reloads every alarm from the database into a new list and a new adapter, so after a save the
	// screen shows exactly what was stored.
	public void setList() {
		alarmData = DatabaseOperations.getInstance().getAlarm();
		adapter = new AlarmAdapter(AlarmActiivty.this, alarmData);
		alarm_list.setAdapter(adapter);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the alarm list gets a menu; its item ids 0 and 1 are what onContextItemSelected
		// branches on.
		if (v == alarm_list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Log.d(TAG, "=> locations size: "
					+ AlarmActiivty.this.alarmData.size() + ", index: "
					+ info.position);
			AlarmModel loc = AlarmActiivty.this.alarmData
					.get(info.position);
			menu.setHeaderTitle(loc.getTitle());
			menu.add(0, 0, 0, "Edit Alarm");
			menu.add(0, 1, 0, "Delete Alarm");
		}
	}

	// Id 0 opens the dialog prefilled with the row's alarm, and id 1 deletes it; it always returns
	// true, so the event counts as handled.
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		if (menuItemIndex == 0) {
			AlarmModel alarm = AlarmActiivty.this.alarmData
					.get(info.position);
			showAlarmAddDialog(alarm);
		}
		if (menuItemIndex == 1) {
			AlarmModel alarm = AlarmActiivty.this.alarmData
					.get(info.position);
			// Removes the alarm from the in-memory list and from the database separately, then
			// refreshes the adapter without a reload.
			AlarmActiivty.this.alarmData.remove(info.position);
			DatabaseOperations.getInstance().deleteAlarm(alarm.getId());
			AlarmActiivty.this.adapter.notifyDataSetChanged();
		}
		return true;
	}

	// Formats a millisecond timestamp as 12-hour time with seconds in the device zone, e.g.
	// 13:05:09 local gives "01:05:09 PM"; it returns null for 0 and an empty string if formatting
	// throws.
	public static String testTime(long timestamp) {
		if (timestamp == 0) {
			return null;
		}
		String setdate = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
			Date currenTimeZone = calendar.getTime();
			setdate = sdf.format(currenTimeZone);
		} catch (Exception e) {
		}
		return setdate;
	}

	// Linear search for an exact zone id match, and the first match is initialized and returned.
	// With no match, a new empty LocationVO is initialized and returned; null comes back only when
	// lookup is null.
	public static LocationVO getTimeFromCountry(String timeZone_id) {
		if (lookup != null) {
			ArrayList<LocationVO> alist = lookup.getTimeZone();
			LocationVO item = new LocationVO();
			for (int i = 0; i < alist.size(); i++) {
				if (alist.get(i).getTimeZoneId().contentEquals(timeZone_id)) {
					item = alist.get(i);
					break;
				}
			}
			item.initialize();
			return item;
		}
		return null;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alarm_menu, menu);
		return true;
	}

	// Home closes the screen, the alarm item opens an empty add dialog, and any other id goes to
	// the base class.
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.alarm:
			showAlarmAddDialog(null);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	// Collects each distinct countryName, sorts them alphabetically, then inserts "Select Country"
	// at index 0 so the prompt stays first whatever the sort gives; countryList is only appended
	// to, so it is built once, from onCreate.
	public void addCategoryList() {
		ArrayList<LocationVO> alist = lookup.getTimeZone();
		for (int i = 0; i < alist.size(); i++) {
			if (!this.countryList
					.contains(alist.get(i).countryName)) {
				this.countryList.add(alist.get(i).countryName);
			}
		}
		Collections.sort(this.countryList);
		this.countryList.add(0, "Select Country");
	}

	// Current instant viewed in the item's dateTimeZone, e.g. 12:00 UTC with a UTC+5:30 zone gives
	// 17:30 on that day.
	public static DateTime getDateTime(LocationVO item) {
		DateTime dt = new DateTime();
		DateTime current = dt.withZone(item.dateTimeZone);
		return current;
	}

	// getTime and getDate each take a fresh current instant, so two calls made back to back read
	// the clock separately.
	public static LocalTime getTime(LocationVO item) {
		DateTime current = getDateTime(item);
		return current == null ? null : current.toLocalTime();
	}

	public static LocalDate getDate(LocationVO item) {
		DateTime current = getDateTime(item);
		return current == null ? null : current.toLocalDate();
	}

	@SuppressLint("InflateParams")
	private void showAlarmAddDialog(final AlarmModel item) {
		this.item = item;
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.step_add_activity, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		TextView rootTitle = (TextView) promptsView.findViewById(R.id.rootTitle);
		final EditText etStepTitle = (EditText) promptsView
				.findViewById(R.id.etStepTitle);

		btnTime = (Button) promptsView.findViewById(R.id.btnTime);
		btnStepSave = (Button) promptsView.findViewById(R.id.btnStepSave);
		final CheckBox chkSun = (CheckBox) promptsView.findViewById(R.id.chkSun);
		final CheckBox chkMon = (CheckBox) promptsView.findViewById(R.id.chkMon);
		final CheckBox chkTue = (CheckBox) promptsView.findViewById(R.id.chkTue);
		final CheckBox chkWed = (CheckBox) promptsView.findViewById(R.id.chkWed);
		final CheckBox chkThu = (CheckBox) promptsView.findViewById(R.id.chkThu);
		final CheckBox chkFri = (CheckBox) promptsView.findViewById(R.id.chkFri);
		final CheckBox chkSat = (CheckBox) promptsView.findViewById(R.id.chkSat);
		etStepTimeZone = (EditText) promptsView
				.findViewById(R.id.etStepTimeZone);

		// Disabled until a zone is chosen, because both buttons read selectLocation.
		btnTime.setEnabled(false);
		btnStepSave.setEnabled(false);
		btnTime.setTextColor(Color.parseColor("#9b9b9b"));
		btnStepSave.setTextColor(Color.parseColor("#9b9b9b"));

		this.etTime = (EditText) promptsView.findViewById(R.id.etTime);

		Button btnStepCancel = (Button) promptsView
				.findViewById(R.id.btnStepCancel);

		// Editing copies the zone, the time and the weekday flags from the alarm; a flag counts as
		// on only when it equals 1.
		if (item != null) {
			etStepTitle.setText(item.getTitle());
			etStepTimeZone.setText(item.getCountry());
			btnTime.setEnabled(true);
			btnStepSave.setEnabled(true);
			btnTime.setTextColor(Color.parseColor("#ffffff"));
			btnStepSave.setTextColor(Color.parseColor("#ffffff"));
			this.country = item.getCountry();
			this.timezone_id = item.getTimeZoneId();
			// Resolves the stored zone id again, so the pickers have a LocationVO to read.
			selectLocation = getTimeFromCountry(item.getTimeZoneId());
			saveTime = item.getTime();
			etTime.setText(Utils.getTime(AlarmActiivty.this, item.getTime()));
			if (item.getSun() == 1) {
				chkSun.setChecked(true);
			}
			if (item.getMon() == 1) {
				chkMon.setChecked(true);
			}
			if (item.getTue() == 1) {
				chkTue.setChecked(true);
			}
			if (item.getWed() == 1) {
				chkWed.setChecked(true);
			}
			if (item.getThu() == 1) {
				chkThu.setChecked(true);
			}
			if (item.getFri() == 1) {
				chkFri.setChecked(true);
			}
			if (item.getSat() == 1) {
				chkSat.setChecked(true);
			}
			btnStepSave.setText("Update");
			rootTitle.setText("EDIT ALARM");
		}
		// Opens the lookup with the extra "alarm" set to true; the result returns to
		// onActivityResult under request code 101.
		this.etStepTimeZone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AlarmActiivty.this,
						TimeZoneLookupActivity.class);
				intent.putExtra("alarm", true);
				startActivityForResult(intent, 101);
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		btnStepSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String etTitle = etStepTitle.getText().toString().trim();
				// The current date and time in the chosen zone are computed before validation;
				// Joda's 1-based month is passed minus one, e.g. March (3) as 2.
				LocalTime time = getTime(selectLocation);
				LocalDate date = getDate(selectLocation);
				long currentDate = Utils.getDateInMills(date.getYear(),
						date.getMonthOfYear() - 1, date.getDayOfMonth(), time);
				// Checks run in this order: title, then country, then at least one weekday; the
				// first failure shows a toast and leaves the dialog open.
				if (etTitle.length() == 0) {
					Utils.showToast(AlarmActiivty.this, "Please Type Title");
				} else if (AlarmActiivty.this.country == null) {
					Utils.showToast(AlarmActiivty.this, "Please Select Country");
				} else if (!chkSun.isChecked() && !chkMon.isChecked()
						&& !chkTue.isChecked() && !chkWed.isChecked()
						&& !chkThu.isChecked() && !chkFri.isChecked()
						&& !chkSat.isChecked()) {
					Utils.showToast(AlarmActiivty.this,
							"Please Check Atleast One Day of week");
				} else {
					// Every saved alarm is stored with repeat 1 and switched on.
					int repeat = 1;
					// An update keeps the alarm's id and its original date, while an insert stores
					// the current date computed above for the chosen zone.
					if (item != null) {
						AlarmModel alarmModel = new AlarmModel();
						alarmModel.setId(item.getId());
						alarmModel.setTitle(etTitle);
						alarmModel.setCountry(AlarmActiivty.this.country);
						alarmModel.setTimeZoneId(AlarmActiivty.this.timezone_id);
						alarmModel.setDate(item.getDate());
						alarmModel.setTime(AlarmActiivty.this.saveTime);
						alarmModel.setRepeat(repeat);
						alarmModel.setAlarmOn(1);
						alarmModel.setSun(chkSun.isChecked() ? 1 : 0);
						alarmModel.setMon(chkMon.isChecked() ? 1 : 0);
						alarmModel.setTue(chkTue.isChecked() ? 1 : 0);
						alarmModel.setWed(chkWed.isChecked() ? 1 : 0);
						alarmModel.setThu(chkThu.isChecked() ? 1 : 0);
						alarmModel.setFri(chkFri.isChecked() ? 1 : 0);
						alarmModel.setSat(chkSat.isChecked() ? 1 : 0);
						DatabaseOperations.getInstance().updateAlarm(alarmModel);
						Utils.showToast(AlarmActiivty.this, "Updated");
						AlarmActiivty.this.setList();
					} else {
						AlarmModel alarmModel = new AlarmModel();
						alarmModel.setTitle(etTitle);
						alarmModel.setCountry(AlarmActiivty.this.country);
						alarmModel.setTimeZoneId(AlarmActiivty.this.timezone_id);
						alarmModel.setDate(currentDate);
						alarmModel.setTime(AlarmActiivty.this.saveTime);
						alarmModel.setRepeat(repeat);
						alarmModel.setAlarmOn(1);
						alarmModel.setSun(chkSun.isChecked() ? 1 : 0);
						alarmModel.setMon(chkMon.isChecked() ? 1 : 0);
						alarmModel.setTue(chkTue.isChecked() ? 1 : 0);
						alarmModel.setWed(chkWed.isChecked() ? 1 : 0);
						alarmModel.setThu(chkThu.isChecked() ? 1 : 0);
						alarmModel.setFri(chkFri.isChecked() ? 1 : 0);
						alarmModel.setSat(chkSat.isChecked() ? 1 : 0);
						DatabaseOperations.getInstance().insertAlarm(alarmModel);
						Utils.showToast(AlarmActiivty.this, "Saved");
						setList();
					}
					// The dialog closes only after a successful save.
					alertDialog.cancel();
				}
			}
		});
		this.btnTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker starts at the current hour and minute in the chosen zone and uses the
				// device's 24-hour setting.
				LocalTime time = getTime(AlarmActiivty.this.selectLocation);
				TimePickerDialog tpd = TimePickerDialog.newInstance(AlarmActiivty.this, time.getHourOfDay(),
						time.getMinuteOfHour(), Utils.is24Hour(AlarmActiivty.this));

				tpd.setThemeDark(false);
				tpd.vibrate(true);
				tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
						Log.d("TimePicker", "Dialog was cancelled");
					}
				});
				tpd.show(getFragmentManager(), "Timepickerdialog");
			}
		});
		btnStepCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.cancel();
			}
		});

		alertDialog.show();
	}

	// An empty returned country leaves the field as it was. If the field is still empty, both
	// buttons are disabled and the time is cleared; otherwise the else branch stores the returned
	// country and id, even when the returned country was empty.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			// A cancelled lookup changes nothing.
			if (resultCode == RESULT_OK) {
				String country = data.getStringExtra("country").toString();
				String timezone_id = data.getStringExtra("timezone_id")
						.toString();
				Log.e("TAG", "------- country :: " + country);
				Log.e("TAG", "------- timezone_id :: " + timezone_id);
				if (country.length() > 0) {
					this.etStepTimeZone.setText(country);
				}
				if (this.etStepTimeZone.getText().toString().length() == 0) {
					this.btnTime.setEnabled(false);
					this.btnStepSave.setEnabled(false);
					this.etTime.setText("");
					this.btnTime.setTextColor(Color.parseColor("#9b9b9b"));
					this.btnStepSave.setTextColor(Color.parseColor("#9b9b9b"));
				} else {
					this.btnTime.setEnabled(true);
					this.btnStepSave.setEnabled(true);
					this.btnTime.setTextColor(Color.parseColor("#ffffff"));
					this.btnStepSave.setTextColor(Color.parseColor("#ffffff"));
					this.country = country;
					this.timezone_id = timezone_id;
					this.selectLocation = getTimeFromCountry(timezone_id);
					LocalTime time = getTime(this.selectLocation);
					LocalDate date = getDate(this.selectLocation);
					// saveTime becomes the current time in the chosen zone, seconds included, so
					// saving without opening the picker keeps that time.
					this.saveTime = Utils.getTimeInMills(time.getHourOfDay(),
							time.getMinuteOfHour(), time.getSecondOfMinute(),
							date);
					this.etTime.setText(Utils.getTime(AlarmActiivty.this,
							time.getHourOfDay(), time.getMinuteOfHour(),
							time.getSecondOfMinute(), date));
				}
			}
		}
	}

	private static Date getDateFromMilis(long dateMills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateMills);
		return calendar.getTime();
	}

	// True when a process with this package's name has an importance other than
	// IMPORTANCE_PERCEPTIBLE_PRE_26; if the process list is null, the loop throws.
	public static boolean isAppRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())
					&& appProcess.importance
					!= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26) {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("InflateParams")
	public void showAlarm(Context context, String title) {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.alarm_complete, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);
		TextView tvtitle = (TextView) promptsView.findViewById(R.id.title);
		TextView time = (TextView) promptsView.findViewById(R.id.time);
		tvtitle.setText(title);
		time.setText(Utils.getTime(context, Utils.getTimeInMillis()));

		Button btnStop = (Button) promptsView.findViewById(R.id.btnStop);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.stopAlarm();
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}

	// Lower-case name of today's weekday in the device zone, e.g. Calendar.SUNDAY gives "sunday";
	// DAY_OF_WEEK only ever holds these seven values, so one branch always matches.
	public static String getDay() {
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

	// Keeps the zone's current date and takes the picked time with seconds set to 0, e.g. picking
	// 07:30 gives 07:30:00 on today's date in that zone.
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		LocalDate date = getDate(selectLocation);
		saveTime = Utils.getTimeInMills(hourOfDay, minute, 0, date);
		etTime.setText(Utils.getTime(AlarmActiivty.this, saveTime));
	}

	// Only logs: the month and then the digit 1 are joined as text, e.g. month 2 logs "--- :21".
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
			int dayOfMonth) {
		Log.d("TAG", "--- :" + monthOfYear + "" + 1);
	}

}
