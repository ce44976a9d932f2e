package com.jalnetec.pal.android.gps;

import java.util.List;

/**
 * This interface represents subclasses that handle obtaining GPS locations.
 * They can be instatiated and passed NIM requests to run location requests
 * on demand.
 */
public interface IGPSImplementation {
    /**
     * Informs the receipient of impending roaming status change.
     *
     * @param state new roaming state
     */
    void roamingStateChange(boolean state);

    /**
     * Represents a request coming to this subclass from NIM to run a
     * positioning operation.
     *
     * @param settings bundle of positioning settings
     * @param listener NimLocationListener to receive updates
     */
    void requestGPS(GPSSettings settings, NimLocationListener listener);

    /**
     * Represents a cancellation coming to this subclass from NIM to stop
     * outstanding positioning requests identified by listener and halt
     * the affiliated positioning operation.
     *
     * @param listener NimLocationListener identifying update receiver to be
     * unsubscribed
     */
    void cancelRequestGPS(NimLocationListener listener);

    /**
     * Asks if given provider exists and is enabled.  This should be accurate---if it returns
     * false, launching a request on that provider will fail and if true requests should launch
     * with no issue.
     *
     * @param providerName name of provider being queried
     * @return boolean true if availiable
     */
    boolean isProviderAvaliable(String providerName);

    /**
     * Asks this implementation to turn on the named provider. GpsFactory calls it only when
     * getAvailableProviders lists the name, and stops at the first implementation returning true.
     * Returning false hands the request to the next implementation.
     */
    boolean enableGPSProvider(String providerName);

    /**
     * Returns a list of all availiable providers enabled.
     *
     * @return All enabled providers.
     */
    List<String> getAvailableProviders();
}
