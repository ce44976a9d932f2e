/*
 * Holds the position of the next speed camera on the route: which maneuver, segment and point
 * index it falls on, its distances from the maneuver start and to the maneuver end, its projected
 * latitude and longitude, and its SpeedCameraPlace details. clear puts every field into a "not
 * set" state (-1 indices and distances, -999 coordinates, null place). copy overwrites this object
 * from another one field by field. The setters store values as given, with no checks.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.SpeedCameraPlace;

/**
 * the position of the next speed camera
 */
public class CameraPosition {

    /**
     * Current maneuver index
     */
    private int currentManeuver;

    /**
     * Current segment index
     */
    private int currentSegment;

    /**
     * Current loc index
     */
    private int currentIdx;

    /**
     * Distance from maneuver start to current segment
     */
    private double distMan;

    /**
     * Distance from maneuver start to camera point
     */
    private double dist;

    /**
     * Distance from camera point to maneuver end
     */
    private double distRemain;

    /**
     * the location of the camera
     */
    private double projLat;
    /**
     * Paired with projLat; both hold -999 after clear.
     */
    private double projLon;

    /**
     * the speed camera place information (description etc.)
     */
    private SpeedCameraPlace cameraPlace;

    /**
     * Starts every new instance in the cleared state rather than with Java's zero defaults.
     */
    public CameraPosition() {
        clear();
    }

    /**
     * currentIdx resets to 0, not -1, so a cleared index is still a usable start position; the
     * -999 coordinates lie outside any valid latitude or longitude.
     */
    public void clear() {
        currentManeuver = -1;
        currentSegment = -1;
        currentIdx = 0;
        distMan = -1;
        dist = -1;
        distRemain = -1;
        projLat = -999;
        projLon = -999;
        cameraPlace = null;
    }

    /**
     * The SpeedCameraPlace reference is shared, not duplicated, so both objects then point to the
     * same place; a null argument throws NullPointerException.
     */
    public void copy(CameraPosition cameraPosition) {
        currentManeuver = cameraPosition.currentManeuver;
        currentSegment = cameraPosition.currentSegment;
        currentIdx = cameraPosition.currentIdx;
        distMan = cameraPosition.distMan;
        dist = cameraPosition.dist;
        distRemain = cameraPosition.distRemain;
        projLat = cameraPosition.projLat;
        projLon = cameraPosition.projLon;
        cameraPlace = cameraPosition.cameraPlace;
    }

    /**
     * Compact setters and getters that store values unchanged; callers are responsible for keeping
     * them consistent.
     */
    public void setCurrentManeuver(int _currentManeuver) {currentManeuver = _currentManeuver;}
    public int getCurrentManeuver() { return currentManeuver; }
    public void setCurrentIdx(int _currentIdx) {currentIdx = _currentIdx;}
    public int getCurrentIdx() { return currentIdx; }
    public void setCurrentSegment(int _currentSegment) {currentSegment = _currentSegment;}
    public int getCurrentSegment() { return currentSegment; }
    public void setDistMan(double _distMan) { distMan = _distMan; }
    public double getDistMan() { return distMan; }
    public void setDist(double _dist) { dist = _dist; }
    public double getDist() { return dist; }
    public void setDistRemaining(double _distRemain) { distRemain = _distRemain; }
    public double getDistRemaining() { return distRemain; }
    public void setProjLat(double _projLat) { projLat = _projLat; }
    public double getProjLat() { return projLat; }
    public void setProjLon(double _projLon) { projLon = _projLon; }
    public double getProjLon() { return projLon; }
    public void setCameraPlace(SpeedCameraPlace _cameraPlace) {cameraPlace = _cameraPlace; }
    public SpeedCameraPlace getCameraPlace() {return  cameraPlace; }

}
