package com.jalnetec.nb.map;

import java.util.Vector;

/**
 * <p>Hold the parameters for {@link RasterMapHandler#startRequest(RasterMapParameters)}
 */
public class RasterMapParameters {

    /**
     * Image specific constant, using PNG encoder
     */
    public static final byte FORMAT_PNG = 0;

    /**
     * Image specific constant, using GIF encoder
     */
    public static final byte FORMAT_GIF = 1;

    /**
     * Image specific constant, using BMP encoder
     */
    public static final byte FORMAT_BMP = 2;

    /**
     * Image specific constant, using BMP encoder with Deflation
     */
    public static final byte FORMAT_BMP_DEFLATE = 3;

    /**
     * Image specific constant, No scale
     */
    public static final String NO_SCALE = "none";

    /**
     * Image specific constant, metric scale
     */
    public static final String METRIC_SCALE = "metric";

    /**
     * Image specific constant, imperial scale
     */
    public static final String IMPERIAL_SCALE = "imperial";

    /**
     * Image specific constant, both scale
     */
    public static final String BOTH_SCALE = "both";

    /**
     * Defaults used when no setter is called: this POI scheme, no scale legend, address lookup on,
     * PNG format and the "rmc" map scheme.
     */
    private String poiScheme = "vzw-premium";
    private int imageWidth;
    private int imageHeight;
    private double latitude;
    private double longitude;
    private boolean wantPOI;
    private String scaleType = NO_SCALE;

    /**
     * These three fields are package-visible rather than private, unlike their neighbours.
     */
    float scale;
    float rotation;
    private boolean wantAddress = true;
    private byte mapFormat = FORMAT_PNG;
    private boolean wantTraffic;
    private String mapScheme = "rmc";
    /**
     * Zero means unset, and the request sends dpi only when it is above zero.
     */
    int dpi;
    /**
     * Starts empty, so a request with no added ids sends no route attributes.
     */
    private Vector routeIds = new Vector();
    /**
     * -1 means no maneuver, and the request then sends none.
     */
    private int maneuverNumber = -1;

    /**
     * Constructor taking the map center, image size, scale and rotation
     */
    public RasterMapParameters(double lat, double lon, int w, int h, float scale, float rotate) {
        // Values are stored as given; the range and sign of width, height, scale and rotation are
        // not checked.
        init(lat, lon, w, h, scale, rotate);
    }

    /**
     * Return height of the desired image. Positive integer.
     *
     * @return height
     */
    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Return width of the desired image. Positive integer.
     *
     * @return width
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Return latitude
     *
     * @return latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Return longitude
     *
     * @return longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Return rotation in degree
     */
    public float getRotation() {
        return rotation;
    }

    public int getManeuverNumber() {
        return maneuverNumber;
    }

    /**
     * Return scale
     */
    public float getScale() {
        return scale;
    }

    /**
     * Set the image width/height
     */
    public void setImageSize(int width, int height) {
        // Not checked here; the values are sent to the server as they are.
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * Set target maneuver of Route Images requested
     */
    public void setManeuverNumber(int maneuverNumber){
        this.maneuverNumber = maneuverNumber;
    }

    private void init(double lat, double lon, int w, int h, float sc, float rot) {
        latitude = lat;
        longitude = lon;
        imageWidth = w;
        imageHeight = h;
        scale = sc;
        rotation = rot;
    }

    /**
     * Return route Ids. The added order is main route first, alternative route next
     */
    public Vector getRouteIds() {
        // Returns the live Vector, so adding to or removing from it changes what the next query
        // sends. Only index 0 (main) and index 1 (alternative) are read.
        return routeIds;
    }

    /**
     * Must not be null, because the query calls size() on it. Elements must be byte arrays.
     */
    public void setRouteIds(Vector routeIds) {
        this.routeIds = routeIds;
    }

    /**
     * Add route Id. The added order is main route first, alternative route next
     * @param id Route id
     */
    public void addRouteId(byte[] id) {
        // Ids are cast back to byte[] when the query is built, so only byte arrays may be placed
        // in this Vector.
        routeIds.addElement(id);
    }

    /**
     * @return whether this Map Request asks for POIs
     * @see #poiScheme
     */
    public boolean wantPOI() {
        return wantPOI;
    }

    /**
     * Set whether this map request asks for POIs
     */
    public void setWantPOI(boolean wantPOI) {
        this.wantPOI = wantPOI;
    }

    public String getScaleType() {
        return scaleType;
    }

    /**
     * Specify the type of scale (such as metric) to appended on the map image
     * @param scaleType Scale Type
     */
    public void setScaleType(String scaleType) {
        // Sent as the "legend" attribute. Meant to be one of the *_SCALE constants, but other
        // strings are passed on unchecked.
        this.scaleType = scaleType;
    }

    public byte getFormat() {
        return mapFormat;
    }

    /**
     * Set the Map Format
     * @param fm type of format
     */
    public void setFormat(byte fm) {
        // Values outside the FORMAT_* constants are sent as "png", and FORMAT_BMP_DEFLATE is sent
        // as "bmp", the same as FORMAT_BMP.
        mapFormat = fm;
    }

    /**
     * @return whether this Map Request asks for traffic information
     */
    public boolean wantTraffic() {
        return wantTraffic;
    }

    /**
     * Set whether this map request asks for traffic information
     */
    public void setWantTraffic(boolean wantTraffic) {
        this.wantTraffic = wantTraffic;
    }

    /**
     * Get the current setting for map-scheme. Default value is "rmc"
     */
    public String getMapScheme() {
        return mapScheme;
    }

    /**
     * Set map-scheme
     */
    public void setMapScheme(String mapScheme) {
        this.mapScheme = mapScheme;
    }

    /**
     * Get Poi-scheme
     */
    public String getPoiScheme() {
        return poiScheme;
    }

    /**
     * Set the POI scheme, sent when {@link #wantPOI()} is true.
     */
    public void setPoiScheme(String poiScheme) {
        this.poiScheme = poiScheme;
    }

    /**
     * Get whether this map request asks for the address of the map center.
     */
    public boolean wantAddress() {
        return wantAddress;
    }

    /**
     * If this Map requests desire top convert geographical location to Address, it needs to be set here.
     *
     * @param wantAddress When it's true {@link RasterMapInformation#getCenterLocation()} will have the conversion
     */
    public void setWantAddress(boolean wantAddress) {
        // Defaults to true. When false, the reply has no center location and getCenterLocation()
        // returns null.
        this.wantAddress = wantAddress;
    }

    /**
     * Get the DPI of the Image
     */
    public int getDPI() {
        return dpi;
    }

    /**
     * Set the DPI
     * @param dpi dpi
     */
    public void setDPI(int dpi) {
        // Zero or negative values leave dpi out of the request.
        this.dpi = dpi;
    }
}
