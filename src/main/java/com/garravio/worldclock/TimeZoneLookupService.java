/*
 * Loads the known locations from a raw CSV resource once per process and answers lookups over
 * them. getInstance builds the single instance on its first call, and the constructor reads every
 * line of the file. The finders scan the list in file order and return the first match, or null
 * when nothing matches. getTimeZone returns the list itself, so every caller shares it.
 */
package com.garravio.worldclock;

import android.content.Context;

import com.iw.worldclock.model.LocationVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Every known location, read once from res/raw/locations.csv (city, country, zone id per line).
 */
public class TimeZoneLookupService {

	private static TimeZoneLookupService instance;
	private final ArrayList<LocationVO> locations = new ArrayList<LocationVO>();

	private TimeZoneLookupService(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.locations), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// A line that does not split into exactly three fields is skipped silently,
					// for example a blank line or a name that contains a comma.
					String[] fields = line.split(",");
					if (fields.length == 3) {
						locations.add(new LocationVO(fields[0], fields[1], fields[2]));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A read failure makes the constructor throw an unchecked exception, so getInstance
			// throws too and instance stays null, and a later call tries again.
			throw new IllegalStateException("Cannot read the locations", e);
		}
	}

	/**
	 * Synchronized, so two threads cannot both see null and read the file twice.
	 */
	public static synchronized TimeZoneLookupService getInstance(Context context) {
		if (instance == null) {
			instance = new TimeZoneLookupService(context);
		}
		return instance;
	}

	public ArrayList<LocationVO> getTimeZone() {
		return locations;
	}

	public LocationVO getTimeZoneForCity(String city) {
		for (LocationVO location : locations) {
			if (location.cityName.equalsIgnoreCase(city)) {
				return location;
			}
		}
		return null;
	}

	/** The first location whose zone id, or whose zone's display name, is the text. */
	public LocationVO getLocationForTimeZoneId(String text) {
		for (LocationVO location : locations) {
			TimeZone tz = location.getTimeZone();
			if (location.getTimeZoneId().equals(text)
					|| (tz != null && tz.getDisplayName().equalsIgnoreCase(text))) {
				return location;
			}
		}
		return null;
	}
}
