/*
 * Per-trip speed-camera and speeding flags that AnnouncementProcessor.playInstructions reads to
 * choose camera (-4) or speeding (-5) prompts. setCameras starts tracking at the first camera of a
 * non-empty list; the rest are plain accessors.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.navigation.internal.CameraPosition;

import java.util.Vector;

public class CameraState {

	private boolean camerasOnRoute = false;
	private CameraPosition cameraPosition;
	/**
	 * Set by playInstructions when a camera prompt is chosen. While it is true, type-70 turn
	 * prompts and further camera prompts are held back.
	 */
	private boolean cameraPlaying;
	private boolean cameraPlayed;
	private boolean firstSpeeding;
	private boolean showSpeedCamera;
	private double speedCameraRemainDistance;
	/**
	 * When true and no camera is playing, every type-70 check plays a speeding prompt.
	 * playInstructions does not clear this flag.
	 */
	private boolean speedingPlay;
	private ITrip trip;

	public CameraState(ITrip trip) {
		this.trip = trip;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setCameraPosition(CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}

	/**
	 * Only a non-empty vector changes state; null or empty leaves the previous values. Tracking
	 * starts at index 0 with maneuver and segment -1. The first element must be a
	 * SpeedCameraPlace, or the cast throws.
	 */
	public void setCameras(Vector speedCameras) {
		if (speedCameras != null && speedCameras.size() > 0) {
			setCamerasOnRoute(true);
			CameraPosition cameraPos = new CameraPosition();
			cameraPos.setCurrentIdx(0);
			cameraPos.setCurrentManeuver(-1);
			cameraPos.setCurrentSegment(-1);
			cameraPos.setCameraPlace((SpeedCameraPlace) speedCameras.elementAt(0));
			setCameraPosition(cameraPos);
		}
	}

	public boolean isCamerasOnRoute() {
		return camerasOnRoute;
	}

	public void setCamerasOnRoute(boolean camerasOnRoute) {
		this.camerasOnRoute = camerasOnRoute;
	}

	public boolean isCameraPlayed() {
		return cameraPlayed;
	}

	public void setCameraPlayed(boolean cameraPlayed) {
		this.cameraPlayed = cameraPlayed;
	}

	public boolean isCameraPlaying() {
		return cameraPlaying;
	}

	public void setCameraPlaying(boolean cameraPlaying) {
		this.cameraPlaying = cameraPlaying;
	}

	public boolean isFirstSpeeding() {
		return firstSpeeding;
	}

	public void setFirstSpeeding(boolean firstSpeeding) {
		this.firstSpeeding = firstSpeeding;
	}

	public boolean isSpeedingPlay() {
		return speedingPlay;
	}

	public void setSpeedingPlay(boolean speedingPlay) {
		this.speedingPlay = speedingPlay;
	}

	public boolean isShowSpeedCamera() {
		return showSpeedCamera;
	}

	public void setShowSpeedCamera(boolean showSpeedCamera) {
		this.showSpeedCamera = showSpeedCamera;
	}

	public double getSpeedCameraRemainDistance() {
		return speedCameraRemainDistance;
	}

	public void setSpeedCameraRemainDistance(double speedCameraRemainDistance) {
		this.speedCameraRemainDistance = speedCameraRemainDistance;
	}
}
