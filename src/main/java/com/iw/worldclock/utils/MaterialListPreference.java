package com.iw.worldclock.utils;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** The list preference of the settings screen (res/xml/preferences.xml). */
public class MaterialListPreference extends ListPreference {

	public MaterialListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
