package com.jalnetec.nb.internal.data;

/**
 * Visitor called once for each segment of a polyline, with plain double coordinates.
 */
public interface IPolyLineEnum {
    /** 
     * Calls back for each segment of this polyline           
     * @param startLat latitude of segment start point
     * @param startLon longitude of segment start point
     * @param endLat latitude of segment end point     
     * @param endLon longitude of segment end point
     * */
	boolean onSegment(double startLat, double startLon, double endLat, double endLon);
}
