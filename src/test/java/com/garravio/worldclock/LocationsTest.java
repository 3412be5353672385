/*
 * Drives the clock list under Robolectric: each test boots the host in a time zone, starts the
 * main activity, then adds, removes or clears locations and reads the results back. The add helper
 * goes through the lookup activity's search field. The row helper flattens one adapter row to
 * city, day label and offset. The cities helper reads the application's location list, which after
 * Host.restart shows what was stored. Day labels and offsets are computed from Joda's current
 * time, so startClock has to run before rows are read for the expected labels to hold.
 */
package com.garravio.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iw.worldclock.model.LocationVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The clock list, adding a location through the search, removing and clearing. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

	/** A running clock from that time in Kolkata: each read is a millisecond after the last. */
	private static void startClock(int hour, int minute) {
		// The one-element array lets the lambda below change the value it captured; the start is
		// the given hour and minute in Kolkata.
		long[] now = { new DateTime(2026, 12, 18, hour, minute,
				DateTimeZone.forID("Asia/Kolkata")).getMillis() };
		// Each read returns the current value and then adds one, so successive reads see a clock
		// that moves forward one millisecond at a time.
		DateTimeUtils.setCurrentMillisProvider(() -> now[0]++);
	}

	/** Opens the lookup from the main screen's control, types the text and taps the first row. */
	private static TimeZoneLookupActivity add(MyLocationsActivity main, String text) throws Exception {
		TimeZoneLookupActivity lookup = (TimeZoneLookupActivity) Host.next(main);
		SearchView search = Host.find(lookup.getWindow().getDecorView(), SearchView.class);
		ListView list = lookup.findViewById(R.id.cities_list);
		// The unfiltered count is taken first so the wait below can tell when the filter has been
		// applied; clicking earlier would pick the first row of the full list.
		int all = list.getAdapter().getCount();
		search.setQuery(text, false);
		Host.await(() -> list.getAdapter().getCount() < all);
		Host.click(list, 0);
		// Picking a row is expected to close the lookup at once.
		assertTrue(lookup.isFinishing());
		return lookup;
	}

	private static List<String> cities(TimelyPiece app) {
		List<String> cities = new ArrayList<String>();
		for (LocationVO location : app.getMyLocations()) {
			cities.add(location.cityName);
		}
		return cities;
	}

	private static String[] row(MyLocationsActivity main, int position) {
		ListView list = main.findViewById(R.id.clock_list);
		View row = list.getAdapter().getView(position, null, list);
		TextView offset = row.findViewById(R.id.date);
		// The offset is an empty string when its view is not visible, which is how an equal hour
		// shows up in the assertions.
		return new String[] { ((TextView) row.findViewById(R.id.cityTF)).getText().toString(),
				((TextView) row.findViewById(R.id.dayTF)).getText().toString(),
				offset.getVisibility() == View.VISIBLE ? offset.getText().toString() : "" };
	}

	@Test
	public void searchAddsLocationsThatAreListedAndKept() throws Exception {
		Host.boot("Asia/Kolkata");
		startClock(10, 0);
		MyLocationsActivity main = Host.start();
		// The first location is added from the clock view and the second from the search menu
		// item, so both ways into the lookup are used.
		main.findViewById(R.id.clock).performClick();
		add(main, "toky");
		shadowOf(main).clickMenuItem(R.id.search_mi);
		add(main, "LONDON");

		// Tokyo is UTC+9 and Kolkata UTC+5:30, so Tokyo is 3 h 30 min ahead; London is at UTC+0 in
		// winter, 5 h 30 min behind.
		assertEquals("[Tokyo, Today, 3 hours 30 minutes above]", Arrays.toString(row(main, 0)));
		assertEquals("[London, Today, 5 hours 30 minutes behind]", Arrays.toString(row(main, 1)));
		assertEquals(View.GONE, main.findViewById(R.id.txtLabel).getVisibility());
		// After a restart the stored list keeps the order in which the cities were added.
		assertEquals("[Tokyo, London]", cities(Host.restart()).toString());
	}

	@Test
	public void dayLabelFollowsTheCalendarDateAndAnEqualHourHidesTheOffset() throws Exception {
		Host.boot("Asia/Kolkata");
		MyLocationsActivity main = Host.start();
		Host.save(main, "London", "Tokyo", "Mumbai", "Eucla");
		// At 04:50 in Kolkata it is 23:20 UTC on the previous day, so London reads Yesterday,
		// while Tokyo at 08:20 reads Today; Eucla at UTC+8:45 is 3 h 15 min ahead.
		startClock(4, 50);
		assertEquals("Yesterday", row(main, 0)[1]);
		assertEquals("Today", row(main, 1)[1]);
		assertEquals("[Eucla, Today, 3 hours 15 minutes above]", Arrays.toString(row(main, 3)));
		// At 22:00 in Kolkata, London is at 16:30 the same day and Tokyo at 01:30 the next day;
		// Mumbai shares Kolkata's hour, so its offset view is hidden.
		startClock(22, 0);
		assertEquals("Today", row(main, 0)[1]);
		assertEquals("[Tokyo, Tomorrow, 3 hours 30 minutes above]", Arrays.toString(row(main, 1)));
		assertEquals("[Mumbai, Today, ]", Arrays.toString(row(main, 2)));
	}

	@Test
	public void longPressRemovesAndClearEmptiesBothKeptAcrossRestarts() throws Exception {
		Host.boot("Asia/Kolkata");
		MyLocationsActivity main = Host.start();
		TimelyPiece app = (TimelyPiece) main.getApplication();
		Host.save(main, "Paris", "Sydney");

		ListView list = main.findViewById(R.id.clock_list);
		// Long-pressing row 0 and picking the dialog's first item removes Paris, the first saved
		// city.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("[Sydney]", cities(Host.restart()).toString());

		// Clearing is checked twice: in the application's list right away, and in the stored list
		// after a restart.
		main.clearLocations();
		assertEquals("[]", cities(app).toString());
		assertEquals("[]", cities(Host.restart()).toString());
	}

	@Test
	public void textThatMatchesNothingShowsTheEmptyView() throws Exception {
		Host.boot("UTC");
		MyLocationsActivity main = Host.start();
		main.findViewById(R.id.clock).performClick();
		TimeZoneLookupActivity lookup = (TimeZoneLookupActivity) Host.next(main);
		ListView list = lookup.findViewById(R.id.cities_list);
		// The query matches no city, and the wait ends once the adapter is empty.
		Host.find(lookup.getWindow().getDecorView(), SearchView.class).setQuery("qqq", false);
		Host.await(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, lookup.findViewById(R.id.emptyView).getVisibility());
	}
}
