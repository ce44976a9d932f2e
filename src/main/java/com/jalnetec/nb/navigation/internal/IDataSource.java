/*
 * Query contract through which navigation code reads route and guidance state, mostly indexed by
 * maneuver step. A few setters feed it destination, preferences, route options, traffic announce
 * mode and a position override. Many getters declare DataSourceException, which is unchecked, so
 * callers are not forced to catch it.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteOptions;

import java.util.Vector;

public interface IDataSource {

	/**
	 * Step-based and trip-wide getters: trip distance and time come in total and remaining pairs.
	 */
	public int getStepDataSource(int step) throws DataSourceException;
	public double getTripDistanceDataSource() throws DataSourceException;
	public double getTripRemainDistanceDataSource() throws DataSourceException;
	public long getTripTimeDataSource() throws DataSourceException;
	public long getTripRemainTimeDataSource() throws DataSourceException;
	public int  getTotalStepsDataSource(int step) throws DataSourceException;
	/**
	 * setPosOverride and clearPosOverride work as a pair; any override set stays until it is
	 * cleared.
	 */
	public void clearPosOverride();
	public void setPosOverride(int i);
	public void setTrafficAnnounceMode(int mode);
	public void setPreferences(Preferences pref);
	public void setDestination(Place espr);
	public void setrouteSettings(RouteOptions espr);
	public RouteOptions getRouteSettingsDataSource() throws DataSourceException;
	public boolean getNavigatingDataSource() throws DataSourceException;

	/**
	 * Several distance getters have a Projected twin that takes the same arguments, here and for
	 * the plain distance and speed-camera distances below.
	 */
	public double getAheadDistanceDataSource(int step)throws DataSourceException;
	public double getProjectedAheadDistanceDataSource(int step)throws DataSourceException;
	/**
	 * Destination and alternate street names each come in a plain and a Base variant for the same
	 * step.
	 */
	public String getDestinationStreetNameBaseDataSource(int step) throws DataSourceException;
	public String getDestinationStreetNameDataSource(int step)throws DataSourceException;
	public double getManeuverDistanceDataSource(int step)throws DataSourceException;
	public int getTrafficAnnounceMode();
	public Place getStartLocationDataSource() throws DataSourceException;
	public Place getDestinationLocationDataSource() throws DataSourceException;

	// Nav Data
	public double getDistanceDataSource(int step) throws DataSourceException;
    public double getProjectedDistanceDataSource(int step) throws DataSourceException;
    public int getCurrentManeuver();
	/**
	 * These four getters declare no DataSourceException, unlike their neighbours.
	 */
	public boolean isRightSideTraffic(int step);
	public double getStackDistanceDataSource(int step);
	public double getMaxDistanceDataSource() throws DataSourceException;
	public String getStackCodeDataSource(int step)   throws DataSourceException;
	public String getCountryCode(int step);
	public String getAlternateNameDataSource(int step) throws DataSourceException;
	public String getAlternateNameBaseDataSource(int step) throws DataSourceException;
	public String getOriginStreetNameDataSource(int step)throws DataSourceException;
	public String getTurnCodeDataSource(int step)   throws DataSourceException;
	public boolean getTowardDataSource(int step) throws DataSourceException;
	public boolean getUnnamedDataSource(int step) throws DataSourceException;
	public boolean getUnnamedIntersectionDataSource(int step) throws DataSourceException;
	/**
	 * Pronunciation ids are returned as strings here, while the pronunciations themselves are
	 * gathered through the Vector-filling methods below.
	 */
	public String getUnnamedPronunIdDataSource(int step)  throws DataSourceException;
	public String getUnnamedIntersectionPronunIdDataSource(int step)  throws DataSourceException;
	public String getUnnamedOriginPronunIdDataSource(int step)  throws DataSourceException;
	public String getCardinalDirectionDataSource(int step)   throws DataSourceException;
	public String getTrafficTurnCodeDataSource();

	/**
	 * These fill the Vector the caller supplies instead of returning a result, so the caller owns
	 * the container.
	 */
	public void getOriginPronunDataSource(int step, Vector v)  throws DataSourceException ;
	public void getDestinationPronunBaseDataSource(int step, Vector v)  throws DataSourceException ;
	public void getDestinationPronunDataSource(int step, Vector v)  throws DataSourceException ;
	public void getIntersectionPronunDataSource(int step, Vector v)  throws DataSourceException ;
	public void getTrafficSource(int step, Vector v)  throws DataSourceException ;

	/**
	 * Trip-wide traffic and ferry summaries; none take a step argument or declare an exception.
	 */
	public int getTrafficDelayPercentage();
	public int getFerriesRemaining();
	public long getTrafficDelay();
	public boolean isTrafficDelay();
	public boolean isFerryOnRoute();

	/**
	 * Indexed by a position argument, not a step like most getters here.
	 */
	public int getNavManeuverPosDataSource(int pos) throws DataSourceException;
	public boolean isInCongestion() ;

	/**
	 * Next-congestion and next-incident queries take no step argument and declare no exception.
	 */
	public double getNextCongestionLength();
	public double getNextCongestionDistance();
	public int getNextCongestionManeuver();
	public long getTrafficDelayTime();

	public double getNextIncidentDistance();
	public int getNextIncidentMan();

	/**
	 * Speed-camera queries come in a plain and a projected distance, plus a show flag.
	 */
	public double getSpeedCameraRemainDistance();
	public double getProjectedSpeedCameraRemainDistance();
	public boolean showSpeedCamera();

}
