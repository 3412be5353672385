/*
 * Lists every known location so the user can pick a time zone, filtering the list as search text
 * is typed. The "alarm" intent extra decides what a tap does. With the extra set, the choice's
 * country and time zone id are returned to the caller as a result. Without it, the location is
 * added to the application's saved locations and the shared adapter of MyLocationsActivity is
 * refreshed. lookupTimeZone must run in onCreate before any click or search, because both use
 * searchAdapter.
 */
package com.garravio.worldclock;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.iw.worldclock.model.LocationVO;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * ListView Activity which list timezones for all available locations
 * 
 */
public class TimeZoneLookupActivity extends AppCompatActivity {

	private TimeZoneLookupService lookup;
	/**
	 * Backing list for the adapter; it is filled once from the lookup service.
	 */
	private ArrayList<LocationVO> searchResults = new ArrayList<LocationVO>();
	private ListView cities_list;
	private ActionBar actionbar;
	private CountriesAdapter searchAdapter;
	/**
	 * Read from the "alarm" extra, defaulting to false when the extra is absent.
	 */
	public boolean isAlarm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_zone_lookup_activity);
		// get list view
		cities_list = (ListView) findViewById(R.id.cities_list);
		cities_list.setFastScrollEnabled(true);
		cities_list.setEmptyView(findViewById(R.id.emptyView));
		actionbar = getSupportActionBar();
		isAlarm =  getIntent().getBooleanExtra("alarm", false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle("Select Time Zone");
		lookup = TimeZoneLookupService.getInstance(this);

		lookupTimeZone(null);

		cities_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View v,
							int position, long id) {
						// Positions refer to the adapter's filtered list, so the item is read from
						// filteredData rather than searchResults, which would give the wrong
						// location while a search is active.
						LocationVO location = searchAdapter.filteredData
								.get(position);
						TimeZone tz = location.getTimeZone();
						// A location without a time zone is neither returned nor added, and the
						// screen stays open.
						if (tz == null) {
							// if the returned value is Null,
							Toast.makeText(v.getContext(),
									"Time zone not found", Toast.LENGTH_SHORT)
									.show();
						}
						else if(isAlarm){
							// Initialized before reading getTimeZoneId so the returned id
							// reflects the computed state.
							location.initialize();
							Intent returnIntent = new Intent();
							returnIntent.putExtra("country",location.countryName);
							returnIntent.putExtra("timezone_id",location.getTimeZoneId());
							setResult(RESULT_OK,returnIntent);
							finish();
						} 
						else {
							// add location here
							location.initialize();
							((TimelyPiece) getApplication())
									.addLocation(location);
							// The static adapter of MyLocationsActivity must be notified after
							// addLocation so the added city appears when this screen closes.
							MyLocationsActivity.adapter.notifyDataSetChanged();
							finish();
						}

					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		// Links the SearchView to this activity's searchable configuration, so a submitted query
		// follows the system search flow.
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		

		SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty or null text is passed to the filter as an empty string rather than null.
				if (TextUtils.isEmpty(newText)) {
					searchAdapter.getFilter().filter("");
				} else {
					searchAdapter.getFilter().filter(newText);

				}
				// Returning false leaves the SearchView's default handling in place for both
				// typing and submit.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
			
				return false;
			}
		};
		searchView.setOnQueryTextListener(textChangeListener);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	/**
	 * Loads all available locations into the list.
	 */
	private void lookupTimeZone(String name) {

		// A null result only shows a toast, leaving searchAdapter unassigned and the list empty.
		ArrayList<LocationVO> alist = lookup.getTimeZone();
		if (alist == null) {
			Toast.makeText(this, "No results found", Toast.LENGTH_SHORT).show();
		} else {
			searchResults.addAll(alist);
			Log.e("TAG", "size:: " + searchResults.size());
			// The same layout is passed as both the resource id and the renderer argument of
			// CountriesAdapter.
			searchAdapter = new CountriesAdapter(this,R.layout.search_result_item, searchResults,R.layout.search_result_item);
			cities_list.setAdapter(searchAdapter);

		}

	}

}
