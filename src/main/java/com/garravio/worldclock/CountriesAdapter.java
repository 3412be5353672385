/*
 * Adapts a list of locations for a list view and filters it by typed text. The constructor stores
 * one list object as both the full source (items) and the shown list (filteredData). getCount,
 * getItem and getView all read filteredData, so publishResults changes what the view shows without
 * touching items. performFiltering always scans items, so each new query starts from every
 * location rather than narrowing the last result.
 */
package com.garravio.worldclock;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.iw.worldclock.model.LocationVO;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists locations over the very list it is given, so clear() empties that list. filteredData is
 * that list until a filter keeps the locations whose city or country holds the typed text.
 */
public class CountriesAdapter extends ArrayAdapter<LocationVO> {

	protected ArrayList<LocationVO> items;
	/**
	 * Starts as the same object as items; after a filter it is a new list holding only the kept
	 * locations.
	 */
	public ArrayList<LocationVO> filteredData;
	protected int renderer;

	public CountriesAdapter(Activity context, int textViewResourceId,
			ArrayList<LocationVO> items, int renderer) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.filteredData = items;
		this.renderer = renderer;
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public LocationVO getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A row layout is inflated only when no recycled view is passed in; a recycled row is
			// reused and just gets new text.
			v = LayoutInflater.from(getContext()).inflate(renderer, parent, false);
		}
		LocationVO location = getItem(position);
		((TextView) v.findViewById(R.id.city)).setText(location.cityName);
		((TextView) v.findViewById(R.id.country)).setText(location.countryName);
		return v;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint becomes "", which every name contains, so all locations are
				// kept. Both sides are lower-cased with Locale.ROOT, so "TOK" matches "Tokyo"
				// whatever the device locale.
				String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
				ArrayList<LocationVO> kept = new ArrayList<LocationVO>();
				for (LocationVO location : items) {
					if (location.cityName.toLowerCase(Locale.ROOT).contains(text)
							|| location.countryName.toLowerCase(Locale.ROOT).contains(text)) {
						kept.add(location);
					}
				}
				FilterResults results = new FilterResults();
				results.values = kept;
				results.count = kept.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the shown list as a whole, and notifyDataSetChanged makes the list view
				// read getCount and getView again.
				filteredData = (ArrayList<LocationVO>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
