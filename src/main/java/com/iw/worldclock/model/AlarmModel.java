/*
 * A plain holder for one alarm row, with one getter and setter per column of the alarms table and
 * no checks on any value. DatabaseOperations fills it from a cursor and writes it back through the
 * same fields. The flags are ints, matching the INTEGER columns they are read from and written to.
 */
package com.iw.worldclock.model;

/**
 * One stored alarm. date and time are millis; repeat, alarmOn and the weekday flags sun to sat
 * are 0 or 1.
 */
public class AlarmModel {

	/**
	 * Zero until set. getAlarm sets it from the row, and updateAlarm uses it to pick the row to
	 * overwrite.
	 */
	private long id;
	private String title;
	private String country;
	private String timeZoneId;
	private long date;
	private long time;
	private int repeat;
	private int alarmOn;
	/**
	 * One flag per weekday, Sunday first, each kept in its own column.
	 */
	private int sun, mon, tue, wed, thu, fri, sat;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getTimeZoneId() { return timeZoneId; }
	public void setTimeZoneId(String timeZoneId) { this.timeZoneId = timeZoneId; }
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public int getRepeat() { return repeat; }
	public void setRepeat(int repeat) { this.repeat = repeat; }
	public int getAlarmOn() { return alarmOn; }
	public void setAlarmOn(int alarmOn) { this.alarmOn = alarmOn; }
	public int getSun() { return sun; }
	public void setSun(int sun) { this.sun = sun; }
	public int getMon() { return mon; }
	public void setMon(int mon) { this.mon = mon; }
	public int getTue() { return tue; }
	public void setTue(int tue) { this.tue = tue; }
	public int getWed() { return wed; }
	public void setWed(int wed) { this.wed = wed; }
	public int getThu() { return thu; }
	public void setThu(int thu) { this.thu = thu; }
	public int getFri() { return fri; }
	public void setFri(int fri) { this.fri = fri; }
	public int getSat() { return sat; }
	public void setSat(int sat) { this.sat = sat; }
}
