package com.garravio.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.iw.worldclock.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		assertEquals(State.END, shadowOf(Host.players.get(0)).getState());
		assertEquals(State.STARTED, shadowOf(splash.player).getState());
		Host.idle(2);
		assertTrue(splash.isFinishing());

		MyLocationsActivity main = (MyLocationsActivity) Host.next(splash);
		ActionBar bar = main.getSupportActionBar();
		String subtitle = new SimpleDateFormat("EEE, dd-MM-yyyy").format(new Date());
		assertEquals("Cuckoo Clock", bar.getTitle());
		assertEquals(subtitle, bar.getSubtitle());
		assertEquals(View.VISIBLE, main.findViewById(R.id.floatMenu).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtLabel).getVisibility());
		System.out.println("Started: " + bar.getTitle() + " | " + bar.getSubtitle() + " | "
				+ ((android.widget.TextView) main.findViewById(R.id.txtLabel)).getText());

		// Every region zone finds the device's own location, and the start runs through in them.
		for (String id : TimeZone.getAvailableIDs()) {
			if (id.contains("/") && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				assertNotNull(id, main.getMyLocationsTime());
			}
		}
		for (String zone : new String[] { "America/St_Johns", "Asia/Vladivostok", "Pacific/Fiji" }) {
			Host.boot(zone);
			assertEquals(new SimpleDateFormat("EEE, dd-MM-yyyy").format(new Date()),
					Host.start().getSupportActionBar().getSubtitle());
		}
	}
}
