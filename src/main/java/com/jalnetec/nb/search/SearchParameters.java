package com.jalnetec.nb.search;

import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.pal.gps.Point;
import com.jalnetec.pal.gps.Position;

/**
 * This class defines the different search parameters used for performing a Proximity search.
 * 
 */
public abstract class SearchParameters {

	/**
	 * This is the starting page size. setDesiredResultCount replaces it without any bounds check.
	 */
	private static final int DEFAULT_NUM_POIS = 10;

	/**
	 * Use "carousel-lite" style search request.
	 */
	public static final String RESULT_STYLE_CAROUSEL_LITE = "carousel-lite";

	/**
	 * Start a new search.
	 */
	public static final byte SEARCH_START = 1;

	/**
	 * Request the next page of results for the current position.
	 */
	public static final byte SEARCH_NEXT = 2;

	/**
	 * Request the previous page of results for the current position.
	 */
	public static final byte SEARCH_PREV = 3;

	/**
	 * ProxPOI requests that are made by the user.
	 */
	public static final byte SOURCE_USER = 0;

	/**
	 * ProxPOI requests that are initiated by the Carousel.
	 */
	public static final byte SOURCE_CAROUSEL = 1;

	/**
	 * ProxPOI requests initiated from other navigation UIS (such as Arrival Summary).
	 */
	public static final byte SOURCE_NAV = 2;

	/**
	 * Used as a placeholder in the iteration state so that it is not null.
	 */
	private static final Object emptyState = new byte[0];

	/**
	 * Route-ID
	 */
	protected byte[] routeID;

	/**
	 * ManeuverNumber
	 */
	protected int maneuverNumber = -1;

	/**
	 * Language
	 */
	protected String language = "en-US";

	/**
	 * Number of POIs the user is hoping to get back.
	 */
	protected int resultCountRequested = DEFAULT_NUM_POIS;

	/**
	 * Search state returned on last ProxPOI result. Used for iteration.
	 */
	protected Object state = emptyState;

	/**
	 * Type of iteration being performed in this search.
	 */
	protected byte searchStyle = SEARCH_START;

	/**
	 * Search position
	 */
	protected Position position;

	/**
	 * Search Scheme
	 */
	protected String scheme;

	/**
	 * Whether Premium/AAA is requested in the result.
	 */
	protected boolean wantPremium;

	/**
	 * Whether enhanced is requested in the result.
	 */
	protected boolean wantEnhanced;

	/**
	 * Whether HTML is requested instead of plaintext.
	 */
	protected boolean wantFormatted;

	/**
	 * Pair vector used for search filters
	 */
	protected SearchFilter searchFilter;

	/**
	 * The top left boundary point (lat, lon)
	 */
	protected Point boundingPointTop = null;

	/**
	 * The bottom right boundary point (lat, lon)
	 */
	protected Point boundingPointBottom = null;	

	/**
	 * Search source only to be used by ProxPOI requests.
	 */
	protected byte searchSource = SOURCE_USER;

	/**
	 * Only GPSPosition and Point are accepted. Null and every other Position type throw the same
	 * exception.
	 */
	protected SearchParameters(Position p) {
		this.position = p;
		if (p == null) {
			// Position is required for proximity searches.
			throw new IllegalArgumentException("Unknown position type");
		} else if (p instanceof GPSPosition) {
			// Valid location classes (for now).
		} else if (p instanceof Point) {
			// Valid location classes (for now).
		} else {
			// Unknown location class.
			throw new IllegalArgumentException("Unknown position type");
		}
	}

	/**
	 * @return the route ID
	 */
	public byte[] getRouteID() {
		return routeID;
	}

	/**
	 * Set the route id for along route search.
	 * Only applies to route search, it is not in effect for Proximity Search
	 * @param routeID The route id to set
	 */
	public void setRouteID(byte[] routeID) {
		this.routeID = routeID;
	}

	/**
	 * Get the maneuver number of along route search.
	 * Only applies to route search, it is not in effect for Proximity Search
	 * @return the maneuverNumber
	 */
	public int getManeuverNumber() {
		return maneuverNumber;
	}

	/**
	 * Set the maneuver number for along route search.
	 * Only applies to route search, it is not in effect for Proximity Search
	 * @param maneuverNumber The maneuver number to set
	 */
	public void setManeuverNumber(int maneuverNumber) {
		this.maneuverNumber = maneuverNumber;
	}

	/**
	 * Get the language for the search.
	 * @return the selected language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Set the language for the search.
	 * @param language The language to use
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/** Returns the number of results user wants back.
	 * Defaults to 10.
	 * @return the desired number of results
	 */
	public int getDesiredResultCount() {
		return resultCountRequested;
	}

	/** Sets the desired number of results in each page.
	 * Defaults to 10.
	 * @param resultCount the desired number of results in each page
	 */
	public void setDesiredResultCount(int resultCount) {
		// No range check; zero or negative counts are stored as given.
		this.resultCountRequested = resultCount;
	}

	/**
	 * Gets the Position to search around.
	 * 
	 * @return The position for search
	 * 
	 */
	public Position getPosition() {
		return this.position;
	}

	/**
	 * 
	 * Sets the Position to search around.
	 * 
	 * @param position The position for search
	 * 
	 * @see #setIterationCommand(byte, SearchInformation)
	 */
	public void setPosition(Position position) {
		// Unlike the constructor, this accepts any Position, including null.
		this.position = position;
	}

	/**
	 * Get this object's ProxPOIScheme for future ProxPOI search requests
	 * 
	 * @return ProxPOIScheme
	 */
	public String getScheme() {
		return scheme;
	}

	/**
	 * 
	 * Sets the type of search to be executed next.  SEARCH_PREV and SEARCH_NEXT require information about previous searches.
	 * If SEARCH_PREV or SEARCH_NEXT are set, SearchInformation object must be provided.
	 * 
	 * @param searchType
	 *            can be one of SEARCH_START, SEARCH_PREV, SEARCH_NEXT
	 * @param searchInfo
	 *            A SearchInformation object, required for SEARCH_PREV or SEARCH_NEXT, otherwise it is ignored.
	 * @throws IllegalArgumentException When invalid parameters are specified.
	 */
	public void setIterationCommand(byte searchType,
			SearchInformation searchInfo) {
		// A byte other than the three SEARCH_ constants is rejected before any field changes.
		if (searchType != SEARCH_START && searchType != SEARCH_PREV
				&& searchType != SEARCH_NEXT) {
			throw new IllegalArgumentException("Unknown search style");
		}
		searchStyle = searchType;
		// Paging needs the opaque state from the previous result, so a null searchInfo is refused
		// for these two commands.
		if (searchType == SEARCH_PREV || searchType == SEARCH_NEXT) {
			if (searchInfo != null) {
				// Stored as returned; the SearchInformation decides what the state holds.
				state = searchInfo.getResultState();
			} else {
				throw new IllegalArgumentException(
				"ProxPOIInformation cannot be null.");
			}
		} else {
			// A new search drops any saved paging state and goes back to the shared non-null
			// placeholder.
			state = emptyState;
		}
	}

	/**
	 * Retrieves the iteration command, not for access by users!
	 * 
	 * @return the type of global search command being performed
	 */
	public byte getIterationCommand() {
		return searchStyle;
	}

	/**
	 * Retrieves the search state information, usually stored in the search information
	 * for the last set of results that were returned. This is internal and
	 * should not be useful to users.
	 * 
	 * @return Search state for global search requests.
	 */
	public Object getIterationState() {
		return state;
	}

	/**
	 * Fetches the filter for the search.
	 * 
	 * @return filter search name and parameters
	 */
	public SearchFilter getSearchFilter() {
		// This class never assigns searchFilter, so it stays null unless a subclass sets it. The
		// name, category and filter helpers below call into it directly.
		return searchFilter;
	}

	/**
	 * Sets the name to search for in the search filter.
	 * 
	 * @param searchName the text to search for
	 */
	public void setSearchName(String searchName) {
		getSearchFilter().setSearchName(searchName);
	}

	/**
	 * Adds a search category to the search filter.
	 * Passing this category code to the server.
	 * @param catCode category code to be passed to the server.
	 */
	public void addSearchCategory(String catCode) {
		getSearchFilter().addSearchCategory(catCode);
	}

	/**
	 * Removes all the search categories that are used for search.
	 * 
	 */
	public void clearSearchCategories() {
		getSearchFilter().clearSearchCategories();
	}
	
	/**
	 * Sets the boundary of the search.  You must specify both points if you wish
	 * to use this feature.
	 * 
	 * @param topLeft the top left point of the boundary
	 * @param bottomRight the bottom right point of the boundary
	 */
	public void setBoundary(Point topLeft, Point bottomRight) {
		// Neither point is checked, so one of them can be null.
		this.boundingPointTop = topLeft;
		this.boundingPointBottom = bottomRight;
	}

	/**
	 * Gets the boundary top left point.
	 * @return The top left point.
	 */
	public Point getTopLeftBoundaryPoint() {
		return this.boundingPointTop;
	}

	/**
	 * Gets the boundary bottom right point.
	 * @return The bottom right point.
	 */
	public Point getBottomRightBoundaryPoint() {
		return this.boundingPointBottom;
	}

	/**
	 * There are three types of POIs, Premium, Enhanced and Regular. Specify the type of POIs you want to search.
	 * <p>
 	 * To retrieve premium POIs only, call: enableExtendedPOI(true, false, boolean) 
 	 * <p>
 	 * To retrieve enhanced POIs only, call: enableExtendedPOI(false, true, boolean) 
	 * @param wantPremiumPOI Specify whether to search for Premium POIs
	 * @param wantEnhancedPOI Specify whether to search for Enhanced POIs
	 * @param wantFormattedContent specify whether to get plain text or HTML of the response.
	 */
	public void enableExtendedPOI(boolean wantPremiumPOI, boolean wantEnhancedPOI, boolean wantFormattedContent) {
		// Each call overwrites all three flags, so a caller changing one must pass the other two
		// again.
		this.wantPremium = wantPremiumPOI;
		this.wantEnhanced = wantEnhancedPOI;
		this.wantFormatted = wantFormattedContent;
	}

	/**
	 * Whether Premium/AAA POI is requested.
	 * 
	 * @return true if Premium/AAA POI is requested.
	 * @see #enableExtendedPOI(boolean, boolean, boolean)
	 */
	public boolean wantPremium() {
		return wantPremium;
	}

	/**
	 * Whether Enhanced POI is requested.
	 * 
	 * @return true if Enhanced POI is requested.
	 * @see #enableExtendedPOI(boolean, boolean, boolean)
	 */
	public boolean wantEnhanced() {
		return wantEnhanced;
	}

	/**
	 * Whether HTML format of Premium/Enhanced POI is requested.
	 * 
	 * @return true if HTML format of Premium/Enhanced POI is requested.
	 * @see #enableExtendedPOI(boolean, boolean, boolean)
	 */
	public boolean wantFormatted() {
		return wantFormatted;
	}

	/**
	 * Add the entire set of filter Pairs from another filter
	 * 
	 * @param searchFilter the filter to dip into
	 */
	public void addFilter(SearchFilter searchFilter) {
		getSearchFilter().addAll(searchFilter);
	}

	/**
	 * Get the search source.
	 * The search source is used to tell the server
	 * where this request is coming from.
	 *
	 * @return search source
	 */
	public byte getSearchSource() {
		return searchSource;
	}

	/**
	 * Sets the Search source.
	 * This method should only be used when a
	 * ProxPOI search request is used.  This sets
	 * the search source to be used with the ProxPOI search
	 * and is used to tell the server where the request is coming from.
	 * For example if the ProxPOI request is coming from Carousel.
	 * <p>Valid search sources are:
	 * <li>SOURCE_USER</li>
	 * <li>SOURCE_CAROUSEL</li>
	 * <li>SOURCE_NAV</li>
	 *
	 * @param searchSource search source
	 */
	public void setSearchSource(byte searchSource) {
		// Stored as given, with no range check against the SOURCE_ constants.
		this.searchSource = searchSource;
	}
}
