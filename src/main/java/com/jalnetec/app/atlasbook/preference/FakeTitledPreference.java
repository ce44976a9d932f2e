/*
 * A preference row that shows a disabled, non-selectable heading using the fake title layout, with
 * the preference's key as its text.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;

public class FakeTitledPreference extends Preference {
	
	public FakeTitledPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.pref_fake_title);
		setSelectable(false);
		setEnabled(false);
	}
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView myTextView = (TextView)view.findViewById(R.id.pref_fake_title);
		// The key is shown only when the bound layout contains the title view.
		if (myTextView != null) {
			myTextView.setText(getKey());
		}
	}	
}
