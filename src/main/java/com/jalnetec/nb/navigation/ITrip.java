/*
 * Defines the view of a navigation trip that listeners and the controller share: accessors for its
 * announcement, navigation, route, traffic, camera and vector-map state. It also holds the numeric
 * codes those states use for maneuver positions, maneuver types, trip status and ferry position.
 * DefaultNavController writes these status codes while processing fixes and reads the maneuver
 * type to detect arrival.
 */
package com.jalnetec.nb.navigation;

public interface ITrip {

	/**
	 * Negative values mark special maneuver positions, so they cannot collide with zero-based
	 * maneuver indices.
	 */
	public static final int MANEUVER_NONE			= -1 ;
	public static final int MANEUVER_CURRENT		= -2 ;
	public static final int MANEUVER_START			= -3 ;
	public static final int MANEUVER_CAMERA         = -4 ;
    public static final int MANEUVER_CAMERA_SPEEDING = -5 ;
    
    public static final int SEGMENT_NONE = -1 ;
    
	public static final short MANEUVER_TYPE_NORMAL		= 0;
	public static final short MANEUVER_TYPE_HWY			= 1;
	public static final short MANEUVER_TYPE_DEST		= 2;
	public static final short MANEUVER_TYPE_ORIGIN		= 3;
	public static final short MANEUVER_TYPE_MERGE		= 4;
	public static final short MANEUVER_TYPE_CAMERA      = 5 ;
	public static final short MANEUVER_TYPE_FERRY       = 6 ;
	public static final short MANEUVER_TYPE_MAX         = 7 ;
	
	/**
	 * In DefaultNavController, STATUS_ARRIVING moves to STATUS_ARRIVED once the destination
	 * instruction has played, and STATUS_CONFIRM_RECALC follows an NBException with error code 3.
	 */
	public static final short STATUS_CREATED			= 0;
	public static final short STATUS_INITIAL_GPS		= 1;
	public static final short STATUS_INITIAL_ROUTE		= 2;
	public static final short STATUS_NAVIGATING_STARTUP	= 3;
	public static final short STATUS_NAVIGATING			= 4;
	public static final short STATUS_ARRIVED			= 5;
	public static final short STATUS_UPDATING_ROUTE		= 6;
	public static final short STATUS_RESTART_GPS		= 7;
	public static final short STATUS_PAUSED				= 8;
	public static final short STATUS_PAUSED_WARM_GPS	= 9;
	public static final short STATUS_ERROR				= 10;
	public static final short STATUS_CONFIRM_RECALC		= 11;
    public static final short STATUS_GETTING_DETOUR     = 12;
    public static final short STATUS_CONFIRM_DETOUR     = 13;
    public static final short STATUS_NO_DETOUR          = 14;
    public static final short STATUS_PEDESTRIAN_MAP     = 15;    
    public static final short STATUS_UNPAVED_PRESENT 	= 16;
    public static final short STATUS_ARRIVING 			= 17;
    
    /**
     * DefaultNavController requests new routes only while the ferry status is OFF_FERRY.
     */
    public static final int ON_FERRY                    = 0;
    
    public static final int OFF_FERRY                   = -1;
    public static final int CLOSE_TO_FERRY              = 1;
    
    public static final int FERRY_ENTRY_RADIUS = 500;
	
	/**
	 * The same values as the view constants of DefaultNavController.
	 */
	public static final int DASHBOARD_VIEW = 1 ;
	public static final int PERSPECTIVE_3D_VIEW = 2 ;
	public static final int TOP_2D_VIEW = 3 ;
	
	public AnnouncementState getAnnounceState() ;
	
	public NavigationState getNavigationState() ;
	
	public RouteInformation getRouteInfo() ;
	
	public TrafficInformation getTrafficInfo() ;

	public CameraInformation getCameraInfo();

	public CameraState getCameraState();
	
	public VectorMapInformation getVectorMapInfo() ;
	
	public TrafficState getTrafficState() ;
	
	public ITrip copy() ;
	
	/**
	 * DefaultNavController sets this to false at the start of every processed updateNav.
	 */
	public void setStaticTrip(boolean isStatic) ;
	
}
