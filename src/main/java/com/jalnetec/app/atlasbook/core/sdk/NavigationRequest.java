/*
 * Describes one navigation request through a type code from the NAVI_REQUEST_* set plus only the
 * fields that type needs. Each specialized constructor fixes the request type and fills its own
 * fields; every other field keeps its Java default (null, 0 or false) until a setter fills it. A
 * consumer should therefore read the fields that match getNaviRequestType. The int requestType and
 * the location type are held separately and are not derived from the navigation request type.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.pal.gps.GPSPosition;

public class NavigationRequest implements ISdkRequest
{
    /**
     * Codes stored in mNaviRequestType. The specialized constructors choose one themselves, while
     * the two place constructors take it from the caller.
     */
    public static short NAVI_REQUEST_SUMMARY = (short)0;
    public static short NAVI_REQUEST_NEW_FIXED_GPS = (short)1;
    public static short NAVI_REQUEST_START_NAVIGATION = (short)2;
    public static short NAVI_REQUEST_START_NAVIGATION_FROM_SUMMARY = (short)3;
    public static short NAVI_REQUEST_GET_SUM_MAP_FROM_NAVIGATING = (short)4;
    public static short NAVI_REQUEST_SHOW_DIRECTION = (short)5;
    public static short NAVI_REQUEST_ANNOUNCE = (short)6;
    public static short NAVI_REQUEST_DETOUR = (short)7;
    public static short NAVI_REQUEST_START_DETOUR = (short)8;
    public static short NAVI_REQUSET_RESUME_NAVIGATION = (short)9;
    public static short NAVI_REQUEST_RECALCULATE = (short)10;
    public static short NAVI_REQUEST_RIGISTER = (short)11;
    /**
     * Location codes for the single-place constructor: 0 means the start is the current location,
     * so the given place becomes the destination.
     */
    public static int NAVI_START_TYPE_MY_LOCATION = 0;
    public static int NAVI_DEST_TYPE_MY_LOCATION = 1;
    public static int NAVI_LOCATION_NORMAL_TYPE = 2;
    
    private short mNaviRequestType;
    private Place mOrigin;
    private Place mDestination;
    private int mNaviLocType;
    private GPSPosition mOriginPos;
    private RouteParameters mRp;
    /**
     * Route ids used together with origin and destination by the summary-map constructor.
     */
    private byte[] mRouteIds;
    private GPSPosition mNewFixedPos;
    private int mAnnounceIndex;
    private DetourParameters mDp;
    /**
     * Separate from mNaviRequestType; it stays 0 unless setRequestType is called.
     */
    private int requestType=0;
    private ITrip detourTrip;
    private boolean isCongestionDetour=false;
    private boolean isClearDetourRecalc = false;
    
    private double mRecalcLat;
    private double mRecalcLon;
    private int mRecalcReason;
    
    /**
     * Leaves mNaviRequestType at 0, which equals NAVI_REQUEST_SUMMARY, so isStaticRequest returns
     * true until the type is set.
     */
    public NavigationRequest() {
    }
    
    public boolean isClearDetourRecalc() {
        return isClearDetourRecalc;
    }
    
    /**
     * Returns this for chaining; the flag defaults to false.
     */
    public NavigationRequest setClearDetourRecalc(boolean isClearDetourRecalc) {
        this.isClearDetourRecalc = isClearDetourRecalc;
        return this;
    }
    
    /**
     * Recalculation request: it stores the position and reason and sets type 10, leaving the
     * places null.
     */
    public NavigationRequest(double reclacLat, double recalcLon, int reason) {
        mRecalcLat = reclacLat;
        mRecalcLon = recalcLon;
        mRecalcReason = reason;
        mNaviRequestType = NAVI_REQUEST_RECALCULATE;
    }
    
    public NavigationRequest(int announceIndex){
       mAnnounceIndex=announceIndex;
       mNaviRequestType=NAVI_REQUEST_ANNOUNCE;
    }
    
    /**
     * With locationType 0 and place P, destination is P and origin stays null. With 1 or 2, origin
     * is P and destination stays null. The request type comes from the caller.
     */
    public NavigationRequest(Place place, int locationType, short requestType) {
        if(locationType == NAVI_START_TYPE_MY_LOCATION) {
            mDestination= place;
        } else {
            mOrigin = place;
        }
        mNaviRequestType = requestType;
        mNaviLocType = locationType;
    }
    
    /**
     * Two-place request; the location type is fixed at NAVI_LOCATION_NORMAL_TYPE (2).
     */
    public NavigationRequest(Place origin, Place destination, short requestType) {
        mOrigin = origin;
        mDestination = destination;
        mNaviRequestType = requestType;
        mNaviLocType = NAVI_LOCATION_NORMAL_TYPE;
    }
    
    /**
     * Detour request (type 7), recording whether it was triggered by congestion.
     */
    public NavigationRequest(DetourParameters dp, boolean isCongestionDetour){
        mDp=dp;
        this.isCongestionDetour=isCongestionDetour;
        mNaviRequestType=NAVI_REQUEST_DETOUR;
    }
    
    /**
     * Starts navigation on an already computed detour trip (type 8).
     */
    public NavigationRequest(ITrip detourTrip){
        this.detourTrip=detourTrip;
        mNaviRequestType=NAVI_REQUEST_START_DETOUR;
    }
    
    /**
     * Delivers a new GPS fix (type 1), readable through getNewFixedPos.
     */
    public NavigationRequest(GPSPosition pos){
        mNewFixedPos = pos;
        mNaviRequestType = NAVI_REQUEST_NEW_FIXED_GPS;
    }
    
    /**
     * Sets type 4 and stores the route ids with both places.
     */
    public NavigationRequest(byte[] routeIDs, Place origin, Place destination){
        mRouteIds=routeIDs;
        mOrigin=origin;
        mDestination = destination;
        mNaviRequestType = NAVI_REQUEST_GET_SUM_MAP_FROM_NAVIGATING;
    }
    
    public double getRecalcLat() {
        return mRecalcLat;
    }
    
    public void setRecalcLat(double mRecalcLat) {
        this.mRecalcLat = mRecalcLat;
    }
    
    public double getRecalcLon() {
        return mRecalcLon;
    }
    
    public void setRecalcLon(double mRecalcLon) {
        this.mRecalcLon = mRecalcLon;
    }
    
    public int getRecalcReason() {
        return mRecalcReason;
    }
    
    public void setRecalcReason(int recalcReason) {
        this.mRecalcReason = recalcReason;
    }
    
    public ITrip getDetourTrip() {
        return detourTrip;
    }
    
    public void setDetourTrip(ITrip detourTrip) {
        this.detourTrip = detourTrip;
    }
    
    public boolean isCongestionDetour() {
        return isCongestionDetour;
    }
    
    public void setCongestionDetour(boolean isCongestionDetour) {
        this.isCongestionDetour = isCongestionDetour;
    }
    
    public void setRouteParameters(RouteParameters rp){
        mRp=rp;
    }
    
    public RouteParameters getRouteParameters(){
        return mRp;
    }
    
    public void setDetourParameters(DetourParameters dp){
        mDp=dp;
    }
    
    public DetourParameters getDetourParameters(){
        return mDp;
    }
    
    public int getAnnounceIndex(){
        return mAnnounceIndex;
    }
    
    public void setAnnounceIndex(int aIndex){
        mAnnounceIndex=aIndex;
    }
    
    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     * Code 1007 identifies every navigation request, whatever its NAVI_REQUEST_* type.
     */
    public int getType()
    {
        return 1007;
    }

    public int describeContents()
    {
        return 0;
    }

    public int getNaviLocationType(){
        return mNaviLocType;
    }
    
    public void setNaviLocationType(int naviLocationType){
        mNaviLocType=naviLocationType;
    }
    
    public short getNaviRequestType(){
        return mNaviRequestType;
    }
    
    /**
     * True only for SHOW_DIRECTION (5) or SUMMARY (0). For example, a type 2 start-navigation
     * request gives false.
     */
    public boolean isStaticRequest() {
        return (mNaviRequestType == NAVI_REQUEST_SHOW_DIRECTION || 
                mNaviRequestType == NAVI_REQUEST_SUMMARY) ;
    }
    
    public void setNaviRequestType(short naviRequestType){
        mNaviRequestType=naviRequestType;
    }
    
    public GPSPosition getOriginPos(){
        return mOriginPos;
    }
    
    public void setOriginPos(GPSPosition originPos){
        mOriginPos=originPos;
    }
    
    public byte[] getRouteIds(){
        return mRouteIds;
    }
    
    public void setRouteIds(byte[] routeIds){
        mRouteIds=routeIds;
    }

    public GPSPosition getNewFixedPos() {
        return mNewFixedPos;
    }    
    
    public void writeToParcel(Parcel dest, int flags)
    {
    }
    
    public void setOrigin(Place origin) {
        mOrigin = origin;
     }

    public void setDestination(Place destination) {
        mDestination = destination;
    }
    
    public Place getOrigin() {
        return mOrigin;
    }

    public Place getDestination() {
        return mDestination;
    }
}
