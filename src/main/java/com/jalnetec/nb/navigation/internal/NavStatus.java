package com.jalnetec.nb.navigation.internal;

import java.util.Vector;

/**
 * This class handles the notifications of the status changes to the registered
 * listeners
 * 
 */
public class NavStatus {

	private Vector listeners = new Vector();// <StatusListener>

	private int currStatus;

	private int prevStatus;

	private Trip trip;

	/**
	 * Default constructor
	 * 
	 * @param trip
	 */
	public NavStatus(Trip trip) {
		this.trip = trip;
	}

	/**
	 * set trip
	 * 
	 * @param trip
	 */
	public void setTrip(Trip trip) {
		this.trip = trip;
	}

	/**
	 * Registers the listener
	 * 
	 * @param listener
	 */
	public void register(StatusListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Removes the listener
	 * 
	 * @param listener
	 */
	public void remove(StatusListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Changes the status and notifies the listeners of the status change
	 * 
	 * @param tripState
	 */
	public void updateStatus(short tripState) {
		// prevStatus keeps the status from before this update.
		prevStatus = currStatus;
		currStatus = tripState;
		// The trip must be set. The new status is stored in the navigation state before listeners
		// are told, so they read the new value.
		trip.getNavigationState().setStatus(tripState);
		statusChanged(currStatus);
	}

	private void statusChanged(int origin) {
		// The size is taken once, so listeners added during notification are only called on later
		// changes.
		int size = listeners.size();
		StatusListener listener;
		for (int i = 0; i < size; i++) {
			listener = (StatusListener) listeners.elementAt(i);
			listener.onStateChanged(origin);
		}
	}

}
