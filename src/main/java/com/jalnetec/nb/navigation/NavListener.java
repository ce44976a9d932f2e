package com.jalnetec.nb.navigation;

/**
 * Receives the navigation session's updates from the NavController.
 */
public interface NavListener {

	/**
	 * Called before the controller asks for a new route; false keeps the current one.
	 */
	public boolean beforeUpdateRoute(ITrip trip);

	public void onNavUpdateCompleted(ITrip trip);

	public void onPositionUpdated(ITrip trip);

	public void onTrafficUpdated(ITrip trip);

	public void onStateChange(int state);
}
