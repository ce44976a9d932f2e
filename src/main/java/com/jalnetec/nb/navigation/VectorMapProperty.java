package com.jalnetec.nb.navigation;

/**
 * Vector map and sliding-mode settings, read once from Preferences when constructed.
 * seg_ext_length, seg_prefetch_window_width_metres and tanhhfov are computed from the values
 * loaded then. The setters below do not recompute them.
 */
public class VectorMapProperty  {

  private boolean allowTileFetch;
	
	/**
     *  Minimum VectorMap Priority - 1
     */
    public static int MIN_PRIORITY = 1;
    
	
	/**
     *  Maximum VectorMap Priority - 7
     */
    public static int MAX_PRIORITY = 7;
    
	
	/**
     * Minimum VectorMap scaling - 3.0
     */
    public static double MIN_SCALE = 3.0;
    
    
    /**
     * Number of route map passes
     */
    private int passes;
        
    
    /**
     *  Route map tz value
     */
    private int tz;
    
    
    /**
     *  VectorTileCache LRU mechanism size @max_tiles
     */
    private int maxTiles;

    
    /**
     *  Number of *not-fetched* tiles allowed to be queued up in VectorTileCache in Sliding Mode
     */
    private int maxPendingTiles;

    
    
    
    /**
     * The prefetch delay for the initial route, in milliseconds
     */
    private long initial_prefetch_delay = 0;
    
    
    /**
     *  The prefetch interval in sliding mode, in milliseconds
     */
    private long sliding_mode_prefetch_interval = 0;
    
    
    /**
     *  Sliding mode 3D view height
     **/
    private int SLIDING_MODE_3D_HEIGHT = 0;
    
    
    /**
     *  Sliding mode 2D view height
     **/    
    private int SLIDING_MODE_2D_HEIGHT = 0;
    
    /**
     *  Tolerance value used when deciding whether to prefetch new segments
     * and drawing them in sliding mode.  Fraction of segment extension for rear view,
     * i.e 0.10 is 10%
     */
    private double prefetchTolerance = 0.0;
    
    
    /**
     *  The field of view in degrees.
     **/
    private double hFov = 0.0;
    
    
    /**
     * Maximum view distance of view frustum
     **/
    private double MAX_VIEW_DIST = 0.0;
    
    
    /**
     * The distance of far Z clipping plane
     **/
    private double MAX_Z_CLIP = 0.0;
    
    
    /**
     * The distance of near Z clipping plane
     **/
    private double MIN_Z_CLIP = 0.0;
    
    
    /**
     * The actual amount of segment extension behind the POS
     **/
    private double seg_ext_length = 0.0;
    
    
    /**
     * Determines size of the Rectangle that we will prefetch data for when moving towards a segment
     */
    private double seg_prefetch_window_width_metres = 0.0;
    
    
    /**
     * Width of the trapezoid used to detect whether POS moved into Rectangle for prefetching
     */
    private double seg_prefetch_window_width = 0.0;
    
    
    
    /**
     * Tangent of half the field of view
     */
    private double tanhhfov = 0.0;
    
    
    /**
     * Whether turn maps are prefetched in sliding mode
     */
    private boolean turn_map_prefetch_in_sliding;
    
    
    /**
     * Distance used for prefetching around POS
     */
    private double prefetch_distance = 0.0;
    
    
   /** 
    * Number of tiles prefetched during Sliding mode
    */
    private int num_prefetch_tiles_sliding = 0;
    
    /**
     *   Number of tiles prefetched during LC mode
     */
    private int num_prefetch_tiles_lc = 0;
    
    
    /**
     *  Prefetch count of previous maneuvers for Turnmap Driving View
     */
    private int num_prefetch_turnmap_maneuvers_dashboard_view = 0;
    
    
    /**
     *  Prefetch count of previous maneuvers for Turnmap Sliding Mode 2D/3D
     */
    private int num_prefetch_turnmap_maneuvers_sliding_mode = 0;
    
    
 
    
    /**
     * Same as the two-argument constructor with tile fetching allowed.
     */
    public VectorMapProperty(Preferences prefs) {
    	this(prefs, true);
    }
    
	
	/**
	 * prefs must be non-null, since loadSlidingModePrefs calls it directly.
	 */
	public VectorMapProperty(Preferences prefs, boolean allowTileFetch) {
		this.allowTileFetch = allowTileFetch;
		loadSlidingModePrefs(prefs);
	}
	
	
	/**
	 * @return maximum number of tiles in the LRU tile cache
	 */
	public int getMaxTiles() {
		return maxTiles;
	}
	
	
	
	/**
	 * @return number of route map passes
	 */
	public int getPasses() {
		return passes;
	}
	
	
	
	/**
	 * @return route map tz value
	 */
	public int getTz() {
		return tz;
	}
	
	
	
	public int getMaxPendingTiles() {
		return maxPendingTiles;
	}
	
	
	
	public void setMaxPendingTiles(int maxPendingTiles) {
		this.maxPendingTiles = maxPendingTiles;
	}
	
	
	
	public boolean isAllowTileFetch() {
		return allowTileFetch;
	}
	
	
	
	public void setAllowTileFetch(boolean allowTileFetch) {
		this.allowTileFetch = allowTileFetch;
	}
	

	
	public long getInitial_prefetch_delay() {
		return initial_prefetch_delay;
	}

	
	
	public long getSliding_mode_prefetch_interval() {
		return sliding_mode_prefetch_interval;
	}

	
	
	/**
	 * The priority and scale limits are static, so these setters change them for every instance at
	 * once.
	 */
	public static int getMIN_PRIORITY() {
		return MIN_PRIORITY;
	}

	
	/**
	 * setter for min priority for vector tile.
	 * @param min_priority min priority.
	 */
	public static void setMIN_PRIORITY(int min_priority) {
		MIN_PRIORITY = min_priority;
	}

	
	/**
	 * Getter for the max priority for vector tile.
	 * @return max priority value for vector tile.
	 */
	public static int getMAX_PRIORITY() {
		return MAX_PRIORITY;
	}

	
	/**
	 * setter for max priority for vector tile.
	 * @param max_priority max priority.
	 */
	public static void setMAX_PRIORITY(int max_priority) {
		MAX_PRIORITY = max_priority;
	}

	
	/**
	 * Getter function for the min scale.
	 * @return min scale value for vector tile. 
	 */
	public static double getMIN_SCALE() {
		return MIN_SCALE;
	}

	
	/**
	 * Setter function for the min scale.
	 * @param min_scale min scale.
	 */
	public static void setMIN_SCALE(double min_scale) {
		MIN_SCALE = min_scale;
	}

	
	public int getSLIDING_MODE_3D_HEIGHT() {
		return SLIDING_MODE_3D_HEIGHT;
	}

	
	public void setSLIDING_MODE_3D_HEIGHT(int sliding_mode_3d_height) {
		SLIDING_MODE_3D_HEIGHT = sliding_mode_3d_height;
	}

	
	public int getSLIDING_MODE_2D_HEIGHT() {
		return SLIDING_MODE_2D_HEIGHT;
	}

	
	public void setSLIDING_MODE_2D_HEIGHT(int sliding_mode_2d_height) {
		SLIDING_MODE_2D_HEIGHT = sliding_mode_2d_height;
	}

	
	public double getPrefetchTolerance() {
		return prefetchTolerance;
	}

	
	/**
	 * Changing the tolerance here leaves seg_ext_length and seg_prefetch_window_width_metres at
	 * their loaded values; set those too if they must follow.
	 */
	public void setPrefetchTolerance(double prefetchTolerance) {
		this.prefetchTolerance = prefetchTolerance;
	}

	
	public double getHFov() {
		return hFov;
	}

	
	/**
	 * tanhhfov and seg_prefetch_window_width_metres are not updated from the new field of view;
	 * set them separately.
	 */
	public void setHFov(double fov) {
		hFov = fov;
	}

	
	public double getMAX_VIEW_DIST() {
		return MAX_VIEW_DIST;
	}

	
	public void setMAX_VIEW_DIST(double max_view_dist) {
		MAX_VIEW_DIST = max_view_dist;
	}

	
	public double getMAX_Z_CLIP() {
		return MAX_Z_CLIP;
	}

	
	/**
	 * seg_ext_length and seg_prefetch_window_width_metres still reflect the far clip distance
	 * loaded at construction.
	 */
	public void setMAX_Z_CLIP(double max_z_clip) {
		MAX_Z_CLIP = max_z_clip;
	}

	
	public double getMIN_Z_CLIP() {
		return MIN_Z_CLIP;
	}

	
	public void setMIN_Z_CLIP(double min_z_clip) {
		MIN_Z_CLIP = min_z_clip;
	}

	
	public double getSeg_ext_length() {
		return seg_ext_length;
	}

	
	public void setSeg_ext_length(double seg_ext_length) {
		this.seg_ext_length = seg_ext_length;
	}

	
	public double getSeg_prefetch_window_width_metres() {
		return seg_prefetch_window_width_metres;
	}

	
	public void setSeg_prefetch_window_width_metres(
			double seg_prefetch_window_width_metres) {
		this.seg_prefetch_window_width_metres = seg_prefetch_window_width_metres;
	}

	
	public double getSeg_prefetch_window_width() {
		return seg_prefetch_window_width;
	}

	
	/**
	 * Not filled in by loadSlidingModePrefs, so this stays 0.0 until set here.
	 */
	public void setSeg_prefetch_window_width(double seg_prefetch_window_width) {
		this.seg_prefetch_window_width = seg_prefetch_window_width;
	}

	
	public double getTanhhfov() {
		return tanhhfov;
	}

	
	public void setTanhhfov(double tanhhfov) {
		this.tanhhfov = tanhhfov;
	}

	
	public boolean isTurn_map_prefetch_in_sliding() {
		return turn_map_prefetch_in_sliding;
	}
	
	
	public void setTurn_map_prefetch_in_sliding(boolean turn_map_prefetch_in_sliding) {
		this.turn_map_prefetch_in_sliding = turn_map_prefetch_in_sliding;
	}

	
	public double getPrefetch_distance() {
		return prefetch_distance;
	}

	
	public void setPrefetch_distance(double prefetch_distance) {
		this.prefetch_distance = prefetch_distance;
	}

	
	public int getNum_prefetch_tiles_sliding() { 
		return num_prefetch_tiles_sliding;
	}
	
	
	public void setNum_prefetch_tiles_sliding(int num_prefetch_tiles_sliding) {
		this.num_prefetch_tiles_sliding = num_prefetch_tiles_sliding;
	}

	
	public int getNum_prefetch_tiles_lc() {
		return num_prefetch_tiles_lc;
	}

	
	public void setNum_prefetch_tiles_lc(int num_prefetch_tiles_lc) {
		this.num_prefetch_tiles_lc = num_prefetch_tiles_lc;
	}

	
	public int getNum_prefetch_turnmap_maneuvers_dashboard_view() {
		return num_prefetch_turnmap_maneuvers_dashboard_view;
	}

	
	public void setNum_prefetch_turnmap_maneuvers_dashboard_view(
			int num_prefetch_turnmap_maneuvers_dashboard_view) {
		this.num_prefetch_turnmap_maneuvers_dashboard_view = num_prefetch_turnmap_maneuvers_dashboard_view;
	}

	
	public int getNum_prefetch_turnmap_maneuvers_sliding_mode() {
		return num_prefetch_turnmap_maneuvers_sliding_mode;
	}

	
	public void setNum_prefetch_turnmap_maneuvers_sliding_mode(
			int num_prefetch_turnmap_maneuvers_sliding_mode) {
		this.num_prefetch_turnmap_maneuvers_sliding_mode = num_prefetch_turnmap_maneuvers_sliding_mode;
	}

	
	public void setPasses(int passes) {
		this.passes = passes;
	}

	
	public void setTz(int tz) {
		this.tz = tz;
	}

	
	public void setMaxTiles(int maxTiles) {
		this.maxTiles = maxTiles;
	}
	
	
	public void setInitial_prefetch_delay(long initial_prefetch_delay) {
		this.initial_prefetch_delay = initial_prefetch_delay;
	}
	
	
	public void setSliding_mode_prefetch_interval(long sliding_mode_prefetch_interval) {
		this.sliding_mode_prefetch_interval = sliding_mode_prefetch_interval;
	}
	
	
	
	/**
	 * The three derived values at the end read MAX_Z_CLIP, hFov and prefetchTolerance, so they
	 * must stay after the lines that load those.
	 */
	private void loadSlidingModePrefs(Preferences prefs) {
		passes = prefs.getrouteMapPasses();
		tz = prefs.getrouteMapTz();
		maxTiles = prefs.getmaxTileCache();
		// Loaded from the same preference as num_prefetch_tiles_sliding, so both start equal. Each
		// setter changes only its own field afterwards.
		maxPendingTiles = prefs.getNumPrefetchTilesSliding();
		turn_map_prefetch_in_sliding = prefs.getTurnMapPrefetchSliding();
		prefetch_distance = prefs.getMinPrefetch_distance();
		MAX_Z_CLIP = prefs.getmaxZclip(); 
		MIN_Z_CLIP = prefs.getminZclip();
		hFov = prefs.getslidingModeFov();
		MAX_VIEW_DIST = prefs.getSlidingModeMaxViewDist();	
		SLIDING_MODE_2D_HEIGHT = prefs.getCameraHeight2D();		
		SLIDING_MODE_3D_HEIGHT = prefs.getCameraHeight3D();
		prefetchTolerance = prefs.getPrefetchTolerance();
		// Preference value in seconds scaled to milliseconds, e.g. 2 becomes 2000.
		initial_prefetch_delay = prefs.getInitialPrefetchDelay() * 1000;   // need milli secs
		sliding_mode_prefetch_interval = prefs.getSlidingPrefetchDelay() * 1000;  // need milli secs				
		num_prefetch_tiles_sliding = prefs.getNumPrefetchTilesSliding();
		num_prefetch_tiles_lc = prefs.getNumPrefetchTilesLC();				
		num_prefetch_turnmap_maneuvers_dashboard_view = prefs.get_num_prefetch_turnmap_maneuvers_dashboard_view();	
		num_prefetch_turnmap_maneuvers_sliding_mode = prefs.get_num_prefetch_turnmap_maneuvers_sliding_mode();	
		// Extension behind the position as a fraction of the far clip distance, e.g. 1000 * 0.10 =
		// 100.
		seg_ext_length = MAX_Z_CLIP * prefetchTolerance;						
		// Half-width of the view at the far clip plane, scaled by the tolerance. With hFov 90,
		// tan(45 degrees) = 1, so 0.10 * 1 * 1000 = 100.
		seg_prefetch_window_width_metres = prefetchTolerance * Math.tan((Math.toRadians(hFov/2)))*MAX_Z_CLIP;
		// hFov is in degrees and halved before conversion. A field of view near 180 makes this
		// very large.
		tanhhfov =  Math.tan((Math.toRadians(hFov/2))); 	
	}
	
	
}
