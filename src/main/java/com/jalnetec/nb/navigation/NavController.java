package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * <p>The Application's interface to the navigation module. It processes GPS
 * updates against the current route, requests routes and detours through the
 * {@link RouteHandler}, and triggers audio announcements.</p>
 */
public abstract class NavController {

	/**
	 * Always returns a DefaultNavController. settings and routeListener are not checked here.
	 */
	public static NavController getInstance(NBContext context, Preferences settings,
			IConfigData[] fileSets, RouteListener routeListener, NavListener navListener,
                                                AnnouncementListener announceListener) {

		validate(context, fileSets, navListener, announceListener) ;

		return new DefaultNavController(context, settings, fileSets, routeListener, navListener, announceListener) ;
	}

	private static void validate(NBContext context, IConfigData[] fileSets, NavListener navListener,
			AnnouncementListener announceListener) {

		if(context == null || !context.isValid()) {
			throw new IllegalArgumentException("Context either null or invalid") ;
		}

		// Exactly three file sets are required, none of them null.
		if(fileSets == null || fileSets.length != 3 || fileSets[0] == null || fileSets[1] == null || fileSets[2] == null) {
			throw new IllegalArgumentException("Filesets cannot be null") ;
		}

		if(navListener == null || announceListener == null) {
			throw new IllegalArgumentException("Listeners cannot be null") ;
		}
	}
	/**
	 * Releases the resources held by the controller and destroys the given trip.
	 * @param trip Optional Trip to be destroyed as well
	 */
	public abstract void destroy(ITrip trip) ;

	/**
	 * Starts a route request for the given parameters.
	 *
	 * @param params the RouteParameter set
	 */
	public abstract void doNav(RouteParameters params) ;

	/**
	 * Requests a new route for the given parameters as a recalculation.
	 * @param routeParams the RouteParameter set
	 */
	public abstract void recalc(RouteParameters routeParams) ;

	/**
	 * Updates the Trip object with the navigation information calculated from the given fix.
	 *
	 * @param inputFix    		A valid GPSPosition object.
	 * @param trip			       A valid Trip object.
	 *
	 * @throws NBException
	 */
	public abstract void updateNav(GPSPosition inputFix, ITrip trip) throws NBException ;

	/**
	 * Requests a detour for the current route.
	 *
	 * @param routeParams the RouteParameter set
	 */
	public abstract void doDetour(RouteParameters routeParams) ;

	/**
	 * Plays the announcement for the given maneuver.
	 * @param announceCode the maneuver to announce
	 */
	public abstract void announce(int announceCode) ;

	/**
	 * Cancels the route request in progress.
	 */
	public abstract void cancelRequest() ;

	/**
	 * The controller's guidance information, created from the file sets.
	 */
	public abstract GuidanceInformation getGuidanceInformation() ;

}
