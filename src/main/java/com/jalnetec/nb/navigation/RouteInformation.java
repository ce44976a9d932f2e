package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Place;

/**
 * Read view of a calculated route. Maneuvers are addressed by int ID, and getManeuverCount
 * includes non-significant maneuvers. The only mutator here is setRouteError, so implementations
 * carry mutable error state.
 */
public interface RouteInformation {

    /** Get the origin place of the route */
    public Place getOrigin();

    /** Get the destination place of the route */
    public Place getDestination();

    /**
     * Get total route length
     * 
     * @return total distance
     */
    public double getTotalDistance();

    /**
     * Get total route travel time.
     * 
     * @return total travel time
     */
    public double getTotalTime();

    /**
     * Get free-flow route travel time to the specified maneuver.
     * 
     * @param maneuverID
     *            ID of the maneuver
     * @return travel time
     */
    public long getFreeFlowTripTime(int maneuverID);

    /**
     * Get actual route travel time to the specified maneuver.
     * 
     * @param maneuverID
     *            ID of the maneuver
     * @return travel time
     */
    public long getActualTripTime(int maneuverID);

    /**
     * Get total trip delay to the specified maneuver.
     * 
     * @param maneuverID
     *            ID of the maneuver
     * @return trip delay
     */
    public long getTotalTripDelay(int maneuverID);

    /**
     * Get total trip delay to the specified maneuver.
     * 
     * @param maneuverID
     *            ID of the maneuver
     * @return trip delay in seconds
     */
    public double getTotalTripDelaySeconds(int maneuverID);

    /**
     * Get the trip delay percentage.
     * 
     * @return trip delay in percentage
     */
    public int getTripDelayPercentage();

    /**
     * Get the next significant maneuver ID, beginning with the <b>maneuverID</b>.
     * 
     * @param maneuverID
     *            the beginning ID
     * @return maneuver ID
     */
    public int getNextSignificantManeuver(int maneuverID);

    /**
     * Get the previous significant maneuver ID, beginning with the <b>maneuverID</b>.
     * 
     * @param maneuverID
     *            the beginning ID
     * @return maneuver ID
     */
    public int getPrevSignificantManeuver(int maneuverID);

    /**
     * Get the total number of maneuvers, including non-significant ones.
     * 
     * @return total number of maneuvers
     */
    public int getManeuverCount();

    /**
     * Get information about the specified maneuver.
     * 
     * @param maneuverID
     *            the ID of the maneuver
     * @return <code>NavManeuver</code> for specified route location
     */
    public NavManeuver getManeuver(int maneuverID);

    /**
     * Tells whether the specified maneuver is significant.
     * 
     * @param maneuverID
     *            the ID of the maneuver
     * 
     * @return true if the maneuver is significant
     */
    public boolean isSignificantManeuver(int maneuverID);

    /**
     * Fetch a generated text summary describing the trip.
     * 
     * @param guidanceInfo
     *            property configuration
     * @param abbreviated
     *            whether to generate a short version
     * 
     * @return trip summary
     */
    public FormattedTextBlock getTripSummary(GuidanceInformation guidanceInfo, boolean abbreviated);

    /**
     * Fetch an image resource ID, of the default arrow icon for the specified
     * maneuver.
     * 
     * @param maneuverID
     *            index corresponding to maneuver
     * @param platformId 
     * 			the platform id
     * @param  guidanceInfo
     * 			the guidance configuration for this query
     * 
     * @return image resource id
     */
    public String getTurnImageId(int maneuverID, int platformId, GuidanceInformation guidanceInfo);

    /**
     * Generates a text description for the specified route maneuver.
     * 
     * @param maneuverID
     *            index corresponding to maneuver
     * @param abbreviated
     *            whether to generate shorter version
     * @param guidanceInfo
     *            property configuration
     * @param override
     *            override guidance specifications (ie, first-person,
     *            imperative, etc)
     * @return formatted maneuver text
     */
    public FormattedTextBlock getManeuverText(int maneuverID, boolean abbreviated, GuidanceInformation guidanceInfo, boolean override);

    /**
     * Get the road name of the specified stack.
     * 
     * @param maneuverID
     *            corresponding to stack
     * @param abbreviated
     *            whether to generate a shorter version
     * @param guidanceInfo
     *            property configuration
     * @param override
     *            override guidance specifications (ie, first-person,
     *            imperative, etc)
     * @return the road name of this stack
     */
    public FormattedTextBlock getStackText(int maneuverID, boolean abbreviated, GuidanceInformation guidanceInfo, boolean override);

    /**
     * Fetch a generated text statement for trip arrival.
     * 
     * @param abbreviated
     *            whether to generate a shorter version
     * @param guidanceInfo
     *            property configuration
     * @param override
     *            override guidance specifications (ie, first-person,
     *            imperative, etc)
     * @return generated arrival text
     */
    public FormattedTextBlock getArrivalText(boolean abbreviated, GuidanceInformation guidanceInfo, boolean override);
    
    /**
     * Get the ID associated with this route.
     * 
     * @return ID of the route
     */
    public byte[] getRouteID();

    /**
     * Gets the voice file associated with a route.
     * 
     * @param voiceFileId
     *            the ID of the voice file
     * @return voice file data
     */
    public byte[] getVoiceFile(String voiceFileId);

    /**
     * Number of ferry maneuvers in this route.
     */
    public int getNumFerryManeuver();

    /**
     * Route error code, kept as a short. It is set through setRouteError.
     */
    public short getRouteError();

    /**
     * Replaces the stored route error code.
     */
    public void setRouteError(short errorId);
}
