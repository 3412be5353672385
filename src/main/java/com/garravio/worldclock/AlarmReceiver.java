package com.garravio.worldclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iw.worldclock.utils.Utils;

/**
 * The broadcast that AlarmIntentService arms: it rings the alarm until AlarmActiivty stops it.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.playAlarm(context);
	}
}
