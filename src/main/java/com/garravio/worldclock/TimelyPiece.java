/*
 * The application object. On create it rebuilds the saved locations from a newline-joined list of
 * city names in the default shared preferences, then starts AlarmService. Each add or remove
 * rewrites the whole stored list, so the stored order follows myLocations. getInstance returns the
 * application that onCreate stored last.
 */
package com.garravio.worldclock;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.iw.worldclock.model.LocationVO;

import java.util.ArrayList;

/**
 * The application: it holds the saved locations, kept in the preferences as city names, and
 * starts AlarmService, whose every-second broadcasts refresh the clocks and check the alarms.
 */
public class TimelyPiece extends Application {

	private static final String LOCATIONS_KEY = "myLocations";
	private static TimelyPiece instance;
	private final ArrayList<LocationVO> myLocations = new ArrayList<LocationVO>();

	public static TimelyPiece getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		String saved = PreferenceManager.getDefaultSharedPreferences(this).getString(LOCATIONS_KEY, "");
		TimeZoneLookupService lookup = TimeZoneLookupService.getInstance(this);
		// An empty saved string yields no names. A saved city that the lookup no longer finds is
		// dropped, and the next save leaves it out of the preferences.
		for (String city : TextUtils.split(saved, "\n")) {
			LocationVO location = lookup.getTimeZoneForCity(city);
			if (location != null) {
				// Each restored location gets its zone set before anything reads its time.
				location.initialize();
				myLocations.add(location);
			}
		}
		startService(new Intent(this, AlarmService.class));
	}

	public ArrayList<LocationVO> getMyLocations() {
		return myLocations;
	}

	public void addLocation(LocationVO location) {
		myLocations.add(location);
		savePreferences();
	}

	public void removeLocation(LocationVO location) {
		myLocations.remove(location);
		savePreferences();
	}

	public void savePreferences() {
		ArrayList<String> cities = new ArrayList<String>();
		for (LocationVO location : myLocations) {
			// Only the city name is stored, and it is restored through a case-blind name match, so
			// two locations with the same city name both come back as the first one found.
			cities.add(location.cityName);
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(LOCATIONS_KEY, TextUtils.join("\n", cities)).apply();
	}
}
