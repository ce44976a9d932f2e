/*
 * Builds a list of location-source choices from a string array, optionally preceded by two route
 * entries while navigating, and reports each tap to a listener as the raw row index. The
 * constructor stores its flags, styles the list, calls populate once to build a SimpleAdapter over
 * rows of string-keyed tables, then installs the click handler. Which rows appear depends on the
 * navigation status read from LocWizardDropDownBtn and on the constructor flags, so the same index
 * can stand for different items in different lists.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class LocWizardListView extends ListView {
	/**
	 * Map keys shared between the rows built in populate and the from-arrays given to
	 * SimpleAdapter; SimpleAdapter binds only the keys listed there.
	 */
	static final String KEY_WHERE_NAME = "key_where_name";
	static final String KEY_WHERE_ICOM = "key_where_icon";
	static final String KEY_WHERE_MORE = "key_where_more";
	
	/**
	 * Position codes for callers to compare against; the click handler itself forwards only
	 * adapter positions, which are zero or more.
	 */
	public static final int POS_ALONG_ROUTE = -2;
	public static final int POS_AROUND_ME = -3;
	public static final int POS_AT_MY_DESTINATION = -4;
	public static final int POS_CHOSEN_COORDINATE = -5;
	public static final int POS_CHOSEN_LOCATION = -6;
	
	public static final int POS_MY_GPS = 0;
	public static final int POS_RECENT = 1;
	public static final int POS_FAVORATE = 2;
	public static final int POS_CONTACTS = 3;	
	public static final int POS_AIRPORTS = 4;
	public static final int POS_ENTER_STREET = -1;
	
	static int[] mWhereIcons = {R.drawable.events_icon,
								R.drawable.favorite_icon,
								R.drawable.find_icon,
								R.drawable.followme_icon,
								R.drawable.home_icon,
								R.drawable.movies_icon,
								R.drawable.address_icon,
								R.drawable.messages_icon
	};
	
	private Context mContext;
	private OnLocWizardSelectListener mListener;
	
	/**
	 * Read by populate to shorten the list, so it must be assigned before populate runs.
	 */
	private boolean mAirportFlag = true;
	
	/**
	 * Delegates with includeAirPort true, so the whole string array is shown.
	 */
	public LocWizardListView(Context context, OnLocWizardSelectListener listener, boolean mygps, boolean findCategory, boolean fromFavorite, int type) {
        this(context, listener, mygps, findCategory, fromFavorite, type, true);
	}
    
    public LocWizardListView(Context context, OnLocWizardSelectListener listener, boolean mygps, boolean findCategory, boolean fromFavorite, int type, boolean includeAirPort) {
        super(context);
        // Assigned before populate is called below, because populate reads this flag and mContext.
        mAirportFlag = includeAirPort;
        mContext = context;
        mListener = listener;
        // Find-category lists keep the default divider; all other lists get the bright horizontal
        // one.
        if(!findCategory)
            setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
        // A zero cache color hint is transparent, so no solid background is drawn behind rows
        // while scrolling.
        setCacheColorHint(0);
        populate(mygps, findCategory, fromFavorite, type);
        setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if(mListener != null) {
                    // Forwards the row index as is; e.g. with the two route rows added and mygps
                    // false, tapping row 2 sends 2, though that row shows array item 1.
                    mListener.onSelected(position);
                }
            }
        });
    }
	
	/**
	 * Builds rows in display order, route entries first and array entries after, then binds them
	 * with one of two layouts chosen by findCategory.
	 */
	private void populate(boolean mygps, boolean findCategory, boolean fromFavorite, int type) {
        ArrayList<Hashtable<String, Object> > res
	       = new ArrayList<Hashtable<String, Object>>();
        // Route-related entries only while navigating and only for the start-place wizard
        if(LocWizardDropDownBtn.CURRENT_NAV_STATUS != 0 
        		&& !findCategory && !fromFavorite && type == 1) {
			Hashtable<String, Object> where = 
				new Hashtable<String, Object>();
			where.put(KEY_WHERE_NAME, mContext.getString(R.string.IDS_ALONG_MY_ROUTE));
			where.put(KEY_WHERE_ICOM, R.drawable.blank);
			where.put(KEY_WHERE_MORE, R.drawable.blank);
			res.add(where);
			
			where = new Hashtable<String, Object>();
			where.put(KEY_WHERE_NAME, mContext.getString(R.string.IDS_MY_DESTINATION));
			where.put(KEY_WHERE_ICOM, R.drawable.blank);
			where.put(KEY_WHERE_MORE, R.drawable.blank);
			res.add(where);
        }
        // Starting at 1 when mygps is false drops the first array entry; e.g. a 6-item array with
        // no GPS and no airport gives rows for indices 1 to 4.
        int start = 0;
        if(!mygps)
            start = 1;

		String[] mWhereNames = getResources().getStringArray(R.array.loc_wizard_items);
		int length = mWhereNames.length;
		// The airport entry is the last item of the array
		if (!mAirportFlag) {
			length --;
		}
        // Array rows carry only a name and a blank "more" drawable.
        for(int i=start; i
		  <length; i++){
            Hashtable<String, Object> where = 
                new Hashtable<String, Object>();
            where.put(KEY_WHERE_NAME, mWhereNames[i]);
            where.put(KEY_WHERE_MORE, R.drawable.blank);
            res.add(where);
        }
        SimpleAdapter adpter = null;
        // Both layouts bind the same two keys; only the layout and the target view ids differ.
        if(findCategory)
            adpter = new SimpleAdapter(mContext, res,
                R.layout.find_cate_item,
                new String[]{KEY_WHERE_NAME, KEY_WHERE_MORE},
                new int[]{R.id.fc_text, R.id.fc_more});
        else
            adpter = new SimpleAdapter(mContext, res,
                R.layout.spinner_item,
                new String[]{KEY_WHERE_NAME, KEY_WHERE_MORE},
                new int[]{R.id.spinner_item_text, R.id.spinner_item_more});
        setAdapter(adpter);
	}
	
	/**
	 * Implemented by the list's owner to receive the tapped row index.
	 */
	public interface OnLocWizardSelectListener {
		void onSelected(int position);
	}
}
