/*
 * Turns RasterMapParameters into a "map" query element and turns the reply into a MapResultImpl.
 * loadTPSQuery attaches these children to the query: image, map-style, an optional want-pois, a
 * map-source holding a center point, and optional identify-center and want-traffic.
 * requestComplete parses the reply into a result and only then forwards the event to the listener,
 * which reads it through getResult. The other callbacks run the base class handling first and then
 * forward to the same listener.
 */
package com.jalnetec.nb.map.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataLocation;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.map.RasterMapParameters;
import com.jalnetec.nb.search.poi.internal.POISearchResultImpl;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.TPSAttribute;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

public class MapRequest extends NBRequest {
    private MapResultImpl result;
    private RasterMapParameters map;
    private IRequestListener listener;

    public MapRequest(RasterMapParameters map, IRequestListener listener) {
        this.map = map;
        this.listener = listener;
    }

    public void reset(RasterMapParameters map) {
        this.map = map;
    }

    protected String getType() {
        return "map";
    }

    public void loadTPSQuery(MutableTPSElement te) {

        // image
        MutableTPSElement ie = new MutableTPSElement("image");
        te.attach(ie);
        // The format byte becomes a string through getFormatValue, so both BMP variants are sent
        // as bmp.
        tpsstr.set(ie, "format", getFormatValue(map.getFormat()));
        tpsint.set(ie, "height", map.getImageHeight());
        tpsint.set(ie, "width", map.getImageWidth());
        // dpi is only sent when set
        if(map.getDPI() > 0){
            tpsint.set(ie, "dpi", map.getDPI());
        }

        // map-style
        MutableTPSElement me = new MutableTPSElement("map-style");
        te.attach(me);

        tpsstr.set(me, "scheme", map.getMapScheme());
        tpsstr.set(me, "legend", map.getScaleType());

        // Route ids are read in order: element 0 is the main route and element 1 the alternate,
        // and any further ids are not sent. With one id and maneuver 4, route-id and maneuver=4
        // are set. With two ids, alt-route-id and route-id are set and the maneuver is left out.
        if (map.getRouteIds().size() > 0) {
            byte[] altrid = null, rid = null;

            rid = (byte[]) (byte[]) map.getRouteIds().elementAt(0);

            if (map.getRouteIds().size() > 1) {
                altrid = (byte[]) (byte[]) map.getRouteIds().elementAt(1);
            }

            if (rid != null) {
                if (altrid != null) {
                    TPSAttribute.setByteArray(me, "alt-route-id", altrid);
                }
                TPSAttribute.setByteArray(me, "route-id", rid);;
                if(altrid == null && map.getManeuverNumber() != -1){
                    tpsint.set(me, "maneuver", map.getManeuverNumber());
                }
            }
        }

        // want-poi
        if (map.wantPOI()) {
            MutableTPSElement poi = new MutableTPSElement("want-pois");
            te.attach(poi);
            tpsstr.set(poi, "poi-scheme", map.getPoiScheme());

        }

        // map-source
        MutableTPSElement mse = new MutableTPSElement("map-source");
        te.attach(mse);
        tpsstr.set(mse, "variant", "point");

        MutableTPSElement point = new MutableTPSElement("point");
        {
            mse.attach(point);
            tpsdouble.set(point, "lat", map.getLatitude());
            tpsdouble.set(point, "lon", map.getLongitude());
        }
        // Scale and rotation are set on map-source itself, not on its point child.
        tpsfloat.set(mse, "scale", map.getScale());
        tpsfloat.set(mse, "rotate", map.getRotation());

        // identify-center
        if (map.wantAddress()) {
            // An empty marker element; wantAddress defaults to true, so it is sent unless the
            // caller turns it off.
            MutableTPSElement center = new MutableTPSElement("identify-center");
            te.attach(center);
        }

        if(map.wantTraffic()) {
            MutableTPSElement traffic = new MutableTPSElement("want-traffic");
            te.attach(traffic);
        }
    }

    public void requestComplete(Request request, TPSElement reply) {
        result = new MapResultImpl();
        // The result center is copied from the request parameters, not from the reply;
        // MapResultImpl uses it as the anchor for its pixel transforms.
        result.latitude = map.getLatitude();
        result.longitude = map.getLongitude();

        result.hasTraffic = tpschild.exists(reply, "map-has-traffic");

        TPSElement locmatch = tpschild.getone(reply, "locmatch");
        // The center location stays null unless the reply has a locmatch with a location child.
        if (locmatch != null) {
            TPSElement ext = tpschild.getone(locmatch, "location");
            if (ext != null) {
                result.location = new DataLocation(ext).toLocation();
            }
        }

        // Parsing Traffic Info
        Vector trafficIncidents = new Vector();

        // Parsing POI Info, if any
        POISearchResultImpl lsRES;
        lsRES = new POISearchResultImpl();

        // Each proxmatch child is split by IsTrafficIndent: traffic incidents go to the traffic
        // list, and all others become POIs in the search result.
        for (Enumeration e = reply.enumChildren("proxmatch"); e.hasMoreElements();) {
            TPSElement elem = (TPSElement) e.nextElement();
            if (IsTrafficIndent(elem)) {
                trafficIncidents.addElement(DataProxMatch.getTrafficPOI(elem));
            } else {
                lsRES.addPOI(DataProxMatch.getLocalSearchPOI(elem));
            }
        }
        // trafficIncidents stays null rather than an empty Vector when no traffic proxmatch is
        // found.
        if (trafficIncidents.size() > 0) {
            result.trafficIncidents = trafficIncidents;
        }
        result.searchInformation = lsRES;

        byte[] image = reply.getAttr("image");
        // Rotation and scale are read from the reply only when a non-empty image arrives;
        // otherwise they stay 0 and the image stays null.
        if (image != null && image.length > 0){
            result.image = image;
            result.rotate = tpsfloat.get(reply, "rotate");
            result.scale = tpsfloat.get(reply, "scale");
        }
        // Forwarded last, because the handler's requestComplete reads getResult and needs the
        // finished result.
        listener.requestComplete(request, reply);
    }

    /**
     * Maps a format constant to its query string: 0 gives png, 1 gives gif, 2 and 3 both give bmp,
     * and any other value falls back to png.
     */
    private String getFormatValue(int fm) {
        String mapType = "png";
        switch (fm) {
            case RasterMapParameters.FORMAT_PNG:
                mapType = "png";
                break;
            case RasterMapParameters.FORMAT_GIF:
                mapType = "gif";
                break;
            case RasterMapParameters.FORMAT_BMP:
            case RasterMapParameters.FORMAT_BMP_DEFLATE:
                mapType = "bmp";
                break;
        }
        return mapType;
    }

    public void requestCancelled(Request request) {
        super.requestCancelled(request);
        listener.requestCancelled(request);
    }

    public void requestError(Request request, NBException e) {
        super.requestError(request, e);
        listener.requestError(request, e);
    }

    public void requestProgress(Request request, int percent) {
        super.requestProgress(request, percent);
        listener.requestProgress(request, percent);
    }

    public void requestTimedOut(Request request) {
        super.requestTimedOut(request);
        listener.requestTimedOut(request);
    }

    public MapResultImpl getResult() {
        return result;
    }

    /**
     * True only when the proxmatch has a place child that itself has a traffic-incident child; a
     * missing place gives false.
     */
    private boolean IsTrafficIndent(TPSElement place) {
        TPSElement place_elem = tpschild.getone(place, "place");
        return place_elem == null ? false : tpschild.getone(place_elem, "traffic-incident") != null;
    }
}
