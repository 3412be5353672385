/*
 * Stores alarms in one SQLite table and maps its rows to AlarmModel and back. getInstance keeps
 * one helper per application object and builds a new one when TimelyPiece.getInstance() returns a
 * different application. getAlarm reads every row ordered by id. insertAlarm and updateAlarm write
 * through values(), which covers every column but id, and deleteAlarm removes a row by id, so the
 * database alone assigns ids.
 */
package com.iw.worldclock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garravio.worldclock.TimelyPiece;
import com.iw.worldclock.model.AlarmModel;

import java.util.ArrayList;

/**
 * The alarms table. One instance per application, reached with getInstance(); its context is
 * the running TimelyPiece.
 */
public class DatabaseOperations extends SQLiteOpenHelper {

	private static final String TABLE = "alarms";
	private static DatabaseOperations instance;
	/**
	 * The application the helper was built for, compared by identity in getInstance.
	 */
	private final Context context;

	private DatabaseOperations(Context context) {
		super(context, "worldclock.db", null, 1);
		this.context = context;
	}

	public static synchronized DatabaseOperations getInstance() {
		TimelyPiece app = TimelyPiece.getInstance();
		// A new application object, as after the application starts again, gets its own helper
		// instead of the one built for the earlier object.
		if (instance == null || instance.context != app) {
			instance = new DatabaseOperations(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id autoincrements; date and time hold AlarmModel's millis, and the other INTEGER columns
		// hold its 0 or 1 flags.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
				+ " country TEXT, timeZoneId TEXT, date INTEGER, time INTEGER, repeat INTEGER,"
				+ " alarmOn INTEGER, sun INTEGER, mon INTEGER, tue INTEGER, wed INTEGER,"
				+ " thu INTEGER, fri INTEGER, sat INTEGER)");
	}

	/**
	 * The helper is built at version 1, so this runs only if that number is raised; it changes
	 * nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Every alarm, in the order stored. */
	public ArrayList<AlarmModel> getAlarm() {
		ArrayList<AlarmModel> alarms = new ArrayList<AlarmModel>();
		// Ordering by id gives insertion order, since ids autoincrement.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				AlarmModel alarm = new AlarmModel();
				alarm.setId(c.getLong(c.getColumnIndexOrThrow("id")));
				alarm.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
				alarm.setCountry(c.getString(c.getColumnIndexOrThrow("country")));
				alarm.setTimeZoneId(c.getString(c.getColumnIndexOrThrow("timeZoneId")));
				alarm.setDate(c.getLong(c.getColumnIndexOrThrow("date")));
				alarm.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
				alarm.setRepeat(c.getInt(c.getColumnIndexOrThrow("repeat")));
				alarm.setAlarmOn(c.getInt(c.getColumnIndexOrThrow("alarmOn")));
				alarm.setSun(c.getInt(c.getColumnIndexOrThrow("sun")));
				alarm.setMon(c.getInt(c.getColumnIndexOrThrow("mon")));
				alarm.setTue(c.getInt(c.getColumnIndexOrThrow("tue")));
				alarm.setWed(c.getInt(c.getColumnIndexOrThrow("wed")));
				alarm.setThu(c.getInt(c.getColumnIndexOrThrow("thu")));
				alarm.setFri(c.getInt(c.getColumnIndexOrThrow("fri")));
				alarm.setSat(c.getInt(c.getColumnIndexOrThrow("sat")));
				alarms.add(alarm);
			}
		} finally {
			// The cursor is closed even when a missing column makes getColumnIndexOrThrow throw.
			c.close();
		}
		return alarms;
	}

	public long insertAlarm(AlarmModel alarm) {
		// Returns the new row id, or -1 if the insert fails. The model's own id is not written, so
		// a caller that needs the new id must take it from this result.
		return getWritableDatabase().insert(TABLE, null, values(alarm));
	}

	/** Writes every column of the alarm with the same id. */
	public int updateAlarm(AlarmModel alarm) {
		// Returns the number of rows changed: 1 when a row has that id, 0 when none does.
		return getWritableDatabase().update(TABLE, values(alarm), "id = ?",
				new String[] { String.valueOf(alarm.getId()) });
	}

	public int deleteAlarm(long id) {
		return getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * id is left out, so an insert gets a fresh id and an update never changes the row's id.
	 */
	private static ContentValues values(AlarmModel alarm) {
		ContentValues v = new ContentValues();
		v.put("title", alarm.getTitle());
		v.put("country", alarm.getCountry());
		v.put("timeZoneId", alarm.getTimeZoneId());
		v.put("date", alarm.getDate());
		v.put("time", alarm.getTime());
		v.put("repeat", alarm.getRepeat());
		v.put("alarmOn", alarm.getAlarmOn());
		v.put("sun", alarm.getSun());
		v.put("mon", alarm.getMon());
		v.put("tue", alarm.getTue());
		v.put("wed", alarm.getWed());
		v.put("thu", alarm.getThu());
		v.put("fri", alarm.getFri());
		v.put("sat", alarm.getSat());
		return v;
	}
}
