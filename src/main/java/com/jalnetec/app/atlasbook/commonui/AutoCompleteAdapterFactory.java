/*
 * Filters a fixed data set by the text of an EditText, building a fresh adapter on every text
 * change and passing it, with the original indexes of the kept items, to a registered listener.
 * One constructor matches rows of key-value tables on their joined, lowercased fields and builds a
 * SimpleAdapter; the other matches plain strings and builds an ArrayAdapter. Each constructor
 * precomputes the lowercased match strings and attaches the text watcher. Adapters built before a
 * listener is set are discarded; refresh() rebuilds one on demand.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.search.CustomViewBinder;

import java.util.ArrayList;
import java.util.Hashtable;

public class AutoCompleteAdapterFactory {
	private Context context;
	private EditText mEditor;	
	/**
	 * Indexed like the source data and lowercased once, at construction.
	 */
	private String[] matchStrings;
	private int mCount;
	private TextWatcher mWatcher;
    private onAdapterCreatedListener mListener;


    public void setOnAdapterCreatedListener(onAdapterCreatedListener l) {
        this.mListener = l;
    }

    public interface onAdapterCreatedListener {
        public void onAdatperCreated(BaseAdapter adapter, Integer[] origIndex);
    }


	public AutoCompleteAdapterFactory(Context context, 
			EditText editor, 
			final int layoutResource,
			final String[] keys,
			final int[] viewId,
			final ArrayList<Hashtable<String, Object>> dataSet,
			final String[] matchKey) {		
		
		this.context = context;
		this.mEditor = editor;
		mCount = dataSet.size();
		matchStrings = new String[mCount];
		String matchString;
		for (int i = 0; i < mCount; i++) {
			Hashtable<String, Object> data = dataSet.get(i);
			matchString = "";
			for (int j = 0; j < matchKey.length; j++) {
				String key = matchKey[j];
				// Every row must hold a value for every match key. Values are joined with trailing
				// spaces, so {name "Cafe", city "Rome"} gives "cafe rome ", and a query such as
				// "cafe r" can span two fields.
				matchString += data.get(key).toString().toLowerCase() + " ";
			}
			matchStrings[i] = matchString;
		}
		
		mWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher's arguments are ignored; the filter reads the editor's whole current
				// text.
				createNewSimpleAdapter(layoutResource,
										keys,
										viewId,
										dataSet);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
        mEditor.addTextChangedListener(mWatcher);
	}
	
	public void refresh() {
		// The dummy arguments are unused; this rebuilds the adapter from the current text, for
		// example right after a listener is set.
		mWatcher.onTextChanged("", 0, 0, 0);
	}
	
    protected void createNewSimpleAdapter(final int layoutResource,
    		final String[] keys,
    		final int[] viewId,
    		final ArrayList<Hashtable<String, Object>> dataSet) {
    	String constraint = mEditor.getText().toString().toLowerCase();
    	ArrayList<Hashtable<String, Object>> list = 
    		new ArrayList<Hashtable<String, Object>>();
    	
    	ArrayList<Integer> tmpIndex = new ArrayList<Integer>();
        for (int i = 0; i < mCount; i++) {
        	// Case-insensitive substring match; an empty query matches every row, because
        	// indexOf("") returns 0.
        	if (matchStrings[i].indexOf(constraint) != -1) {
        		list.add(dataSet.get(i));
        		tmpIndex.add( Integer.valueOf(i));
        	}
        }
        
        // origIndex[k] is the data set position of the k-th shown row: rows "apple", "banana",
        // "grape" filtered by "ap" give [0, 2].
        Integer [] origIndex = new Integer[tmpIndex.size()];
        tmpIndex.toArray(origIndex);
        
        SimpleAdapter adapter = new SimpleAdapter(context, list,
                layoutResource, keys, viewId);
        CustomViewBinder cvb = new CustomViewBinder();
        
        adapter.setViewBinder(cvb);
        // Without a listener, the adapter is built and dropped.
        if (mListener != null) {
            mListener.onAdatperCreated(adapter, origIndex);
        }
    }
	
	public AutoCompleteAdapterFactory(Context context, 
			EditText editor, 
			final int layoutResource,
			final String[] string) {		
		
		this.context = context;
		this.mEditor = editor;
		mCount = string.length;
		matchStrings = new String[mCount];
		for (int i = 0; i < mCount; i++) {
			// Lowercased copies are used only for matching.
			matchStrings[i] = string[i].toLowerCase();
		}
		mWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				createNewArrayAdapter(layoutResource, string);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
        mEditor.addTextChangedListener(mWatcher);
	}
	
	protected void createNewArrayAdapter (final int layoutResource,
    		final String[] string) {
    	
		String constraint = mEditor.getText().toString().toLowerCase();
    	ArrayList<String> list = 
    		new ArrayList<String>();
    	
    	ArrayList<Integer> tmpIndex = new ArrayList<Integer>();
        for (int i = 0; i < mCount; i++) {
        	if (matchStrings[i].indexOf(constraint) != -1) {
        		// The shown list keeps the original case of each string, because only the match
        		// copy was lowercased.
        		list.add(string[i]);
        		tmpIndex.add( Integer.valueOf(i));
        	}
        }
        
        Integer [] origIndex = new Integer[tmpIndex.size()];
        tmpIndex.toArray(origIndex);
        
        String[] data = new String[list.size()];
        list.toArray(data);
        ArrayAdapter<String> appAdapter = new ArrayAdapter<String>( context, layoutResource,data);
        if (mListener != null) {
            mListener.onAdatperCreated(appAdapter, origIndex);
        }

	}
}
