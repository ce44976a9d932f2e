/*
 * Bundles the state of one navigation trip. The constructor builds the route, camera, traffic,
 * navigation and announcement objects, each given a reference back to this trip, then creates a
 * data source and passes it the destination and route options from the route parameters. Setters
 * can swap any part out later. destroy releases the parts, and copy makes a second trip that
 * shares most of those parts with the first.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.AnnouncementState;
import com.jalnetec.nb.navigation.CameraInformation;
import com.jalnetec.nb.navigation.CameraState;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.nb.navigation.TrafficInformation;
import com.jalnetec.nb.navigation.TrafficState;
import com.jalnetec.nb.navigation.VectorMapInformation;

public class Trip implements ITrip {

    private AnnouncementState announceState;
    private CameraInformation cameraInfo;
    private CameraState cameraState;
    private IDataSource dataSource;
    private Preferences navPreference;
    private NavigationState navigationState;
    private RouteInformation routeInfo;
    private RouteParameters routeParams;
    private boolean staticTrip;
    private TrafficInformationImpl trafficInfo;
    private TrafficState trafficState;
    private VectorMapInformation vectorMapInfo;

    /**
     * The route parameters must not be null, because their destination and route options are read
     * right away. The data source is created last and configured only after the other parts exist.
     * The vector map information stays null until setVectorMapInfo is called, and staticTrip
     * starts as false.
     */
    protected Trip(RouteParameters routeParams, Preferences navPreference) {
        this.routeParams = routeParams;
        this.navPreference = navPreference;
        this.routeInfo = new RouteInformationImpl(this);
        this.cameraInfo = new CameraInformation(this);
        this.trafficInfo = new TrafficInformationImpl(this);
        this.cameraState = new CameraState(this);
        this.navigationState = new NavigationState(this);
        this.trafficState = new TrafficState(this);
        this.announceState = new AnnouncementState(this);
        this.dataSource = new DataSource(this);
        dataSource.setDestination(routeParams.getDestination());
        dataSource.setrouteSettings(routeParams.getRouteOptions());
    }

    /**
     * Tears down the route information, traffic information and data source through their own
     * destroy methods. Every field is then nulled, so the getters return null afterwards. Because
     * of the null checks, calling destroy a second time does nothing more.
     */
    public void destroy() {
        cameraInfo = null;
        if (routeInfo != null) {
            ((RouteInformationImpl)routeInfo).destroy();
            routeInfo = null;
        }
        if (trafficInfo != null) {
            trafficInfo.destroy();
            trafficInfo = null;
        }
        vectorMapInfo = null;
        cameraInfo = null;
        cameraState = null;
        if (dataSource != null) {
            ((DataSource)dataSource).destroy();
            dataSource = null;
        }
        navigationState = null;
        navPreference = null;
        routeInfo = null;
        routeParams = null;
        trafficState = null;
    }

    public Preferences getNavPreference() {
        return navPreference;
    }

    public void setNavPreference(Preferences navPreference) {
        this.navPreference = navPreference;
    }

    public IDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(IDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public CameraInformation getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInformation cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    @Override
    public CameraState getCameraState() {
        return cameraState;
    }

    public void setCameraState(CameraState cameraState) {
        this.cameraState = cameraState;
    }

    @Override
    public NavigationState getNavigationState() {
        return navigationState;
    }

    @Override
    public RouteInformation getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(RouteInformation routeInfo) {
        this.routeInfo = routeInfo;
    }

    @Override
    public TrafficInformation getTrafficInfo() {
        return trafficInfo;
    }

    public void setTrafficInfo(TrafficInformationImpl trafficInfo) {
        this.trafficInfo = trafficInfo;
    }

    @Override
    public TrafficState getTrafficState() {
        return trafficState;
    }

    public void setTrafficState(TrafficState trafficState) {
        this.trafficState = trafficState;
    }

    @Override
    public VectorMapInformation getVectorMapInfo() {
        return vectorMapInfo;
    }

    public void setVectorMapInfo(VectorMapInformation vectorMapInfo) {
        this.vectorMapInfo = vectorMapInfo;
    }

    @Override
    public AnnouncementState getAnnounceState() {
        return announceState;
    }

    public void setAnnounceState(AnnouncementState announceState) {
        this.announceState = announceState;
    }

    /**
     * Returns a fixed value that does not depend on any trip state.
     */
    public static int getTOP_2D_VIEW() {
        return 3;
    }

    public void setNavigationState(NavigationState navigationState) {
        this.navigationState = navigationState;
    }

    public boolean isStaticTrip() {
        return staticTrip;
    }

    @Override
    public void setStaticTrip(boolean staticTrip) {
        this.staticTrip = staticTrip;
    }

    public RouteParameters getRouteParams() {
        return routeParams;
    }

    public void setRouteParams(RouteParameters routeParams) {
        this.routeParams = routeParams;
    }

    @Override
    public ITrip copy() {
        Trip fuzzy = new Trip(routeParams, navPreference);
        fuzzy.copy(this);
        return fuzzy;
    }

    /**
     * Only the navigation state is copied into a separate object; every other field becomes a
     * shared reference. Destroying either trip afterwards therefore also destroys the route
     * information, traffic information and data source that the other trip still holds. Calling
     * this after destroy throws a NullPointerException, because navigationState is null by then.
     */
    public void copy(Trip londa) {
        navigationState.copy(londa.navigationState);
        announceState = londa.announceState;
        cameraInfo = londa.cameraInfo;
        cameraState = londa.cameraState;
        dataSource = londa.dataSource;
        navPreference = londa.navPreference;
        routeInfo = londa.routeInfo;
        routeParams = londa.routeParams;
        staticTrip = londa.staticTrip;
        trafficInfo = londa.trafficInfo;
        trafficState = londa.trafficState;
        vectorMapInfo = londa.vectorMapInfo;
    }

}
