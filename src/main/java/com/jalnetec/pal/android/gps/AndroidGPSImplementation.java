/*
 * Adapts Android's LocationManager to NimLocationListener callbacks. requestGPS wraps each
 * listener in a MyLocationListener and registers it for updates on the listener's provider and
 * minimum time, with callbacks on the main looper. The wrapper is kept in a list so
 * cancelRequestGPS can find it again through the original listener.
 */
package com.jalnetec.pal.android.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AndroidGPSImplementation implements IGPSImplementation {

    private ArrayList<MyLocationListener> listenerArray = new ArrayList<MyLocationListener>();

    private Context mAppContext;

    private LocationManager locManager;

    /**
     * Never assigned, so updates are requested with a minimum distance of 0 and are paced by time
     * alone.
     */
    private float distance;

    public void roamingStateChange(boolean isRoaming) {
    }

    public AndroidGPSImplementation(Context appc) {
        mAppContext = appc;
        locManager = (LocationManager) mAppContext
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestGPS(GPSSettings gpsSettings, NimLocationListener nimLis) {
        MyLocationListener temp = new MyLocationListener(nimLis);

        locManager.requestLocationUpdates(nimLis.getProvider(), nimLis
                .getMiniTime(), distance, temp, mAppContext.getMainLooper());
        Log.e("NIM-AndroidGPSImplementation", "Start requestGPS" + temp);
        Log.e("NIM-AndroidGPSImplementation", "Start requestGPS"
                + listenerArray.size());
        listenerArray.add(temp);
    }

    /**
     * Matches by identity and removes only the first wrapper found. A listener requested twice
     * keeps getting updates from its second wrapper until cancelled again, and an unknown listener
     * changes nothing.
     */
    public void cancelRequestGPS(NimLocationListener nimLis) {
        for (int i = 0; i < listenerArray.size(); i++) {
            if (listenerArray.get(i).nimListener == nimLis) {
                locManager.removeUpdates(listenerArray.get(i));
                Log.i("NIM-AndroidGPSImplementation", "Cancel requestGPS"
                        + listenerArray.get(i));
                listenerArray.remove(i);
                break;
            }
        }
    }

    public boolean isProviderAvaliable(String provider) {
        Log.i("NIM-AndroidGPSImplementation", "isProviderAvaliable: "
                + provider);
        return locManager.isProviderEnabled(provider);
    }

    /**
     * Forwards location, provider-disabled and status events to the wrapped listener;
     * provider-enabled events are dropped.
     */
    class MyLocationListener implements LocationListener {

        public NimLocationListener nimListener;

        public MyLocationListener(NimLocationListener nimLis) {
            this.nimListener = nimLis;
        }

        public void onLocationChanged(Location location) {
            nimListener.onLocationChanged(location);
        }

        public void onProviderDisabled(String provider) {
            nimListener.onProviderDisabled(provider);
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            nimListener.onStatusChanged(provider, status, extras);
        }
    }

    /**
     * true limits the list to providers that are currently enabled.
     */
    public List<String> getAvailableProviders() {
        return locManager.getProviders(true);
    }

    public boolean enableGPSProvider(String provider) {
        return false;
    }
}
