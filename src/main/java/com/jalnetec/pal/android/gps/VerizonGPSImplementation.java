/*
 * Obtains positions through a carrier location manager that is fetched as a system service; if
 * that service is missing, every method does nothing or reports no providers. A request stores its
 * settings, adds its listener to the inner MyLocationListener, and starts a background thread that
 * brings up the SUPL mobile feature, resolves the PDE host and hands the manager its
 * configuration. The manager reports progress through onGpsStatusChanged, which retries the
 * configuration after some failures and calls makeGPSRequest once init succeeds. Fixes then reach
 * every registered NimLocationListener, and cancelling the last listener unsubscribes and clears
 * the shared settings.
 */
package com.jalnetec.pal.android.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.jalnetec.nb.internal.network.HashUtil;
import com.vzw.location.VzwCriteria;
import com.vzw.location.VzwGpsConfigInit;
import com.vzw.location.VzwGpsDeviceStatus;
import com.vzw.location.VzwGpsFixRate;
import com.vzw.location.VzwGpsPerformance;
import com.vzw.location.VzwGpsStatus;
import com.vzw.location.VzwLocation;
import com.vzw.location.VzwLocationManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VerizonGPSImplementation implements IGPSImplementation, VzwGpsStatus.Listener
{
    /**
     * The network type is polled with getNetworkInfo while the feature name is passed to both
     * startUsingNetworkFeature and stopUsingNetworkFeature.
     */
    public static final int TYPE_MOBILE_SUPL = 3;
    public static final String FEATURE_ENABLE_SUPL = "enableSUPL";

    /**
     * Holds the settings of the latest request and is read by the configuration thread, the status
     * callback and the fix listener; null means no request is active.
     */
    private GPSSettings currentSettings = null;
    /**
     * When false, manager and locListener stay null, which is why each public method checks this
     * flag first.
     */
    private boolean isSupported = true;
    Context ctx = null;

    VzwLocationManager manager = null;
    MyLocationListener locListener = null;

    public VerizonGPSImplementation(Context context)
    {
        ctx = context;

        Object test = ctx.getSystemService("VZW_LOCATION_SERVICE");

        if (test != null)
        {
            manager = (VzwLocationManager) test;
            // Registering here is what later drives onGpsStatusChanged, and through it
            // makeGPSRequest.
            manager.addVzwGpsStatusListener(this);
            locListener = new MyLocationListener();
        }
        else
        {
            isSupported = false;
        }
    }

    @Override
    public boolean isProviderAvaliable(String providerName)
    {
        if (!isSupported)
            return false;
        // Asks only for enabled providers, so a provider that exists but is disabled counts as
        // unavailable.
        List<String> list = manager.getProviders(true);
        if (list == null)
            return false;
        return list.contains(providerName);
    }

    @Override
    public List<String> getAvailableProviders()
    {
        if (!isSupported)
            return null;
        return manager.getProviders(true);
    }

    @Override
    public void requestGPS(GPSSettings set, NimLocationListener listener)
    {
        if (isSupported)
        {
            // Replaces any earlier request's settings, so every registered listener is served with
            // the newest ones.
            currentSettings = set;
            Log.i("NIM-VerizonGPSImplementation",
                    "Request recieved; new settings: " + currentSettings);
            locListener.listenerArray.add(listener);
            // Each request starts a fresh configuration; because makePDERequest is synchronized,
            // overlapping launches run one after another.
            launchRequest();
        }
    }

    @Override
    public void roamingStateChange(boolean state)
    {
        //we are not responsible for anything
    }

    @Override
    public boolean enableGPSProvider(String providerName)
    {
        return false;
    }

    @Override
    public void cancelRequestGPS(NimLocationListener listener)
    {
        if (isSupported)
        {
            Log.i("NIM-VerizonGPSImplementation", "Got GPS cancel request...");
            // Locks the same list the fix callbacks iterate, so no removal can happen during
            // delivery.
            synchronized (locListener.listenerArray)
            {
                // Removes only the first entry identical to the listener; an unknown listener
                // leaves the list unchanged.
                for (int i = 0; i < locListener.listenerArray.size(); i++)
                {
                    if (locListener.listenerArray.get(i) == listener)
                    {
                        locListener.listenerArray.remove(i);
                        break;
                    }
                }

                // Only an empty list stops updates and clears the settings, which makes a later
                // init success abort in makeGPSRequest.
                if (locListener.listenerArray.size() == 0)
                {
                    Log.i("NIM-VerizonGPSImplementation", "Unsubscribing from fixes. Settings are nulled.");
                    manager.removeUpdates(locListener);
                    currentSettings = null;
                }
            }

            // The SUPL feature is released on every cancel; any exception from the connectivity
            // service is logged and not rethrown.
            try
            {
            	ConnectivityManager cm =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            		int result = cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
            				FEATURE_ENABLE_SUPL);
            	Log.d("NIM-VerizonGPSImplementation", "stopUsingNetworkFeature result = " + result);
            }
            catch (Exception e)
            {
            	Log.e("NIM-VerizonGPSImplementation", "Error stopping network Feature " + e.toString());
            }
        }
    }

    private void launchRequest() {
        // Runs off the caller's thread because the body can sleep for about 20 seconds and perform
        // a DNS lookup.
        new Thread() {
            public void run () {
                makePDERequest();
            }
        }
        .start();
    }

    private synchronized void makePDERequest()
    {
        Log.i("NIM-VerizonGPSImplementation", "Making PDE request...");
        VzwGpsConfigInit config = new VzwGpsConfigInit();

        try
        {
            // A local copy keeps the settings steady in case a cancel clears the field while this
            // runs.
            GPSSettings settings = currentSettings;
            if (settings == null || settings.pdeInformation == null)
            {
                Log.i("NIM-VerizonGPSImplementation", "Null PDE Information" );
                return;
            }
            PDEInformation pdeInformation = settings.pdeInformation;

            // The URL must look like "host:8888", giving host "host" and port 8888; a missing
            // colon or a non-numeric port throws an exception that the UnknownHostException
            // handler does not catch.
            String[] str = pdeInformation.URL.split(":");
            String url = str[0];
            int port = Integer.parseInt(str[1]);

            long id;
            String pw, prefix, app;

            // A present ID is base64-decoded and then parsed as a decimal long, so decoded text
            // that is not a number throws NumberFormatException.
            if (pdeInformation.ID == null)
            {
                id = 0x50000008L;
            }
            else
            {
                String decodedPde = HashUtil.decodeBase64(pdeInformation.ID);
                id = Long.parseLong(decodedPde);
            }

            if (pdeInformation.password == null)
            {
                pw = "";
            }
            else
            {
                pw = HashUtil.decodeBase64(pdeInformation.password);
            }

            // Absent SMS fields fall back to fixed defaults, so the config always receives
            // non-null values.
            if (pdeInformation.smsPrefix == null)
            {
                prefix = "foo";
            }
            else
            {
                prefix = pdeInformation.smsPrefix;
            }

            if (pdeInformation.smsApp == null)
            {
                app = "bar";
            }
            else
            {
                app = pdeInformation.smsApp;
            }

            int result;
            InetAddress addressP = null;
            ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Asks for the SUPL mobile feature before polling whether its network is up.
            result = cm.startUsingNetworkFeature(
                ConnectivityManager.TYPE_MOBILE, FEATURE_ENABLE_SUPL);
            Log.d("SocketConnectionHandler", "result = " + result);

            // wait up to 20 seconds for the SUPL connection to come up
            NetworkInfo ni = cm.getNetworkInfo(TYPE_MOBILE_SUPL);
            int i;
            // Polls once a second for up to 20 tries; if the network connects on the third check,
            // i ends at 2, and if it never connects, i ends at 20 after about 20 seconds.
            for (i=0; i<20; i++)
            {
                ni = cm.getNetworkInfo(TYPE_MOBILE_SUPL);
                if (ni.isConnected() == true)
                {
                    break;
                }
                Log.d("SocketConnectionHandler", "Not Connected i = " + i);
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    Log.d("SocketConnectionHandler", "Not Connected Exception " + e.toString());
                }
            }
            // The result is only logged, and configuration continues whether or not the network
            // connected.
            boolean hipri = !ni.isConnected() ? false : true;
            Log.e("NIM-VerizonGPSImplementation", "hipri = " + hipri);

            if ((hipri) == false)
            {
                 Log.d("NIM-VerizonGPSImplementation",
                        "Mobile service not connected in i+1 sec");
            }
            Log.d("NIM-VerizonGPSImplementation", "attempted no i = " + i);
            Log.d("NIM-VerizonGPSImplementation", "InetAdress host = " + url);
            try
            {
                // A lookup failure leaves addressP null and is handled below rather than aborting.
                addressP = InetAddress.getByName(url);
            }
            catch(UnknownHostException ex)
            {
                Log.d("NIM-VerizonGPSImplementation", "query DNS fail:" + ex);
            }
            if( addressP != null)
            {
                Log.d("NIM-VerizonGPSImplementation",
                        "query DNS result:" + addressP.getHostAddress());
            }
            Log.d("NIM-VerizonGPSImplementation", "InetAdress address = " + addressP);
            // Uses the resolved address when there is one; otherwise the bare host name is handed
            // to the config.
            if ( addressP != null )
            {
                config.setMpc(addressP, port);
            }
            else
            {
                Log.e("NIM-VerizonGPSImplementation", "InetAdress address is null");
                config.setMpc(url, port);
            }


            config.setCredentials(id, pw);
            config.setSmsPrefixInfo(prefix, app);

            // The outcome arrives later through onGpsStatusChanged; a false return here is only
            // logged.
            if (!manager.setVzwGpsConfigInit("vzw_lbs", config))
            {
                Log.e("NIM-VerizonGPSImplementation", "ERROR: Unknown host");
            }
            if (false)
            {
                throw new UnknownHostException();
            }
        }
        catch (UnknownHostException e)
        {
            Log.e("NIM-VerizonGPSImplementation", "ERROR: Unknown host");
        }
        // Also logged after an UnknownHostException, but not after the early return for missing
        // PDE data.
        Log.i("NIM-VerizonGPSImplementation", "PDE login complete..." );
    }

    protected void makeGPSRequest()
    {

        // This is reached when a cancel emptied the listener list before init completed.
        if (currentSettings == null)
        {
            Log.i("NIM-VerizonGPSImplementation",
                "Location request aborted, setting is null; were we canceled during init?" );
            return;
        }

        Log.i("NIM-VerizonGPSImplementation", "Making GPS request..." );

        VzwCriteria criteria = new VzwCriteria();
        // Exactly one of the three mode strings sets a fix mode; any other string leaves the
        // criteria unchanged.
        if (currentSettings.mode.equals("MSA"))
        {
            criteria.setFixMode(1);
        }
        if (currentSettings.mode.equals("MSB"))
        {
            criteria.setFixMode(2);
        }
        if (currentSettings.mode.equals("MSS"))
        {
            criteria.setFixMode(3);
        }

        VzwGpsPerformance performance = new VzwGpsPerformance();
        // Accuracy fills both performance arguments, and minFixTime is cut to whole seconds by
        // integer division, so 1500 becomes 1.
        performance.setPerformance(currentSettings.accuracy,
            currentSettings.accuracy, currentSettings.minFixTime / 1000);
        criteria.setPerformance(performance);
        Log.i("NIM-VerizonGPSImplementation", "Listener: " + locListener);
        // Single-shot asks for one update; otherwise updates repeat every cycleTime/1000 seconds,
        // so 30000 gives 30. Callbacks run on the main looper.
        if (currentSettings.singleShot)
        {
            manager.requestSingleLocationUpdate("vzw_lbs", criteria,
                locListener, ctx.getMainLooper());
        }
        else
        {
            VzwGpsFixRate fixRate = new VzwGpsFixRate();
            fixRate.setGpsFixRate(-1L, currentSettings.cycleTime / 1000);
            criteria.setFixRate(fixRate);
            manager.requestLocationUpdates("vzw_lbs", criteria, locListener,
                ctx.getMainLooper());
        }
    }

    @Override
    public void onGpsStatusChanged(int event)
    {
        // Events logged as auth or PDE failures (1, 3, 4, 5) rerun the whole configuration, and 8
        // starts the fix request. Every other event, including the auth DNS failure, is only
        // logged.
        switch (event)
        {
        case 5:
            Log.e("NIM-VerizonGPSImplementation", "Auth expired");
            launchRequest();
            return;

        case 3:
            Log.e("NIM-VerizonGPSImplementation", "Auth failed; quietly reattempting");
            launchRequest();
            return;

        case 6:
            Log.e("NIM-VerizonGPSImplementation", "Auth DNS failure");
            return;

        case 4:
            Log.e("NIM-VerizonGPSImplementation", "PDE unreachable; quietly reattempting");
            launchRequest();
            return;

        case 1:
            Log.e("NIM-VerizonGPSImplementation", "PDE connection failed; quietly reattempting");
            launchRequest();
            return;

        case 2:
            Log.i("NIM-VerizonGPSImplementation", "Auth passed");
            return;

        case 15:
            Log.e("NIM-VerizonGPSImplementation", "init config not provided");
            return;

        case 8:
            Log.i("NIM-VerizonGPSImplementation", "init successful");
            makeGPSRequest();
            return;

        case 7:
            Log.e("NIM-VerizonGPSImplementation", "init failure");
            return;

        case 101:
            Log.i("NIM-VerizonGPSImplementation", "init in progress");
            return;

        case 16:
            Log.e("NIM-VerizonGPSImplementation", "location timed out");
            return;

        case 305:
            Log.e("NIM-VerizonGPSImplementation", "tracking session timed out");
            return;

        case 9:
            Log.i("NIM-VerizonGPSImplementation", "location avaliable");
            return;

        case 23:
            Log.i("NIM-VerizonGPSImplementation", "started");
            return;

        case 24:
            Log.i("NIM-VerizonGPSImplementation", "stopped");
            return;

        case 11:
            Log.e("NIM-VerizonGPSImplementation", "fix request failed");
            return;

        case 12:
            Log.i("NIM-VerizonGPSImplementation", "fix requested");
            return;

        case 10:
            Log.i("NIM-VerizonGPSImplementation", "got first fix");
            return;

        case 14:
            Log.e("NIM-VerizonGPSImplementation", "general failure");
            return;

        case 13:
            Log.e("NIM-VerizonGPSImplementation", "general AGPS failure");
            return;

        case 18:
            Log.e("NIM-VerizonGPSImplementation", "security failure");
            return;

        case 25:
            VzwGpsDeviceStatus dStatus = manager.getVzwGpsDeviceStatus(null);
            dStatus.getHwState();
            Log.i("NIM-VerizonGPSImplementation", "device status");
            return;

        default:
            Log.e("NIM-VerizonGPSImplementation", "Unknown status: " + event);
        }
    }

    /**
     * The single listener subscribed to the manager; it copies each fix and fans it out to the
     * registered NimLocationListeners.
     */
    class MyLocationListener implements LocationListener
    {
        /**
         * Written by requestGPS and cancelRequestGPS and read by the callbacks below.
         */
        private ArrayList<NimLocationListener> listenerArray = new ArrayList<NimLocationListener>();

        @Override
        public void onLocationChanged(Location location)
        {
            // The cast expects the manager to deliver its own location type; the copy carries that
            // type's sea-level altitude as the standard altitude.
            VzwLocation fix = (VzwLocation) location;
            Location standardFix = new Location(location);
            standardFix.setAltitude(fix.getAltitudeWrtSeaLevel());

            // Three outcomes: a fix with no active settings is dropped, a single-shot fix above
            // the requested accuracy triggers a retry, and any other fix is forwarded.
            if (currentSettings == null)
            {
                Log.e("NIM-VerizonGPSImplementation", "Got unexpected fix");
            }
            else if (currentSettings.singleShot &&
                    standardFix.getAccuracy() > currentSettings.accuracy)
            {
                Log.e("NIM-VerizonGPSImplementation", "Got back location with insufficent " +
                        "accuracy (" + standardFix.getAccuracy() + " vs " +
                        currentSettings.accuracy + "); reattempting...");
                // Stops updates and reruns configuration and request; for example, with 50
                // requested and a fix reporting 120, the fix is discarded and the whole request
                // runs again.
                manager.removeUpdates(this);
                launchRequest();
            }
            else
            {
                // Each NimLocationListener then applies its own checks for zero coordinates and
                // accuracy before its observer sees the fix.
                synchronized (listenerArray)
                {
                    Iterator<NimLocationListener> itr = listenerArray.iterator();
                    while (itr.hasNext())
                    {
                        itr.next().onLocationChanged(standardFix);
                    }
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            // Each observer receives the disable code through its NimLocationListener.
            synchronized (listenerArray)
            {
                Iterator<NimLocationListener> itr = listenerArray.iterator();
                while (itr.hasNext())
                {
                    itr.next().onProviderDisabled(provider);
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            // NimLocationListener turns only an out-of-service status into an error for its
            // observer.
            synchronized (listenerArray)
            {
                Iterator<NimLocationListener> itr = listenerArray.iterator();
                while (itr.hasNext())
                {
                    itr.next().onStatusChanged(provider, status, extras);
                }
            }
        }
    }
}
