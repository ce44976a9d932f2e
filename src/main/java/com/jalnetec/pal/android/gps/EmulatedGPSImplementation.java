/*
 * Feeds NimLocationListeners from a recorded GPS file instead of real hardware. All listeners
 * share one EmulatedGPSProvider, named by the provider of the latest request. Its background
 * thread calls onGetGPSFixEvent, which forwards each fix to a copy of the listener list. The
 * provider starts on the first request, is replaced when a request names another file, and stops
 * when the last listener cancels. The available providers are the .gps files in the assets data
 * folder.
 */
package com.jalnetec.pal.android.gps;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmulatedGPSImplementation implements IGPSImplementation,
        EmulatedGPSProvider.EmulateGPSListener {
    private Context mAppContext;

    /**
     * Global switch read on every fix; while false, fixes from the emulator are dropped.
     */
    public static boolean ACTIVE_GPS = true;
    
    public void roamingStateChange( boolean isRoaming )
    {
    	
    }

    private ArrayList<NimLocationListener> listenerArray = new ArrayList<NimLocationListener>();

    private EmulatedGPSProvider emuProvider;

    public EmulatedGPSImplementation(Context appc) {
        mAppContext = appc;
    }

    /**
     * The listener is added before any switch, so when its file differs from the running one every
     * registered listener moves to the new file.
     */
    public void requestGPS(GPSSettings gpsSettings, NimLocationListener nimLis) {
        Log.i("NIM-EmulatedGPSImplementation", "requestGPS");
        synchronized (listenerArray) {
            listenerArray.add(nimLis);
        }
        if (emuProvider != null
                && !nimLis.getProvider().equals(emuProvider.getSourceName())) {
            emuProvider.stopTracking();
            emuProvider = null;
        }

        if (emuProvider == null) {
            // The time window from 0 to 100000000000 passes every record whose time is not
            // negative, since record times are decoded from 32-bit ints.
            emuProvider = new EmulatedGPSProvider(mAppContext, nimLis
                    .getProvider(),
                    new EmulatedGPSProvider.EmulateGPSListener() {
                        public void onGetGPSFixEvent(Location fix) {
                            EmulatedGPSImplementation.this.onGetGPSFixEvent(fix);
                        }
                    }, 0, 100000000000L);
            emuProvider.startTracking();
        }
    }

    public void cancelRequestGPS(NimLocationListener nimLis) {
        synchronized (listenerArray) {
            if (listenerArray.contains(nimLis))
                Log.i("NIM-EmulatedGPSImplementation", "cancelRequestGPS");

            // ArrayList.remove drops only the first equal entry, so a listener added twice stays
            // registered once.
            listenerArray.remove(nimLis);

            // Stopping only sets the emulator's stop flag, so its thread may deliver one more fix
            // before it exits.
            if (listenerArray.size() == 0 && emuProvider != null) {
                emuProvider.stopTracking();
                emuProvider = null;
            }
        }
    }

    public boolean isProviderAvaliable(String provider) {
        Log.i("NIM-EmulatedGPSImplementation", "isProviderAvaliable: "
                + provider);
        // A case-insensitive substring test: 'data/route.GPS' passes, 'route_gps' does not.
        return provider.toLowerCase(Locale.ROOT).contains(".gps");
    }

    /**
     * Called on the emulator thread. Listeners are copied under the lock and called outside it, so
     * a listener may cancel or request during its callback without disturbing the loop. Null
     * fixes, which the source returns when it cannot read a record, are skipped.
     */
    public void onGetGPSFixEvent(Location fix) {
        if (ACTIVE_GPS && fix != null) {
            Log.i("NIM-EmulatedGPSImplementation", "get fix :"
                    + fix.getLatitude() + "," + fix.getLongitude());
            ArrayList<NimLocationListener> snapshot;
            synchronized (listenerArray) {
                snapshot = new ArrayList<NimLocationListener>(listenerArray);
            }
            for (int i = 0; i < snapshot.size(); i++) {
                snapshot.get(i).onLocationChanged(fix);
            }
        }
    }

    /**
     * Keeps names whose text after the last dot is 'gps' in any case and adds the 'data/' prefix
     * so each can be opened as an asset. 'trip.GPS' gives 'data/trip.GPS', while 'trip.gps.bak'
     * and 'gps' are left out. A listing failure yields an empty list.
     */
    public List<String> getAvailableProviders() {
        ArrayList<String> newLst = new ArrayList<String>();
        String[] dataFileLst = null;
        AssetManager am = mAppContext.getAssets();
        try {
            dataFileLst = am.list("data");
        } catch (IOException e) {
            Log.e("NIM-EmulatedGPSImplementation", e.toString());
        }
        if (dataFileLst != null && dataFileLst.length > 0) {
            for (String name : dataFileLst) {
                int index = name.lastIndexOf(".");
                if (index != -1) {
                    String subFix = name.substring(index + 1);
                    if (subFix != null && subFix.length() > 0)
                        if (subFix.equalsIgnoreCase("gps")) {
                            newLst.add("data/" + name);
                        }
                }
            }
        }

        return newLst;
    }

    public boolean enableGPSProvider(String provider) {
        return false;
    }
}
