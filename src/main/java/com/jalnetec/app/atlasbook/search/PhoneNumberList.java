package com.jalnetec.app.atlasbook.search;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.R;

import java.util.ArrayList;

/**
 * Lists a contact's phone numbers, handed over as a string list extra keyed by the contacts
 * URI path, and returns the one tapped as the "PHONE_NUMBER" extra.
 */
public class PhoneNumberList extends ListActivity {

	private ArrayList<String> mNumbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNumbers = getIntent().getStringArrayListExtra(Contacts.People.CONTENT_URI.getEncodedPath());
		setListAdapter(new ArrayAdapter<String>(this, R.layout.call_list_item, mNumbers));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		result.putExtra(Constant.DetailView.PHONE_NUMBER, mNumbers.get(position));
		setResult(RESULT_OK, result);
		finish();
	}
}
