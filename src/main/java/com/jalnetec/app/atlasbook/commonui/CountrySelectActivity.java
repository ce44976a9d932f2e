/*
 * Lets the user pick a country for the app invocation controller. onCreate copies the
 * supported-country table into parallel code and name arrays; with exactly one country it sets
 * that code and finishes at once, otherwise it shows a single-choice dialog. Picking a row sets
 * the matching code, first saving it as the default when the don't-show-again box is checked, and
 * canceling sets an empty code. Each of these paths ends with finish().
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;

import java.util.Iterator;
import java.util.Map;

public class CountrySelectActivity extends Activity {

	private Map<String, String> mCountries;
	private String[] countryNames;
	private String[] countryCodes;
	/**
	 * Mirrors the checkbox and is read only when a country is clicked.
	 */
	private boolean isAlwaysCheck;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get supported country
		mCountries = UiEngine.getInstance(this).getConfigEngine()
				.getSupportedCountryTable();

		// Both arrays follow the map's key order, so countryNames[i] names countryCodes[i] and a
		// dialog row index maps straight to a code.
		countryNames = new String[mCountries.size()];
		countryCodes = new String[mCountries.size()];
		Iterator<String> iterator = mCountries.keySet().iterator();
		int index = 0;
		while (iterator.hasNext()) {
			countryCodes[index] = iterator.next();
			countryNames[index] = mCountries.get(countryCodes[index]);
			index++;
		}

		// If only one country is supported, don't show dialog
		if (mCountries.size() == 1) {
			UiEngine.getInstance().getAppInvocationController()
					.setCountryCode(countryCodes[0]);
			finish();
		} else {
			showDialog(0);
		}

	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 is built here: the country list with row 0 preselected, plus a custom view
		// holding the checkbox and its label.
		switch (id) {
		case 0:

			LinearLayout linear = new LinearLayout(this);
			linear.setOrientation(LinearLayout.HORIZONTAL);
			linear.setGravity(Gravity.CENTER_HORIZONTAL);

			CheckBox cb = new CheckBox(this);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked)
						isAlwaysCheck = true;
					else
						isAlwaysCheck = false;

				}
			});
			linear.addView(cb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(getString(R.string.IDS_DONT_SHOW_AGAIN));
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(18);
			linear.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// dialog
			return new AlertDialog.Builder(this).setSingleChoiceItems(
					countryNames, 0, new DialogInterface.OnClickListener() {

						// which is the row index, valid for countryCodes because the rows come
						// from countryNames in the same order.
						public void onClick(DialogInterface dialog,
								int which) {
							// save preference
							if (isAlwaysCheck) {
								PreferenceEngine.getInstance(
										CountrySelectActivity.this)
										.saveApp2AppDefaultCountry(
												countryCodes[which]);
							}
							// set country code
							UiEngine.getInstance().getAppInvocationController()
									.setCountryCode(countryCodes[which]);
							finish();
						}
					}).setTitle(R.string.IDS_COUNTRY).setOnCancelListener(
					new DialogInterface.OnCancelListener() {

						// Canceling the dialog clears the country code to an empty string and
						// closes the activity.
						public void onCancel(DialogInterface dialog) {
							UiEngine.getInstance().getAppInvocationController()
									.setCountryCode("");
							finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					UiEngine.getInstance().getAppInvocationController()
							.setCountryCode("");
					finish();
				}
			}).setView(linear).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's locale after a configuration change.
		LanguageUtil.updateLocaleInfo(this);
	}

	/** {@inheritDoc} */
	@Override
	public Resources getResources() {
		// Updates the locale before each resource lookup so strings follow LanguageUtil's setting.
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
}
