// Stand-in for the carrier's device library com.vzw.location, which no registry serves: only the
// members com.jalnetec.pal.android.gps.VerizonGPSImplementation calls.
// VzwLocationManager: backed by Android's LocationManager.
package com.vzw.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Hashtable;
import java.util.List;

/**
 * The carrier's location service. Providers are LocationManager's, under their own names; fixes
 * reach the listener as VzwLocation.
 */
public class VzwLocationManager {
    private LocationManager locationManager;
    private VzwGpsStatus.Listener statusListener;
    private Hashtable<LocationListener, LocationListener> forwarders = new Hashtable<LocationListener, LocationListener>();

    public VzwLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addVzwGpsStatusListener(VzwGpsStatus.Listener listener) {
        statusListener = listener;
    }

    public List<String> getProviders(boolean enabledOnly) {
        return locationManager.getProviders(enabledOnly);
    }

    /**
     * There is no PDE server to log in to: the configuration is accepted and the status listener
     * told at once that init succeeded (status 8).
     */
    public boolean setVzwGpsConfigInit(String provider, VzwGpsConfigInit config) {
        if (statusListener != null) {
            statusListener.onGpsStatusChanged(8);
        }
        return true;
    }

    public void requestSingleLocationUpdate(String provider, VzwCriteria criteria, LocationListener listener, Looper looper) {
        locationManager.requestSingleUpdate(provider, forwarder(listener), looper);
    }

    /**
     * Fixes repeat at the criteria's fix rate interval (seconds).
     */
    public void requestLocationUpdates(String provider, VzwCriteria criteria, LocationListener listener, Looper looper) {
        long interval = criteria.fixRate == null ? 0 : criteria.fixRate.interval * 1000L;
        locationManager.requestLocationUpdates(provider, interval, 0, forwarder(listener), looper);
    }

    public void removeUpdates(LocationListener listener) {
        LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }

    /**
     * Hardware state 1 while the GPS provider is enabled, else 0.
     */
    public VzwGpsDeviceStatus getVzwGpsDeviceStatus(VzwGpsDeviceStatus status) {
        return new VzwGpsDeviceStatus(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0);
    }

    private synchronized LocationListener forwarder(final LocationListener listener) {
        LocationListener forwarder = forwarders.get(listener);
        if (forwarder == null) {
            forwarder = new LocationListener() {
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(new VzwLocation(location));
                }

                public void onProviderDisabled(String provider) {
                    listener.onProviderDisabled(provider);
                }
            };
            forwarders.put(listener, forwarder);
        }
        return forwarder;
    }
}
