package com.jalnetec.app.util;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * An ArrayAdapter whose rows show each item's toString() read as HTML, so entities such as
 * "&amp;" in fileset names display as characters.
 */
public class HtmlArrayAdapter<T> extends ArrayAdapter<T> {

    public HtmlArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return toHtml(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return toHtml(position, super.getDropDownView(position, convertView, parent));
    }

    private View toHtml(int position, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(Html.fromHtml(String.valueOf(getItem(position))));
        }
        return view;
    }
}
