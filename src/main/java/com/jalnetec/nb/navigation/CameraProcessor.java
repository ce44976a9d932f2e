package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.data.SpeedCameraSegment;
import com.jalnetec.nb.navigation.internal.CameraPosition;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavUtil;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

import java.util.Vector;

/**
 * Follows the next speed camera on the route on each on-route fix, before AnnouncementProcessor
 * runs. The camera's distance ahead along the route goes to the CameraPosition (the warning plays
 * inside the camera instruction distance) and to CameraState's remaining distance, which is shown
 * inside that distance. A warning chosen on one fix counts as played on the next. Once the
 * position passes a camera, the next camera on the route is followed and may be warned of again;
 * after the last one the trip has no cameras left. Going faster than the camera's limit (m/s, as
 * the fix speed) while it is shown asks once per camera for the speeding warning.
 */
public class CameraProcessor extends NavProcessor {

	CameraProcessor() {
	}

	public void onStateChanged(int subState) {
	}

	public void process(GPSPosition fix, Trip trip, NavContext context, NavListener listener) throws NBException {
		CameraState state = trip.getCameraState();
		IRoutePosition pos = trip.getNavigationState().getCurrRoutePos();
		if (!state.isCamerasOnRoute() || pos.getClosestManeuver() < 0) {
			return;
		}

		// A speeding warning asked for on the last fix was played unless a camera warning held it.
		if (state.isCameraPlaying()) {
			state.setCameraPlaying(false);
			state.setCameraPlayed(true);
		} else {
			state.setSpeedingPlay(false);
		}

		CameraPosition camera = state.getCameraPosition();
		Vector cameras = trip.getCameraInfo().getSpeedCameras();
		double tripRemain = pos.getManeuverDistanceRemaining() + pos.getTripDistanceAfter();
		int idx = camera.getCurrentIdx();
		double dist = -1;
		for (; idx < cameras.size(); idx++) {
			SpeedCameraPlace place = (SpeedCameraPlace) cameras.elementAt(idx);
			SpeedCameraSegment seg = place.getCameraSegment();
			if (seg != null && seg.getOnRoute()) {
				dist = tripRemain - remainAfterCamera(place, seg, trip);
				if (dist >= 0) {
					break;
				}
			}
		}

		if (idx >= cameras.size()) {
			state.setCamerasOnRoute(false);
			state.setShowSpeedCamera(false);
			return;
		}
		if (idx != camera.getCurrentIdx()) {
			SpeedCameraPlace place = (SpeedCameraPlace) cameras.elementAt(idx);
			camera.setCurrentIdx(idx);
			camera.setCameraPlace(place);
			camera.setCurrentManeuver(place.getCameraSegment().getManeuver());
			camera.setCurrentSegment(place.getCameraSegment().getSegment());
			state.setCameraPlayed(false);
			state.setFirstSpeeding(false);
			state.setSpeedingPlay(false);
		}
		camera.setDist(dist);
		state.setSpeedCameraRemainDistance(dist);

		Preferences prefs = trip.getNavPreference();
		double warnDist = Math.max(NavUtil.getInstructionDistance(prefs, fix.getSpeed(), (short) 5, (short) 6),
				prefs.getMinCameraInstructDistance());
		state.setShowSpeedCamera(dist < warnDist);

		float limit = camera.getCameraPlace().getLimit();
		if (state.isShowSpeedCamera() && limit > 0 && fix.getSpeed() > limit && !state.isFirstSpeeding()) {
			state.setFirstSpeeding(true);
			state.setSpeedingPlay(true);
		}
	}

	/**
	 * The route distance from the camera to the end of the trip: the rest of its segment (from
	 * the camera to the segment's end point), the rest of its maneuver, and the maneuvers after.
	 */
	private double remainAfterCamera(SpeedCameraPlace place, SpeedCameraSegment seg, Trip trip) {
		RouteInformationImpl routeInfo = (RouteInformationImpl) trip.getRouteInfo();
		DataPolyLine line = routeInfo.getManeuver(seg.getManeuver()).getDataPolyLine();
		double[] lat = new double[1];
		double[] lon = new double[1];
		double segRemain = 0;
		if (line.get(seg.getSegment() + 1, lat, lon, null, null)) {
			Location loc = place.getLocation();
			segRemain = Spatial.losDistance(loc.getLatitude(), loc.getLongitude(), lat[0], lon[0], null);
		}
		double[] after = new double[1];
		NavUtil.tripRemain(trip.getNavPreference(), trip, seg.getManeuver(), after, null);
		return PositionProcessor.maneuverRemainDistance(seg.getManeuver(), seg.getSegment(), segRemain, routeInfo)
				+ after[0];
	}
}
