/*
 * Supplies the rows of a wizard list, each pairing a fixed label with its current value in the
 * platform's two-line list item. The owner fills and changes the values through setValue and reads
 * them back with getValue.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a wizard list: each shows a fixed label over its current value.
 */
public class WizardListAdapter extends BaseAdapter {
	private Context context;
	private String[] labels;
	private String[] values;

	public WizardListAdapter(Context context, String[] labels, String[] values) {
		this.context = context;
		this.labels = labels;
		this.values = values;
	}

	/**
	 * The row count follows labels alone, so values must have at least as many entries.
	 */
	public int getCount() {
		return labels.length;
	}

	public Object getItem(int position) {
		return values[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A reused row gets both texts set again, since it may have shown another position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: View.inflate(context, android.R.layout.simple_list_item_2, null);
		((TextView) row.findViewById(android.R.id.text1)).setText(labels[position]);
		((TextView) row.findViewById(android.R.id.text2)).setText(values[position]);
		return row;
	}

	public String getValue(int position) {
		return values[position];
	}

	/**
	 * No change is signalled here, so the owning list must redraw itself afterwards.
	 */
	public void setValue(int position, String value) {
		values[position] = value;
	}
}
