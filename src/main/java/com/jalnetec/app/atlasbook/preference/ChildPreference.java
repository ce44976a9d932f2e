package com.jalnetec.app.atlasbook.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference row that opens a child settings screen, given as its intent in the preference
 * XML; the screen's current choice is shown as its summary.
 */
public class ChildPreference extends Preference {

	public ChildPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
