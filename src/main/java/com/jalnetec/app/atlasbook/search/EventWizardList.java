package com.jalnetec.app.atlasbook.search;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.CustomerDatePickDialog;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.event.EventSearchParameters;
import com.jalnetec.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * This is a wrapper for the list view for EventWizard
 */

public class EventWizardList extends ListView {
	/**
	 * Rows 0 to 2 of this list are fixed by NOW_PLAY_ITEM_POS, GENRE_ITEM_POS and SORT_ITEM_POS.
	 * They must match the order of event_wizard_init_strings and event_wizard_init_results.
	 */
	private WizardListAdapter adapter;
	private Context context;
	private String[] mStrs;
	private String[] mResults;
	private String[] mTime;
	private String[] mRatings;
	private String[] mEventTypes;
	private Dialog mEventType;
	private Dialog mRating;
	private Dialog mStartTime;
	private Hashtable<Integer, Category> mCateTable = new Hashtable<Integer, Category>();
	//keep track of these setting for rating, type, and show time
	private int mCurrentRating = 0;
	/**
	 * Current values change as soon as a radio button is clicked. Previous values change only on
	 * OK, so Cancel or back can restore them.
	 */
	private int mPreviousRating = 0;
	private int mCurrentType = 0;
	private int mPreviousType = 0;
	private Calendar mCalendar;
	public static final int NOW_PLAY_ITEM_POS = 0;
	public static final int GENRE_ITEM_POS = 1;  
	public static final int SORT_ITEM_POS = 2;

	
	public EventWizardList(Context context) {
		super(context);
		this.context = context;
		//get the init strings from xml
		mStrs = context.getResources().getStringArray(R.array.event_wizard_init_strings);
		//get the init results from xml
		mResults = context.getResources().getStringArray(R.array.event_wizard_init_results);
		//get the date/time result from xml
		mTime = context.getResources().getStringArray(R.array.event_wizard_dates);
		//get the ratings result from xml
		mRatings = context.getResources().getStringArray(R.array.event_wizard_ratings);
		// Index i is the same in mCateTable and mEventTypes, so mCurrentType picks both the shown
		// name and the category. There must be at least one subcategory, because
		// changeEventTypeResult reads mEventTypes[0] right after this loop.
		Category eventCate = UiEngine.getInstance(context).getResourceEngine().getEventCategories();
        int count = eventCate.getSubcategoryCount();
        mEventTypes = new String[count];
        for(int i = 0; i < count; i++){
        	Category sub = eventCate.getSubcategory(i);
        	mCateTable.put(i, sub);
        	mEventTypes[i] = sub.getName();
        }
        
        //init the list
        populateList();
        //change the genre result
        changeEventTypeResult();
		
        //set list on click event
		setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				//if list item "Now Playing" is clicked
				//display the start date options dialog
				if(position == NOW_PLAY_ITEM_POS){
					getShowtimeDialog().show();
				}
				//if list item "By Genre" is clicked
				//display event type options dialog
				else if(position == GENRE_ITEM_POS){
					getByGenreDialog().show();
				}
				//if list item "Sort By" is clicked
				//display rating options dialog
				else if(position == SORT_ITEM_POS){
					getSortDialog().show();	
				}
				
			}
			
		});
		mCalendar = Calendar.getInstance();
	}
	
	/*
	 * get the Calendar object which has all of the showtime info 
	 */
	public Calendar getDate(){
		return mCalendar;
	}
	
	/*
	 * get the event type code, it can be used directly in event search request
	 */
	public String getEventTypeCode(){
		// This returns the raw code of the chosen category, which may be null or empty. It does
		// not map index 0 to "All" or fall back to a subcategory the way createEventSearchFilter
		// does.
		return mCateTable.get(mCurrentType).getCode();	
	}
	
	/*
	 * Create a EventSearchParameters object with all of the filter selected by user
	 * raiting,eventType and datetime 
	 */
	public EventSearchParameters createEventSearchFilter(){
		//create a fake gps location for constructor
		GPSPoint templetePoint = new GPSPoint(0.0,0.0);
		EventSearchParameters sf = new EventSearchParameters(templetePoint);
		//get the GPS time from the date time picker
		long currentTime = mCalendar.getTimeInMillis();
		// The local zone offset at that instant, daylight saving included, is added to the millis.
		// The server time then carries the local wall-clock reading. In UTC+2, for example,
		// 7,200,000 ms is added.
		sf.setStartTime(DateTimeUtil.getGpsServerTimeFromJavaTime((currentTime 
				+ Calendar.getInstance().getTimeZone().getOffset(currentTime))));
		//get event rating
		if(mCurrentRating == 0){
			// Rating index 0 means no filter, and every other index is sent as "KidFriendly".
			sf.setEventRating("All");
		}else{
			sf.setEventRating("KidFriendly");	
		}
		//get event type
		if(mCurrentType ==0){
			// Event type index 0 is sent as "All", and its own category code is never used.
			sf.addEventType("All");		
		}else{
			String code;
			code = mCateTable.get(mCurrentType).getCode();
			//a category without its own code falls back to its first subcategory's code
			if(code == null || code.equals("")){
				// This fallback assumes the category has at least one subcategory.
				code = mCateTable.get(mCurrentType).getSubcategory(0).getCode();
			}
			sf.addEventType(code);
		}
		sf.setLanguage(PreferenceEngine.getInstance(context).getLanguagePreference());
		return sf;
	}
	
	/*
	 * Create a ListAdapter and populate into this list
	 */
	private void populateList(){
		String[] values = new String[mResults.length];
		// Passing a copy means setValue can never change mResults. The "today" choice later reads
		// its initial text from mResults[0].
		System.arraycopy(mResults, 0, values, 0, mResults.length);
		adapter = new WizardListAdapter(context, mStrs, values);
		setAdapter(adapter);
	}
	
	
    /*
     * Get "Now Playing" dialog, this will display options of date selction 
     */
    private Dialog getShowtimeDialog() {    
    	// This dialog is built once and reused. The genre and rating dialogs are rebuilt on every
    	// call so that their checked item follows the current selection.
    	if(mStartTime == null){
    		mStartTime =  new AlertDialog.Builder(context).setTitle(context.getString(R.string.IDS_STARTING))
				.setItems(mTime, new DialogInterface.OnClickListener() 
        			{
            			public void onClick(DialogInterface dialog, int which) {
            				//if choose of today
            				if(which == 0){
            					// Option 0 resets to the present moment, including the time of
            					// day, and shows the initial "Now Playing" text.
            					mCalendar = Calendar.getInstance();
            					updateStartTimeResult(mResults[which]);
            					
            				}
            				else{
            					// Every option other than 0 opens the date picker.
            					getDatePickDialog().show();
            				}
                            
                        }
                    }
       			)
                .create();
    	}
    	return mStartTime;
   }
    
   /*
    * Get "By Genre" dialog, this will display options of Event types
    */
   private Dialog getByGenreDialog(){
	   // The dialog is rebuilt each time so the radio list starts at mCurrentType.
	   mEventType = new AlertDialog.Builder(context)
       .setTitle(context.getString(R.string.IDS_EVENT_TYPE))
       .setSingleChoiceItems(mEventTypes, mCurrentType, 
           new DialogInterface.OnClickListener() {

               public void onClick(DialogInterface dialog, int whichButton) {

                   /* User clicked on a radio button */
            	   mCurrentType = whichButton;
               }
           }
       )
       .setPositiveButton(context.getString(R.string.IDS_OK), 
           new DialogInterface.OnClickListener() {

               public void onClick(DialogInterface dialog, int whichButton) {

                   // OK commits the choice, which Cancel would otherwise undo.
                   mPreviousType = mCurrentType;
                   //change the result and display it in the list view
                   changeEventTypeResult();
               }
           }
       )
      .setNegativeButton(context.getString(R.string.IDS_CANCEL), 
           new DialogInterface.OnClickListener() {
    	   
    	   public void onClick(DialogInterface dialog, int whichButton) {
			   	   /* User clicked Cancel, restore the previous choice */
    		   mCurrentType = mPreviousType;
    		   }
    	   }
        )
        .create();
	   // Back or an outside touch fires onCancel instead of the negative button, so the choice
	   // must also be restored here.
	   mEventType.setOnCancelListener(new DialogInterface.OnCancelListener(){

		public void onCancel(DialogInterface dialog) {
			mCurrentType = mPreviousType;
			
		}
	   });
	    return mEventType;
   }
   
   
   /*
    * Get "By Rating" dialog, this will display options of ratings dialog 
    */
   private Dialog getSortDialog(){
	   
	   mRating = new AlertDialog.Builder(context)
      .setTitle(context.getString(R.string.IDS_EVENT_RATING))
      .setSingleChoiceItems(mRatings, mCurrentRating, 
          new DialogInterface.OnClickListener() {

           public void onClick(DialogInterface dialog, int whichButton) {

               /* User clicked on a radio button */
        	   mCurrentRating = whichButton;
           }
       }
   )
   .setPositiveButton(context.getString(R.string.IDS_OK), 
       new DialogInterface.OnClickListener() {

           public void onClick(DialogInterface dialog, int whichButton) {

               // OK commits the rating, so later cancels restore this value.
               mPreviousRating = mCurrentRating;
               changeRatingResult();

           }
       }
   )
  .setNegativeButton(context.getString(R.string.IDS_CANCEL), 
       new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int whichButton) {
			   	   /* User clicked Cancel, restore the previous choice */
    	   mCurrentRating = mPreviousRating;
    	   	 
		   }
	   }
    )
    .create();
	   // Dismissing by back or an outside touch restores the rating, the same as Cancel.
	   mRating.setOnCancelListener(new DialogInterface.OnCancelListener(){

		public void onCancel(DialogInterface dialog) {
			mCurrentRating = mPreviousRating;
			
		}
	   });
	   return mRating;
   }
   
   
   /*
    * Get a date picker dialog
    * 
    */
   private Dialog getDatePickDialog(){
	   // The picker opens on the currently stored date.
	   return new CustomerDatePickDialog(context, mDateSetListener, mCalendar
				.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar
				.get(Calendar.DAY_OF_MONTH));
   }
   
   
   /*
    * OnDateSet listener checks whether the picked date is today or later,
    * and notifies user if the date is a past one.
    */
   private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	   	//set the date retrieved from user to the adapter, this will be displayed in list
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// A past date is rejected, and mCalendar is left as it was.
			if(!Utilities.checkDate(year, monthOfYear, dayOfMonth)){
				DialogActivityHelper.showAlertDialog(R.string.IDS_SPECIFY_TODAY_OR_FUTURE_DATE);
			}else{
				// Only the date changes; the hour and minute already in mCalendar stay.
				// monthOfYear is zero-based, as Calendar expects.
				mCalendar.set(year, monthOfYear, dayOfMonth);
				updateDate();
			}
				
		}
	};
	
	/*
	 * Format the selected date and display it in the adapter
	 */
	protected void updateDate() {
		String date = Utilities.getDateByCalendar(mCalendar);
		updateStartTimeResult(date);
	} 
   
   /*
    * Update the result of start time with date text
    */
   private void updateStartTimeResult(String date){
	   adapter.setValue(NOW_PLAY_ITEM_POS, date);
	   // The adapter is set again so the list redraws the changed row.
	   setAdapter(adapter);
   }
   
   	/*
	 * Get the result of time 
	 */
	public String getTimeResult(){
		return adapter.getValue(NOW_PLAY_ITEM_POS);
	}
   
   /*
    * Update the result of genre with which type of genre selected from the dialog
    */
   protected void changeEventTypeResult(){
	   // mCurrentType must be a valid index into mEventTypes.
	   adapter.setValue(GENRE_ITEM_POS, mEventTypes[mCurrentType]);
	   setAdapter(adapter);
   }
	
   /*
    * updaet the result of rating with which type of rating selected from the dialog
    */
   protected void changeRatingResult(){
	   adapter.setValue(SORT_ITEM_POS, mRatings[mCurrentRating]);
	   setAdapter(adapter);
   }
   
   /*
    * Reset all of the list item and settings
    */
   public void reset(){
	   if(adapter != null){
		   String[] initValues = context.getResources().getStringArray(R.array.event_wizard_init_results);
		   for(int i = 0; i < initValues.length; i++){
			   adapter.setValue(i, initValues[i]);
		   }
		   // Row 1, the genre row, shows the first event type, the same as right after
		   // construction.
		   adapter.setValue(1, mEventTypes[0]);
		   mCurrentType = 0;
		   mPreviousType = 0;
		   mCalendar = Calendar.getInstance();
		   mCurrentRating = 0;
		   mPreviousRating = 0;
		   setAdapter(adapter);
	   }
   }
	

}
