package com.jalnetec.nb.navigation;

import com.jalnetec.nb.navigation.internal.Instruction;

/**
 * <p>Preferences is the global configuration center of the Navigation package. It is a Singleton object.</p>
 */
public class Preferences
{
	/**
	 * Always returns the one shared object, so a setter call from any caller changes the value
	 * every other reader sees. None of the setters below check range, order or null; each stores
	 * its argument as given.
	 */
	static public Preferences getInstance()
	{
		// This is never null after class initialisation, because the static initialiser assigns me
		// before any caller can reach this method.
		return me;
	}

    /*********************************************
     *  Miscellaneous
     *********************************************/
	public static final int		PRONUNCIATION_CACHE_SIZE = 100;
	public static final double	BACKLIGHT_REFRESH = 1.0;                   // refresh screen backlight every given number of seconds
	public static final int		AUDIO_VOLUME = 100;                        // default audio level (100 is full volume, 0 is silence)

	/**
	 * This field is public, static and not final, so any class can change it at runtime. No
	 * instance field copies it, so every reader sees the current value directly.
	 */
	public static double DEC_LIMIT = 100;


    /*********************************************
     *  Map Matching Adjustments
     *********************************************/


    public static final short NORMAL_MANEUVER = 0;
    public static final short HWY_MANEUVER = 1;
    public static final short DEST_MANEUVER = 2;
    public static final short ORIGIN_MANEUVER = 3;
    public static final short MERGE_MANEUVER = 4;
    public static final short MAX_MANEUVER = 5;

    private static final double AVG_SPEED_A = 0.97;
    private static final int AVG_SPEED_MIN_UPDATE_ABOVE = 1;
    private static final int AVG_SPEED_MIN_UPDATE_BELOW = 60;
    private static final double AVG_SPEED_THRESHOLD = 5.5;
    private static final double BOUNDING_BOX_BUFFER = 0.003;
    private static final double DEFAULT_MANEUVER_SPEED = 5.5;
    private static final int DEFAULT_NAV_MAX_RECALCS_IN_TIME = 3;
    private static final int DEFAULT_NAV_MAX_RECALCS_TIME_LIMIT = 180;
    private static final double DESTINATION_THRESHOLD = 35.0;
    private static final boolean ELL_ERROR_ENABLE = true;
    private static final int GPS_WARN_TIME = 25;
    private static final double HEADING_MARGIN = 55.0;
    private static final double HIDE_DISTANCE_THRESHOLD = 100.0;
    private static final int HISTORY_SEPARATION = 10;
    private static final double L1_DISTANCE_THRESHOLD = 95.0;
    /**
     * Across levels 1 to 6 the heading margin widens (5, 10, 15, 20, 30, 40) while the distance
     * threshold shrinks (95, 90, 65, 55, 50, 45). The setters do not enforce this ordering between
     * levels.
     */
    private static final int L1_HEADING_MARGIN = 5;
    private static final double L2_DISTANCE_THRESHOLD = 90.0;
    private static final int L2_HEADING_MARGIN = 10;
    private static final double L3_DISTANCE_THRESHOLD = 65.0;
    private static final int L3_HEADING_MARGIN = 15;
    private static final double L4_DISTANCE_THRESHOLD = 55.0;
    private static final int L4_HEADING_MARGIN = 20;
    private static final double L5_DISTANCE_THRESHOLD = 50.0;
    private static final int L5_HEADING_MARGIN = 30;
    private static final double L6_DISTANCE_THRESHOLD = 45.0;
    /**
     * Unlike levels 1 to 5, this margin is a double, and its setter and getter use double too, so
     * fractional values can be set only at level 6.
     */
    private static final double L6_HEADING_MARGIN = 40.0;
    private static final double MAX_ERROR_RADIUS = 55.0;
    private static final double MAX_MATCH_SPEED = 55.0;
    private static final double MAX_TOWARD_DISTANCE_ANNOUNCE = 8046.72;
    private static final double MINIMUM_CONGESTION_LENGTH = 1609.0;
    private static final double MINIMUM_DISTANCE_BEFORE_TRAFFIC_INCIDENT_ANNOUNCEMENT = 10000.0;
    private static final int MINIMUM_TIME_LEFT_FOR_TRAFFIC_UPDATE = 600;
    private static final double MIN_CAMERA_INSTRUCT_DISTANCE = 200.0;
    private static final double MIN_ERROR_RADIUS = 40.0;
    private static final double MIN_SPEED_VALID_HEADING = 5.5;
    private static final int MODE_UPDATE_FREQUENCY = 4000;
    private static final int NUM_HISTORY_POINTS = 2;
    private static final int NUM_PTS_FOR_VALID = 5;
    private static final int OR_IGNORE = 2;
    private static final double PEDESTRIAN_UNCERTAINITY = 100.0;
    private static final int POLYLINE_WINDOW = 500;
    private static final double SIFTER_ERROR_RADIUS = 100.0;
    private static final int STARTUP_MIN_MATCHES = 3;
    private static final double START_THRESHOLD = 250.0;
    private static final int TRAFFIC_NOTIFY_DELAY = 180000;
    private static final int TRAFFIC_NOTIFY_INITIAL_DELAY = 25000;
    private static final double TURN_BUFFER = 5.0;
    private static final double TURN_THRESHOLD = 45.0;
    private static final double UPDATE_DISTANCE = 500.0;
    private static final int WW_IGNORE = 2;

    /**
     * There are six entries, the same count as the six values NORMAL_MANEUVER (0) through
     * MAX_MANEUVER (5). Adding a maneuver value without an entry here leaves the two counts
     * unequal.
     */
    private static final Instruction[] DEFAULT_INSTRUCTIONS  =
    {
            new Instruction(7.999, 37.144, 6.0,10.0,4.0,2.0, 1.0,4.0,4.0,1000.0,300.0,1500.0,450.0),
            new Instruction(8.0, 40.0, 7.0,15.0,5.0,3.5, 2.0,5.0,4.0,1500.0,450.0,2000.0,600.0),
            new Instruction(7.999, 37.144, 4.5,10.0,3.0,2.0, 1.0,5.0,4.0,1000.0,300.0,1500.0,450.0),
            new Instruction(0.0, 100000.0, 1.4, 1.5,1.2, 1.0, 1.0,1.2,4.0,1000.0,300.0,1500.0,450.0),
            new Instruction(7.999, 37.144, 4.5,10.0,3.0,2.0,1.0,5.0,4.0,1000.0,300.0,1500.0,450.0),
            new Instruction(13.0, 10.0, 5.0,0.0,0.0,0.0,1.0,0.0,1.15,0.0,0.0,0.0,0.0)
    };

    /**
     * The values rise from 8 to 25, and the last entry is Integer.MAX_VALUE, so the final mode has
     * no practical age limit. modeMaxGpsAge shares this array by reference.
     */
    private static final int[] MODE_MAX_GPS_AGE = {8, 13, 18, 25, Integer.MAX_VALUE};
    /**
     * This array and DEFAULT_NAV_TURN_TIMES both hold eight entries and line up by position.
     * setNavTurnTimesCommands and setNavTurnTimes replace them independently, so any replacements
     * should keep equal lengths.
     */
    private static final String[] DEFAULT_NAV_TURN_TIMES_COMMANDS = {"", "TR.L", "TR.R", "EN.L", "EN.R", "UT.", "RE.",
            "NC."};
    private static final int[] DEFAULT_NAV_TURN_TIMES = {15, 60, 30, 60, 30, 60, 30, 0};

	/*traffic config*/
	public static final short NAV_TRAFFIC_FOR_ALERT_ONLY = 0;
	public static final short NAV_TRAFFIC_FOR_NAVIGATION = 1;
	public static final short NAV_TRAFFIC_NONE = 2;

	/**
	 * @see #setAudioMode(short)
	 * */
	public static final short NAV_AUDIO_NONE = 0;
	/**
	 * @see #setAudioMode(short)
	 * */
	public static final short NAV_AUDIO_STREET = 1;
	/**
	 * @see #setAudioMode(short)
	 * */
	public static final short NAV_AUDIO_VOICE = 2;
	/**
	**@see #setAudioMode(short)
	**/
	public static final short NAV_AUDIO_TONE = 3;

	/**
	 * @see #setAudioMode(short)
	 * */
	public static final short NAV_AUDIO_TRAFFIC = 4;

	/**
	 * This field is public, static and not final, so any code can assign it directly and skip
	 * setAudioMode. getAudioMode and setAudioMode read and write this one field. Only
	 * NAV_AUDIO_NONE through NAV_AUDIO_TRAFFIC (0 to 4) are defined, but no range is checked.
	 */
	public static short audioMode = NAV_AUDIO_STREET;

	// created after the default arrays above so that the instance picks them up
	private static Preferences me = new Preferences();


    /**Describes the speed under which the heading of the map matched location
     * will be given as 'N/A'.*/
    private double minSpeedValidHeading = MIN_SPEED_VALID_HEADING;

    /**Describes the turn tolerance - it is the maximum turn angle between
     * old direction and potential direction.*/
    private double headingMargin = HEADING_MARGIN;

    /**Maximum acceptable error radius for the location (meters).*/
    private double maxErrorRadius = MAX_ERROR_RADIUS;

    /**Minimum error radius for the location (meters).*/
    private double minErrorRadius = MIN_ERROR_RADIUS;

    /**Maximum acceptable error radius for the location (meters) when the screen
     * is switched off */
    private double sifterErrorRadius = SIFTER_ERROR_RADIUS;

    /**The start threshold (meters).*/
    private double startThreshold = START_THRESHOLD;

    /**The threshold until the driver should receive a turn instruction,
     * measured in distance.*/
    private double turnThreshold = TURN_THRESHOLD;

    /**The distance at which the driver will be considered to have arrived at
     * the destination.*/
    private double destinationThreshold = DESTINATION_THRESHOLD;

    /**The distance at which the map is centered on destination.*/
    private double hideDistanceThreshold = HIDE_DISTANCE_THRESHOLD;

    /**The padding (meters) around the turn threshold.*/
    private double turnBuffer = TURN_BUFFER;

    /**
     * This holds the same array object as DEFAULT_INSTRUCTIONS, not a copy. Writing elements
     * through getInstructions() therefore changes the defaults too, until setInstructions installs
     * another array.
     */
    private Instruction[] instructions = DEFAULT_INSTRUCTIONS;

    /**The integer value describing the number of way whacks to ignore before
     * considering the driver off of the current way segment.*/
    private int wwIgnore = WW_IGNORE;


    /**The Pedestrian specific variables*/

    /**The double value describing the uncertainity of the GPS for Pedestrian
     * navigation. */
    private double pedestrian_uncertainity =	PEDESTRIAN_UNCERTAINITY;

    /**The integer value describing the number of off road pops to ignore
     *before turning the Map Matcher off.*/

    private int orIgnore = OR_IGNORE;
    /**Set the ellErrorEnable. If true then the maneuver point is consdered
     * for anchor points. If false the maneuver will only spoken when the
     * right heading and right distance to maneuver is satisfied. */

    private boolean ellErrorEnable = ELL_ERROR_ENABLE;

    /**The number of heading estimation points to use per correction, i.e. how
     * many old locations are used to calculate the average heading.*/
    private int numHistoryPoints = NUM_HISTORY_POINTS;

    /**The number of points separating compared points which are are compared
     * for heading.*/
    private int historySeparation = HISTORY_SEPARATION;

    /**The degrees of heading agreement required for location reliability at
     * level 1 (i.e. any straight segment).*/
    private int l1HeadingMargin = L1_HEADING_MARGIN;

    /**The the distance threshold for checking heading. When a location
     * snapped with a determined segment is longer than this, and the
     * heading of the location does not agree with the segment with a
     * difference margin smaller than l1HeadingMargin, it is considered as
     * invalid.*/
    private double l1DistanceThreshold = L1_DISTANCE_THRESHOLD;

    /**The degrees of heading agreement required for location reliability at
     * level 2 (i.e. detected when potential matches are reduced to two segments
     * ascending and descending on the same corridor).*/
    private int l2HeadingMargin = L2_HEADING_MARGIN;

    /**The the distance threshold for checking heading. When a location
     * snapped with a determined segment is longer than this, and the
     * heading of the location does not agree with the segment with a
     * difference margin smaller than l2HeadingMargin, it is considered as
     * invalid.*/
    private double l2DistanceThreshold = L2_DISTANCE_THRESHOLD;

    /**The degrees of heading agreement required for location reliability at
     * level 3 (i.e. detected when potential matches are reduced to unrelated
     * segments which overlap laterally).*/
    private int l3HeadingMargin = L3_HEADING_MARGIN;

    /**The the distance threshold for checking heading. When a location
     * snapped with a determined segment is longer than this, and the
     * heading of the location does not agree with the segment with a
     * difference margin smaller than l3HeadingMargin, it is considered as
     * invalid.*/
    private double l3DistanceThreshold = L3_DISTANCE_THRESHOLD;

    /**The degrees of heading agreement required for location reliability at
     * level 4 (i.e. detected when potential matches are reduced to laterally
     * overlapping segments of unrelated corridors).*/
    private int l4HeadingMargin = L4_HEADING_MARGIN;

    /**The the distance threshold for checking heading. When a location
     * snapped with a determined segment is longer than this, and the
     * heading of the location does not agree with the segment with a
     * difference margin smaller than l4HeadingMargin, it is considered as
     * invalid.*/
    private double l4DistanceThreshold = L4_DISTANCE_THRESHOLD;

    /**The degrees of heading agreement required for location reliability at
     * level 5 (i.e. detected when potential matches are reduced to
     * longitudinally overlapping points).*/
    private int l5HeadingMargin = L5_HEADING_MARGIN;

    /**The the distance threshold for checking heading. When a location
     * snapped with a determined segment is longer than this, and the
     * heading of the location does not agree with the segment with a
     * difference margin smaller than l5HeadingMargin, it is considered as
     * invalid.*/
    private double l5DistanceThreshold = L5_DISTANCE_THRESHOLD;

    /**The degrees of heading agreement required for location reliability at
     * level 6 (i.e. detected when potential matches are reduced to
     * longitudinally overlapping points).*/
    private double l6HeadingMargin = L6_HEADING_MARGIN;

    /**The the distance threshold for checking heading. When a location
     * snapped with a determined segment is longer than this, and the
     * heading of the location does not agree with the segment with a
     * difference margin smaller than l6HeadingMargin, it is considered as
     * invalid.*/
    private double l6DistanceThreshold = L6_DISTANCE_THRESHOLD;

    /**The time between screen repaints (seconds)*/
	private double backlightRefresh = BACKLIGHT_REFRESH;

	/**The update frequency of the GPS mode.  <b>Note:</b>
	 * the results may not be instantaneous. */
	private int modeUpdateFrequency = MODE_UPDATE_FREQUENCY;

	/**The int[] that represents the maximum age the gps results can be in a particular
	 * mode.*/
	private int[] modeMaxGpsAge = MODE_MAX_GPS_AGE;

	/**The maximum number of seconds between GPS updates before the system will warn the
	 * user that they may not be navigating properly.*/
	private int gpsWarnTime = GPS_WARN_TIME;

	/**The double value which dictates the 'smoothness' of estimated speed fluctuations.*/
	private double avgSpeedA = AVG_SPEED_A;

	/**The number of location points that DR needs to have in order till it can work.
	 */
	private int numPtsForValid = NUM_PTS_FOR_VALID;

	/**The default maneuver speed. When the map matching location does not have a
	 * speed, or the location is off road, DR will use this speed to calculate the
	 * distance to maneuver.
	 */
	private double defaultManeuverSpeed = DEFAULT_MANEUVER_SPEED;

	/**When the measured speed is below this threshold, the system estimates the
	 * speed average over a different timeframe.*/
	private double avgSpeedThreshold = AVG_SPEED_THRESHOLD;

	/**The maximum number of seconds between average speed updates for speeds lower than
	 * a certain threshold.*/
	private int avgSpeedMinUpdateBelow = AVG_SPEED_MIN_UPDATE_BELOW;

	/**The maximum number of seconds between average speed updates for average speed
	 * updates for speeds greater than the certain threshold.*/
	private int avgSpeedMinUpdateAbove = AVG_SPEED_MIN_UPDATE_ABOVE;

	/* navquery and vecmap */
	private int navQueryNumTiles =		20;
	private int navQueryMaxViewDist =   900;
	private int routeMapPasses =		8;
	private int routeMapTz =			16;
	private double slidingModeFov =	  45.0;
	private int cameraHeight3D =		150;
	private int cameraHeight2D =		400;
	private int slidingModeMaxViewDist =   900;
	private double prefetchTolerance =	1.2;
	private int	initialPrefetchDelay = 10;
	private int slidingPrefetchDelay =	15;
	private boolean turnMapPrefetchInSliding = false;
	private double minPrefetchDistance =  1000.0;
	private int numPrefetchTilesSliding =  50;
	private int numPrefetchTilesLC =	45;
	private int num_prefetch_turnmap_maneuvers_dashboard_view = 1;
	private int num_prefetch_turnmap_maneuvers_sliding_mode = 3;
	private int max_tile_cache =		128;
	private int max_z_clip =			1000;
	private int min_z_clip =			5;

	private int polylineWindow = POLYLINE_WINDOW;

	/**The double value that describes the minimum 'distance' between calculated
	 * locations in the PolylineNavigations.*/
	private double updateDistance = UPDATE_DISTANCE;

	/**The number of locations that must match for navigation to start. */
	private int startupMinMatches = STARTUP_MIN_MATCHES;

	/**The percent a bounding box must be buffered by to be considered a valid way segment.  */
	private double boundingBoxBuffer = BOUNDING_BOX_BUFFER;

	/**
	 * This public constant stays fixed; setSayDistance changes only the instance field initialised
	 * from it.
	 */
	public static final boolean SAY_DISTANCE = true;

	private boolean sayDistance = SAY_DISTANCE;

	private boolean isHeadingInterpolated = false;

	/**
	 * This public constant stays fixed; setDisplayTurnNow changes only the instance field
	 * initialised from it.
	 */
	public static final boolean DISPLAY_TURN_NOW = true;

	private boolean displayTurnNow = DISPLAY_TURN_NOW;

	/**
	 * The int constant 100 widens to 100.0 here, because this field and its accessors are double.
	 */
	private double pronunciationCacheSize = PRONUNCIATION_CACHE_SIZE;

	private double maxTowardDistanceAnnounce  = MAX_TOWARD_DISTANCE_ANNOUNCE;

	private double maxMatchSpeed = MAX_MATCH_SPEED;

	/**
	 * This starts from the same constant as pronunciationCacheSize, but it is a separate int
	 * field. setVoiceCacheSize and setPronunciationCacheSize never affect each other.
	 */
	private int voiceCacheSize = PRONUNCIATION_CACHE_SIZE;

	private String[] navTurnTimesCommands = DEFAULT_NAV_TURN_TIMES_COMMANDS;
	private int[] navTurnTimes = DEFAULT_NAV_TURN_TIMES;

	/* Recalculations */
	int navMaxRecalcsInTime = DEFAULT_NAV_MAX_RECALCS_IN_TIME;
	/**
	 * Both recalculation limits are package-private and have no setter here. Only code in this
	 * package can change them, and getMaxRecalcsInTime and getMaxRecalcsTimeLimit return them as
	 * they stand.
	 */
	int navMaxRecalcsTimeLimit = DEFAULT_NAV_MAX_RECALCS_TIME_LIMIT;
	private boolean turnmaps = true;
	private boolean autoturnmaps = true;

	private int traffic_notify_initial_delay = TRAFFIC_NOTIFY_INITIAL_DELAY;
	private int traffic_notify_delay = TRAFFIC_NOTIFY_DELAY;
	private int minimum_time_left_for_traffic_update = MINIMUM_TIME_LEFT_FOR_TRAFFIC_UPDATE;
	private double minimumDistanceBeforeIncidentAnnouncement = MINIMUM_DISTANCE_BEFORE_TRAFFIC_INCIDENT_ANNOUNCEMENT;
	private double minimumCongestionLength = MINIMUM_CONGESTION_LENGTH;

	/**
	 * Starts as NAV_TRAFFIC_FOR_NAVIGATION (1), not as the alert-only value.
	 */
	private short navTrafficFor = NAV_TRAFFIC_FOR_NAVIGATION;

	/*auto recalc in corridor*/
	private boolean use_fetch_corridor = true;	//to make it false in case the auto-recalc corridor causes problem.

	/*speed cam config*/
	private double min_camera_instruct_distance = MIN_CAMERA_INSTRUCT_DISTANCE;
	private int min_time = 0;

	/* vector map config */
	private double vecmap_scale = 2.0;

	/** USE_SPEED_CAMERAS indicates whether or not the Navigation Engine should check
	 * the route for speed camera information.
	 */
	private boolean USE_SPEED_CAMERAS = false;

	/** NAV_VECMAP indicates whether or not the Navigation Coordinator
	 * should use serve Vector Maps during navigation.
	 */
	private boolean NAV_VECMAP = false;

	/** USE_TRAFFIC_POLLING flag indicates whether the traffic
	 * notifications are provided throughout navigation (true)
	 * or just once at the beginning of navigation (false).
	 */
	private boolean USE_TRAFFIC_POLLING = true;

	private int maneuverArrowPxBefore = 60;
	private boolean filterGPSFix = true; // unify logic to filter location fix
	private boolean calcHeading = false; // calculate heading
	private double headingSpeed = 0.64; // speed (m/s) above which the heading
										// from location is used

	private int headingDelay = 3;

	/**
	 * This field has no initializer, so getTurnMapConfig() returns null until setTurnMapConfig is
	 * called.
	 */
	private TurnMapConfig turnMapConfig;

	private boolean pedestrianNavigation = false;

	/**
	 * true if units in metric, false if in imperial
	 */
	private boolean metric = false;

	/**The Singleton Constructor.*/
	private Preferences()
	{
	}

	/**
	 * set Preference nav turn time
	 *
	 * @param navTurntimes preference NAV_TURN_TIMES
	 */
	public void setNavTurnTimes(int[] navTurntimes)
	{
		// Stores the caller's array itself, so later edits by the caller show through
		// getNavTurnTimes(). A null argument is stored as is.
		navTurnTimes = navTurntimes;
	}

	public int[] getNavTurnTimes()
	{
		return navTurnTimes;
	}

	/**
	 * Set preference nav turn time commands
	 *
	 * @param navTurnTimesCommands preference NAV_TURN_TIMES_COMMANDS
	 */
	public void setNavTurnTimesCommands(String[] navTurnTimesCommands)
	{
		// Same as setNavTurnTimes: the caller's array is kept by reference and its length is not
		// compared with navTurnTimes.
		this.navTurnTimesCommands = navTurnTimesCommands;
	}

	public String[] getNavTurnTimesCommands()
	{
		return navTurnTimesCommands;
	}

	public int getNumPtsForValid()
	{
		return numPtsForValid;
	}

	/**
	 * Set preference MIN_SPEED_VALID_HEADING
	 *
	 * @param minSpeedValidHeading
	 */
	public void setMinSpeedValidHeading(double minSpeedValidHeading)
	{
		this.minSpeedValidHeading = minSpeedValidHeading;
	}

	public double getMinSpeedValidHeading()
	{
		return minSpeedValidHeading;
	}

	/**
	 * Set preference HEADING_MARGIN
	 *
	 * @param headingMargin
	 */
	public void setHeadingMargin(double headingMargin)
	{
		this.headingMargin = headingMargin;
	}

	public double getHeadingMargin()
	{
		return headingMargin;
	}

	/**
	 * Set preference MAX_ERROR_RADIUS
	 *
	 * @param maxErrorRadius
	 */
	public void setMaxErrorRadius(double maxErrorRadius)
	{
		// No comparison with minErrorRadius is made here. A maximum below the minimum is stored
		// without complaint.
		this.maxErrorRadius = maxErrorRadius;
	}

	public double getMaxErrorRadius()
	{
		return maxErrorRadius;
	}

	/**
	 * Set preference MIN_ERROR_RADIUS
	 *
	 * @param minErrorRadius
	 */
	public void setMinErrorRadius(double minErrorRadius)
	{
		// No comparison with maxErrorRadius is made here. Nothing keeps the minimum (default 40)
		// at or below the maximum (default 55).
		this.minErrorRadius = minErrorRadius;
	}

	public double getMinErrorRadius()
	{
		return minErrorRadius;
	}

	/**
	 * Set preference SIFTER_ERROR_RADIUS
	 *
	 * @param sifterErrorRadius
	 */
	public void setSifterErrorRadius(double sifterErrorRadius)
	{
		this.sifterErrorRadius = sifterErrorRadius;
	}

	public double getSifterErrorRadius()
	{
		return sifterErrorRadius;
	}

	/**
	 * Set preference START_THRESHOLD (meters)
	 *
	 * @param startThreshold
	 */
	public void setStartThreshold(double startThreshold)
	{
		this.startThreshold = startThreshold;
	}

	public double getStartThreshold()
	{
		return startThreshold;
	}

	/**
	 * Set preference TURN_THRESHOLD (meters)
	 * @param turnThreshold
	 */
	public void setTurnThreshold(double turnThreshold)
	{
		this.turnThreshold = turnThreshold;
	}

	public double getTurnThreshold()
	{
		return turnThreshold;
	}

	/**
	 * Set preference DESTINATION_THRESHOLD (meters)
	 * @param destinationThreshold
	 */
	public void setDestinationThreshold(double destinationThreshold)
	{
		this.destinationThreshold = destinationThreshold;
	}

	public double getDestinationThreshold()
	{
		return destinationThreshold;
	}

	/**
	 * Set preference HIDE_DISTANCE_THRESHOLD (meters)
	 * @param hideDistanceThreshold
	 */
	public void setHideDistanceThreshold(double hideDistanceThreshold)
	{
		this.hideDistanceThreshold = hideDistanceThreshold;
	}

	public double getHideDistanceThreshold()
	{
		return hideDistanceThreshold;
	}

	/**
	 * Set preference TURN_BUFFER (meters)
	 * @param turnBuffer
	 */
	public void setTurnBuffer(double turnBuffer)
	{
		this.turnBuffer = turnBuffer;
	}

	public double getTurnBuffer()
	{
		return turnBuffer;
	}

	/**
	 * Set preference INSTRUCTIONS
	 * @param instructs
	 */
	public void setInstructions(Instruction[] instructs)
	{
		// Replaces only the reference; no length or null check is made.
		this.instructions = instructs;
	}

	public Instruction[] getInstructions()
	{
		return instructions;
	}

	/**
	 * Set preference WW_IGNORE
	 * @param wwIgnore
	 */
    public void setWwIgnore(int wwIgnore)
    {
        this.wwIgnore = wwIgnore;
    }
    public int getWwIgnore()
    {
        return wwIgnore;
    }

    public void setOrIgnore(int orIgnore)
    {
    	this.orIgnore = orIgnore;
    }

    public int getOrIgnore()
    {
    	return orIgnore;
    }

	/**
	 * Set preference ELL_ERROR_ENABLE
	 * @param ellErrorEnable
	 */
    public void setEllErrorEnable(boolean ellErrorEnable)
    {
    	this.ellErrorEnable = ellErrorEnable;
    }
    public boolean getEllErrorEnable()
    {
    	return ellErrorEnable;
    }

	/**
	 * Set preference NUM_HISTORY_POINTS
	 * @param numHistoryPoints
	 */
	public void setNumHistoryPoints(int numHistoryPoints)
	{
		this.numHistoryPoints = numHistoryPoints;
	}

	public int getNumHistoryPoints()
	{
		return numHistoryPoints;
	}

	/**
	 * Set preference HISTORY_SEPARATION
	 * @param historySeparation
	 */
	public void setHistorySeparation(int historySeparation)
	{
		this.historySeparation = historySeparation;
	}

	public int getHistorySeparation()
	{
		return historySeparation;
	}


	/**
	 * Set preference L1_HEADING_MARGIN
	 * @param l1HeadingMargin
	 */
	public void setL1HeadingMargin(int l1HeadingMargin)
	{
		this.l1HeadingMargin = l1HeadingMargin;
	}

	public int getL1HeadingMargin()
	{
		return l1HeadingMargin;
	}

	/**
	 * Set preference L1_DISTANCE_THRESHOLD
	 * @param l1DistanceThreshold
	 */
	public void setL1DistanceThreshold(double l1DistanceThreshold)
	{
		this.l1DistanceThreshold = l1DistanceThreshold;
	}

	public double getL1DistanceThreshold()
	{
		return l1DistanceThreshold;
	}

	/**
	 * Set preference L2_HEADING_MARGIN
	 * @param l2HeadingMargin
	 */
	public void setL2HeadingMargin(int l2HeadingMargin)
	{
		this.l2HeadingMargin = l2HeadingMargin;
	}

	public int getL2HeadingMargin()
	{
		return l2HeadingMargin;
	}

	/**
	 * Set preference L2_DISTANCE_THRESHOLD
	 * @param l2DistanceThreshold
	 */
	public void setL2DistanceThreshold(double l2DistanceThreshold)
	{
		this.l2DistanceThreshold = l2DistanceThreshold;
	}

	public double getL2DistanceThreshold()
	{
		return l2DistanceThreshold;
	}

	/**
	 * Set preference L3_HEADING_MARGIN
	 * @param l3HeadingMargin
	 */
	public void setL3HeadingMargin(int l3HeadingMargin)
	{
		this.l3HeadingMargin = l3HeadingMargin;
	}

	public int getL3HeadingMargin()
	{
		return l3HeadingMargin;
	}

	/**
	 * Set preference L3_DISTANCE_THRESHOLD
	 * @param l3DistanceThreshold
	 */
	public void setL3DistanceThreshold(double l3DistanceThreshold)
	{
		this.l3DistanceThreshold = l3DistanceThreshold;
	}

	public double getL3DistanceThreshold()
	{
		return l3DistanceThreshold;
	}

	/**
	 * Set preference L4_HEADING_MARGIN
	 * @param l4HeadingMargin
	 */
	public void setL4HeadingMargin(int l4HeadingMargin)
	{
		this.l4HeadingMargin = l4HeadingMargin;
	}

	public int getL4HeadingMargin()
	{
		return l4HeadingMargin;
	}

	/**
	 * Set preference L4_DISTANCE_THRESHOLD
	 * @param l4DistanceThreshold
	 */
	public void setL4DistanceThreshold(double l4DistanceThreshold)
	{
		this.l4DistanceThreshold = l4DistanceThreshold;
	}

	public double getL4DistanceThreshold()
	{
		return l4DistanceThreshold;
	}

	/**
	 * Set preference L5_HEADING_MARGIN
	 * @param l5HeadingMargin
	 */
	public void setL5HeadingMargin(int l5HeadingMargin)
	{
		this.l5HeadingMargin = l5HeadingMargin;
	}

	public int getL5HeadingMargin()
	{
		return l5HeadingMargin;
	}

	/**
	 * Set preference L5_DISTANCE_THRESHOLD
	 * @param l5DistanceThreshold
	 */
	public void setL5DistanceThreshold(double l5DistanceThreshold)
	{
		this.l5DistanceThreshold = l5DistanceThreshold;
	}

	public double getL5DistanceThreshold()
	{
		return l5DistanceThreshold;
	}

	/**
	 * Set preference L6_HEADING_MARGIN
	 * @param l6HeadingMargin
	 */
	public void setL6HeadingMargin(double l6HeadingMargin)
	{
		this.l6HeadingMargin = l6HeadingMargin;
	}

	public double getL6HeadingMargin()
	{
		return l6HeadingMargin;
	}

	/**
	 * Set preference L6_DISTANCE_THRESHOLD
	 * @param l6DistanceThreshold
	 */
	public void setL6DistanceThreshold(double l6DistanceThreshold)
	{
		this.l6DistanceThreshold = l6DistanceThreshold;
	}

	public double getL6DistanceThreshold()
	{
		return l6DistanceThreshold;
	}

	/**
	 * Set preference BACKLIGHT_REFRESH
	 * @param backlightRefresh
	 */
    public void setBacklightRefresh(double backlightRefresh)
    {
        this.backlightRefresh = backlightRefresh;
    }

    public double getBacklightRefresh()
    {
        return backlightRefresh;
    }

    /**
     * Set preference MODE_UPDATE_FREQUENCY
     * @param modeUpdateFrequency
     */
    public void setModeUpdateFrequency(int modeUpdateFrequency)
    {
        this.modeUpdateFrequency = modeUpdateFrequency;
    }

    public int getModeUpdateFrequency()
    {
        return modeUpdateFrequency;
    }

    /**
     * Set preference MODE_MAX_GPS_AGE
     * @param modeMaxGpsAge
     */
    public void setModeMaxGpsAge(int[] modeMaxGpsAge)
    {
        // Keeps the caller's array by reference; the number of entries is not checked against the
        // default of five.
        this.modeMaxGpsAge = modeMaxGpsAge;
    }

    public int[] getModeMaxGpsAge()
    {
        return modeMaxGpsAge;
    }

	/**
	 * Set preference GPS_WARN_TIME
	 * @param gpsWarnTime
	 */
	public void setGpsWarnTime(int gpsWarnTime)
	{
	    this.gpsWarnTime = gpsWarnTime;
	}

	public int getGpsWarnTime()
	{
	    return gpsWarnTime;
	}

	/**
	 * Set preference AVG_SPEED_A
	 * @param avgSpeedA
	 */
	public void setAvgSpeedA(double avgSpeedA)
	{
	    this.avgSpeedA = avgSpeedA;
	}

	public double getAvgSpeedA()
	{
	    return avgSpeedA;
	}

	/**
	 * Set preference NUM_PTS_FOR_VALID
	 * @param numPointsForValid
	 */
	public void setNumPtsForValid(int numPointsForValid)
	{
	    this.numPtsForValid = numPointsForValid;
	}

	/**
	 * Reads the same field as getNumPtsForValid(); both names return numPtsForValid.
	 */
	public int getNumPointsForValid()
	{
	    return numPtsForValid;
	}

	/**
	 * Set preference DEFAULT_MANEUVER_SPEED (meter/second)
	 * @param defaultManeuverSpeed
	 */
	public void setDefaultManeuverSpeed(double defaultManeuverSpeed)
	{
		this.defaultManeuverSpeed = defaultManeuverSpeed;
	}

	public double getDefaultManeuverSpeed()
	{
		return defaultManeuverSpeed;
	}

	/**
	 * Set preference AVG_SPEED_THRESHOLD (meter/second)
	 *
	 * @param threshold
	 */
	public void setAvgSpeedThreshold(double threshold)
	{
	    avgSpeedThreshold = threshold;
	}

	public double getAvgSpeedThreshold()
	{
	    return avgSpeedThreshold;
	}

	/**
	 * Set preference AVG_SPEED_MIN_UPDATE_BELOW
	 *
	 * @param update
	 */
	public void setAvgSpeedMinUpdateBelow(int update)
	{
	    avgSpeedMinUpdateBelow = update;
	}

	/**
	 * This getter pairs with setAvgSpeedMinUpdateBelow despite the shorter name.
	 */
	public int getAvgSpeedUpdateBelow()
	{
	    return avgSpeedMinUpdateBelow;
	}

	/**
	 * Set preference AVG_SPEED_MIN_UPDATE_ABOVE
	 *
	 * @param update
	 */
	public void setAvgSpeedMinUpdateAbove(int update)
	{
	    avgSpeedMinUpdateAbove = update;
	}

	/**
	 * This getter pairs with setAvgSpeedMinUpdateAbove despite the shorter name.
	 */
	public int getAvgSpeedUpdateAbove()
	{
	    return avgSpeedMinUpdateAbove;
	}

	/**
	 * @return the pedestrian_uncertainity
	 */
	public double getPedUncertainity() {
		return pedestrian_uncertainity;
	}

	/**
	 * @param uncertainity the pedestrian_uncertainity to set
	 */
	public void setPedUncertainity(double uncertainity) {
		pedestrian_uncertainity = uncertainity;
	}

	/**
	 * Set preference navQueryNumTiles
	 * @param navQueryNumTiles
	 */
	public void setnavQueryNumTiles(int navQueryNumTiles){
		this.navQueryNumTiles = navQueryNumTiles;
	}

	public int getnavQueryNumTiles(){
		return navQueryNumTiles;
	}

	/**
	 * Set preference navQueryMaxViewDist
	 * @param navQueryMaxViewDist
	 */
	public void setnavQueryMaxViewDist(int navQueryMaxViewDist){
		this.navQueryMaxViewDist = navQueryMaxViewDist;
	}

	public int getnavQueryMaxViewDist(){
		return navQueryMaxViewDist;
	}

	/**
	 * Set preference routeMapPasses
	 * @param routeMapPasses
	 */
	public void setrouteMapPasses(int routeMapPasses){
		this.routeMapPasses = routeMapPasses;
	}

	public int getrouteMapPasses(){
		return routeMapPasses;
	}

	/**
	 * Set preference routeMapTz
	 * @param routeMapTz
	 */
	public void setrouteMapTz(int routeMapTz){
		this.routeMapTz = routeMapTz;
	}

	public int getrouteMapTz(){
		return routeMapTz;
	}

	/**
	 * Set preference slidingModeFov
	 * @param slidingModeFov
	 */
	public void setslidingModeFov(int slidingModeFov){
		// Takes an int although the field and getslidingModeFov() are double, so only whole values
		// can be set through this method.
		this.slidingModeFov = slidingModeFov;
	}

	public double getslidingModeFov(){
		return slidingModeFov;
	}

	/**
	 * Set preference cameraHeight3D
	 * @param cameraHeight3D
	 */
	public void setCameraHeight3D(int cameraHeight3D){
		this.cameraHeight3D = cameraHeight3D;
	}

	public int getCameraHeight3D(){
		return cameraHeight3D;
	}

	/**
	 * Set preference cameraHeight2D
	 * @param cameraHeight2D
	 */
	public void setCameraHeight2D(int cameraHeight2D){
		this.cameraHeight2D = cameraHeight2D;
	}

	public int getCameraHeight2D(){
		return cameraHeight2D;
	}

	/**
	 * Set preference slidingModeMaxViewDist
	 * @param slidingModeMaxViewDist
	 */
	public void setSlidingModeMaxViewDist(int slidingModeMaxViewDist){
		this.slidingModeMaxViewDist = slidingModeMaxViewDist;
	}

	public int getSlidingModeMaxViewDist(){
		return slidingModeMaxViewDist;
	}

	/**
	 * Set preference prefetchTolerance
	 * @param prefetchTolerance
	 */
	public void setPrefetchTolerance(double prefetchTolerance){
		this.prefetchTolerance = prefetchTolerance;
	}

	public double getPrefetchTolerance(){
		return prefetchTolerance;
	}

	/**
	 * Set preference initialPrefetchDelay
	 * @param initialPrefetchDelay
	 */
	public void setInitialPrefetchDelay(int initialPrefetchDelay){
		this.initialPrefetchDelay = initialPrefetchDelay;
	}

	public int getInitialPrefetchDelay(){
		return initialPrefetchDelay;
	}

	/**
	 * Set preference slidingPrefetchDelay
	 * @param slidingPrefetchDelay
	 */
	public void setSlidingPrefetchDelay(int slidingPrefetchDelay){
		this.slidingPrefetchDelay = slidingPrefetchDelay;
	}

	public int getSlidingPrefetchDelay(){
		return slidingPrefetchDelay;
	}

	/**
	 * Set preference turnMapPrefetchInSliding
	 * @param turnMapPrefetchInSliding
	 */
	public void setTurnMapPrefetchSliding(boolean turnMapPrefetchInSliding){
		this.turnMapPrefetchInSliding = turnMapPrefetchInSliding;
	}

	public boolean getTurnMapPrefetchSliding(){
		return turnMapPrefetchInSliding;
	}

	/**
	 * Set preference minPrefetchDistance
	 * @param minPrefetchDistance
	 */
	public void setMinPrefetch_distance(double minPrefetchDistance){
		this.minPrefetchDistance = minPrefetchDistance;
	}

	public double getMinPrefetch_distance(){
		return minPrefetchDistance;
	}

	/**
	 * Set preference numPrefetchTilesSliding
	 * @param numPrefetchTilesSliding
	 */
	public void setNumPrefetchTilesSliding(int numPrefetchTilesSliding){
		this.numPrefetchTilesSliding = numPrefetchTilesSliding;
	}

	public int getNumPrefetchTilesSliding(){
		return numPrefetchTilesSliding;
	}

	/**
	 * Set preference numPrefetchTilesLC
	 * @param numPrefetchTilesLC
	 */
	public void setNumPrefetchTilesLC(int numPrefetchTilesLC){
		this.numPrefetchTilesLC = numPrefetchTilesLC;
	}

	public int getNumPrefetchTilesLC(){
		return numPrefetchTilesLC;
	}

	/**
	 * Set preference NumPrefetchNextManeuversTurnMapInTurnMapView
	 * @param num_prefetch_turnmap_maneuvers_dashboard_view
	 */
	public void set_num_prefetch_turnmap_maneuvers_dashboard_view(int num_prefetch_turnmap_maneuvers_dashboard_view){
		this.num_prefetch_turnmap_maneuvers_dashboard_view = num_prefetch_turnmap_maneuvers_dashboard_view;
	}

	public int get_num_prefetch_turnmap_maneuvers_dashboard_view(){
		return num_prefetch_turnmap_maneuvers_dashboard_view;
	}

	/**
	 * Set preference NumPrefetchNextManeuversTurnMapInSlidingMode
	 * @param num_prefetch_turnmap_maneuvers_sliding_mode
	 */
	public void set_num_prefetch_turnmap_maneuvers_sliding_mode(int num_prefetch_turnmap_maneuvers_sliding_mode){
		this.num_prefetch_turnmap_maneuvers_sliding_mode = num_prefetch_turnmap_maneuvers_sliding_mode;
	}

	public int get_num_prefetch_turnmap_maneuvers_sliding_mode(){
		return num_prefetch_turnmap_maneuvers_sliding_mode;
	}

	/**
	 * Set preference maxTileCache
	 * @param max_tile_cache
	 */
	public void setmaxTileCache(int max_tile_cache){
		this.max_tile_cache = max_tile_cache;
	}

	public int getmaxTileCache(){
		return max_tile_cache;
	}

	/**
	 * Set preference maxZclip
	 * @param max_z_clip
	 */
	public void setmaxZclip(int max_z_clip){
		this.max_z_clip = max_z_clip;
	}

	public int getmaxZclip(){
		return max_z_clip;
	}

	/**
	 * Set preference minZclip
	 * @param min_z_clip
	 */
	public void setminZclip(int min_z_clip){
		// Not compared with max_z_clip. The defaults are 5 and 1000, and nothing here keeps the
		// minimum below the maximum.
		this.min_z_clip = min_z_clip;
	}

	public int getminZclip(){
		return min_z_clip;
	}

	/**
	 * Set preference POLYLINE_WINDOW
	 *
	 * @param polylineWindow
	 */
	public void setPolylineWindow(int polylineWindow)
	{
		this.polylineWindow = polylineWindow;
	}

	public int getPolylineWindow()
	{
		return polylineWindow;
	}

	/**
	 * Set preference UPDATE_DISTANCE (meters)
	 *
	 * @param updateDistance
	 */
	public void setUpdateDistance(double updateDistance)
	{
		this.updateDistance = updateDistance;
	}

	public double getUpdateDistance()
	{
		return updateDistance;
	}

	/**
	 * Set preference STARTUP_MIN_MATCHES
	 *
	 * @param startupMinMatches
	 */
	public void setStartupMinMatches( int startupMinMatches )
	{
		this.startupMinMatches = startupMinMatches;
	}

	public int getStartupMinMatches()
	{
		return startupMinMatches;
	}

	/**
	 * Set preference BOUNDING_BOX_BUFFER (in percent)
	 *
	 * @param boundingBoxBuffer
	 */
	public void setBoundingBoxBuffer( double boundingBoxBuffer )
	{
		this.boundingBoxBuffer = boundingBoxBuffer;
	}
	public double getBoundingBoxBuffer()
	{
		return boundingBoxBuffer;
	}

	/**
	 * Set the preference SAY_DISTANCE
	 *
	 * @param sayDistance
	 */
	public void setSayDistance(boolean sayDistance)
	{
		this.sayDistance = sayDistance;
	}

	public boolean isSayDistance()
	{
		return sayDistance;
	}

	/**
	 * The field is private, starts false and is never assigned in this class, so this method
	 * always returns false.
	 */
	public boolean isHeadingInterpolated()
	{
		return isHeadingInterpolated;
	}

	/**
	 * Set the preference DISPLAY_TURN_NOW
	 *
	 * @param displayTurnNow
	 */
	public void setDisplayTurnNow(boolean displayTurnNow)
	{
		this.displayTurnNow = displayTurnNow;
	}

	public boolean isDisplayTurnNow()
	{
		return displayTurnNow;
	}

    /**
     * Set preference PRONUNCIATION_CACHE_SIZE
     *
     * @param pronunciationCacheSize
     */
    public void setPronunciationCacheSize(double pronunciationCacheSize)
    {
        this.pronunciationCacheSize = pronunciationCacheSize;
    }

    public double getPronunciationCacheSize()
    {
        return pronunciationCacheSize;
    }

    /**
     * Set preference MAX_TOWARD_DISTANCE_ANNOUNCE
     *
     * @param maxTowardDistanceAnnounce (needs to be in the same unit of value)
     */
    public void setMaxTowardDistanceAnnounce(double maxTowardDistanceAnnounce)
    {
        this.maxTowardDistanceAnnounce = maxTowardDistanceAnnounce;
    }

    public double getMaxTowardDistanceAnnounce()
    {
        return maxTowardDistanceAnnounce;
    }

    /**
     * Set preference MAX_MATCH_SPEED
     *
     * @param maxMatchSpeed
     */
    public void setMaxMatchSpeed(double maxMatchSpeed)
    {
        this.maxMatchSpeed = maxMatchSpeed;
    }

    public double getMaxMatchSpeed()
    {
        return maxMatchSpeed;
    }

	public int getVoiceCacheSize()
	{
	    return voiceCacheSize;
	}

	public void setVoiceCacheSize(int cacheSize)
	{
	    this.voiceCacheSize = cacheSize;
	}

	public int getMaxRecalcsInTime() {
		return navMaxRecalcsInTime;
	}

	public int getMaxRecalcsTimeLimit() {
		return navMaxRecalcsTimeLimit;
	}

	/**
	 * turnmaps and autoturnmaps are private and nothing in this class assigns them, so getTurnMaps
	 * and getAutoTurnMaps always return true.
	 */
	public boolean getTurnMaps() {
		return turnmaps;
	}

	public boolean getAutoTurnMaps() {
		return autoturnmaps;
	}

	/**
	 * The initial delay, the minimum time left, the incident distance and the congestion length
	 * have no setters, so their getters always return the defaults. Only traffic_notify_delay can
	 * be changed, through setTrafficNotifyDelay.
	 */
	public int getTrafficNotifyInitialDelay() {
		return traffic_notify_initial_delay;
	}

	public int getTrafficNotifyDelay() {
		return traffic_notify_delay;
	}

	public void setTrafficNotifyDelay(int traffic_polling_interval) {
		this.traffic_notify_delay = traffic_polling_interval;
	}

	public int getMinimumTimeLeftForTrafficUpdate() {
		return minimum_time_left_for_traffic_update;
	}

	public double getMinimumDistanceBeforeTrafficAnnouncement() {
		return minimumDistanceBeforeIncidentAnnouncement;
	}

	public double getMinimumLengthOfCongestionRequired() {
		return minimumCongestionLength;
	}

	/*speed camera*/
	public void setMinCameraInstructDistance(double min_camera_instruct_distance){
		this.min_camera_instruct_distance = min_camera_instruct_distance;
	}

	public double getMinCameraInstructDistance(){
		return min_camera_instruct_distance;
	}

	public int getMin_time() {
		return min_time;
	}

	public void setMin_time(int min_time) {
		this.min_time = min_time;
	}

	/*traffic*/

	public short getNavTrafficFor() {
	   return this.navTrafficFor;
	}

	/**
	 * Any short is accepted, but only NAV_TRAFFIC_FOR_ALERT_ONLY, NAV_TRAFFIC_FOR_NAVIGATION and
	 * NAV_TRAFFIC_NONE (0 to 2) are defined.
	 */
	public void setNavTrafficFor(short navTrafficFor){
		this.navTrafficFor = navTrafficFor;
	}


	/**
	 * Reads the class-wide static, so it also reflects direct assignments to
	 * Preferences.audioMode.
	 */
	public short getAudioMode() {
	   return audioMode;
	}

	/**
	 * Set preference Audio Mode. Available values are:<br>
	 * {@link #NAV_AUDIO_NONE} for no audio,<br>
	 * {@link #NAV_AUDIO_STREET} for real time playing of user recorded audio clips,<br>
	 * {@link #NAV_AUDIO_VOICE} for real time playing of tts audio clips,<br>
	 * {@link #NAV_AUDIO_TONE} for on device play of simple tones<br>
	 * {@link #NAV_AUDIO_TRAFFIC} for MOJO traffic only. All maneuvers are concatenated into a single pre-fetched file.
	 *
	 * @param audioMode
	 * */
	public void setAudioMode(short audioMode){
		// The class name is required because the parameter has the same name as the static field.
		// A bare assignment would change only the parameter. The write is class-wide, not tied to
		// this instance.
		Preferences.audioMode = audioMode;
	}

	/*auto recalc in corridor*/
	public boolean isUse_fetch_corridor() {
		return use_fetch_corridor;
	}


	public void setUse_fetch_corridor(boolean use_fetch_corridor) {
		this.use_fetch_corridor = use_fetch_corridor;
	}

	/* Vector Map Config */

	public double getVecmap_scale() {
		return vecmap_scale;
	}

	public void setVecmap_scale(double vector_scale) {
		this.vecmap_scale = vector_scale;
	}

	public boolean isUSE_SPEED_CAMERAS()
	{
		return USE_SPEED_CAMERAS;
	}

	public void setUSE_SPEED_CAMERAS(boolean use_speed_cameras)
	{
		this.USE_SPEED_CAMERAS= use_speed_cameras;
	}

	public boolean isNAV_VECMAP()
	{
		return NAV_VECMAP;
	}

	public void setNAV_VECMAP(boolean nav_vecmap)
	{
		NAV_VECMAP= nav_vecmap;
	}

	public boolean isUSE_TRAFFIC_POLLING()
	{
		return USE_TRAFFIC_POLLING;
	}

	public void setUSE_TRAFFIC_POLLING(boolean use_traffic_polling)
	{
		this.USE_TRAFFIC_POLLING = use_traffic_polling;
	}

	/* end of vector map config */
    public int getManeuverArrowPxBefore()
    {
        return maneuverArrowPxBefore;
    }

    public void setManeuverArrowPxBefore(int maneuverArrowPxBefore)
    {
        this.maneuverArrowPxBefore = maneuverArrowPxBefore;
    }

    public boolean isFilterGPSFix()
    {
        return filterGPSFix;
    }

    public void setFilterGPSFix(boolean filterGPSFix)
    {
        this.filterGPSFix = filterGPSFix;
    }

    public boolean isCalcHeading()
    {
        return calcHeading;
    }

    public void setCalcHeading(boolean calcHeading)
    {
        this.calcHeading = calcHeading;
    }

    public int getHeadingDelay()
    {
        return headingDelay;
    }

    public void setHeadingDelay(int headingDelay)
    {
        this.headingDelay = headingDelay;
    }

    public double getHeadingSpeed()
    {
        return headingSpeed;
    }

    public void setHeadingSpeed(double headingSpeed)
    {
        this.headingSpeed = headingSpeed;
    }
    /**
     * set the information of turn map style, including color, size
     */
    public void setTurnMapConfig(TurnMapConfig config)
    {
    	this.turnMapConfig = config;
    }

    /**
     * Returns null if setTurnMapConfig has not been called yet.
     */
    public TurnMapConfig getTurnMapConfig()
    {
    	return this.turnMapConfig;
    }

    public boolean isPedestrianNavigation()
    {
    	return this.pedestrianNavigation;
    }

    public void setPedestrianNavigation(boolean flag)
    {
    	this.pedestrianNavigation = flag;
    }

    public boolean isMetric()
    {
    	return this.metric;
    }
    /**
     * set the unit of measure to metric
     * @param metric true if metric units, false if imperial units
     */
    public void setMetric(boolean metric)
    {
    	this.metric = metric;
    }
}
