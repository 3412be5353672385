/*
 * Worker-thread service that handles each start intent in two steps. It first schedules a
 * wall-clock alarm broadcast to AlarmReceiver, then posts a notification built from the alarm
 * extras that BaseActivity.AlarmListener put in.
 */
package com.garravio.worldclock;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.iw.worldclock.utils.Utils;

public class AlarmIntentService extends IntentService{

	public AlarmIntentService() {
		super("AlarmService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		
		AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		// Set the alarm here.
		Intent notificationIntent = new Intent(this, AlarmReceiver.class);
		// Request code 0 with an identical intent gives back the same PendingIntent, so each set
		// replaces the alarm left by the previous run.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, notificationIntent, 0);
		mgr.set(AlarmManager.RTC, Utils.getTimeInMillis(), pi);
		
		String title = intent.getStringExtra("title");
		// A missing id reads as 0.
		Long id = intent.getLongExtra("id", 0);
		String timeZoneid = intent.getStringExtra("timeZoneid");
		String country = intent.getStringExtra("country");
		
		Utils.sendNotification(this, "Cuckoo World Clock", title, id ,timeZoneid, country);
		
	}

}
