package com.jalnetec.nb.navigation;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * Route style options. These are route type (0 to 2), vehicle type (0 to 3), an AVOID_* bitmask
 * and a camera type. toTPS serializes them into a "route-style" element.
 */
public class RouteOptions {
    /**
     * Fastest route.
     */
    public static final int FASTEST_ROUTE = 0;

    /**
     * The shortest route is the fewest number of miles a user can travel from
     * origin to destination.
     */
    public static final int SHORTEST_ROUTE = 1;

    /**
     * The easiest route is the route with the fewest turns/exits.
     */
    public static final int EASIEST_ROUTE = 2;

    /**
     * The pedestrian mode.
     */
    public static final int PEDESTRIAN = 3;
    /**
     * The car mode.
     */
    public static final int CAR = 0;

    /**
     * The truck mode.
     */
    public static final int TRUCK = 1;

    /**
     * Vehicle types are CAR 0, TRUCK 1, BICYCLE 2 and PEDESTRIAN 3. The constructor and
     * setVehicleType accept exactly this range. PEDESTRIAN sits with the route types but is
     * rejected as a route type, since those only allow 0 to 2.
     */
    public static final int BICYCLE = 2;

    /**
     * Avoids no roads.
     */
    public static final int AVOID_NOTHING = 0;

    /**
     * Avoids highways.
     */
    public static final int AVOID_HIGHWAY = 1;

    /**
     * Avoids tolls.
     */
    public static final int AVOID_TOLL = 1 << 1;

    /**
     * Avoids HOV.
     */
    public static final int AVOID_HOV = 1 << 2;

    /**
     * Avoids Unpaved.
     */
    public static final int AVOID_UNPAVED = 1 << 3;

    /**
     * Avoids Ferry.
     */
    public static final int AVOID_FERRY = 1 << 4;

    /**
     * No speed camera.
     */
    public static final int CAMERA_TYPE_NONE = 0;

    /**
     * Show known speed cameras.
     */
    public static final int CAMERA_TYPE_SPEED = 1;

    private String pronunStyle;

    private int routeType;
    private int vehicleType;
    /**
     * Bitmask of AVOID_* flags. For example, AVOID_TOLL | AVOID_FERRY is 2 | 16 = 18. It is not
     * range-checked.
     */
    private int routeAvoid;
    /**
     * Not validated, and not written by toTPS.
     */
    private int cameraType;
    /**
     * Independent of cameraType. No constructor sets it.
     */
    private boolean useSpeedCamera = false;    

    /**
     * Creates a RouteOptions object.
     * 
     * @param pronunStyle -
     *            pronunciation style
     * @param routeType -
     *            route type: <code>FASTEST_ROUTE</code>
     *            <code>SHORTEST_ROUTE</code> or <code>EASIEST_ROUTE</code>
     * @param vehicleType -
     *            vehicle type: <code>CAR</code>, <code>TRUCK</code>,
     *            <code>BICYCLE</code> or <code>PEDESTRIAN</code>
     * @param avoid
     *            what roads to avoid
     * @param cameraType
     *            what type of speed cameras we should show
     */
    public RouteOptions(String pronunStyle, int routeType, int vehicleType, int avoid, int cameraType) {
        // Both checks run before any field is set, so an invalid argument leaves the object and
        // the global preference untouched.
        if (routeType < 0 || routeType > 2)
            throw new IllegalArgumentException("routeType is not valid");
        if (vehicleType < 0 || vehicleType > 3)
            throw new IllegalArgumentException("vehicleType is not valid");

        this.pronunStyle = pronunStyle;
        this.routeType = routeType;
        this.vehicleType = vehicleType;

        // Side effect on the shared Preferences instance. This makes
        // RouteConfiguration.getCommandSetVersion report at least 101. Nothing here sets it back
        // to false, and setVehicleType does not touch it.
        if (vehicleType == PEDESTRIAN)
            Preferences.getInstance().setPedestrianNavigation(true);

        this.routeAvoid = avoid;

        this.cameraType = cameraType;
    }

    /**
     * Creates a RouteOptions object.
     * 
     * @param pronunStyle -
     *            pronunciation style
     * @param routeType -
     *            route type: <code>FASTEST_ROUTE</code>
     *            <code>SHORTEST_ROUTE</code> or <code>EASIEST_ROUTE</code>
     * @param vehicleType -
     *            vehicle type: <code>CAR</code>, <code>TRUCK</code>,
     *            <code>BICYCLE</code> or <code>PEDESTRIAN</code>
     * @param avoid
     *            what roads to avoid
     */
    public RouteOptions(String pronunStyle, int routeType, int vehicleType, int avoid) {
        // Defaults the camera type to CAMERA_TYPE_NONE.
        this(pronunStyle, routeType, vehicleType, avoid, CAMERA_TYPE_NONE);
    }

    /**
     * get avoid features, see AVOID_XXX
     * 
     * @return an integer
     */
    public int getAvoidFeatures() {
        return routeAvoid;
    }

    /**
     * Get route type
     * 
     * @return route type
     */
    public int getRouteType() {
        return routeType;
    }

    /**
     * Get vehicle type
     * 
     * @return vehicle type
     */
    public int getVehicleType() {
        return vehicleType;
    }

    /**
     * Configures the route to avoid certain features. See <code>AVOID_XXX</code>
     * 
     * @param avoidFeature -
     *            the feature to avoid
     */
    public void setAvoidFeatures(int avoidFeature) {
        // Replaces the whole mask rather than adding to it. Combine flags with | before calling.
        this.routeAvoid = avoidFeature;
    }

    /**
     * Set route type
     * 
     * @param routeType -
     *            route type: <code>FASTEST_ROUTE</code>
     *            <code>SHORTEST_ROUTE</code> or <code>EASIEST_ROUTE</code>
     */
    public void setRouteType(int routeType) {
        if (routeType < 0 || routeType > 2)
            throw new IllegalArgumentException("routeType is not valid");
        this.routeType = routeType;
    }

    /**
     * Set vehicle type
     * 
     * @param vehicleType -
     *            vehicle type: <code>CAR</code>, <code>TRUCK</code>,
     *            <code>BICYCLE</code> or <code>PEDESTRIAN</code>
     */
    public void setVehicleType(int vehicleType) {
        if (vehicleType < 0 || vehicleType > 3)
            throw new IllegalArgumentException("vehicleType is not valid");
        this.vehicleType = vehicleType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getCameraType() {
        return cameraType;
    }

    /**
     * Avoid children are added first, then the "optimize" and "vehicle-type" attributes are set.
     */
    public MutableTPSElement toTPS() {
        MutableTPSElement rse1 = new MutableTPSElement("route-style");

        loadTPSAvoids(rse1);
        loadTPSOptimize(rse1);
        loadTPSVehicle(rse1);

        return rse1;
    }

    private void loadTPSAvoids(MutableTPSElement rse) {

        // Emission order is fixed as hov, toll, highway, unpaved, ferry, whatever the bit values
        // are.
        if (wantAvoid(RouteOptions.AVOID_HOV))
            loadTPSAvoid(rse, "hov");

        if (wantAvoid(RouteOptions.AVOID_TOLL))
            loadTPSAvoid(rse, "toll");

        if (wantAvoid(RouteOptions.AVOID_HIGHWAY))
            loadTPSAvoid(rse, "highway");

        if (wantAvoid(RouteOptions.AVOID_UNPAVED))
            loadTPSAvoid(rse, "unpaved");

        if (wantAvoid(RouteOptions.AVOID_FERRY))
            loadTPSAvoid(rse, "ferry");        
        
    }

    /**
     * True only when every bit of avoidType is set. With mask 6, wantAvoid(AVOID_TOLL) gives 6 & 2
     * == 2, so true. wantAvoid(AVOID_NOTHING) is always true because x & 0 == 0.
     */
    public boolean wantAvoid(int avoidType) {
        if ((routeAvoid & avoidType) == avoidType)
            return true;
        else
            return false;
    }

    private void loadTPSAvoid(MutableTPSElement rse, String avoid_string) {
        // The two-argument constructor is what links the child to rse, since the local is not
        // returned.
        MutableTPSElement rse1 = new MutableTPSElement("avoid", rse);
        tpsstr.set(rse1, "value", avoid_string);
    }

    private void loadTPSOptimize(MutableTPSElement rse) {
        tpsstr.set(rse, "optimize", getRouteOptimizationTPSString());
    }

    private void loadTPSVehicle(MutableTPSElement rse) {
        tpsstr.set(rse, "vehicle-type", getVehicleTypeTPSString());
    }

    /**
     * The default is not reachable through the validating constructor or setter, because they only
     * allow 0 to 3.
     */
    private String getVehicleTypeTPSString() {
        switch (vehicleType) {
            case CAR:
                return "car";
            case TRUCK:
                return "truck";
            case BICYCLE:
            	return "bicycle";
            case PEDESTRIAN:
                return "pedestrian";                
            default:
                return "";
        }
    }

    /**
     * The default is not reachable through the validating constructor or setter, because they only
     * allow 0 to 2.
     */
    private String getRouteOptimizationTPSString() {
        switch (routeType) {
            case FASTEST_ROUTE:
                return "fastest";
            case SHORTEST_ROUTE:
                return "shortest";
            case EASIEST_ROUTE:
                return "easiest";
            default:
                return "";
        }
    }

    public String getPronunStyle() {
        return pronunStyle;
    }

    public void setPronunStyle(String pronunStyle) {
        this.pronunStyle = pronunStyle;
    }

    public boolean isUseSpeedCamera() {
        return useSpeedCamera;
    }

    public void setUseSpeedCamera(boolean useSpeedCamera) {
        this.useSpeedCamera = useSpeedCamera;
    }
}
