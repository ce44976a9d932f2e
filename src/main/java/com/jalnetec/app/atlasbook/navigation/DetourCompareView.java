/*
 * Builds a panel that compares an original trip with its detour alternatives. It requests a
 * route-compare map for the original trip and the first detour, and it fills a single-choice list
 * from all the detours. Map download callbacks bring either a progress view or the map to the
 * front of a shared FrameLayout and pass failures to the listener. A list tap marks the chosen row
 * both in the visible CheckedTextView and in the adapter's item data, and getCheckedDetourIndex
 * reads the choice back. The map is hidden in landscape, both at construction and on
 * changeOrientation.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.ui.map.android.MapLayer;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Compare information in ITrip
 */
public class DetourCompareView extends LinearLayout {
	
	private ListView mCompareList;
	private MapLayer mMap;
	private DetourView.DetourViewListener mListener;
	private FrameLayout mParent;
	private Context context;
	private View mMapProgress;
	
	public DetourCompareView(Context context, ITrip trip, ArrayList<ITrip> detourTrips, DetourView.DetourViewListener listener){
		
		super(context);
		this.context = context;
		mListener = listener;
		
		View view = View.inflate(context, R.layout.navigation_detour_compare, null);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		mCompareList = (ListView)view.findViewById(R.id.navigation_detour_compara_list);
		mParent = (FrameLayout)view.findViewById(R.id.navigation_detour_compara_parent);
		mMapProgress = view.findViewById(R.id.navigation_detour_compare_map_progress);
		
		mMap = (MapLayer)view.findViewById(R.id.navigation_detour_compare_map); 
		
		// Only download start, completion and failure change the UI; the zoom, dismiss and
		// percentage callbacks are ignored.
		mMap.setIMapActivity(new MapLayer.IMapActivity(){

			public void checkZoomWidget(boolean[] btnStateArray) {
				
			}

			public void dismissProgress() {
				
			}

			public void downloadComplete() {
				mMapProgress.setVisibility(View.GONE);
				mParent.bringChildToFront(mMap);
			}

			public void downloadFail(NBException ex) {
				mMapProgress.setVisibility(View.GONE);
				mParent.bringChildToFront(mMap);
				if(mListener!=null){
					mListener.showError(ex);
				}
			}

			public void setDownloadProgress(int arg0) {
			}

			public void showProgressDialog(int arg0) {
				mMapProgress.setVisibility(View.VISIBLE);
				mParent.bringChildToFront(mMapProgress);
			}
		});
		
		populateView(trip, detourTrips);
		
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mMap !=null){
			mMap.setVisibility(View.INVISIBLE);
		}
	}
	
	public void populateView(ITrip originalTrip, 
			ArrayList<ITrip> detourTrips) {
		
		// With no detours, no map is requested and the list gets no adapter, so it stays empty.
		if (detourTrips.size() > 0) {
			Place from = TripUtils.getOringination(originalTrip);
			Place to = TripUtils.getDestination(originalTrip);
			mMap.getController().RequestRouteCompareMap(from, to, originalTrip.getRouteInfo().getRouteID(), 
					detourTrips.get(0).getRouteInfo().getRouteID());
			mCompareList.setAdapter(TripUtils.createDetourTripCompareListAdapter(context, originalTrip, detourTrips));
			mCompareList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				// Holds the previously checked position, starting at 0. Each tap unchecks that row
				// before checking the new one, so only one row is checked.
				int last = 0;
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(last!=AdapterView.INVALID_POSITION){
						// getChildAt takes an index among the visible children, so the adapter
						// position is offset by the first visible position. For example, last 12
						// with first visible 10 gives child 2. A row scrolled out of view returns
						// null, and only its item data is reset.
						View row = parent.getChildAt(last - parent.getFirstVisiblePosition());
						if(row!=null){
							CheckedTextView child = (CheckedTextView)row.findViewById(R.id.navigation_detour_compare_text);
							child.setChecked(false);
						}
						setItemValue(parent,last,false);
					}
					CheckedTextView vi = (CheckedTextView)view.findViewById(R.id.navigation_detour_compare_text);
					vi.setChecked(true);
					setItemValue(parent,position,true);
					last = position;
				}

			});
		}
	
	}

	public void setItemValue(AdapterView<?> parent, int position, boolean isChecked){
		@SuppressWarnings("unchecked")
		Hashtable<String,Object> ht = (Hashtable<String,Object>)parent.getItemAtPosition(position);
		// Each list item must be a Hashtable whose "st_name" entry is a CheckableTextInfo; the
		// flag is set on that object in place.
		CustomViewBinder.CheckableTextInfo checked = (CustomViewBinder.CheckableTextInfo)ht.get("st_name");
		checked.checked = isChecked;
	}
	
	public int getCheckedDetourIndex(){
		// Scans only the visible children and adds the first visible position to turn a child
		// index into an adapter position. For example, child 1 with first visible 4 returns 5.
		// Returns 0 when no visible row is checked.
		int count = mCompareList.getChildCount();
		for(int i = 0;i < count ;i++){
			CheckedTextView vi = (CheckedTextView)mCompareList.getChildAt(i).findViewById(R.id.navigation_detour_compare_text);
			if(vi.isChecked()){
				return i + mCompareList.getFirstVisiblePosition();
			}
		}
		return 0;
	}

	void changeOrientation(int orientation) {
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if( mMap !=null){
				mMap.setVisibility(View.INVISIBLE);
			}
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			if( mMap !=null){
				mMap.setVisibility(View.VISIBLE);
			}
		}
	}
}
