package com.jalnetec.nb.navigation.internal;

/**
 * Listener for Trip state changes.
 * When a state change has occurred, the onStateChanged method will be called.  
 * The method can be used to prompt for a user action and potentially change the trip state by 
 * calling an action method on the Trip.  
 */
public interface StatusListener {

	/**
	 * Each time a trip state change occurs, the state listener will be called.
	 * Create a new listener and overload this method
	 * to respond to state changes.
	 * @param status A new Trip status 
	 */
	void onStateChanged(int status);	
}
