/*
 * Drives the alarm screen under Robolectric, opened from the clock list with the clock fixed. It
 * checks the empty list, the add dialog's checks, adding two alarms, editing one, switching it off
 * and on, and deleting the other, then finds the remaining alarm after the application starts
 * again. country() runs the lookup screen and hands its result back, time() accepts the time the
 * picker opens at, and rows() reads the list as text. dialog holds the alert dialog that click()
 * acts on, so it is set again after each dialog opens.
 */
package com.garravio.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iw.worldclock.db.DatabaseOperations;
import com.iw.worldclock.model.AlarmModel;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The alarm list, adding, editing, deleting and switching an alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private AlarmActiivty alarms;
	private AlertDialog dialog;

	/**
	 * Runs the main looper without moving the clock, so work posted by the click is done before
	 * the next check.
	 */
	private void click(int id) {
		dialog.findViewById(id).performClick();
		Host.idle(0);
	}

	/** Chooses the country in the lookup that the dialog opens, and hands its result back. */
	private void country(String text) throws Exception {
		click(R.id.etStepTimeZone);
		// The country field starts the lookup for a result. The test builds that activity from the
		// same intent and passes its result back by hand.
		Intent request = shadowOf(alarms).getNextStartedActivityForResult().intent;
		TimeZoneLookupActivity lookup = Robolectric.buildActivity(TimeZoneLookupActivity.class, request)
				.setup().get();
		ListView list = lookup.findViewById(R.id.cities_list);
		int all = list.getAdapter().getCount();
		Host.find(lookup.getWindow().getDecorView(), SearchView.class).setQuery(text, false);
		// Filtering runs off the main thread, so this waits until the list has shrunk before
		// tapping its first row.
		Host.await(() -> list.getAdapter().getCount() < all);
		Host.click(list, 0);
		shadowOf(alarms).receiveResult(request, shadowOf(lookup).getResultCode(),
				shadowOf(lookup).getResultIntent());
	}

	/** Picks the time that the picker opens at: now in the chosen zone, to the minute. */
	private void time() {
		click(R.id.btnTime);
		// Presses the picker's own OK button, found by the picker library's id.
		alarms.getFragmentManager().findFragmentByTag("Timepickerdialog").getView()
				.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
	}

	private void add(String title, String country, int day) throws Exception {
		alarms.findViewById(R.id.floatBtn).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		country(country);
		time();
		((EditText) dialog.findViewById(R.id.etStepTitle)).setText(title);
		((CheckBox) dialog.findViewById(day)).setChecked(true);
		click(R.id.btnStepSave);
	}

	/** Long-presses the row and picks the context menu's item. */
	private void contextMenu(int position, int item) {
		ListView list = alarms.findViewById(R.id.alarm_list);
		list.getChildAt(position).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.idle(0);
	}

	private String rows() {
		ListView list = alarms.findViewById(R.id.alarm_list);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.tvTitle, R.id.tvCountry, R.id.tvTime }) {
				// Each row gives "title country time;", for example "Wake Japan 07:30:00 AM;".
				text.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tvTime ? ";" : " ");
			}
		}
		return text.toString();
	}

	@Test
	public void alarmsAreCheckedAddedEditedSwitchedDeletedAndKept() throws Exception {
		// The device zone is Kolkata, but the clock is fixed at 07:30:15 Tokyo time, so the
		// expected times are in the chosen zones, not the device's.
		Host.boot("Asia/Kolkata");
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 18, 7, 30, 15,
				DateTimeZone.forID("Asia/Tokyo")).getMillis());
		MyLocationsActivity main = Host.start();
		main.findViewById(R.id.alarm).performClick();
		alarms = (AlarmActiivty) Host.next(main);
		assertEquals(View.VISIBLE, alarms.findViewById(R.id.txtLabel).getVisibility());

		alarms.findViewById(R.id.floatBtn).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Until a country is chosen, neither the time nor the save button can be pressed.
		assertFalse(dialog.findViewById(R.id.btnTime).isEnabled());
		assertFalse(dialog.findViewById(R.id.btnStepSave).isEnabled());
		country("tokyo");
		assertTrue(dialog.findViewById(R.id.btnStepSave).isEnabled());
		// The time field shows the current time in the chosen zone, with seconds, in 12-hour form,
		// the default setting.
		assertEquals("07:30:15 AM", ((TextView) dialog.findViewById(R.id.etTime)).getText().toString());
		click(R.id.btnStepSave);
		assertEquals("Please Type Title", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.etStepTitle)).setText("Wake");
		click(R.id.btnStepSave);
		assertEquals("Please Check Atleast One Day of week", ShadowToast.getTextOfLatestToast());
		// Neither of the two rejected saves stored a row.
		assertEquals(0, DatabaseOperations.getInstance().getAlarm().size());
		click(R.id.btnStepCancel);

		add("Wake", "tokyo", R.id.chkMon);
		add("Call", "london", R.id.chkSat);
		// After the picker the seconds read 00. Tokyo is nine hours ahead of London in December,
		// so 07:30 in Tokyo is 10:30 PM the day before in London.
		assertEquals("Wake Japan 07:30:00 AM;Call United Kingdom 10:30:00 PM;", rows());

		// Item 0 of the context menu opens the edit dialog; item 1, used further down, removes the
		// row.
		contextMenu(0, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etStepTitle)).setText("Wake up");
		click(R.id.btnStepSave);
		assertEquals("Updated", ShadowToast.getTextOfLatestToast());
		assertEquals("Wake up Japan 07:30:00 AM;Call United Kingdom 10:30:00 PM;", rows());

		ListView list = alarms.findViewById(R.id.alarm_list);
		// The first click switches the alarm off and the second on. Each time the snackbar and the
		// stored row must agree, and the Monday flag must survive the update.
		for (int on : new int[] { 0, 1 }) {
			Host.idle(0);
			list.getChildAt(0).findViewById(R.id.switch_button).performClick();
			Host.idle(1);
			assertEquals("Wake up Alarm " + (on == 0 ? "Off" : "On"), ((TextView) alarms.findViewById(
					android.support.design.R.id.snackbar_text)).getText().toString());
			AlarmModel stored = DatabaseOperations.getInstance().getAlarm().get(0);
			assertEquals(on, stored.getAlarmOn());
			assertEquals(1, stored.getMon());
		}

		contextMenu(1, 1);
		assertEquals("Wake up Japan 07:30:00 AM;", rows());
		// The restart makes a new application object over the same files, so getInstance builds a
		// fresh helper and the list is read back from the database.
		Host.restart();
		alarms = Host.launch(AlarmActiivty.class);
		assertEquals("Wake up Japan 07:30:00 AM;", rows());
	}
}
