package com.jalnetec.nb.data;

/**
 * A speed camera on or near the route: a Place with the camera's speed limit, heading, direction,
 * status, description and the route segment it watches.
 */
public class SpeedCameraPlace extends Place {

	private float limit;

	private float heading;

	private boolean biDirectional;

	private String status;

	private String description;

	private SpeedCameraSegment cameraSegment;

	public SpeedCameraPlace() {
	}

	/**
	 * @return the speed limit the camera enforces, in the units of the fix speed
	 */
	public float getLimit() {
		return limit;
	}

	public void setLimit(float limit) {
		this.limit = limit;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}

	public void setBiDirectional(boolean biDirectional) {
		this.biDirectional = biDirectional;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return where the camera lies on the route, or null when the server sent none
	 */
	public SpeedCameraSegment getCameraSegment() {
		return cameraSegment;
	}

	public void setCameraSegment(SpeedCameraSegment cameraSegment) {
		this.cameraSegment = cameraSegment;
	}
}
