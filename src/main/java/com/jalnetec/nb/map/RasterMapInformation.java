package com.jalnetec.nb.map;

import com.jalnetec.nb.data.Location;

/**
 *  Map information transfers geographic location to image position.
 */
public interface RasterMapInformation {

    /**
     * Get the image data of the map
     */
    byte [] getImageData();

    /**
     * Get the center location of the map.
     *
     * @return {@link Location} of the center of the map. Return null if reverse
     * geocode is not requested in the original request
     */
    Location getCenterLocation();

    /**
     * Convert geographical location to map position
     * @param x left x
     * @param y top y
     * @param w width
     * @param h height
     * @param lat Latitude
     * @param lon Longtitude
     */
    int [] transformLLToMap(int x, int y, int w, int h, double lat, double lon);

    /**
     * Convert map position to geographical location
     * @param x left x
     * @param y top y
     * @param w width
     * @param h height
     * @param x1 x coordinate on image
     * @param y1 y coordinate on image
     * @return lat and lon
     */
    double [] transformMapToLL(int x, int y, int w, int h, int x1, int y1);

    /**
     * Get Rotation
     */
    float getRotation();

    /**
     * Get Scale
     */
    float getScale();

    /**
     * @return whether this Map has traffic info on it
     */
    boolean hasTraffic();
}
