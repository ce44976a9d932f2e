package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.StatusListener;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * Abstract base class for navigation processor.
 */
public abstract class NavProcessor implements StatusListener{

	/**
	 * These are bit flags. 1 and 2 use the low bits and the image flags start at 0x10000, so any
	 * TURN_INFO values can be OR-ed together and tested with a mask.
	 */
	public static final int TURN_INFO_USE_SECONDARY = 1;
	
	public static final int TURN_INFO_REAL_POS = 2;
	
	/**
	 * Each image flag is its own bit, so asking for icon, small icon and map together gives
	 * 0x70000.
	 */
	public static final int TURN_INFO_GET_IMAGE_ICON = 0x10000;
	
	public static final int TURN_INFO_GET_IMAGE_ICON_SMALL = 0x20000;
	
	public static final int TURN_INFO_GET_IMAGE_MAP = 0x40000;
	
	/**
	 * Position codes run from 0 to 14 with no gaps. They are short, the same type as
	 * NavigationState's pos, so they can be passed to setPos without a cast.
	 */
	public static final short MANEUVER_CONTINUE_POS = 0;
	
	public static final short MANEUVER_SHOW_TURN_POS = 1;
	
	public static final short MANEUVER_PREPARE_POS = 2;
	
	public static final short MANEUVER_TURN_POS = 3;
	
	public static final short MANEUVER_PAST_POS = 4;
	
	public static final short MANEUVER_RECALC_POS = 5;
	
	public static final short MANEUVER_SOFT_RECALC_POS = 6;
	
	public static final short MANEUVER_RECALC_CONFIRM_POS = 7;
	
	public static final short MANEUVER_RECALC_TRAFFIC_POS = 8;
	
	public static final short MANEUVER_TRAFFIC_CONGESTION_POS = 9;
	
	public static final short MANEUVER_TRAFFIC_IN_CONGESTION_POS = 10;
	
	public static final short MANEUVER_TRAFFIC_INCIDENT_POS = 11;
	
	public static final short MANEUVER_TRAFFIC_ALERT_POS = 12;

	public static final short MANEUVER_TRAFFIC_DELAY_POS = 13;	
	
	public static final short MANEUVER_CALC_POS = 14;
	
	/**
	 * -1 lies outside 0..14, so it can never be mistaken for a real position code.
	 */
	public static final short MANEUVER_NO_POS = -1;

	public NavProcessor() {
	}
	
	/**
	 * Process a gps position update.
	 * 
	 * @param fix
	 *            The gps position update.
	 * @param trip
	 *            The current trip.
	 * @param context
	 *            The current navigation context.
	 * @param listener
	 *            The NavEvent listener.
	 * @throws NBException 
	 */
	public abstract void process(GPSPosition fix, Trip trip, NavContext context, NavListener listener) throws NBException;

	/**
	 * Called when processor state changes.
	 * 
	 * @param subState
	 *            New sub state.
	 */
	@Override
	public abstract void onStateChanged(int subState);

	/**
	 * Perform any cleanup.
	 */
	public void destroy() {
	}
}
