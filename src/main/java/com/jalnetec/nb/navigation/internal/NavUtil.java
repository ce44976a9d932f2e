package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

public class NavUtil {
	
	/**
	 * Helper function to compute the uncertainty of a GPSPosition at a known point.  This
	 * works best when the coordinate is not aligned to the uncertainty ellipse.
	 * @param fix the GPS fix to compute the uncertainty
	 * @param lat the latitude to compute the uncertainty
	 * @param lon the longitude to compute the uncertainty
	 * @return uncertainty (meters)
	 */
	public static double uncertaintyToPoint( GPSPosition fix, double lat, double lon ) {
		// Writes into the shared static temp array, so calls must not overlap across threads.
		// temp[0] receives the angle used below.
		Spatial.losDistance( fix.getLatitude(), fix.getLongitude(), lat, lon, temp );

		// t is the direction to the point measured from the ellipse axis. The result is
		// sqrt((axis*cos t)^2 + (perp*sin t)^2): t=0 gives the axis length, t=90 gives the
		// perpendicular length.
		double t = temp[0] - fix.getUncertaintyAngle();
		double ct = Math.cos( Math.toRadians( t ) );
		double st = Math.sin( Math.toRadians( t ) );

		double d = ct * ( fix.getUncertaintyAxis() * fix.getUncertaintyAxis() * ct );
		double p = st * ( fix.getUncertaintyPerp() * fix.getUncertaintyPerp() * st );

		return Math.sqrt( d + p );
	}
	
	/**
	 * Helper function to compare a heading with a destination heading.  If the 
	 * difference is over 180 degrees, than we compute the difference from like a clock.
	 * ie. the difference of 215 and 25 is 130 degrees.
	 * @param heading1 first heading
	 * @param heading2 second heading
	 * @param tolerance maximum difference for the two headings to be considered the same
	 * @param diff[] returned difference, if provided (if diff != null) (0..180)
	 */
	public static boolean compareHeading( double heading1, double heading2, double tolerance, double[] diff ) {
		boolean ret;
		
		// -999 marks an unknown heading. Such a pair is never a match, and diff is set to 360,
		// outside the normal 0..180 range.
		if ( heading1 == -999.0 || heading2 == -999.0 ) {
			if ( diff != null )
				diff[0] = 360;
			ret = false;
		}
		else {
			double headDifference;
			if ( heading1 > heading2 ) {
				headDifference = heading1 - heading2;	
			}
			else {
				headDifference = heading2 - heading1;
			}
			// if this is opposite of each other... 
			if ( headDifference > 180 ){
				// Wraps the difference around the circle, e.g. 350 vs 10 gives 340, which becomes
				// 20.
				headDifference = 360 - headDifference;
			}

			if ( diff != null ) {
				diff[0] = headDifference;
			}
			
			ret = headDifference <= tolerance;
		}
		
		return ret;
	}


	/**
	 * Function to check if heading3 is between headings heading1 and heading2.
	 * @param heading1 the test heading or beginning of range
	 * @param heading2 the other test heading or end of range
	 * @param heading3 the heading in question
	 * @param buffer buffer in degrees to grow the test region
	 * @return true if heading3 is between [heading1 +/- buffer, heading2 +/- buffer]
	 */
	public static boolean headingBetween( double heading1, double heading2, double heading3, double buffer ) {
		double min = heading1 < heading2 ? heading1 : heading2;
		double max = heading1 < heading2 ? heading2 : heading1;
		double delta = max - min;

	    // this check is for the case that the computed heading is right on edge of min or max...
		if ( !compareHeading( min, heading3, buffer, null ) && !compareHeading( max, heading3, buffer, null ) ) {
			return delta < 180.0 ? 
					(heading3 >= min && heading3 <= max) : (heading3 < min || heading3 > max);
		}
		else {
			return true;
		}
	}
	

	/**
	 * Calculates the remaining trip distance and time (in seconds), also returns 
	 * the total delay time.
	 * @param prefs the preference information to use
	 * @param trip the trip to use to get trip specific information
	 * @param maneuver the maneuver to use to calc remain
	 * @param replyDist the output double array for dist value, could be null if dist is not needed
	 * @param replyTime the output long array for duration value, could be null if not needed, 
	 * if replyTime's length>=2, the total delay time will be returned in replyTime[1].
	 */
	public static void tripRemain(Preferences prefs, ITrip trip, int maneuver, 
			double[] replyDist, long[] replyTime) {
		RouteInformationImpl routeInfo = (RouteInformationImpl) trip.getRouteInfo();
		int nummans = routeInfo.getManeuverCount();
		double dist = 0;
		int time = 0;
		int delay = 0;
		int timeForThisManeuver;
		// -3 counts from the first maneuver. Any other value counts from the maneuver after the
		// given one, so the given maneuver is excluded.
		int n = (maneuver == -3 ? 0 : maneuver+1);
		
		for (; n < nummans; n++) {
			NavManeuver man = routeInfo.getManeuver(n);
			dist+=man.getDistance();
			timeForThisManeuver = NavUtil.getManeuverTime(prefs, trip, n);
			time += timeForThisManeuver;
			// delay in minutes converted to seconds
			delay = (int) (delay + routeInfo.getManeuver(n).getTotalDelayInMinutes() * 60L);
		}
		
		// dist is in m
		if (replyDist != null)
			replyDist[0] = dist;
		if (replyTime != null) {
			replyTime[0] = time; // in sec
			if (replyTime.length >= 2) {
				replyTime[1] = delay;
			}
		}
		
		return;
	}
	
	/**
	 * Helper function to calculate the turn time (or duration between maneuvers).
	 * @param prefs the preference information to use
	 * @param maneuverNum the maneuver to use to get the turn time
	 * @return the turn time using the ITrip, the turn lookup table and the current maneuver (in seconds)
	 */
	public static int getManeuverTime(Preferences prefs, ITrip trip, int maneuverNum) {
		NavManeuver manV = trip.getRouteInfo().getManeuver(maneuverNum);

		if (manV != null) {
			return getTurnTime(prefs, manV.getCommand())+(int)manV.getFreeFlowTripTime();					
		}
		return 0;
	}
	
	/**
	 * Gets the turn time from the maneuver lookup table.
	 * @param prefs the preference information to use
	 */
	public static int getTurnTime(Preferences prefs, String turnCommand) {
		int timeRet = 0;

		String[] cmds = prefs.getNavTurnTimesCommands();
		int[] times = prefs.getNavTurnTimes();
		int i;

		// cmds must be at least as long as times. An empty or null command entry is the default. A
		// non-empty turnCommand keeps scanning past defaults for an exact match, falling back to
		// the last default seen. A null or empty turnCommand stops at the first default.
		for ( i=0; i<times.length; i++ ) {
			if ( cmds[i] == null || cmds[i].length() == 0 ) {
				timeRet = times[i];
				
				if ( turnCommand != null && turnCommand.length() != 0 ) {
					continue;
				}
				break;
			}

			if ( cmds[i].equals( turnCommand ) ) {
				timeRet = times[i];
				break;
			}
		}

		return timeRet;
	}
	
	/**
	 * Helper function to count the current and total number of non-informational events in a trip.
	 * @param trip the trip to use to retrieve the commands
	 * @param maneuverNum the current maneuver
	 * @param disp output parameter for the display integer values
	 * @return true for success, false otherwise
	 */
	public static boolean getManeuverDisplay(ITrip trip, int maneuverNum, int[] disp) {
		int numman = trip.getRouteInfo().getManeuverCount();

		NavManeuver manV = trip.getRouteInfo().getManeuver(maneuverNum);
		if (manV==null || isInformational(manV.getCommand())) {
			// disp needs at least two slots. A missing or informational maneuver yields -1 and 0.
			disp[0] = -1;
			disp[1] = 0;
			return false;
		}

		disp[0] = 0;
		disp[1] = 0;

		for (int n = 0; n < numman; n++) {
			if (!isInformational(trip.getRouteInfo().getManeuver(n).getCommand())) {
				if (n < maneuverNum)
					disp[0]++;
				disp[1]++;
			}
		}

		// Converts the count to a 1-based position. With non-informational maneuvers at 0, 2 and 3
		// and maneuverNum 2, disp is {2, 3}.
		disp[0]++;

		return true;
	}
	
	/**
	 * Checks to see if a maneuver's turn is informational (ie. gas stations, construction)
	 * @param turn the turn command to check
	 * @return true if this is an informational maneuver
	 */
	public static boolean isInformational(String turn) {
		// A null command is never informational.
		return turn==null ? false : turn.startsWith("NC.");
	}
	
	/**
	 * Helper function to check for approximate heading.
	 * @return true if the heading should be cared about
	 */
	public static boolean isHeadingGood( Preferences prefs, GPSPosition fix ) {
		return fix.isHeadingGood( prefs.getMinSpeedValidHeading() );
	}
	
	/**
	 * Help function to get the maximum instruction distance.
	 * @param speed the speed...
	 * @param maneuverType the maneuver type used to get instruction
	 * @return the maximum instruction distance
	 */
	public static double getInstructionDistance(Preferences prefs, double speed, short maneuverType, short distanceType) {
		// maneuverType indexes the instruction table directly, so it must be within its bounds.
		// Result = (mul * speed + add) * mult for the distance type.
		Instruction instr = prefs.getInstructions()[maneuverType];
		return (( instr.getBaseDistanceMul() * speed ) + instr.getBaseDistanceAdd()) * instr.getMult(distanceType);
	}

	/**
	 * Helper function to get the type of maneuver from the command prefix.
	 * @param turnCommand the command to use to figure out the maneuver type
	 * @return a short for the maneuver type
	 */
	public static short getManeuverType( String turnCommand ) {
		// A null or unmatched prefix gives type 0.
		short ret = 0;
		
		if ( turnCommand != null ) {
			if ( turnCommand.startsWith( "EX." ) ) {
				ret = 1;
			}
			else if ( turnCommand.startsWith( "DT." ) ) {
				ret = 2;
			}
			else if ( turnCommand.startsWith( "OR." ) ) {
				ret = 3;
			}
			else if ( turnCommand.startsWith( "MR." ) ) {
				ret = 4;
			}
		}

		return ret;
	}

	/**
	 * Helper function to map the announcement type.
	 * @param maneuverType the maneuver type use to set the announcement type
	 * @return the announcement type
	 */
	public static byte mapAnnouncementType(short maneuverType) {
		// Types 5 and 6 both map to 11. Any value outside 0..8 yields -1.
		byte annType = -1;
		
		switch ( maneuverType ) {
		case 0:
			annType = 6;
			break;
		case 1:
			annType = 7;
			break;
		case 2:
			annType = 8;
			break;
		case 3:
			annType = 9;
			break;
		case 4:
			annType = 10;
			break;
		case 5:
			annType = 11;
			break;
		case 6:
			annType = 11;
			break;
		case 7:
			annType = 13;
			break;
		case 8:
			annType = 14;
			break;
		default:
			break;
		}
		
		return annType;
	}
	

	/**
	 * Use a single static object to avoid allocation of new arrays for computations.
	 */
	private static final double[] temp = new double[1];
}
