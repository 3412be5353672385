/*
 * Runs the app's launch path under Robolectric. With an alarm already ringing, the splash stops
 * it, plays its own sound and after two seconds opens the clock list, whose action bar shows the
 * app title and today's date. The test then checks that a splash destroyed early opens nothing. It
 * also checks that the device's own location follows the device zone in every region zone, and
 * that a saved city shows after a fresh start in four zones.
 */
package com.garravio.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iw.worldclock.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The app's start, as the launcher does it: the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashStopsTheAlarmPlaysTheSoundThenOpensTheClockList() throws Exception {
		Host.boot("Asia/Kolkata");
		Utils.playAlarm(RuntimeEnvironment.getApplication());

		SplashActivity splash = Host.launch(SplashActivity.class);
		// players.get(0) is the alarm's player from playAlarm above, made after boot cleared the
		// list; END means it has been released.
		assertEquals(State.END, shadowOf(Host.players.get(0)).getState());
		assertEquals(State.STARTED, shadowOf(splash.player).getState());
		Host.idle(2);
		assertTrue(splash.isFinishing());

		MyLocationsActivity main = (MyLocationsActivity) Host.next(splash);
		ActionBar bar = main.getSupportActionBar();
		// The expected subtitle is the device's current date as weekday and dd-MM-yyyy.
		String subtitle = new SimpleDateFormat("EEE, dd-MM-yyyy").format(new Date());
		assertEquals("Cuckoo Clock", bar.getTitle());
		assertEquals(subtitle, bar.getSubtitle());
		assertEquals(View.VISIBLE, main.findViewById(R.id.floatMenu).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtLabel).getVisibility());
		System.out.println("Started: " + bar.getTitle() + " | " + bar.getSubtitle() + " | "
				+ ((TextView) main.findViewById(R.id.txtLabel)).getText());

		// Left before the sound ends, the splash stops it and opens nothing.
		SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().destroy().get();
		// Two seconds pass, enough for the one-second sound registered at boot to end.
		Host.idle(2);
		assertEquals(State.END, shadowOf(left.player).getState());
		assertNull(shadowOf(left).getNextStartedActivity());

		// In every region zone the device's own location keeps the device's time, and the start
		// runs through in them, Darwin having no location of its own.
		for (String id : TimeZone.getAvailableIDs()) {
			// Keeps region zones such as Asia/Tokyo and skips ids without a slash and those in the
			// Etc/ and SystemV/ groups.
			if (id.contains("/") && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				DateTimeZone.setDefault(DateTimeZone.forID(id));
				// getOffset(null) is the offset at the current instant. The activity and the
				// adapter must both give the device's location that same offset.
				int offset = DateTimeZone.getDefault().getOffset(null);
				assertEquals(id, offset, main.getMyLocationsTime().dateTimeZone.getOffset(null));
				assertEquals(id, offset,
						MyLocationsActivity.adapter.getMyLocationsTime(main).dateTimeZone.getOffset(null));
			}
		}
		// Tokyo is saved once and must head the clock list after each fresh start below.
		Host.save(main, "Tokyo");
		// Two zones with half-hour offsets, St Johns and Darwin, and two far east of UTC,
		// Vladivostok and Fiji.
		for (String zone : new String[] { "America/St_Johns", "Asia/Vladivostok", "Pacific/Fiji",
				"Australia/Darwin" }) {
			Host.boot(zone);
			MyLocationsActivity list = Host.start();
			assertEquals(new SimpleDateFormat("EEE, dd-MM-yyyy").format(new Date()),
					list.getSupportActionBar().getSubtitle());
			ListView rows = list.findViewById(R.id.clock_list);
			assertEquals("Tokyo", ((TextView) rows.getAdapter().getView(0, null, rows)
					.findViewById(R.id.cityTF)).getText().toString());
		}
	}
}
