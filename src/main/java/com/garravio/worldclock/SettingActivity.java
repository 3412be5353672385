/*
 * Hosts the settings screen for clock type, date format, time format and notifications. The
 * activity only sets up the action bar and places MyPreferenceFragment into the content area. The
 * fragment inflates the preference XML and sets each list's summary from the stored string value,
 * parsed as an integer. It then attaches change listeners that rebuild the same summary text from
 * the new value. The number-to-label mappings appear twice, once for the initial state and once in
 * each listener, so a change to one must be mirrored in the other.
 */
package com.garravio.worldclock;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

import com.iw.worldclock.utils.MaterialListPreference;

/**
 * Activity which shows preferences for clock type, date and time formats and
 * notifications
 * 
 */

@SuppressLint("NewApi")
public class SettingActivity extends BaseActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private ActionBar ab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Up navigation is enabled here and handled in onOptionsItemSelected by closing the
		// screen.
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Settings");
		// The fragment replaces whatever occupies the root content view, so this activity sets no
		// layout of its own.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new MyPreferenceFragment())
				.commit();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item, including ones other than home, so no menu item reaches
		// the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (sharedPreferences instanceof MaterialListPreference) {
			MaterialListPreference listPref = ((MaterialListPreference) sharedPreferences);
			listPref.setSummary(listPref.getEntry());
		}
	}

	@SuppressLint("NewApi")
	public static class MyPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The preferences must be inflated before findPreference can return the list
			// preferences cast below.
			addPreferencesFromResource(R.xml.preferences);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			Log.e("TAG",
					"--------  clockType" + prefs.getString("clockType", "Analog"));

			// Each lookup is cast to MaterialListPreference; the keys must match the preference
			// XML, with "TimeType" capitalised as it is here.
			final MaterialListPreference clockTypePref = (MaterialListPreference) findPreference("clockType");

			final MaterialListPreference dateTypePref = (MaterialListPreference) findPreference("dateType");

			final MaterialListPreference timeTypePref = (MaterialListPreference) findPreference("TimeType");

			final MaterialListPreference notificationPrefs = (MaterialListPreference) findPreference("notificationKey");

			// Stored values are numeric strings defaulting to "1". A missing value therefore shows
			// the first label, and a non-numeric one throws NumberFormatException.
			int clockType = Integer.parseInt(prefs.getString("clockType", "1"));

			if (clockType == 1) {
				clockTypePref.setSummary("Analog");
			} else {
				clockTypePref.setSummary("Digital");
			}

			// Only values 1 to 6 have labels; any other number leaves the summary as inflated from
			// XML.
			int dateType = Integer.parseInt(prefs.getString("dateType", "1"));

			if (dateType == 1) {
				dateTypePref.setSummary("DD-MM-yyyy");
			} else if (dateType == 2) {
				dateTypePref.setSummary("DD-MMMM-yyyy");
			} else if (dateType == 3) {
				dateTypePref.setSummary("MMMM-yyyy-DD");
			} else if (dateType == 4) {
				dateTypePref.setSummary("MMMM-DD-YYYY");
			} else if (dateType == 5) {
				dateTypePref.setSummary("YYYY-MM-DD");
			} else if (dateType == 6) {
				dateTypePref.setSummary("YYYY-DD-MM");
			}

			int timeType = Integer.parseInt(prefs.getString("TimeType", "1"));

			// "1" means 12-hour and every other value 24-hour, the same rule the listener below
			// applies.
			if (timeType == 1) {
				timeTypePref.setSummary("12 Hour Fromat");
			} else {
				timeTypePref.setSummary("24 Hour Fromat");
			}

			
			
			// "1" shows On; any other number shows Off.
			int notificationKey = Integer.parseInt(prefs.getString(
					"notificationKey", "1"));

			if (notificationKey == 1) {
				notificationPrefs.setSummary("On");
			} else {
				notificationPrefs.setSummary("Off");
			}
			
			
			// The listener runs before the new value is saved, so it reads newValue rather than
			// the preferences.
			clockTypePref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							Log.d("MyApp", "Pref " + preference.getKey()
									+ " changed to " + newValue.toString());

							if (Integer.parseInt(newValue.toString()) == 1) {
								clockTypePref.setSummary("Analog");
							} else {
								clockTypePref.setSummary("Digital");
							}
							// Returning true lets the preference store the new value; false would
							// reject the change.
							return true;
						}
					});
			
			
			dateTypePref
			.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					Log.d("MyApp", "Pref " + preference.getKey()
							+ " changed to " + newValue.toString());

					// Same 1 to 6 mapping as the initial summary; an out-of-range value keeps the
					// previous summary while still being saved.
					int dateType = Integer.parseInt(newValue.toString());

					if (dateType == 1) {
						dateTypePref.setSummary("DD-MM-yyyy");
					} else if (dateType == 2) {
						dateTypePref.setSummary("DD-MMMM-yyyy");
					} else if (dateType == 3) {
						dateTypePref.setSummary("MMMM-yyyy-DD");
					} else if (dateType == 4) {
						dateTypePref.setSummary("MMMM-DD-YYYY");
					} else if (dateType == 5) {
						dateTypePref.setSummary("YYYY-MM-DD");
					} else if (dateType == 6) {
						dateTypePref.setSummary("YYYY-DD-MM");
					}
					return true;
				}
			});
			
			timeTypePref
			.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					Log.d("MyApp", "Pref " + preference.getKey()
							+ " changed to " + newValue.toString());

					int timeType = Integer.parseInt(newValue.toString());

					if (timeType == 1) {
						timeTypePref.setSummary("12 Hour Fromat");
					} else {
						timeTypePref.setSummary("24 Hour Fromat");
					}
					return true;
				}
			});
			
			notificationPrefs
			.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					Log.d("MyApp", "Pref " + preference.getKey()
							+ " changed to " + newValue.toString());

					int notificationKey = Integer.parseInt(newValue.toString());

					if (notificationKey == 1) {
						notificationPrefs.setSummary("On");
					} else {
						notificationPrefs.setSummary("Off");
					}
					return true;
				}
			});

		}
	}

}
