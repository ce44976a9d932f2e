/*
 * Holds one parsed map reply, filled field by field by MapRequest, and converts between
 * coordinates and image pixels. Both transforms pass the request center, the reply's scale and
 * rotation, and the caller's drawing rectangle to the Spatial mercator helpers. When no image
 * arrived, scale and rotation are 0 and are passed on as such.
 */
package com.jalnetec.nb.map.internal;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.map.RasterMapInformation;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.util.Spatial;

import java.util.Vector;

public class MapResultImpl implements RasterMapInformation {
    byte[] image;
    Vector pois;
    POISearchInformation searchInformation;
    double latitude;
    double longitude;
    Location location;
    float rotate;
    float scale;
    Vector trafficIncidents;
    boolean hasTraffic;

    public byte[] getImageData() {
        return image;
    }

    public Location getCenterLocation() {
        return this.location;
    }

    public POISearchInformation getSearchInformation() {
        return this.searchInformation;
    }

    public float getRotation() {
        return this.rotate;
    }

    public float getScale() {
        return this.scale;
    }

    public boolean hasTraffic() {
        return hasTraffic;
    }

    /**
     * left, top, w and h describe where the image is drawn; the returned array comes straight from
     * Spatial.
     */
    public int[] transformLLToMap(int left, int top, int w, int h, double lat, double lon) {
        return Spatial.mercatorLatLonToPixel(this.latitude, longitude, this.scale, this.rotate, left, top, w, h, lat, lon);
    }

    public double[] transformMapToLL(int left, int top, int w, int h, int x, int y) {
        return Spatial.mercatorPixelToLatLon(this.latitude, this.longitude, this.scale, this.rotate, left, top, w, h, x, y);
    }
}
