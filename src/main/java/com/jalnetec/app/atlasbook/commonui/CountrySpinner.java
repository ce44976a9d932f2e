/*
 * Spinner listing the supported countries, preselecting a given country code or else the saved
 * preference. The constructor fills a name array and a position-to-code map from the
 * supported-country table, then sets a CountryAdapter that draws each item as a gray country label
 * followed by the bold name. Each selection's code and position are reported to the registered
 * listener.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The CountrySpinner provides country select functions.
 * 
 */
public class CountrySpinner extends Spinner {
	private String[] COUNTRIES;

	/**
	 * These three fields are static, so every CountrySpinner shares them and a later constructor
	 * overwrites them.
	 */
	private static HashMap<Integer, String> mDataSet;
	private static int defaultIndex = 0;
	private static Map<String, String > mCountries;
	private OnCountrySelectedListener mListener;
	
	public CountrySpinner(Context context, String defaultContryCode) {
		super(context);
		// Get supported country
		mCountries = UiEngine.getInstance(context).getConfigEngine()
		.getSupportedCountryTable();
		
		// A null code falls back to the saved preference, so the match below has a code to
		// compare.
		if(defaultContryCode == null){
			defaultContryCode = PreferenceEngine.getInstance(context).getPreferenceCountryCode();
		}
		
		Set<String> keys = mCountries.keySet();
		if(COUNTRIES == null) {
			COUNTRIES = new String[keys.size()];
			mDataSet = new HashMap<Integer, String>();
			
			// Fills the slots from the last one backward, reversing the key order: with keys A, B,
			// C, C gets position 0 and A position 2. defaultIndex takes the matching code's
			// position and keeps its previous value if none matches.
			int index = keys.size();
			for(String k : keys) {
				--index;
				if(defaultContryCode.equals(k)){
					defaultIndex = index;
				}
				COUNTRIES[index] = mCountries.get(k);
				mDataSet.put(index, k);
			}
		}
		setPrompt(context.getString(R.string.IDS_COUNTRY));
		CountryAdapter ca = new CountryAdapter(context,
				android.R.layout.simple_spinner_item, COUNTRIES);

		ca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(ca);
		setSelection(defaultIndex);

		this.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Position arg2 is looked up in mDataSet to give the code; nothing is reported before
			// a listener is set.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// listeners
				if (mListener != null)
					mListener.onSelected(mDataSet.get(arg2), arg2);

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	public void setOnCountrySelectedListener(OnCountrySelectedListener listener){
		mListener = listener;
	}
	
	private class CountryAdapter extends ArrayAdapter<String> {

		public CountryAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		/** {@inheritDoc} */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			TextView text;

			// Reuses convertView when given; the view must be a TextView, as simple_spinner_item
			// is, or the cast ends in IllegalStateException.
			if (convertView == null) {
				view = mInflater.inflate(android.R.layout.simple_spinner_item,
						parent, false);
			} else {
				view = convertView;
			}

			try {
				text = (TextView) view;
			} catch (ClassCastException e) {
				Log.e("CountryAdapter",
						"You must supply a resource ID for a TextView");
				throw new IllegalStateException(
						"CountryAdapter requires the resource ID to be a TextView",
						e);
			}

			// HTML with the country label in gray, a colon, then the item name in bold;
			// Html.fromHtml turns it into styled text.
			String gg = "<font color=\"gray\">"
					+ getContext().getString(R.string.IDS_COUNTRY)
					+ ": </font>" + "<b>"
					+ this.getItem(position).toString() + "</b>";
			Log.i("CountryAdapter", "text html" + gg);
			// Size is set in pixels from the font_size_content_fnt dimension.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.font_size_content_fnt));
			text.setText(Html.fromHtml(gg));
			return view;
		}

	}
	
	public interface  OnCountrySelectedListener{
		public void onSelected(String code, int position);
	}
}
