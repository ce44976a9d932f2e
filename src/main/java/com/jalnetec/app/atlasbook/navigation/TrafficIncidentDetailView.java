/*
 * Builds one page per traffic incident inside a horizontal paging scroll view, with left and right
 * arrow images and an "n of total" counter. The constructor inflates the transition layout and
 * hooks a scroll listener that updates the counter and arrow state. It then creates every page up
 * front from the incident list it was given. gotoPage and getCurrentPage pass through to the
 * scroll view, and the hosting activity uses them to open a chosen incident and to read the
 * visible one.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;

import java.util.ArrayList;

public class TrafficIncidentDetailView extends FrameLayout {
	private FullScreenHorizontalScrollView mTransition;
    /**
     * Fixed at construction; the pages are not rebuilt if the list changes later.
     */
    private int mTotalNumber;

	private ArrayList<TrafficIncidentPOI> mTraffics;

	
	private ImageView leftContrl;

	private ImageView rightContrl;
	
	private TextView counter;

	private Context context;
	
	public TrafficIncidentDetailView(Context context, ArrayList<TrafficIncidentPOI> traffics) {
		super(context);
		this.context = context;
		this.mTraffics = traffics;
		View transition = View.inflate(context, R.layout.traffic_incident_transition, null );
		mTransition = (FullScreenHorizontalScrollView)transition.findViewById(R.id.traffic_incident_transition_scrollview);
		mTransition.setScollListener(new FullScreenHorizontalScrollView.ScrollListener() {
			
			@Override
			public void onPrepareScroll(int page) {
	            // page+1 is added as integers before the string concatenation, so zero-based page
	            // 2 of 5 shows "3", the IDS_OF text and "5".
	            counter.setText(page+1 + " " + TrafficIncidentDetailView.this.context.getString(R.string.IDS_OF) + " " + mTotalNumber);
	            // Each arrow is disabled at its end; with a single incident both arrows are
	            // disabled.
	            if(page == 0 ){
	            	leftContrl.setEnabled(false);
	            	leftContrl.setClickable(false);
	              } else {
	            	  leftContrl.setEnabled(true); 
	            	  leftContrl.setClickable(true);
	              }
	              if(page == mTotalNumber - 1){
	            	  rightContrl.setEnabled(false);
	            	  rightContrl.setClickable(false);
	              } else {
	            	  rightContrl.setEnabled(true);
	            	  rightContrl.setClickable(true);
	              }				
			}
			
			@Override
			public void onCompleteScroll(int page) {	
			}
		});
		
		// The layout must be attached before the counter lookup, because that lookup searches this
		// view's children.
		addView(transition, 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	    leftContrl = (ImageView)transition.findViewById(R.id.nb_left);
	    rightContrl = (ImageView)transition.findViewById(R.id.nb_right);
	    
	    leftContrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left arrow calls the scroll view's pageDown and the right arrow calls
				// pageUp.
				prevPage();
			}
		});
	    
	    rightContrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nextPage();
			}
		});
	    
	    this.counter = (TextView)TrafficIncidentDetailView.this.findViewById(R.id.nlr_count);
	    
        // All pages are built eagerly; an empty list builds no pages.
        mTotalNumber = mTraffics.size();
        for (int i = 0; i < mTotalNumber; i++) {
        	addOnePage(i);
        }
	}

    public void gotoPage(int page){
    	this.mTransition.gotoPage(page);
    }
    
	public int getCurrentPage(){
		return this.mTransition.getCurrentPage();
	}

	private void nextPage() {
		this.mTransition.pageUp();
    }

    private void prevPage() {
    	this.mTransition.pageDown();
   }
    
    
    private void addOnePage(int i) {
    	this.mTransition.addPage(createPage(i));
    }
    
    private View createPage(int i){
        View v = View.inflate(this.context, R.layout.navigation_traffic_incident_detail, null);
        fillData(v, i);
        return v;
    }
    
    private void fillData(View v, int i) {
    	TextView distance = (TextView) v.findViewById(R.id.nav_traffic_detail_distance);
        TextView road = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_road);
        TextView reportTime = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_report_time);
        TextView endTime = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_end_time);
        TextView descriptionTitle = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_description_title);
        // The title is the description label followed by a colon.
        descriptionTitle.setText(this.context.getString(R.string.IDS_DESCRIPTION) + this.context.getString(R.string.IDS_COLON));
        TextView description = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_description);

        TrafficIncidentPOI tiPOI = mTraffics.get(i);
        TrafficIncidentPlace tiPlace = tiPOI.getTrafficIncidentPlace();
        
        String strTmp;
        
        // The road text is shown as is; the list row's fallback to the description is not applied
        // here.
        road.setText(tiPlace.getRoad());
        
	        strTmp = Utilities.getDistanceByPreference(context, tiPOI.getDistance());
	        distance.setText(strTmp);
        
        // Entry and end times are millisecond values that Utilities formats.
        reportTime.setText(Utilities.getTimeByMillis(tiPlace.getEntryTime()));
        endTime.setText(Utilities.getTimeByMillis(tiPlace.getEndTime()));
        description.setText(tiPlace.getDescription());	
    }
}
