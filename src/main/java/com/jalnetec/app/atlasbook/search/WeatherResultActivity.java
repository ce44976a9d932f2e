/*
 * Shows the current weather and up to five forecast days for a place, with a row of tappable day
 * icons that picks the matching full page in a view flipper. onCreate either reads an already
 * cached result through a key in the intent, or posts a weather search through UiEngine whose
 * status callbacks become handler messages. processResult walks the cached reply down to a
 * WeatherCondition, flattens it and the forecasts into string maps, and posts MSG_READY so
 * handleWeatherResult builds the views on the handler's thread. Icon index i and flipper child i
 * always describe the same day: 0 is the current conditions and i+1 is forecast i. Touch, click,
 * trackball and D-pad all move that shared selection, and a configuration change rebuilds the
 * layout while keeping the shown child.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.WeatherCondition;
import com.jalnetec.nb.data.WeatherForecast;
import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class WeatherResultActivity extends Activity {
	
	/**
	 * Caps how many forecast days parseWeatherForecast copies, whatever count the place reports.
	 */
	private final int DAY_LIMIT = 5;
	/**
	 * Keys shared by the current-conditions map and each forecast map. WEEKEND holds the short day
	 * label shown under an icon, and DATE holds the longer text used on the full page.
	 */
	private final String CONDITION = "condition";
	private final String CONDITION_CODE = "condition_code";
	private final String DATE = "date";
	private final String UPDATE_TIME = "update_time";
	private final String UPDATE_HOUR = "update_hour";
	private final String CURRENT_DEGREE = "current_degree";
	private final String HIGN_DEGREE = "high_degree";
	private final String LOW_DEGREE = "low_degree";
	private final String WIND = "wind";
	private final String VISIBILITY = "visibility";
	private final String HUMIDITY = "humidity";
	private final String WEEKEND = "weekend";
	private final String SUNRISE = "sunrise";
	private final String SUNSET = "sunset";
	private final String WINDCHILL = "windchill";
	private final String PRECIPITATION = "precipitation";
	private final String CHANCE_OF_RAIN = "chance_of_rain";
	
	// Dialog type
	private final int DIALOG_PROGRESS = 1;
	private final int DIALOG_SHOWERROR = 2;
	private ProgressDialog mProgressDialog;
	private LinearLayout weatherViewParent;
	private ViewFlipper viewSwitcher;
	
	private LinearLayout weatherIconHolder;
	
	/**
	 * One map per forecast day in reported order. Entry i feeds icon i+1 and flipper child i+1.
	 */
	private List<HashMap<String, String>> forecastList;
	
	private HashMap<String, String> currentWeather;
	/**
	 * Turns true only when parseCurrentCoditionToMap has filled currentWeather.
	 * onConfigurationChanged rebuilds views only after that, because building them earlier would
	 * read empty maps.
	 */
	private boolean hasCondition = false;
	
	/**
	 * The error reported by the search. (sdk supplied)
	 */
	private NBException exception;
	
	/**
	 * Rebuilt by setupFeatureIcons on each layout pass. Its order matches the flipper children,
	 * which changeselection and changeIconFocus both depend on.
	 */
	private ArrayList<WeatherIcon> weatherIcons = new ArrayList<WeatherIcon>();
	
	
	private Handler 	handler;
	private static final int MSG_READY 			= 0;
	private static final int MSG_PROGRESSING 	= 1;
	private static final int MSG_FAILED 		= 2;
	
	/**
	 * Time of the last trackball move that was acted on. Moves within INTERAL (250 ms) of it are
	 * ignored, so one swipe does not skip several days.
	 */
	private long		lastTime;
	private static final long	INTERAL = 250;
	private String strLocation;
	
	/**
	 * number of icons shown at a time in portrait
	 */
	private static final int ICON_AMOUNT_PORTRAIT = 4;
	
	/**
	 * Returning true consumes every touch event on an icon, so selection happens at once on the
	 * touch itself. The click listener below still handles clicks that come from keys.
	 */
	private View.OnTouchListener	onTouchListener = new View.OnTouchListener(){

		public boolean onTouch(View v, MotionEvent event) {
			changeselection(v);
			return true;
		}
		
	};
	
	private View.OnClickListener OnClickListener = new View.OnClickListener(){

		public void onClick(View view) {
			changeselection(view);
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hasCondition = false;
		// The handler is created here on the thread running onCreate, so search callbacks that
		// post to it get their UI work done on that thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if ( msg.what == MSG_READY ) {
					// The first build always opens on child 0, the current conditions. The
					// progress dialog is dismissed only after the views exist.
					handleWeatherResult(0);
					if (mProgressDialog != null ) {
						mProgressDialog.dismiss();
					}
				}
				
				if ( msg.what == MSG_PROGRESSING ) {
					showDialog( DIALOG_PROGRESS );
				}
			
				if( msg.what == MSG_FAILED ) {
					if (mProgressDialog != null ) {
						mProgressDialog.dismiss();
					}
					showDialog( DIALOG_SHOWERROR );
				}
				
				super.handleMessage(msg);
			}
		};
		// A nonzero KEY_OF_CACHE extra means the result is already cached. A reply shaped like the
		// search's own reply, with the key in slot 1, goes straight to processResult and no search
		// is made.
		if (getIntent().getExtras() != null) {
			int key = getIntent().getIntExtra("KEY_OF_CACHE", 0);
			if (key != 0) {
				Object reply[] = new Object[2];
				reply[0] = 0;
				reply[1] = new ISdkReply.KeyReply(key);
				processResult(reply);
				return;
			}
		}
		// call weather search here
		handler.post(new Runnable() {
			public void run() {
				SearchCondition sc = new SearchCondition();
				sc.setWhere(getIntent().getIntExtra("SEARCH_CONDITION_WHERE", 2));
				sc.setLatitude(getIntent().getDoubleExtra("SEARCH_CONDITION_LATITUDE", 0));
				sc.setLongitude(getIntent().getDoubleExtra("SEARCH_CONDITION_LONGITUDE", 0));
				sc.setCacheType((byte) 12);
				UiEngine.getInstance().handleUiCmd(8005, new Object[] { sc }
				, new UiEngine.UiCallBack() 
				{
					public void onStatusChanged(int command, int newStatus, Object result[]) {
						NimExceptionReply exReply = null;
						switch (newStatus) {
						// Only statuses 3, 4, 5 and 6 lead to any action. Status 6 passes the raw
						// result array to processResult, which expects a key reply in slot 1.
						case 4://change to report progress
							handler.sendEmptyMessage( MSG_PROGRESSING );
							break;
						case 6:
							processResult( result );
							break;
						// For status 3, slot 1 of the result holds the SDK's exception reply,
						// whose exception is kept for the error dialog.
						case 3:
							exReply = (NimExceptionReply) result[1];
							exception = exReply.getException();
							// Failures here post MSG_FAILED, which dismisses any progress dialog
							// and opens the error dialog for the stored exception.
							handler.sendEmptyMessage( MSG_FAILED );
							break;
						// Status 5 carries no exception object, so a fixed NBException(2002) is
						// stored before failing.
						case 5:
							exception = new NBException(2002);
							handler.sendEmptyMessage( MSG_FAILED );
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		//handles trackball
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			long nowTime = System.currentTimeMillis();
			// Only the stronger axis counts. For example, x = 0.8 and y = 0.3 is horizontal and
			// positive, so it moves to the next day; a negative x moves to the previous one.
			if (nowTime - lastTime > INTERAL) {
				lastTime = nowTime;
				float x = ev.getX();
				float y = ev.getY();
				if (Math.abs(x) > Math.abs(y)) {
					if ( x > 0) {
						gotoNext();
					} else {
						gotoPre();	
					}
				}
				
			}
			break;

		default:
			break;
		}
		return super.onTrackballEvent(ev);
	}
	
	/**
	 * to next view.
	 */
	private void gotoNext() {
		// Starts from the flipper's shown child, which always matches the selected icon index.
		int pos = viewSwitcher.getDisplayedChild();
		int count = weatherIcons.size();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// in portrait, stop at the last of the ICON_AMOUNT_PORTRAIT icons
			count = 2;
		}
		// In portrait, count is 2, so pos can go from 0 up to 3, the fourth icon. In landscape,
		// pos can reach count, which changeIconFocus turns down and logs.
		if( pos < count + 1 )
		{
			pos++;
			changeIconFocus( pos );
		}
	}
	
	/**
	 * to previous view.
	 */
	private void gotoPre() {
		int pos = viewSwitcher.getDisplayedChild();
		
		if ( pos > 0 ) {
			pos--;
			changeIconFocus( pos );
		}
	}
	/**
	 * change the focus of icon array and make icons visible on screen
	 * @param index
	 */
	private void changeIconFocus( int index )
	{		
		// An index at or past the icon count is logged and ignored, and nothing changes.
		int count = weatherIcons.size();
		WeatherIcon weatherIco;
		
		if ( index >= count ) {
			Nimlog.e(this, "wrong index: "+ index + " in changeIconFocus(int index)");
			return;
		}
		for ( int i = 0; i < count; i++ ) {
			weatherIco = weatherIcons.get( i );			
			// If current icon is to be focused
			if ( i == index ) {
				weatherIco.setSelected( true );
				weatherIco.requestFocus();
				// setImageAlpha(false) marks the focused icon, and every other icon gets true.
				// This matches what handleWeatherResult and changeselection do.
				weatherIco.setImageAlpha(false);
				viewSwitcher.setDisplayedChild( i );
			}
			else {
				weatherIco.clearFocus();
				weatherIco.setSelected( false );
				weatherIco.setImageAlpha(true);
			}
		}
	}
	
	/**
	 * get the direction of wind from the degree
	 */
	public String getWindDirection( int wind ) {
		// Splits the circle into 45-degree sectors centred on the eight compass points. For
		// example, 100 falls in 67..111 and gives E, while 10 or 350 fall outside 22..337 and give
		// N. Negative and very large values also give N.
		if (wind >= 22 && wind <= 337) {
			if (wind < 67 ) {
                return getString(R.string.IDS_NE) + " " + getString(R.string.IDS_AT);
			} else if (wind < 112 ) {
                return getString(R.string.IDS_E) + " " + getString(R.string.IDS_AT);
			} else if (wind < 157 ) {
                return getString(R.string.IDS_SE) + " " + getString(R.string.IDS_AT);
			} else if (wind < 202 ) {
                return getString(R.string.IDS_S) + " " + getString(R.string.IDS_AT);
			} else if (wind < 247 ) {
                return getString(R.string.IDS_SW) + " " + getString(R.string.IDS_AT);
			} else if (wind < 292 ) {
                return getString(R.string.IDS_W) + " " + getString(R.string.IDS_AT);
			} else {
                return getString(R.string.IDS_NW) + " " + getString(R.string.IDS_AT);
			}				
		} else {
            return getString(R.string.IDS_N) + " " + getString(R.string.IDS_AT);
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		// Before any condition is parsed there is nothing to rebuild, so only the default handling
		// runs.
		if (!hasCondition) {
			super.onConfigurationChanged(newConfig);
			return;
		}else {
			// Locale text is refreshed before rebuilding, so the new views pick up the current
			// language strings.
			LanguageUtil.updateLocaleInfo(this);
		}
		int level = 0;
		if (viewSwitcher != null) {
			// The shown child is carried into the rebuild. handleWeatherResult resets it to 0 if
			// it is above 3.
			level = viewSwitcher.getDisplayedChild();
		}
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (currentWeather != null || forecastList != null) {
				handleWeatherResult(level);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (currentWeather != null || forecastList != null) {
				handleWeatherResult(level);
			}
		}	
		super.onConfigurationChanged(newConfig);
	}
	
	
	private void parseCurrentCoditionToMap( WeatherCondition wc ) {
		currentWeather = new HashMap<String, String>();
		// The update time is converted with the condition's own UTC offset before formatting, so
		// the hour below is local to the place.
		long milliSecond = DateTimeUtil.getJavaTimeFromGPSTime(wc.updateTime, wc.utcOffset);
		String updateTime = getUpdateTimeFromDate( milliSecond );
		String updateHours = getUpdateHoursFromDate( milliSecond );
		// The hour is the text before the first colon of the format-8 string. From 4 up to 17 it
		// reads as day, so 17 gives Today and 18 or 3 gives Tonight.
		int hour = Integer.valueOf(updateHours.split(":")[0]).intValue();
		
		int day_night_stringID;
		if( hour < 18 && hour >= 4 )
		{
			day_night_stringID = R.string.IDS_TODAY;		
		}
		else
		{
			day_night_stringID = R.string.IDS_TONIGHT;
		}
		
		String date = getString(day_night_stringID);

		currentWeather.put( CONDITION, getConditionByCode( wc.conditionCode ) );
		currentWeather.put( CONDITION_CODE, String.valueOf( wc.conditionCode ) );
		currentWeather.put( UPDATE_TIME, updateTime );
		currentWeather.put( UPDATE_HOUR, updateHours );
		// WEEKEND and DATE both get the same Today/Tonight label for the current conditions.
		currentWeather.put( WEEKEND, date );
		currentWeather.put( CURRENT_DEGREE, String.valueOf( wc.temperature ) );
		currentWeather.put( HIGN_DEGREE, String.valueOf( wc.maxTempIn24Hours ) );
		currentWeather.put( LOW_DEGREE, String.valueOf( wc.minTempIn24Hours ) );
		String wind;
		// -999 or below marks a missing value. Each such field shows "--" instead of a formatted
		// reading.
		if( wc.windDirection > -999 && wc.windSpeed > -999 )
		{
			wind = getWindDirection( (int)wc.windDirection ) + " "+ Utilities.getWindspeedByPreference( this, wc.windSpeed );
		}
		else
		{
			wind = "--";
		}
		currentWeather.put( WIND, wind );
		
		String visibility;
		if( wc.visibility > -999)
		{
			visibility = Utilities.getVisibilityByPreference( this , wc.visibility );
		}
		else
		{
			visibility = "--";
		}
		
		currentWeather.put( VISIBILITY, visibility );
		if( wc.relativeHumidity > -999)
		{
			currentWeather.put( HUMIDITY, String.valueOf( wc.relativeHumidity ) + "%" );
		}
		else
		{
			currentWeather.put( HUMIDITY, "--" );
		}
		
		currentWeather.put( DATE, date );
		
		String windchill;
		if( wc.windChill > -999 )
		{
			windchill = Utilities.getFarenheitByPreference( this, wc.windChill, true );
		}
		else
		{
			windchill = "--";
		}
		currentWeather.put( WINDCHILL, windchill );
		
		if( wc.precipitationOver6Hours > -999 )
		{
			currentWeather.put( PRECIPITATION, Utilities.getPrecipitationByPreference( this, wc.precipitationOver6Hours ) );
		}
		else
		{
			currentWeather.put( PRECIPITATION, "--" );
		}
		
		hasCondition = true;
	}
	
	private void parseWeatherForecast( WeatherPlace wp ) {
		// A new list is made on each call, so parsing again never appends to an old result.
		forecastList = new ArrayList<HashMap<String,String>>();
		String date;
		HashMap <String, String> info;
		// Stops at whichever comes first, the reported count or DAY_LIMIT. With eight forecasts,
		// only indices 0 to 4 are kept.
		for( int i = 0; i < wp.getWeatherForecastCount() && i < DAY_LIMIT ; i++ ) {
			WeatherForecast wf = wp.getWeatherForecastFor( i );
			// Forecast dates use the current condition's UTC offset. processResult has already
			// checked that this condition is not null before calling here.
			date = getFormatDate( DateTimeUtil.getJavaTimeFromGPSTime(wf.date, wp.getWeatherCondition().utcOffset) );
			info = new HashMap<String, String>();
			info.put( CONDITION, getConditionByCode( wf.conditionCode ) );
			info.put( CONDITION_CODE, String.valueOf( wf.conditionCode ) );
			info.put( DATE, date );
			info.put( HIGN_DEGREE, String.valueOf( wf.highTemperature ) );
			info.put( LOW_DEGREE, String.valueOf( wf.lowTemperature ) );
			
			String wind;
			if( wf.windDirection > -999 && wf.windSpeed > -999 )
			{
				wind = getWindDirection((int) wf.windDirection ) + " "+ Utilities.getWindspeedByPreference( this, wf.windSpeed );
			}
			else
			{
				wind = "--";
			}
			info.put( WIND, wind );
			if( wf.relativeHumidity > -999 )
			{
				info.put( HUMIDITY, String.valueOf( wf.relativeHumidity ) + "%");
			}
			else
			{
				info.put( HUMIDITY, "--" );
			}
			
			info.put( SUNRISE, wf.sunRiseTime );
			info.put( SUNSET, wf.sunSetTime );
			// The short label is the formatted date up to its first comma. A date with no comma is
			// kept whole.
			info.put( WEEKEND, date.split(",")[0] );
			if( wf.precipitationProbability > -999 )
			{
				info.put( CHANCE_OF_RAIN, wf.precipitationProbability + "%" );
			}
			else 
			{
				info.put( CHANCE_OF_RAIN, "--" );
			}
			forecastList.add( info );
		}
	}
	
	private String getUpdateTimeFromDate( long milliSecond )
	{
		return Utilities.formatDate(milliSecond, 6);	
			
	}
	
	private String getUpdateHoursFromDate( long milliSecond )
	{
		return Utilities.formatDate(milliSecond, 8);
	}
	
	private String getFormatDate( long milliSecond )
	{
		return Utilities.formatDate(milliSecond, 3);
	}
	
	private void handleWeatherResult( int level )
	{
		// Replaces the whole content view each time, so every call builds fresh views from the
		// parsed maps. That is why the rebuild on rotation works.
		setContentView( R.layout.weatherview );
		weatherViewParent = (LinearLayout) findViewById( R.id.weather_view_parent );
		viewSwitcher = (ViewFlipper) findViewById( R.id.weather_view_switcher );
		
		// The icons must be built before the flipper pages and the icon row, since both read
		// weatherIcons.
		setupFeatureIcons();
		setupWeatherMainView();
		viewSwitcher.setDisplayedChild( level );
		
		weatherIconHolder = new LinearLayout( this );
		weatherIconHolder.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
		weatherIconHolder.setOrientation( LinearLayout.HORIZONTAL );
		
		//if portrait, just support ICON_AMOUNT_PORTRAIT icons
		int amount = weatherIcons.size();
		
		// Portrait shows at most ICON_AMOUNT_PORTRAIT icons. In landscape, every icon is added.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			amount = Math.min(amount, ICON_AMOUNT_PORTRAIT);
		}
		
		// Whatever the orientation, a level above 3 goes back to 0. For example, a landscape view
		// on child 5 that is rebuilt opens on the current conditions.
		if(level > 3){
			level = 0;
			viewSwitcher.setDisplayedChild(level);
		}
		
		for( int i = 0; i < amount; i++ )
		{
			WeatherIcon weatherIco = weatherIcons.get( i );
			weatherIco.setClickable(true);
			weatherIco.setFocusable(true);
			weatherIco.setFocusableInTouchMode(true);
			weatherIco.setOnTouchListener(onTouchListener);
			weatherIco.setOnClickListener(OnClickListener);
			// Only the icon matching the shown child gets focus and the selected look.
			if( i == level )
			{
				   weatherIco.setImageAlpha(false);
				   weatherIco.requestFocus();
			}
		else{
				   weatherIco.setImageAlpha(true);
			}
			weatherIconHolder.addView( weatherIco );
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 	
		weatherViewParent.addView( weatherIconHolder, lp );
	}
	
	private void changeselection(View view)
	{
		// The tapped view is found by equality in weatherIcons, and its index picks the flipper
		// child. A view not in the list leaves the flipper unchanged but clears every icon's
		// selection.
		if(view instanceof WeatherIcon)
		{
			int count = weatherIcons.size();
			for( int i = 0; i < count; i++ )
			{
				WeatherIcon weatherIco = weatherIcons.get( i );
				
				if(view.equals(weatherIco))
				{
					view.setSelected( true );
					view.requestFocus();
					((WeatherIcon)view).setImageAlpha(false);
					viewSwitcher.setDisplayedChild( i );
				}
				else
				{
					weatherIco.clearFocus();
					weatherIco.setSelected( false );
					weatherIco.setImageAlpha(true);
					
				}
			}

		}
	}
	
	private void setupWeatherMainView()
	{
		WeatherMainView weatherMainView;
		// Degree values were stored with String.valueOf, so parsing them back yields the same
		// numbers. The big icon key takes a day or night prefix from the update hour.
		weatherMainView = new WeatherMainView( this, strLocation,
				currentWeather.get( CONDITION ), currentWeather.get( UPDATE_TIME ),
				currentWeather.get( DATE ),
				Float.parseFloat( currentWeather.get( CURRENT_DEGREE ) ),
				Float.parseFloat( currentWeather.get( HIGN_DEGREE ) ),
				Float.parseFloat( currentWeather.get( LOW_DEGREE ) ),
				currentWeather.get( WIND ),
				currentWeather.get( HUMIDITY ),
				currentWeather.get( VISIBILITY ),
				getWeatherBitmap(currentWeather.get(CONDITION_CODE), "_big",currentWeather.get(UPDATE_HOUR)),
				currentWeather.get( WINDCHILL ),
				currentWeather.get( PRECIPITATION ));
		// The current-conditions page is always child 0. The forecast pages follow at i+1,
		// matching the icon order.
		viewSwitcher.addView( weatherMainView, 0 );
		
		WeatherForecastMainView weatherForeCastMainView;
		for( int i = 0; i < forecastList.size(); i++ )
		{
			weatherForeCastMainView = new WeatherForecastMainView( this, strLocation,
					forecastList.get( i ).get( CONDITION ), 
					forecastList.get( i ).get( DATE ),
					forecastList.get( i ).get( SUNRISE ), 
					forecastList.get( i ).get( SUNSET ), 
					forecastList.get( i ).get( WIND ), 
					forecastList.get( i ).get( HUMIDITY ),
					Float.parseFloat( forecastList.get( i ).get( HIGN_DEGREE ) ),
					Float.parseFloat( forecastList.get( i ).get( LOW_DEGREE ) ),
					getWeatherBitmap(forecastList.get(i).get(CONDITION_CODE), "day_icon_big"), 
					forecastList.get( i ).get( CHANCE_OF_RAIN ) );
			viewSwitcher.addView( weatherForeCastMainView, i + 1 );
		}
	}
	
	private Bitmap getWeatherBitmap(String id,String keyAppend)
	{
		// Looks up a bitmap for the condition code, using keyAppend as the key suffix.
		return UiEngine.getInstance().getConfigEngine().getBitmapByWeatherItem( id, keyAppend );
	}

	private Bitmap getWeatherBitmap(String id,String keyAppend,String time)
	{
		// Uses the same 4-to-17 day window as parseCurrentCoditionToMap. For example, "06:30"
		// gives day_icon plus keyAppend.
		int hour = Integer.valueOf(time.split(":")[0]).intValue();
		String dayOrNight;
		if( hour < 18 && hour >= 4 )
		{
			dayOrNight = "day_icon";		
		}
		else
		{
			dayOrNight = "night_icon";
		}

		return UiEngine.getInstance().getConfigEngine().getBitmapByWeatherItem( id, dayOrNight+keyAppend );
	}
	
	private String getConditionByCode( long condiitonCode ) {
		// The text is the "desc" entry of the config item stored under the condition code as a
		// string.
		String condition = (String)UiEngine.getInstance().getConfigEngine().getWeatherItem( String.valueOf( condiitonCode ) ).get( "desc" );
		return condition;
	}
	
	private int getSelectedIconIndex ()
	{
		// Returns the first icon that has focus, or 0 when none does.
		int size = weatherIcons.size();
		int selected = 0;
		for( int i=0;i!=size;i++)
		{
			if(weatherIcons.get(i).hasFocus())
			{	
				selected = i;
				break;
			}
			
		}	
		return selected;
		
	}

	private void scrollRight()
	{
		// Both directions do the same thing. They re-apply selection to whichever icon holds
		// focus, so the flipper follows focus rather than moving on its own.
		int selected = getSelectedIconIndex();			
		changeselection(weatherIcons.get(selected));
		
	}
	
	
	private void scrollLeft()
	{
		int selected = getSelectedIconIndex();
		changeselection(weatherIcons.get(selected));
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Returning false for the left and right keys skips the default key-up handling.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			scrollLeft();
			return false;			
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			scrollRight();
			return false;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	private void setupFeatureIcons()
	{
		// Clearing first keeps the list in step with the freshly built flipper. Without it,
		// indices would point at icons from an earlier layout.
		weatherIcons.clear();
		weatherIcons.add( new WeatherIcon( this, 
				getWeatherBitmap(currentWeather.get( CONDITION_CODE ), "",currentWeather.get(UPDATE_HOUR)),
				currentWeather.get( WEEKEND ), 
				Float.parseFloat( currentWeather.get( HIGN_DEGREE ) ), 
				Float.parseFloat(currentWeather.get( LOW_DEGREE) )));
		for( int i = 0; i < forecastList.size(); i++ )
		{
			// Forecast icons always use the small day artwork, while the current icon picks day or
			// night from the update hour.
			weatherIcons.add( new WeatherIcon( this, 
					getWeatherBitmap(forecastList.get( i ).get( CONDITION_CODE ), "day_icon"), 
					forecastList.get( i ).get(WEEKEND),
					Float.parseFloat( forecastList.get( i ).get( HIGN_DEGREE ) ), 
					Float.parseFloat(forecastList.get( i ).get( LOW_DEGREE) ) ) );
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog( this );
			mProgressDialog.setMessage( getString(R.string.IDS_GETTING_WEATHER) + getString(R.string.IDS_ELLIPSIS) );
			mProgressDialog.setIndeterminate( true );
			// Closing the progress dialog after a failure opens the error dialog, so the error
			// shows even when the dialog closes some other way.
			mProgressDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg0) {
					if ( exception != null ) {
						showDialog( DIALOG_SHOWERROR );
					}
				}
			} );
			// Cancelling the wait ends the activity, and no partial result is shown.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			});
			dialog = mProgressDialog;
			break;
		case DIALOG_SHOWERROR:
			// The message comes from the stored exception. Both the button and a failure path end
			// in finish().
			dialog =  new ErrorDialog( this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			} , ErrorController.getNBExceptionErrStringId( exception ));
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	private void processResult( Object reply[] )
	{	
		// Needs a non-null array with at least two entries, and the key reply must be in slot 1.
		if ( ( reply != null ) && ( reply == null || reply.length >= 2 ) ) {					
			if ( reply[1] instanceof ISdkReply.KeyReply) {
				ISdkReply.KeyReply kr = (ISdkReply.KeyReply) reply[1];
				int key = kr.getKey();
				// -1 and -999 are treated as no key. Like every other missing link below, they end
				// in NBException(2) and MSG_FAILED.
				if( key != -1 && key != (-999) ) {					
					CacheManager.ResultCacheInfo result = UiEngine.getInstance(this).getCacheManager().readCache(key);
					if ( result == null ) {
						exception = new NBException(2);
						handler.sendEmptyMessage( MSG_FAILED );;
						return;
					}
					
					Hashtable<Integer, Object> results = result.getResultData();
					if ( results != null ) {
						// The weather information is expected under entry 0 of the cached result
						// data.
						WeatherSearchInformation weatherResult = (WeatherSearchInformation)results.get( 0 );
						if ( null == weatherResult ) {
							exception = new NBException(2);
							handler.sendEmptyMessage( MSG_FAILED );;
							return;
						}
						
						WeatherPOI weatherPOI = weatherResult.getWeatherPOI();
						if ( null == weatherPOI ) {
							exception = new NBException(2);
							handler.sendEmptyMessage( MSG_FAILED );;
							return;
						}
						
						WeatherPlace weatherPlace = weatherPOI.getWeatherPlace();
						if ( null == weatherPlace ) {
							exception = new NBException(2);
							handler.sendEmptyMessage( MSG_FAILED );;
							return;
						}
						
						WeatherCondition wc = weatherPlace.getWeatherCondition();
						if ( null == wc ) {
							exception = new NBException(2);
							handler.sendEmptyMessage( MSG_FAILED );;
							return;
						}
						
						// The condition is parsed first, and hasCondition is set before MSG_READY
						// is posted. The city is read through the same chain that has just been
						// checked.
						parseCurrentCoditionToMap( wc );
						strLocation = weatherResult.getWeatherPOI().getWeatherPlace().getLocation().getCity();
						parseWeatherForecast( weatherResult.getWeatherPOI().getWeatherPlace() );
						// View building happens later on the handler's thread, not in this method.
						handler.sendEmptyMessage( MSG_READY );
						
					}else{
						exception = new NBException(2);
						handler.sendEmptyMessage( MSG_FAILED );;
						return;
					}
				}else{
					exception = new NBException(2);
					handler.sendEmptyMessage( MSG_FAILED );;
					return;
				}
			}else{
				exception = new NBException(2);
				handler.sendEmptyMessage( MSG_FAILED );;
				return;
			}
		} else {
			exception = new NBException(2);
			handler.sendEmptyMessage( MSG_FAILED );
			return;
		}
	
	}

	@Override
	public Resources getResources() {
		// Locale info is refreshed on every resource lookup, so strings and layouts follow the
		// app's language setting.
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
}
