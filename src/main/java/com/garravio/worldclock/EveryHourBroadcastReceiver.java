package com.garravio.worldclock;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.iw.worldclock.utils.Utils;

/**
 * onReceive is empty, so sendNotification runs only when called directly.
 */
public class EveryHourBroadcastReceiver extends BroadcastReceiver {

	public EveryHourBroadcastReceiver() {	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	public void sendNotification(Context context, String title, String msg ) {
		// The sound is a raw resource URI built from the package name and Utils.getSoundFile().
		Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + Utils.getSoundFile() );
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setSound(alarmSound)
				.setContentText(msg);
				
		// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(context, MyLocationsActivity.class);
				
				// This ensures that navigating backward from the Activity leads out of your app to the Home screen.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addNextIntent(resultIntent);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras each time.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
		
				 // Vibrates for 500 ms even when the sound is silent. This needs the VIBRATE
				 // permission.
				 Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				    // Vibrate for 500 milliseconds
				    v.vibrate(500); 		
				// Notification id 0 is fixed, so each call replaces the previous notification
				// instead of adding another.
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				// Builds the notification and issues it.
				notificationManager.notify(0, mBuilder.build());
	}

}
