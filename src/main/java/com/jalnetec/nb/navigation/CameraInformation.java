/*
 * Holds a trip's vector of speed cameras behind a plain getter and setter.
 */
package com.jalnetec.nb.navigation;

import java.util.Vector;

public class CameraInformation {

	private Vector speedCameras;
	private ITrip trip;

	public CameraInformation(ITrip trip) {
		this.trip = trip;
	}

	public Vector getSpeedCameras() {
		return speedCameras;
	}

	public void setSpeedCameras(Vector speedCameras) {
		this.speedCameras = speedCameras;
	}
}
