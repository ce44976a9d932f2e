/*
 * Builds and refreshes the header strip shown above a navigation screen, switching between four
 * layouts chosen by a short mode code. switchMode swaps the content view, and each later fill call
 * reads the trip's navigation state and route information to set distances, street names, turn
 * bitmaps, traffic and GPS-alert views. The child views of each layout are looked up lazily on the
 * first fill after that layout is inflated, and switchMode clears a marker field so the lookup
 * runs again. The dynamic and start-up headers are separate cached views that createDynamicHeader
 * returns for the caller to place, refilled on each call and by onGetITripInfo. Fill failures are
 * caught and logged or printed, so a failed refresh leaves whatever was already on screen.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.RouteInformation;

public class NavigatorHeaderView extends LinearLayout implements INavCallback{
	/**
	 * Both heights go straight into LayoutParams, so they are pixel values, not
	 * density-independent units.
	 */
	private static final int HEADER_HEIGHT_STARTUP = 60;
	private static final int HEADER_HEIGHT_NORMAL = 130;

	private ImageView mTurnImg;
	private ImageView mTurnImgSmall;
	private TextView mStreetName;
	private TextView mNextTurnDis;
	private TextView mPlaceName;
	private TextView mPlaceAddress;
	// 1 = navigation, 2 = start-up, 3 = dashboard, 4 = arrival
	private short mMode;

	private Context context;

	private View mContent;

	private View mDynamicHeader;
	private TextView mDynDistance;
	private ImageView mDynImg;
	private TextView mDynNextStText;
	private TextView mDynCurrent2StText;
	private ImageView mDynNextImg;
	private View mDynNextTurn;

	private View mStartUpHeader;
	private TextView mStartStreet;

	private TextView mDBDis;
	private ImageView mDBTurn;
	private TextView mDBName;
	private TextView mDBDelay;
	private TextView mDBIncident;
	private ImageView mDBTraffic;
	private View mDBTrafficArea;
	private View mDBGpsAlert;
	/**
	 * Kept even outside mode 3 so the dashboard fill can apply the latest alert state when it next
	 * runs.
	 */
	private boolean isGPSAlert;

	private NavigatorView.NavigatorEventListener mListener;

	/**
	 * The alert view changes at once only in dashboard mode and only after the dashboard views
	 * were looked up; otherwise the stored flag is applied by the next dashboard fill.
	 */
	void setIsGPSAlert(boolean isAlert){
		isGPSAlert = isAlert;
		if(mMode == 3){
			if (mDBGpsAlert != null){
				if(isAlert)
					mDBGpsAlert.setVisibility(View.VISIBLE);
				else
					mDBGpsAlert.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Groups modes into two families, dashboard/arrival (3, 4) and navigation/start-up (1, 2), and
	 * returns true only when the requested mode is in the current mode's family; any current mode
	 * outside 3 and 4, even an unknown one, counts as the navigation family.
	 */
	boolean isHeaderReusable(short mode){
		if(mMode == 4 || mMode == 3)
			return mode == 4 || mode == 3;
		return mode == 1 || mode == 2;
	}

	/**
	 * Mode 1 gets the navigator header; every other mode, including 3 and 4, gets the start-up
	 * header.
	 */
	View createDynamicHeader(ITrip trip){
		if(mMode == 1)
			return createNavigatorHeader(trip);
		return createStartUpHeader(trip);
	}

	/*
	view -- navigation_new_dynamic_header
	*/
	private View createNavigatorHeader(ITrip trip){
		// Inflated and searched only once; later calls reuse the cached view and just refill it.
		if (mDynamicHeader == null) {
			mDynamicHeader = View.inflate(context,
					R.layout.navigation_new_dynamic_header, null);
			mDynDistance = (TextView) mDynamicHeader
					.findViewById(R.id.nav_dyn_header_dis);
			mDynImg = (ImageView) mDynamicHeader
					.findViewById(R.id.nav_dyn_header_turn_img);
			mDynNextStText = (TextView) mDynamicHeader
					.findViewById(R.id.nav_dyn_current_street);
			mDynCurrent2StText = (TextView) mDynamicHeader
					.findViewById(R.id.nav_dyn_current_sec_street);
			mDynNextImg = (ImageView)mDynamicHeader
					.findViewById(R.id.nav_dyn_next_img);
			mDynNextTurn = mDynamicHeader
					.findViewById(R.id.nav_dyn_next);

			mDynamicHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
  				    // Checked at click time because the cached header outlives mode changes.
  				    if(mMode == 1){
 	 					if(mListener != null)
 	 						mListener.playAnnouce(-1);
 	 				}
				}
			});
		}
		fillDynamicHeader(trip);
		return mDynamicHeader;
	}

	/*
	view -- navigation_start_up_header
	*/
	View createStartUpHeader(ITrip trip){
		// Inflated once and cached like the navigator header, but its click requests an
		// announcement whatever the current mode.
		if (mStartUpHeader == null) {
			mStartUpHeader = View.inflate(context,
					R.layout.navigation_start_up_header, null);
			mStartStreet = (TextView) mStartUpHeader
					.findViewById(R.id.nav_start_up_current_street);
			mStartUpHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
  				    if(mListener != null)
  				    	mListener.playAnnouce(-1);
				}
			});
		}
		fillStartUpHeader(trip);
		return mStartUpHeader;
	}

	public NavigatorHeaderView(Context ctx, short mode, NavigatorView.NavigatorEventListener listener) {
		super(ctx);
		context = ctx;
		mListener = listener;
		// Must run before any fill, since it sets mMode and inflates the content the fill methods
		// search.
		switchMode(mode);
		setClickable(true);
		setEnabled(true);
	}

	/**
	 * Mode 1 leaves mContent as it was. Mode 2 adds an empty placeholder view of height 60, and
	 * modes 3 and 4 add their layout at height 130. The previous content is taken out first, and
	 * a new layout has its views looked up again.
	 */
	public void switchMode(short mode){
		mMode = mode;
		if(mContent != null)
			removeView(mContent);
		switch(mode){
		case 4:
			mContent = inflate(context, R.layout.navigation_navigate_header, null);
			// Clearing mTurnImg makes fillNavigationHeader look up its views in the newly inflated
			// layout instead of keeping views from the old one.
			mTurnImg = null;
			break;
		// mContent is not replaced here or in the default case, so the view removed above is added
		// back at the normal height; a mode-2 placeholder switched to mode 1 returns 130 high
		// instead of 60.
		case 1:
			break;
		case 3:
			mContent = inflate(context, R.layout.navigation_dashboard_header, null);
			// Clearing mDBDis likewise forces fillDashBoardHeader to look up the dashboard views
			// in this new layout.
			mDBDis = null;
			break;
		case 2:
			mContent = new View(context);
			break;
		default:
			Nimlog.e(this,"Unknown mode ." + mode);
			break;
		}

		if(mContent != null){
			int height = HEADER_HEIGHT_NORMAL;
			if(mMode == 2)
				height = HEADER_HEIGHT_STARTUP;
			addView(mContent, new LayoutParams(LayoutParams.FILL_PARENT, height));
		}

		// Leaving mode 1 hides the cached dynamic header; this method does not make it visible
		// again.
		if(mMode != 1){
			if(mDynamicHeader != null)
				mDynamicHeader.setVisibility(View.GONE);
		}
	}

	public NavigatorHeaderView(Context ctx, short mode, ITrip trip, NavigatorView.NavigatorEventListener listener) {
		this(ctx, mode, listener);
		// Fills right away, so the trip must already be usable when this constructor runs.
		populateControls(trip);
	}

	public void populateControls(ITrip trip) {
		switch(mMode){
		// Order matters: fillNavigationHeader looks up the views that fillArriveInfo then writes
		// to, and the arrival text, zero distance and hidden small icon overwrite the navigation
		// values.
		case 4:
			fillNavigationHeader(trip);
			fillArriveInfo(trip);
			break;
		case 1:
			fillNavigationHeader(trip);
			break;
		case 3:
			fillNavigationHeader(trip);
			break;
		case 2:
			fillStartUpHeader(trip);
			break;
		default:
			Nimlog.e(this,"Unknown mode ." + mMode);
			break;
		}
	}

	private void fillStartUpHeader(ITrip trip){
		try {
			// Nothing to fill until createStartUpHeader has built the view, so a mode-2
			// populateControls before that has no effect.
			if(mStartUpHeader == null)
				return;
			String firstStreet = null;
			// Without route info, or when maneuver 0 has no primary road name, the street text
			// keeps what it showed before.
			if(trip.getRouteInfo() != null){
				NavManeuver nm = trip.getRouteInfo().getManeuver(0);
				firstStreet = nm.getCurrentRoadInfo().getPrimary();
			}

			if(firstStreet != null){
				mStartStreet.setText(firstStreet);
			} 
		} catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Each view is null-checked because only the mode-4 branch of fillNavigationHeader sets them;
	 * the distance shows zero since the trip has arrived.
	 */
	private void fillArriveInfo(ITrip trip){
		if(mStreetName != null)
			mStreetName.setText(TripUtils.getArrivalText(trip));

		if(mNextTurnDis != null)
			mNextTurnDis.setText(Utilities.getDistanceByPreference(context, 0.0));

		if(mTurnImgSmall != null)
			mTurnImgSmall.setVisibility(View.GONE);
	}

	private void fillNavigationHeader(ITrip trip) {
		if(mMode == 4){
			// Runs after each switch into mode 4 because switchMode clears mTurnImg.
			if(mTurnImg == null){
				mTurnImg = (ImageView) mContent.findViewById(R.id.navigator_turn_icon);
				mTurnImgSmall = (ImageView) mContent.findViewById(R.id.navigator_turn_icon_small);
				mNextTurnDis = (TextView) mContent.findViewById(R.id.navigator_next_turn_distance);
				mPlaceName = (TextView) mContent.findViewById(R.id.navigator_place_name);
				mPlaceAddress = (TextView) mContent.findViewById(R.id.navigator_place_address);
				mStreetName = (TextView) mContent.findViewById(R.id.navigator_street_name);
			}

			try {
				NavigationState navi = trip.getNavigationState();
				RouteInformation ri = trip.getRouteInfo();

				double distance = navi.getTurnRemainDistance();
				mNextTurnDis.setText(Utilities.getDistanceByPreference(context, distance));

				// The main street line gets the road being turned onto, while the place lines show
				// the current road's primary and secondary names, each passed through
				// getValidString first.
				String street = navi.getCurrentManeuver().getCurrentRoadInfo().getPrimary();
				String sencondeDestStreet=navi.getCurrentManeuver().getCurrentRoadInfo().getSecondary();
				String destStreet = navi.getCurrentManeuver().getTurnRoadInfo().getPrimary();
				mStreetName.setText(TripUtils.getValidString(destStreet));
				mPlaceName.setText(TripUtils.getValidString(street));
				mPlaceAddress.setText(TripUtils.getValidString(sencondeDestStreet));
				// Set turn image based on navigation state(turn/maneuver)
				String imgId = navi.getTurnImageId();
				if(imgId != null) { 
					Bitmap routeImg = TripUtils.getTurnMapByCode(context,imgId);
					mTurnImg.setImageBitmap(routeImg);
				} else {
					mTurnImg.setImageResource(R.drawable.blank);
				}

				int current = navi.getCurrManeuverNumber();
				// At the last maneuver the index is clamped back: with current 4 and a count of 5,
				// nextIndex 5 becomes 4, so the small icon repeats the current maneuver.
				int nextIndex = current + 1;
				if(nextIndex >= ri.getManeuverCount())
					nextIndex = current;

				Bitmap nextImg = TripUtils.getManeuverImage(context, ri, nextIndex);
				if(nextImg != null) { 
					mTurnImgSmall.setImageBitmap(nextImg);
				} else {
					mTurnImgSmall.setImageResource(R.drawable.blank);
				}
			} catch (NimAppException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (mMode == 3) {
			fillDashBoardHeader(trip);
		} else {
			// Mode 1 and any mode other than 3 and 4 refresh the dynamic header, which does
			// nothing until it has been created.
			fillDynamicHeader(trip);
		}
	}

	private void fillDashBoardHeader(ITrip trip){
		try {
			// navigation/route related info
			if(mDBDis == null){
				// Lookup and click wiring happen once per inflated dashboard layout, since
				// switchMode resets mDBDis when it inflates a new one.
				mDBDis = (TextView) mContent.findViewById(R.id.nav_db_header_dis);
				mDBTurn = (ImageView) mContent.findViewById(R.id.nav_db_header_turn_img);
				mDBName = (TextView) mContent.findViewById(R.id.nav_db_current_street);
				mDBDelay = (TextView) mContent.findViewById(R.id.nav_db_header_delay);
				mDBIncident = (TextView) mContent.findViewById(R.id.nav_db_header_incident);
				mDBTraffic = (ImageView) mContent.findViewById(R.id.nav_db_header_traffic);
				mDBTrafficArea = mContent.findViewById(R.id.nav_db_traffic_area);
				mDBGpsAlert = mContent.findViewById(R.id.nav_db_header_gps_alert);
				mContent.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(mMode == 3) {
		  				    if(mListener != null)
		  				    	mListener.playAnnouce(-1);
						}
					}				
				});
			}
			NavigationState ns = trip.getNavigationState();
			RouteInformation ri = trip.getRouteInfo();

			NavManeuver currentManeuver;
			double distance;
			String nextStreet;
			int currentNum;
			// Before the first route match the header shows maneuver 0's full distance and road
			// with the start-up icon, and traffic is read for maneuver number 0.
			if(ns.isInitialRouteMatch()){
				currentManeuver = ns.getCurrentManeuver();
				distance = ns.getTurnRemainDistance();
				nextStreet = TripUtils.getCurrentTurnRoadInfo(context, trip);
				String imgId = ns.getTurnImageId();
				currentNum = ns.getCurrManeuverNumber();
				if(imgId != null) { 
					Bitmap routeImg = TripUtils.getTurnMapByCode(context,imgId);
					mDBTurn.setImageBitmap(routeImg);
				} else {
					mDBTurn.setImageResource(R.drawable.blank);
				}
			} else {
				currentManeuver = ri.getManeuver(0);
				distance=currentManeuver.getDistance();
				nextStreet = currentManeuver.getCurrentRoadInfo().getPrimary();
				currentNum=0;
				mDBTurn.setImageResource(R.drawable.start_up);
			}

			mDBDis.setText(Utilities.getDistanceByPreference(context, distance));
			mDBName.setText(TripUtils.getValidString(nextStreet));

			// traffic info is shown only for route types 0 and 1
			int routeType = TripUtils.getCurrentRouteType(context);
			boolean needTraffic = (routeType == 0
					|| routeType == 1);
			if (needTraffic){

				// Delay is shown as the maneuver's total delay in minutes plus the localized unit,
				// or as "--" when the maneuver reports no traffic.
				if(!currentManeuver.hasNoTraffic()){
					mDBDelay.setText(currentManeuver.getTotalDelayInMinutes() + " " + context.getString(R.string.IDS_MIN));
				} else{
					mDBDelay.setText("--");
				}

				// The lookup is given the current maneuver's offset from the trip start and its
				// length, along with the trip's traffic info and state.
				final TripUtils.IncidentState is = TripUtils.getUpcomingFirstIncidentState(context, trip.getTrafficInfo(),
						trip.getTrafficState(), currentManeuver.getDistanceFromStartOfTrip(), currentManeuver.getDistance());
				if(is != null && is.has)
				{
					mDBIncident.setVisibility(View.VISIBLE);
					mDBIncident.setBackgroundResource(is.background);
					mDBIncident.setText(is.index);
					// The listener is set again on each refresh; the badge text is a 1-based
					// number, so "3" asks showTraffic for index 2.
					mDBIncident.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(mListener != null)
								mListener.showTraffic(Integer.parseInt(is.index)-1);
						}
					});
				} else
				{
					mDBIncident.setVisibility(View.GONE);
				}
				mDBTraffic.setImageResource(TripUtils.getTrafficImage(trip.getRouteInfo(), currentNum));
			} else{
				// INVISIBLE keeps the area's space in the layout, so the header's arrangement does
				// not shift for route types without traffic.
				mDBTrafficArea.setVisibility(View.INVISIBLE);
			}

			// Reapplied on every refresh from the flag stored by setIsGPSAlert.
			if(isGPSAlert)
				mDBGpsAlert.setVisibility(View.VISIBLE);
			else
				mDBGpsAlert.setVisibility(View.GONE);
		} catch (Exception e) {
			Nimlog.e(this, "Error when fill dashboard header");
			e.printStackTrace();
		}
	}

	private void fillDynamicHeader(ITrip trip) {
		if(mDynamicHeader != null){
			try {
				NavigationState navi = trip.getNavigationState();
				RouteInformation ri = trip.getRouteInfo();

				// Set remaining distance to the turn
				double distance = navi.getTurnRemainDistance();
				// The negated comparison also catches NaN: both -12.5 and NaN become 0 before
				// formatting.
				if(!(distance >= 0))
					distance = 0;
				mDynDistance.setText(Utilities.getDistanceByPreference(context, distance));

				String nextStreet = TripUtils.getCurrentTurnRoadInfo(context, trip);
				String sencondeDestStreet=TripUtils.getCurrentTurnRoadSecInfo(context, trip);
				mDynNextStText.setText(TripUtils.getValidString(nextStreet));
				// A missing or empty second street hides its line instead of leaving a blank row.
				if(sencondeDestStreet == null || sencondeDestStreet.equals(""))	{
					mDynCurrent2StText.setVisibility(View.GONE); 

				}
				else{
					mDynCurrent2StText.setVisibility(View.VISIBLE);
					mDynCurrent2StText.setText(sencondeDestStreet);
				}
				// Set turn image based on navigation state(turn/maneuver)
				String imgId = navi.getTurnImageId();
				if(imgId != null) { 
					Bitmap routeImg = TripUtils.getTurnMapByCode(context,imgId);
					mDynImg.setImageBitmap(routeImg);
					mDynImg.setVisibility(View.VISIBLE);
				} else {
					mDynImg.setVisibility(View.GONE);
				}

				// Hidden first so a hint from an earlier refresh does not linger; it shows again
				// only when a next maneuver exists, is marked for stack advice, and yields an
				// image.
				mDynNextTurn.setVisibility(View.GONE);
				int current = navi.getCurrManeuverNumber();
				int nextIndex = current + 1;
				if(nextIndex < ri.getManeuverCount()){
					if(ri.getManeuver(nextIndex).getStackAdvise()){
						Bitmap nextImg = TripUtils.getManeuverImage(context, ri, nextIndex);
						if(nextImg != null){
							mDynNextImg.setImageBitmap(nextImg);
							mDynNextTurn.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (NimAppException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGetITripInfo(ITrip trip) {
		// Mode 4 is not refreshed here, so the arrival header keeps what populateControls set;
		// mode 1 reaches fillDynamicHeader through fillNavigationHeader.
		if(mMode == 1 || mMode== 3){
			fillNavigationHeader(trip);
		} else if(mMode == 2){
			fillStartUpHeader(trip);
		} 
	}
}
