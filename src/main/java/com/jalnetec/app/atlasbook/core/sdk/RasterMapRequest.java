/*
 * Describes one raster map image request: its center position, image size, scale, rotation,
 * optional route ids to draw and flags for address and traffic data. All values are set through
 * setters after construction and read back by the code that fetches the map. It reports type 1006,
 * the same code RasterMapReply uses.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Raster map request.
 */
public class RasterMapRequest implements ISdkRequest {
    private static final int TYPE = 1006;
    private double mLat;
    private double mLon;
    /**
     * An extra request code that defaults to 0 and is changed only by setREQUESTTYPE.
     */
    private int REQUESTTYPE;
    /**
     * Both flags default to false, so a request asks for no address or traffic data unless they
     * are set.
     */
    private boolean wantAddress;
    private boolean wantTraffic;
    /**
     * Width and height stay 0 until setImageSize is called.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    /**
     * Default scale used when setScale is never called.
     */
    private float mScale = 219.61719F;
    private float mRoate = 0;// default: north at the top
    /**
     * Route ids to draw, and a second set kept separately for comparison. Both stay null unless
     * they are set.
     */
    private byte[] mRouteIds;
    private byte[] mCompareRouteIds; 
    
    
    public byte[] getCompareRouteIds() {
        return mCompareRouteIds;
    }

    public void setCompareRouteIds(byte[] compareRouteIds) {
        mCompareRouteIds = compareRouteIds;
    }



    public byte[] getRouteIds() {
        return mRouteIds;
    }
    
    
    public void setRouteIds(byte[] routeIds) {
           mRouteIds = routeIds ;
    }
    
    
    
    public int getType() {
        return TYPE ;
    }
    
    
    /**
     * Latitude and longitude are set together and default to 0.0 each.
     */
    public void setPosition(double lat, double lon) {
        mLat = lat;
        mLon = lon;
    }
    
    public double getLat() {
        return mLat ;
    }

    public double getLon() {
        return mLon ;
    }
    
    /**
     * Sets width and height together; no range check is made.
     */
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    
    public int getImageWidth() {
        return mImageWidth ;
    }
    
    public int getImageHeight() {
        return mImageHeight ;
    }
    
    
    public void setScale(float scale) {
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * roate: the degree between the north and the top.
     * */
    public void setRoate(float roate) {
        mRoate = roate;
    }

    /**
     * roate: the degree between the north and the top.
     * */
    public float getRoate() {
        return mRoate;
    }
    
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    
    
    public int getREQUESTTYPE() {
        return REQUESTTYPE;
    }

    public void setREQUESTTYPE(int requesttype) {
        REQUESTTYPE = requesttype;
    }

    public boolean isWantTraffic() {
        return wantTraffic;
    }
    
    public void setWantTraffic(boolean wantTraffic) {
        this.wantTraffic = wantTraffic;
    }


    public boolean isWantAddress() {
        return wantAddress;
    }

    public void setWantAddress(boolean wantAddress) {
        this.wantAddress = wantAddress;
    }

}
