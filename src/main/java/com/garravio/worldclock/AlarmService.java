/*
 * Started service whose background thread ticks once a second. On each tick it broadcasts a
 * refresh so an open clock list redraws, and it posts a date notification at minute 0 when the
 * preference allows it. onStart loads the preferences the loop reads before it starts the thread.
 * Any exception ends the loop, including the interrupt sent from onDestroy.
 */
package com.garravio.worldclock;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.iw.worldclock.utils.Utils;

public class AlarmService extends Service implements Runnable {

	public static final String TAG = "AlarmService";
	private SharedPreferences SP;
	private Thread thread = null;
	Process sh;
	
	private void startThread() {
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		SP = PreferenceManager.getDefaultSharedPreferences(this);

		// Only a start with no loop alive builds one.
		if (thread == null || !thread.isAlive()) {
			startThread();
		}
	}

	@Override
	public void onDestroy() {
		// The loop's sleep throws, which ends it.
		thread.interrupt();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public static final String RECIEVE = "com.iw.worldclock.AlarmService.recieve";
	public static final String ERROR = "com.iw.worldclock.AlarmService.error";

	/**
	 * Arms the hourly notification. It is cleared when the notification fires at minute 0 and set
	 * again on the first tick past minute 0, so the sixty ticks of minute 0 send one notification,
	 * not sixty.
	 */
	boolean flag = true;

	@Override
	public void run() {
		try {
			while (true) {
				
				// Read on every tick, so a settings change takes effect without a restart. A value
				// that is not a number throws, which ends the loop.
				int notification =  Integer.parseInt(SP.getString("notificationKey", "1"));
				int min = Utils.getMinute();
				
				if( flag && min == 0 && notification == 1){
					flag = false;
					Utils.sendNotification(AlarmService.this, "Cuckoo World Clock", Utils.getDate(Utils.getTimeInMillis(), AlarmService.this));
				}
				
				if(min > 0){
					Utils.stopSound();
					flag = true;
				}
				

				// Sent every tick whatever the minute; UpdateTimeReciever turns it into a list
				// redraw.
				sendBroadcast();
				Thread.sleep(1000);
			}

		} catch (Exception e) {
			Log.v(TAG, "<<<<Exception >>>>>" + e);
		}
	}

	public void sendBroadcast() {

		Intent intent = new Intent(RECIEVE);
		intent.putExtra(ERROR, 0);
		sendBroadcast(intent);
		
		Intent intentTime = new Intent(AlarmService.this, BaseActivity.UpdateTimeReciever.class);
		sendBroadcast(intentTime);
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
