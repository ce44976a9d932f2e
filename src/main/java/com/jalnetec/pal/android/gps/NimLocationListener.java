package com.jalnetec.pal.android.gps;

import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

/**
 * Subclass -- strictly a holder that encapsulates logic for processing
 * requests.  This class is responsible for passing on locations if they
 * match certaion standards and sending notices of provider shutdowns, etc.
 */
class NimLocationListener {
    /* attach a provider to this location listener */
    private String mProvider = null;
    private GPSSettings mSetting = null;
    /* observer notified of fixes and errors */
    public IGpsObserver mGpsObserver = null;

    /**
     * @param provider name of location provider to receive locations on
     * @param setting GPS settings corresponding to request like accuracy
     * @param gpsObserver listener to be passed resulting fixes
     */
    public NimLocationListener(String provider, GPSSettings setting, IGpsObserver gpsObserver) {
        Log.e("NIM-MyLocationListener", "provider: " + provider);
        mProvider = provider;
        mSetting = setting;
        mGpsObserver = gpsObserver;
    }

    // pass the location on only if it meets the requested accuracy
    public void onLocationChanged(Location location) {
        // A fix at exactly 0,0 is dropped silently, and the observer is not told.
        if (location.getLatitude() != 0 || location.getLongitude() != 0) {
            // An accuracy of 0 in the settings means no limit. Otherwise a fix passes only if its
            // reported accuracy is no larger; for example, a limit of 50 accepts 50 and rejects
            // 50.1.
            if (location.getAccuracy() <= mSetting.accuracy || 0 == mSetting.accuracy) {
                Log.d("NIM-LocationListener", "location recieved on provider: " + mProvider + ". Accuracy is: " + location.getAccuracy());
                mGpsObserver.onLocationChanged(location);
            } else {
                Log.e("NIM-LocationListener", "location recived WITHOUT SUFFICENT ACCURACY on provider: " + mProvider + ". Accuracy is: " + location.getAccuracy());
            }
        }
    }

    /**
     * Any disabled provider is reported as GPS_LISTENER_DISABLE, whichever name arrives.
     */
    public void onProviderDisabled(String provider) {
        mGpsObserver.onLocationError(IGpsObserver.GPS_LISTENER_DISABLE);
    }

    public void onProviderEnabled(String provider) { }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only OUT_OF_SERVICE reaches the observer; other status changes are ignored.
        if (LocationProvider.OUT_OF_SERVICE == status) {
            int errFlag = IGpsObserver.GPS_LINTENER_ERROR;
            mGpsObserver.onLocationError(errFlag);
        }
    }

    /**
     * VerizonGPSImplementation divides this value by 1000 before handing it on.
     */
    public int getMiniTime() {
        return mSetting.minFixTime;
    }

    public String getProvider() {
        return mProvider;
    }
}
