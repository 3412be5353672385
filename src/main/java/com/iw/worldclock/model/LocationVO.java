package com.iw.worldclock.model;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * One known location: its city, its country and the zone id it was loaded with. initialize() sets
 * dateTimeZone from that id; a blank location, which has no id, takes the device's zone.
 */
public class LocationVO {

	public String cityName;
	public String countryName;
	public DateTimeZone dateTimeZone;
	private String timeZoneId;

	public LocationVO() {
	}

	public LocationVO(String cityName, String countryName, String timeZoneId) {
		this.cityName = cityName;
		this.countryName = countryName;
		this.timeZoneId = timeZoneId;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	/** The zone of the id, or null when the id names no known zone. */
	public TimeZone getTimeZone() {
		if (timeZoneId == null) {
			return null;
		}
		TimeZone tz = TimeZone.getTimeZone(timeZoneId);
		return tz.getID().equals(timeZoneId) ? tz : null;
	}

	public void initialize() {
		// A null id gives Joda's default zone.
		dateTimeZone = DateTimeZone.forID(timeZoneId);
	}

	public DateTime getDateTime() {
		return new DateTime(dateTimeZone);
	}
}
