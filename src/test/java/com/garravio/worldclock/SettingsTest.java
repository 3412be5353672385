/*
 * Checks how settings, share and rate change what the main screen shows and what it starts. The
 * settings test fixes the clock, saves two cities, opens the settings activity and finds its
 * PreferenceFragment in the content frame. choose clicks a list preference, picks an item from its
 * dialog and returns the preference so its summary can be read. Rows are rebuilt through the
 * adapter after each choice to see the effect, and the action bar subtitle is read after onResume.
 * The second test reads the intents the menu items start from the activity's shadow.
 */
package com.garravio.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iw.worldclock.utils.MaterialListPreference;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** How the rows and the subtitle look after the settings, share and rate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private PreferenceFragment settings;

	/**
	 * Host.idle(0) follows each click, so the dialog exists before the pick and the new value is
	 * in place before the caller reads rows.
	 */
	private MaterialListPreference choose(String key, int index) {
		MaterialListPreference pref = (MaterialListPreference) settings.findPreference(key);
		pref.performClick(settings.getPreferenceScreen());
		Host.idle(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		Host.idle(0);
		return pref;
	}

	private static View row(MyLocationsActivity main, int position) {
		ListView list = main.findViewById(R.id.clock_list);
		// Builds a new view on each call, so it reflects the settings as they are now.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void eachSettingChangesWhatTheListShows() throws Exception {
		Host.boot("Asia/Kolkata");
		// 15:04:05 in Kolkata is 18:34:05 in Tokyo and 09:34:05 in London.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 18, 15, 4, 5,
				DateTimeZone.forID("Asia/Kolkata")).getMillis());
		MyLocationsActivity main = Host.start();
		Host.save(main, "Tokyo", "London");
		shadowOf(main).clickMenuItem(R.id.settings);
		settings = (PreferenceFragment) Host.next(main).getFragmentManager()
				.findFragmentById(android.R.id.content);
		// These are the defaults before any choice, and the summaries must match these strings
		// exactly.
		String[] summaries = { "Analog", "DD-MM-yyyy", "12 Hour Fromat", "On" };
		String[] keys = { "clockType", "dateType", "TimeType", "notificationKey" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(summaries[i], settings.findPreference(keys[i]).getSummary());
		}

		View tokyo = row(main, 0);
		assertEquals(View.VISIBLE, tokyo.findViewById(R.id.analogClock1).getVisibility());
		// Tokyo's evening row shows the moon and London's morning row the sun.
		assertEquals(R.drawable.moon, shadowOf(((ImageView) tokyo.findViewById(R.id.celestial))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.sun, shadowOf(((ImageView) row(main, 1).findViewById(R.id.celestial))
				.getDrawable()).getCreatedFromResId());

		assertEquals("Digital", choose("clockType", 1).getSummary());
		TextView time = row(main, 0).findViewById(R.id.currentTimeTF);
		assertEquals(View.VISIBLE, time.getVisibility());
		// Digital 12-hour shows 18:34:05 as 06:34:05 PM; the 24-hour item then shows it as
		// 18:34:05.
		assertEquals("06:34:05 PM", time.getText().toString());
		assertEquals("24 Hour Fromat", choose("TimeType", 1).getSummary());
		assertEquals("18:34:05", ((TextView) row(main, 0).findViewById(R.id.currentTimeTF)).getText());
		// Going back to the analog index hides the digital time view again.
		choose("clockType", 0);
		assertEquals(View.GONE, row(main, 0).findViewById(R.id.currentTimeTF).getVisibility());

		String[] dates = { "18-12-2026", "18-December-2026", "December-2026-18", "December-18-2026",
				"2026-12-18", "2026-18-12" };
		for (int i = 0; i < dates.length; i++) {
			choose("dateType", i);
			// onResume rebuilds the subtitle with the new date format, and its weekday prefix
			// comes from the fixed instant.
			main.onResume();
			assertEquals("Fri, " + dates[i], main.getSupportActionBar().getSubtitle());
		}

		// Switching notices off stores the string 0 under its key.
		assertEquals("Off", choose("notificationKey", 1).getSummary());
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(main)
				.getString("notificationKey", "1"));
	}

	@Test
	public void shareOffersTheTextAndRateFallsBackToTheWebAddress() throws Exception {
		Host.boot("Asia/Kolkata");
		MyLocationsActivity main = Host.start();
		shadowOf(main).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The chooser carries the send intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=com.garravio.worldclock"));

		// With activity checks off, the first rate starts the market-scheme address directly.
		shadowOf(main).clickMenuItem(R.id.rate);
		assertEquals("market://details?id=com.garravio.worldclock",
				shadowOf(main).getNextStartedActivity().getDataString());

		String web = "http://play.google.com/store/apps/details?id=com.garravio.worldclock";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		// A browser is registered only for the web address and activity checks are turned on, so
		// the market intent no longer resolves and the second rate must fall back to the web
		// address.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(main.getApplication()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.rate);
		assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
	}
}
