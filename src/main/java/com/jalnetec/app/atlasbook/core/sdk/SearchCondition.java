/*
 * Collects the inputs for one search: free text, a bounding box given by two corner points, a
 * position, venue and category ids, a maneuver number, a time, a cache type, SDK search parameters
 * and an int "where" code. The where code alone drives the two boolean queries, which tell a
 * caller whether the search concerns navigation info and whether it needs the current GPS fix.
 * Every field is independent and optional; unset fields keep Java defaults.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.SearchParameters;

/**
 * This class wraps all the search parameters.
 */
public class SearchCondition {
    
    private String searchText;
    
    
    /**
     * Two corners of the search area. Both stay null unless they are set.
     */
    private GPSPoint topLeft;
    private GPSPoint bottomRight;
    // cache
    private byte cacheType;
    
    
    
    /**
     * Defaults to 0, for which both isNavInfoSearch and isNeedCurrentGPS return false.
     */
    private int where = 0;

    private SearchParameters searchParameters;

    /**
     * Defaults to 0 until setWhen is called.
     */
    private long when;

    private double latitude;
    private double longitude;
    private String venueId;
    private String cateCode;
    /**
     * Defaults to 0; the setter's parameter is spelled differently from the field, but both refer
     * to this value.
     */
    private int manueverNum;


    public int getManueverNum() {
        return manueverNum;
    }

    public void setManueverNum(int maneuverNum) {
        this.manueverNum = maneuverNum;
    }
    
    /**
     * True only for where values 4 and 6, both of which also make isNeedCurrentGPS true.
     */
    public boolean isNavInfoSearch() {
        return (where == 4)
                || (where == 6);
    }
    
    /**
     * True for 1, 4 and 6. For example, where 1 needs GPS but is not a nav-info search, while
     * where 2 needs neither.
     */
    public boolean isNeedCurrentGPS() {
        return (where == 1
                || where == 4
                || where == 6);
    }
            
    
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public SearchParameters getSearchParameters() {
        return searchParameters;
    }

    public void setSearchParameters(SearchParameters searchParameters) {
        this.searchParameters = searchParameters;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getCateCode() {
        return cateCode;
    }

    public void setCateCode(String cateCode) {
        this.cateCode = cateCode;
    }

    public int getWhere() {
        return where;
    }

    /**
     * Returns this, so a condition can be built and given its where code in one expression.
     */
    public SearchCondition setWhere(int where) {
        this.where = where;
        return this;
    }

    public long getWhen() {
        return when;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public GPSPoint getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(GPSPoint topLeft) {
        this.topLeft = topLeft;
    }

    public GPSPoint getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(GPSPoint bottomRight) {
        this.bottomRight = bottomRight;
    }

    public byte getCacheType() {
        return cacheType;
    }

    public void setCacheType(byte cacheType) {
        this.cacheType = cacheType;
    }
    
    
}
