package com.jalnetec.nb.map;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.map.internal.MapHandlerImpl;

/**
 * <p>The class for requesting Raster Map tiles. To view an image, the caller
 * can request a static map by providing location, map width, height, rotation,
 * and map scale. Map can be returned in {@link RasterMapParameters#FORMAT_PNG},
 * {@link RasterMapParameters#FORMAT_GIF}, {@link RasterMapParameters#FORMAT_BMP},
 * or {@link RasterMapParameters#FORMAT_BMP_DEFLATE}.
 * <p>
 * The {@link RasterMapInformation} can be used to transfer the mapping between geographic
 * location and image position. An image caller will receive has no knowledge
 * about its geographic representation. {@link RasterMapInformation} can be used to
 * convert a geographic location to map position.
 * <p>
 * Map can be requested with traffic information when
 * {@link RasterMapParameters#wantTraffic()} is true, and with POI when
 * {@link RasterMapParameters#wantPOI()} is true, using the scheme set with
 * {@link RasterMapParameters#setPoiScheme(String)}.
 */
public abstract class RasterMapHandler implements NBHandler {

    /**
     * Create the handler
     * @param context context
     * @param listener Listener of Map request
     */
    public static RasterMapHandler getHandler(RasterMapListener listener, NBContext context) {
        // Always returns a MapHandlerImpl, whose constructor throws IllegalArgumentException when
        // the context is null or not valid, or when the listener is null.
        return new MapHandlerImpl(listener, context);
    }

    /**
     * Protected so that callers obtain instances through getHandler rather than constructing a
     * handler directly.
     */
    protected RasterMapHandler() {
        // Use Factory to get the Handler
    }

    /**
     * Start Requesting
     *
     * @param param the parameter of map
     */
    public abstract void startRequest(RasterMapParameters param);

    /**
     * Cancel Map request
     */
    public abstract void cancelRequest();

    /**
     * Check whether a request is in progress
     */
    public abstract boolean isRequestInProgress();

}
