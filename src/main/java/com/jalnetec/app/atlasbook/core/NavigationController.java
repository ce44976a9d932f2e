/*
 * Runs the navigation flow between the UI, the SDK connector and the GPS engine. UiEngine commands
 * start worker threads (QuerySummaryThread, StartTrackNavigationThread, StartTracking) that step
 * through getting a start fix, requesting route info and starting GPS tracking. Each step posts an
 * asynchronous request, then parks in block() until a listener calls resume(); stopFlag is checked
 * after each wake so a cancel or failure ends the task. The route reply in mNavReply and the
 * latest fix in mNavRequestLastKnownFix are shared across these threads and dropped by
 * stopAndClear. The class also holds saved UI state and traffic-incident lists for the screens it
 * opens.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.jalnetec.app.atlasbook.core.CacheManager.ResultCacheInfo;
import com.jalnetec.app.atlasbook.core.DeviceMonitorEngine.VoiceCallListener;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NavigationReply;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.navigation.NavStateObserver;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.navigation.TrafficIncidentActivity;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.pal.android.gps.IGpsObserver;
import com.jalnetec.util.Spatial;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NavigationController {
    /**
     * Set by requestRouteInfo when the SDK reports status 6, sent to the UI as the final status-6
     * payload, and nulled by stopAndClear.
     */
    private NavigationReply mNavReply;

    /**
     * Latest fix from either GPS listener; useLastKnownFixToUpdateNav posts it once tracking
     * starts, so the SDK gets a position without waiting for the next fix.
     */
    private Location mNavRequestLastKnownFix;

    /**
     * Map last read back by readOutState; a later call whose cache lookup misses returns this
     * earlier map again.
     */
    private Hashtable<Integer, Object> mOutStates;

    /**
     * Implemented by the navigation UI; isNeedStopNavigation reports nothing running while no
     * listener is set, and handleExit shows its exit dialog.
     */
    public interface BackgroundOperationListener {
        public void finishRunning();

        public int getStatus();

        public void showExitDialog(byte tripCmdStatus);
    }

    private BackgroundOperationListener mListener;

    /**
     * Key of the map saved by saveOutState; static, so all controller instances share it; -1 after
     * clearCacheData or stopAndClear.
     */
    private static int mOutStateKey;

    /**
     * Tolerance passed to Spatial.compareLatLon when setting isDestOrigTooClose.
     */
    private final static double DIST_THRESHOLD = 0.0005;

    private UiEngine engine;

    private ArrayList<TrafficIncidentPlace> mIncidents;

    private ArrayList<TrafficIncidentPOI> mIncidentPOI;

    /**
     * Each of these fields holds the latest task of its kind for the cancel methods; a new command
     * replaces the field without stopping the older task.
     */
    private SteppedThread mQueryForSummary;

    private SteppedThread mBeginNavigation;

    private SteppedThread mStartTracking;

    /**
     * Reset and recomputed by StartTrackNavigationThread before the route request; read through
     * isDestOrigTooClose().
     */
    private boolean isDestOrigTooClose = false;

    /**
     * Package-private, so only code in this package creates it; every request below goes through
     * this engine's cache manager, GPS engine or SDK connector.
     */
    NavigationController(UiEngine engine) {
        this.engine = engine;
    }

    /**
     * The place is cached under key 0 in a one-entry map as cache type 27, and only the cache key
     * travels in the intent, so the map screen reads the place back from the cache.
     */
    public void showDestOnMap(Activity context, Place dest) {

        Hashtable<Integer, Object> myMap = new Hashtable<Integer, Object>();

        myMap.put(0, dest);

        int key = engine.getCacheManager().saveCache((byte) 27, myMap, (short) 1);

        Intent intent = new Intent();
        intent.putExtra("SEARCH_DETAIL_TYPE", 10);
        intent.putExtra("map_showpoi_single", true);
        intent.putExtra("KEY_OF_CACHE", key);
        MenuHelper.openMap(context, intent, dest);
    }

    /**
     * A null listener is ignored, so a listener set earlier stays in place; nothing here clears
     * it.
     */
    public void setBackgroundOperationListener(BackgroundOperationListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    /**
     * Returns true only when navigation counts as running and the exit dialog was shown; exitTo is
     * handed to the dialog as its trip command status.
     */
    public boolean handleExit(Context context, byte exitTo) {
        boolean quiting = false;
        if (isNeedStopNavigation()) {
            mListener.showExitDialog(exitTo);
            quiting = true;
        }

        return quiting;
    }

    /**
     * Running means a listener is set, NavigationMainActivity.isFromApp2App is false and
     * NavStateObserver reports that navigation has started; any other case yields false.
     */
    public boolean isNeedStopNavigation() {
        boolean isRunning = false;
        if (mListener == null) {
            Nimlog.i("TRIP STATUS", "Listener is null!!");
        } else {
            Nimlog.i("TRIP STATUS", "isFromApp2App=" + NavigationMainActivity.isFromApp2App + " trip status="
                    + NavStateObserver.getNavigationStatus());
            if (!NavigationMainActivity.isFromApp2App) {
                isRunning = NavStateObserver.hasNavigationStarted();
            }
        }
        return isRunning;
    }

    /**
     * params[0] must be a NavigationRequest; the call returns at once and every status reaches
     * callback from the worker thread.
     */
    void queryForNavigationSummary(int cmd, Object[] params, UiCallBack callback) {
        NavigationRequest req = (NavigationRequest) params[0];
        mQueryForSummary = new QuerySummaryThread(req, cmd, callback);
        mQueryForSummary.start();
    }

    /**
     * Does nothing when no query has run or it reached STEP_FINISHED; otherwise cancleRequest
     * chooses the undo action from the thread's current step.
     */
    void cancelSummaryRequest(int cmd, Object[] params, UiCallBack callback) {
        if (mQueryForSummary == null || mQueryForSummary.isFinished() == true) {
            return;
        }

        mQueryForSummary.cancleRequest();
    }

    /**
     * This thread never sets STEP_FINISHED, so once created it stays cancellable through
     * cancelBeginNav.
     */
    void beginNavigation(int cmd, Object[] params, UiCallBack callback) {
        NavigationRequest req = (NavigationRequest) params[0];
        mBeginNavigation = new StartTrackNavigationThread(req, cmd, callback);
        mBeginNavigation.start();
    }

    void cancelBeginNav(int cmd, Object[] params, UiCallBack callback) {
        if (mBeginNavigation == null || mBeginNavigation.isFinished() == true) {
            return;
        }
        mBeginNavigation.cancleRequest();

        // In STEP_GET_GPS this repeats the cancel cancelGPSRequest already made; in STEP_GET_ROUTE
        // this is the only place tracking listener 1007 is stopped, since cancelProcessingRequest
        // leaves GPS alone.
        if (mBeginNavigation.getCurrentStep() != SteppedThread.STEP_TRACKING) {
            // not tracking so we must have listening to GPS.
            engine.getGPSEngine().cancel(1007);
            Nimlog.i(this, "GPS listening canceled.");
        }
    }

    /**
     * If listener 1007 already runs, it was registered with mBeginNavigation and switches on that
     * thread's step, so setting STEP_TRACKING there makes existing fixes go to the SDK.
     * StartTracking's own step goes only from 0 to STEP_TRACKING, so its null request is never
     * read by the listener.
     */
    void startTracking(int cmd, Object[] params, UiCallBack callback) {
        if (mBeginNavigation != null) {
            mBeginNavigation.setCurrentStep(SteppedThread.STEP_TRACKING);
        }
        mStartTracking = new StartTracking(null, cmd, callback);
        mStartTracking.start();
    }

    /**
     * params[0] must be a NavigationRequest; every SDK status reaches callback with cmd and a
     * {progress, reply} array.
     */
    void triggerRecalculate(int cmd, Object[] params, UiCallBack callback) {
        NavigationRequest req = (NavigationRequest) params[0];
        postToSdkService(cmd, req, callback);
    }

    /**
     * Called from the tracking listener when the retry status is 1; setting it to 2 first makes
     * following fixes fall into the skip case until the status changes elsewhere. The request has
     * type 6 and the fix's coordinates, and reports with cmd 0.
     */
    private void triggerRetryRecalculate(Location l, UiCallBack callback) {
        if (l != null) {
            NavStateObserver.setNavRetryStatus((byte) 2);
            NavigationRequest req = new NavigationRequest(l.getLatitude(), l.getLongitude(), 6);

            postToSdkService(0, req, callback);
        }
    }

    /**
     * Unlike the other cancels, this checks first, so it does nothing when listener 1007 is not
     * receiving.
     */
    void stopGPSListening() {
        if (engine.getGPSEngine().isRecieving(1007))
            engine.getGPSEngine().cancel(1007);
    }

    /**
     * Drops every per-trip field and reference to the worker threads; a thread already running or
     * blocked keeps running. Request type 4 is then posted, and callback hears only completion
     * (status 1), with the given cmd.
     */
    void stopAndClear(final int cmd, Object[] params, final UiCallBack callback) {
        Nimlog.i(this, "stop and clear");
        mNavReply = null;
        mQueryForSummary = null;
        mBeginNavigation = null;
        mStartTracking = null;

        mIncidents = null;
        mOutStates = null;
        mIncidentPOI = null;

        mNavRequestLastKnownFix = null;
        mOutStateKey = -1;

        NavigationRequest req = new NavigationRequest();
        req.setRequestType(4);
        engine.getSDKConnector().postRequest(req, new SdkRequestListener() {

            @Override
            public void requstStatusChanged(int reqStatus, int progress, ISdkReply reply) {
                // 1: request completed
                if (reqStatus == 1) {
                    if (callback != null) {
                        callback.onStatusChanged(cmd, 1, null);
                    }
                }
            }

        });

        Nimlog.i(this, "stop and clear over");
    }

    void pauseNavigation(int cmd, Object[] params, UiCallBack callback) {

    }

    /**
     * params[0] must be a NavigationRequest; an exception thrown while posting is printed and not
     * passed to the caller.
     */
    void resumeNavigation(int cmd, Object[] params, UiCallBack callback) {

        NavigationRequest req = (NavigationRequest) params[0];
        try {
            postToSdkService(cmd, req, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The list is held in mIncidents for TrafficIncidentActivity to fetch through
     * readTrafficIncidentsCache; the intent carries only the position, the mode and data type 0.
     */
    public void showTrafficIncidents(Context context, ArrayList<TrafficIncidentPlace> incidents,
            com.jalnetec.nb.data.Location curLocation, byte mode) {
        this.mIncidents = incidents;
        Intent i = new Intent(context, TrafficIncidentActivity.class);
        double longitude = curLocation.getLongitude();
        double latitude = curLocation.getLatitude();

        i.putExtra("SEARCH_CONDITION_LONGITUDE", longitude);
        i.putExtra("SEARCH_CONDITION_LATITUDE", latitude);
        i.putExtra("incident_show_mode", mode);
        i.putExtra("incident_data_type", (short) 0);
        context.startActivity(i);
    }

    /**
     * Same as the overload above, plus the list index passed as incident_data_index.
     */
    public void showTrafficIncidents(Context context, ArrayList<TrafficIncidentPlace> incidents,
            com.jalnetec.nb.data.Location curLocation, byte mode, int showIndex) {
        this.mIncidents = incidents;
        Intent i = new Intent(context, TrafficIncidentActivity.class);
        double longitude = curLocation.getLongitude();
        double latitude = curLocation.getLatitude();

        i.putExtra("SEARCH_CONDITION_LONGITUDE", longitude);
        i.putExtra("SEARCH_CONDITION_LATITUDE", latitude);
        i.putExtra("incident_show_mode", mode);
        i.putExtra("incident_data_type", (short) 0);
        i.putExtra("incident_data_index", showIndex);
        context.startActivity(i);
    }

    /**
     * Data type 1 makes the activity use the POI list held in mIncidentPOI; this overload sends no
     * position and returns the intent for the caller to start.
     */
    public Intent showTrafficIncidents(Context context, ArrayList<TrafficIncidentPOI> incidents, int mode) {
        this.mIncidentPOI = incidents;
        Intent i = new Intent(context, TrafficIncidentActivity.class);
        i.putExtra("incident_show_mode", mode);
        i.putExtra("incident_data_type", (short) 1);
        return i;
    }

    public ArrayList<TrafficIncidentPlace> readTrafficIncidentsCache() {
        return mIncidents;
    }

    public ArrayList<TrafficIncidentPOI> readTrafficIncidentPOICache() {
        return mIncidentPOI;
    }

    public void setTrafficIncidentPOICache(ArrayList<TrafficIncidentPOI> pois) {
        this.mIncidentPOI = pois;
    }

    public void saveOutState(Hashtable<Integer, Object> map) {
        // Saved as cache type 28; the new key replaces the old one, so readOutState reaches only
        // the latest saved map.
        mOutStateKey = engine.getCacheManager().saveCache((byte) 28, map, (short) 1);

        // for debug
        if (map != null) {
            // Logs every entry; a value whose toString throws stops the loop and the call.
            Enumeration<Integer> ks = map.keys();
            while (ks.hasMoreElements()) {
                int k = ks.nextElement();
                Nimlog.i("Cache State", "Save key " + k + " -- value " + map.get(k).toString());

            }
        }

    }

    public Hashtable<Integer, Object> readOutState() {
        // Reads are one-shot: a hit clears every type-28 entry and the key, so the next call
        // misses and returns the map kept in mOutStates; null if nothing was ever read.
        ResultCacheInfo cache = engine.getCacheManager().readCache(mOutStateKey);
        if (cache != null) {
            mOutStates = cache.getResultData();
            clearCacheData();
            // for debug
            Enumeration<Integer> ks = mOutStates.keys();
            while (ks.hasMoreElements()) {
                int k = ks.nextElement();
                Nimlog.i("Cache State", "Read key " + k + " -- value " + mOutStates.get(k).toString());
            }
        }
        return mOutStates;
    }

    public void clearCacheData() {
        // Clears all type-28 entries, not just the one under mOutStateKey.
        engine.getCacheManager().clearCache((byte) 28);
        mOutStateKey = -1;
    }

    void cancelDetour(int cmd, Object[] params, UiCallBack callback) {

        // Request type 3 aimed at the detour request; posted with no listener, so no status
        // reaches callback.
        NavigationRequest req = new NavigationRequest();
        req.setNaviRequestType(NavigationRequest.NAVI_REQUEST_DETOUR);
        req.setRequestType(3);
        engine.getSDKConnector().postRequest(req, null);
    }

    void doDetour(int cmd, Object[] params, UiCallBack callback) {

        // params[0] must be a NavigationRequest; posting errors are printed, and SDK statuses
        // reach callback with cmd.
        NavigationRequest req = (NavigationRequest) params[0];

        try {
            postToSdkService(cmd, req, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void startDetour(int cmd, Object[] params, UiCallBack callback) {
        NavigationRequest req = (NavigationRequest) params[0];
        // Posted with no listener, so callback never hears how the detour request ends.
        engine.getSDKConnector().postRequest(req, null);
    }

    void playAnnounce(int cmd, Object[] params, UiCallBack callback) {
        NavigationRequest req = (NavigationRequest) params[0];
        // Posted with no listener; callback is not told the outcome.
        engine.getSDKConnector().postRequest(req, null);
    }

    private void cancelMapRequest(UiCallBack callback, SteppedThread t) {
        // Command 104 goes back through the engine to cancel the map request; the resume then lets
        // the thread see stopFlag and return.
        engine.handleUiCmd(104, null, callback);
        Nimlog.i(this, "cancel map req");

        // Cancel Map request and resume the task that was suspended.
        resume(t);
    }

    /**
     * Registers or reuses tracking listener 1007 and then marks STEP_TRACKING; run never blocks,
     * so the thread ends right after.
     */
    private class StartTracking extends SteppedThread {

        StartTracking(NavigationRequest req, int cmd, UiCallBack callback) {
            super("START_TRACK_GPS", req, cmd, callback);
        }

        @Override
        public void run() {
            requestTrackingGPS(req, cmd, callback, this);
            setCurrentStep(STEP_TRACKING);
        }

    }

    /**
     * Does nothing until some fix was recorded; the update reports with cmd 0.
     */
    public void useLastKnownFixToUpdateNav(UiCallBack callback) {
        if (mNavRequestLastKnownFix != null) {
            NavigationRequest req = new NavigationRequest(Utilities.converToPosition(mNavRequestLastKnownFix));
            Nimlog.i(this, "use last known fix " + mNavRequestLastKnownFix.getLatitude() + " , "
                    + mNavRequestLastKnownFix.getLongitude());
            postToSdkService(0, req, callback);
        }
    }

    /**
     * Cancels tracking listener 1007, reports status 0 with cmd 0, and resumes t, which must not
     * be null since resume locks on it.
     */
    public void stopTracking(UiCallBack callback, SteppedThread t) {
        engine.getGPSEngine().cancel(1007);
        callback.onStatusChanged(0, 0, null);

        // resume the thread because this method is called when this task is
        // suspended.
        resume(t);
    }

    private void cancelProcessingRequest(UiCallBack callback, SteppedThread t) {
        // Used for the route and tracking steps: request type 3 cancels the start-navigation
        // request in the SDK, then the thread is woken; stopFlag, already set by cancleRequest,
        // makes run return.
        NavigationRequest req = new NavigationRequest();
        req.setNaviRequestType(NavigationRequest.NAVI_REQUEST_START_NAVIGATION);
        req.setRequestType(3);
        engine.getSDKConnector().postRequest(req, null);
        resume(t);
    }

    private void cancelGPSRequest(UiCallBack callback, SteppedThread t) {
        // Cancels both the tracking listener (1007) and the one-shot request (1002); t is null on
        // the requestRouteInfo error paths, which wake the thread through stopThread afterwards.
        engine.getGPSEngine().cancel(1007);
        engine.getGPSEngine().cancel(1002);
        callback.onStatusChanged(0, 0, null);

        // resume the thread because this method is called when this task is
        // suspended.
        if (t != null) {
            resume(t);
        }
    }

    /**
     * Base for the worker tasks: run() performs steps in order, records each in mCurrentStep for
     * the cancel and GPS logic, and waits in block() while each asynchronous request is pending.
     */
    private abstract class SteppedThread extends Thread {

        public static final byte STEP_GET_GPS = 1;

        public static final byte STEP_GET_ROUTE = 2;

        public static final byte STEP_GET_MAP = 3;

        public static final byte STEP_TRACKING = 4;

        public static final byte STEP_FINISHED = 100;

        /**
         * Set by cancleRequest and stopThread; run checks it after each wake and returns when set.
         */
        protected boolean stopFlag = false;

        /**
         * Starts at 0, which cancleRequest only logs and the tracking listener treats as a wrong
         * case.
         */
        protected byte mCurrentStep = 0;

        // Set by resume() and consumed by block(), both while holding this thread's lock.
        protected boolean mResumed = false;

        protected UiCallBack callback;

        protected int cmd;

        protected NavigationRequest req;

        SteppedThread(String taskName, NavigationRequest req, int cmd, UiCallBack callback) {
            super(taskName);
            this.callback = callback;
            this.cmd = cmd;
            this.req = req;
        }

        protected void setCurrentStep(byte step) {
            this.mCurrentStep = step;
        }

        protected byte getCurrentStep() {
            return mCurrentStep;
        }

        /**
         * stopFlag is set before the undo so the woken thread returns. Example: in STEP_GET_GPS,
         * both GPS requests are cancelled, callback gets (0, 0, null), the thread is resumed and
         * run returns at its stopFlag check.
         */
        protected void cancleRequest() {
            this.stopFlag = true;
            int step = getCurrentStep();
            switch (step) {
                case SteppedThread.STEP_TRACKING:
                    cancelProcessingRequest(callback, this);
                    break;

                case SteppedThread.STEP_GET_ROUTE:
                    cancelProcessingRequest(callback, this);
                    break;

                case SteppedThread.STEP_GET_GPS:
                    cancelGPSRequest(callback, this);
                    break;

                case SteppedThread.STEP_GET_MAP:
                    cancelMapRequest(callback, this);
                    break;

                default:
                    Nimlog.i(this, "Wrong Case ." + step);
            }
        }

        /**
         * Only QuerySummaryThread ever sets STEP_FINISHED.
         */
        protected boolean isFinished() {
            return mCurrentStep == STEP_FINISHED;
        }

        /**
         * Used by listeners on failure: marks the task stopped and wakes it so run returns instead
         * of waiting forever.
         */
        private void stopThread() {
            this.stopFlag = true;
            NavigationController.this.resume(this);
        }

    }

    /**
     * Set by a GPS listener when the start fix arrives; each task clears it before asking, and
     * skips block() if it is already set. One flag serves every task of this controller.
     */
    volatile boolean returnedGps = false;

    /**
     * One-shot request 1002 for the start fix. The fix becomes the origin or destination by
     * location type; other types leave req unchanged, though the thread is still resumed.
     */
    private void requestOneShotGPS(final NavigationRequest req, final UiCallBack callback, final SteppedThread t) {
        engine.getGPSEngine().getCurrentGPS(1002, "initialnav", new IGpsObserver() {

            @Override
            public void onLocationChanged(Location location) {

                recordAsLastKnonwFix(location);
                Place p = new Place();
                com.jalnetec.nb.data.Location l = new com.jalnetec.nb.data.Location();

                l.setLatLon(location.getLatitude(), location.getLongitude());
                p.setLocation(l);

                if (req.getNaviLocationType() == NavigationRequest.NAVI_START_TYPE_MY_LOCATION) {
                    req.setOrigin(p);

                } else if (req.getNaviLocationType() == NavigationRequest.NAVI_DEST_TYPE_MY_LOCATION) {
                    req.setDestination(p);
                }

                Nimlog.i(this, "get location " + l.getLatitude() + " , " + l.getLongitude());
                returnedGps = true;
                // Let's resume for next step.
                NavigationController.this.resume(t);
            }

            @Override
            public void onLocationError(int errorCode) {

                Nimlog.e(this, "Get current gps error: " + errorCode);

                // Error 1 reports status 0; errors 2, 3 and 4 report status 3 with NBException
                // 1001, 1005 or 1002; any other code uses 15. Each path then ends the task.
                if (errorCode == 1) {
                    callback.onStatusChanged(t.cmd, 0, null);
                } else if (errorCode == 2) {
                    callback.onStatusChanged(t.cmd, 3, new Object[] { 0,
                            new NimExceptionReply(new NBException(1001)) });
                } else if (errorCode == 3) {
                    callback.onStatusChanged(t.cmd, 3, new Object[] { 0,
                            new NimExceptionReply(new NBException(1005)) });
                } else if (errorCode == 4) {
                    callback.onStatusChanged(t.cmd, 3, new Object[] { 0,
                            new NimExceptionReply(new NBException(1002)) });
                } else {
                    callback.onStatusChanged(t.cmd, 3, new Object[] { 0,
                            new NimExceptionReply(new NBException(15)) });
                }
                t.stopThread();
            }

        });

    }

    /**
     * Maps a 0 to 100 progress value into min..max with integer division. Example: real 50, min
     * 30, max 100 gives duration 70 and 50*70/100 + 30 = 65; real 1050 gives the same 65 because
     * of the % 1000.
     */
    private int calculateProgress(int real, int min, int max) {
        int duration = max - min;
        int result = (((real % 1000) * duration) / 100 + min);
        return result;
    }

    private void requestRouteInfo(final int cmd, NavigationRequest req, final UiCallBack callback,
            final SteppedThread t, final int progressMin, final int progressMax) {

        // Status 6 saves the reply and wakes the thread for the next step; statuses 3 and 5 report
        // the error and stop the task.
        engine.getSDKConnector().postRequest(req, new SdkRequestListener() {

            @Override
            public void requstStatusChanged(int reqStatus, int progress, ISdkReply reply) {
                switch (reqStatus) {
                    case 0:
                        // notify the UI and resume the suspended task.
                        callback.onStatusChanged(cmd, reqStatus, null);
                        // Status 0 resumes without setting stopFlag, so the task goes on with its
                        // next step unless cancleRequest already set the flag.
                        NavigationController.this.resume(t);
                        break;

                    case 1:
                        // consume completed status.
                        Nimlog.i(this, "compelte route info request");
                        // Not forwarded, since the task thread itself sends status 1 after it
                        // resumes.
                        break;

                    case 2:
                        // Only show the route processing progress..
                        callback.onStatusChanged(cmd, reqStatus, new Object[] {
                                calculateProgress(progress, progressMin, progressMax) });
                        break;

                    case 3:
                        // Get error or exception -> notify UI
                        callback.onStatusChanged(cmd, reqStatus, new Object[] { progress, reply });

                        cancelGPSRequest(callback, null);
                        // end this task.
                        t.stopThread();
                        break;

                    case 4:
                        // If get a start, only print an info as log.
                        // no need to inform UI that the nav request has started
                        Nimlog.i(this, "start route info request");
                        break;

                    case 5:
                        callback.onStatusChanged(cmd, reqStatus, new Object[] { progress, reply });

                        cancelGPSRequest(callback, null);
                        // end this task.
                        t.stopThread();
                        break;

                    case 6:
                        // Save the data part to be used at completed pos.
                        mNavReply = (NavigationReply) reply;

                        // let's resume for next step.
                        NavigationController.this.resume(t);
                        break;

                    default:
                        Nimlog.e(this, "Undefined switch case.");

                }
            }
        });
    }

    /**
     * Computes the route and then starts tracking. After the start fix and route steps it
     * registers tracking listener 1007 for this thread, posts the last known fix, and ends in
     * STEP_TRACKING so later fixes go to the SDK; a static request stops after the route and stays
     * in STEP_GET_ROUTE.
     */
    private class StartTrackNavigationThread extends SteppedThread {

        StartTrackNavigationThread(NavigationRequest req, int cmd, UiCallBack callback) {
            super("START_TRACK_NAV", req, cmd, callback);
        }

        @Override
        public void run() {
            // 1) the UI process. -> Start a wait information here.
            callback.onStatusChanged(cmd, 4, null);
            callback.onStatusChanged(cmd, 2, new Object[] { 0, 6 });

            // 2) if the Origin is MyLocation, then get the current GPS.
            if (req.getNaviLocationType() != NavigationRequest.NAVI_LOCATION_NORMAL_TYPE) {
                returnedGps = false;
                requestOneShotGPS(req, callback, this);
                setCurrentStep(STEP_GET_GPS);

                // When the fix already arrived on the GPS thread, the wait is skipped.
                if (!returnedGps)
                    block(this);

                if (stopFlag) {
                    Nimlog.i(this, this.toString() + " stopped!");
                    return;
                }
            }
            callback.onStatusChanged(cmd, 2, new Object[] { 0 });
            // decide isDestOrigTooClose or not
            isDestOrigTooClose = false;
            // Origin and destination must both be set here; for the my-location types the GPS step
            // filled one in.
            if (Spatial.compareLatLon(req.getOrigin().getLocation().getLatitude(), req.getOrigin().getLocation()
                    .getLongitude(), req.getDestination().getLocation().getLatitude(), req.getDestination()
                    .getLocation().getLongitude(), DIST_THRESHOLD)) {
                isDestOrigTooClose = true;
            }

            // 3) route calculation, get route first -> get the route data.
            synchronized (this) {
                // Drops a resume left from the GPS step when block() was skipped, so the next
                // block() waits for the route reply itself.
                mResumed = false;
            }
            requestRouteInfo(cmd, req, callback, this, 0, 100);

            setCurrentStep(STEP_GET_ROUTE);

            // Woken by status 6 with the reply saved, status 0, or a stopThread after status 3 or
            // 5.
            block(this);
            if (stopFlag) {
                Nimlog.i(this, this.toString() + " stopped!");
                return;
            }

            // 4) start tracking GPS.
            if (!req.isStaticRequest()) {
                // requestTrackingGPS does not block; this thread's step is still STEP_GET_ROUTE,
                // so fixes arriving before STEP_TRACKING is set are reported as
                // NavigationReply(10001).
                requestTrackingGPS(req, cmd, callback, this);
            }

            // A cancel may have come while tracking was being registered.
            if (stopFlag) {
                Nimlog.i(this, this.toString() + " stopped!");
                return;
            }
            // 5) update the navigation with the last known fix.
            if (!req.isStaticRequest()) {
                useLastKnownFixToUpdateNav(callback);
            }

            callback.onStatusChanged(cmd, 2, new Object[] { 100 });

            // 6) Navigation complete.
            if (!req.isStaticRequest()) {
                callback.onStatusChanged(cmd, 6, new Object[] { 0, mNavReply });
                setCurrentStep(STEP_TRACKING);
            } else {
                callback.onStatusChanged(cmd, 1, null);
                callback.onStatusChanged(cmd, 6, new Object[] { 0, mNavReply });
            }
        }
    }

    /**
     * Computes a route without tracking: same start-fix and route steps as
     * StartTrackNavigationThread, with route progress scaled into 30..100, then completion and the
     * reply, ending in STEP_FINISHED.
     */
    private class QuerySummaryThread extends SteppedThread {

        QuerySummaryThread(NavigationRequest req, int cmd, UiCallBack callback) {
            super("QUERY_NAV_SUM", req, cmd, callback);
        }

        @Override
        public void run() {
            // 1) the UI process. -> Start a wait information here.
            callback.onStatusChanged(cmd, 4, null);
            callback.onStatusChanged(cmd, 2, new Object[] { 0, 6 });

            // 2) if the Origin is MyLocation, then get the current GPS.
            if (req.getNaviLocationType() != NavigationRequest.NAVI_LOCATION_NORMAL_TYPE) {
                returnedGps = false;
                requestOneShotGPS(req, callback, this);
                setCurrentStep(STEP_GET_GPS);

                if (!returnedGps)
                    block(this);

                if (stopFlag) {
                    Nimlog.i(this, this.toString() + " stopped!");
                    return;
                }
            }
            callback.onStatusChanged(cmd, 2, new Object[] { 30 });

            // 3) route calculation, get route first -> get the route data.
            synchronized (this) {
                // Clears any resume left from the GPS step so the next block() waits for the route
                // reply.
                mResumed = false;
            }
            requestRouteInfo(cmd, req, callback, this, 30, 100);

            setCurrentStep(STEP_GET_ROUTE);

            block(this);
            if (stopFlag) {
                Nimlog.i(this, this.toString() + " stopped!");
                return;
            }

            // 4) Query Summary complete.
            callback.onStatusChanged(cmd, 1, null);

            // 5) deliver the navigation reply.
            callback.onStatusChanged(cmd, 6, new Object[] { 0, mNavReply });
            setCurrentStep(STEP_FINISHED);
        }
    }

    /**
     * Block a running Thread and make it wait for resume.
     * 
     * @param t
     */
    private void block(Thread t) {
        // Waits on the thread object itself, and resume() notifies the same object. A resume sent
        // before this wait starts is kept in mResumed and consumed here.
        synchronized (t) {
            try {
                Nimlog.i(this, "block " + t.toString());
                // The loop absorbs spurious wakeups, and the flag is reset afterwards so the next
                // block() needs a new resume.
                while (!((SteppedThread) t).mResumed) {
                    t.wait();
                }
                ((SteppedThread) t).mResumed = false;
            } catch (InterruptedException ex) {
                // On interrupt the method returns without a resume; the caller goes on to its
                // stopFlag check.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Resume a blocked thread and lets it do what it should do next.
     * 
     * @param t
     */
    private void resume(Thread t) {
        // Wakes a thread waiting in block(); if nobody is waiting, the resume is kept for the
        // next block().
        synchronized (t) {
            Nimlog.i(this, "resume " + t.toString());
            ((SteppedThread) t).mResumed = true;
            t.notify();
        }
    }

    private void requestTrackingGPS(final NavigationRequest req, final int cmd, final UiCallBack callback,
            final SteppedThread t) {
        try {
            // Only one tracking listener is registered; if one already runs, it keeps acting on
            // the thread it was given, not on t.
            if (engine.getGPSEngine().isRecieving(1007)) {
                Nimlog.i(this, "Already tracking gps!");
            } else {
                final SteppedThread st = t;
                // The listener outlives the thread and decides what each fix means from st's
                // current step at that moment.
                engine.getGPSEngine().startGpsListening(1007, "tracknav", new IGpsObserver() {

                    @Override
                    public void onLocationChanged(Location location) {
                        recordAsLastKnonwFix(location);

                        switch (st.getCurrentStep()) {
                            case SteppedThread.STEP_GET_GPS:
                                // Should get current GPS that is used as a start
                                // point.
                                Place p = new Place();
                                com.jalnetec.nb.data.Location l = new com.jalnetec.nb.data.Location();

                                l.setLatLon(location.getLatitude(), location.getLongitude());
                                p.setLocation(l);
                                if (req.getNaviLocationType() == NavigationRequest.NAVI_START_TYPE_MY_LOCATION) {
                                    req.setOrigin(p);

                                } else if (req.getNaviLocationType() == NavigationRequest.NAVI_DEST_TYPE_MY_LOCATION) {
                                    req.setDestination(p);
                                }

                                Nimlog.i(this, "get location " + l.getLatitude() + " , " + l.getLongitude());
                                returnedGps = true;
                                // Let's resume for next step.
                                NavigationController.this.resume(st);
                                break;

                            case SteppedThread.STEP_TRACKING:
                                // Retry status -1 forwards the fix to the SDK, 1 retries the route
                                // from this fix, 3 reports NavigationReply(10000) with cmd 0, and
                                // 0, 2 and 4 drop the fix.
                                int status = NavStateObserver.getNavRetryStatus();
                                switch (status) {
                                    case -1:
                                        // update the navigation with the new fix
                                        NavigationRequest req = new NavigationRequest(Utilities
                                                .converToPosition(location));
                                        Nimlog.i("LocationListener", this + "get location " + location.getLatitude()
                                                + " , " + location.getLongitude());

                                        postToSdkService(cmd, req, callback);
                                        break;

                                    case 0:
                                    case 2:
                                    case 4:
                                        break;

                                    case 1:
                                        // retry the route calculation
                                        triggerRetryRecalculate(location, callback);
                                        break;

                                    case 3:
                                        callback.onStatusChanged(0, 6, new Object[] {
                                                0, new NavigationReply(10000) });
                                        break;

                                    default:
                                        Nimlog.e(this, "Wrong Case .");
                                        break;
                                }
                                break;

                            case SteppedThread.STEP_GET_ROUTE:
                                // A fix during the route step reports NavigationReply(10001) as
                                // status 6 with cmd.
                                callback.onStatusChanged(cmd, 6, new Object[] { 0, new NavigationReply(10001) });
                                break;

                            case SteppedThread.STEP_GET_MAP:
                            case SteppedThread.STEP_FINISHED:
                                break;

                            default:
                                Nimlog.i(this, "Wrong Case .");
                        }

                    }

                    @Override
                    public void onLocationError(int errorCode) {
                        Nimlog.e("LocationListener", "Get tracking gps error: " + errorCode);

                        // Same mapping as the one-shot listener: 1 gives status 0, 2, 3 and 4 give
                        // NBException 1001, 1005 and 1002, any other code 15.
                        if (errorCode == 1) {
                            callback.onStatusChanged(cmd, 0, null);
                        } else if (errorCode == 2) {
                            callback.onStatusChanged(cmd, 3, new Object[] { 0,
                                    new NimExceptionReply(new NBException(1001)) });
                        } else if (errorCode == 3) {
                            callback.onStatusChanged(cmd, 3, new Object[] { 0,
                                    new NimExceptionReply(new NBException(1005)) });
                        } else if (errorCode == 4) {
                            callback.onStatusChanged(cmd, 3, new Object[] { 0,
                                    new NimExceptionReply(new NBException(1002)) });
                        } else {
                            callback.onStatusChanged(cmd, 3, new Object[] { 0,
                                    new NimExceptionReply(new NBException(15)) });
                        }

                        // errors while tracking are ignored; the next fix is awaited.
                        if (st.getCurrentStep() == SteppedThread.STEP_GET_GPS) {
                            st.stopThread();
                        }

                    }

                });
            }
        } catch (Exception e) {
            // A failure while registering is only logged; callback is not told.
            Nimlog.e(this, e.getMessage());
        }
    }

    /**
     * Called by both GPS listeners on every fix, from their callback threads.
     */
    private void recordAsLastKnonwFix(Location fix) {
        mNavRequestLastKnownFix = fix;
    }

    public void registerVoiceCallListener(VoiceCallListener listener) {
        // Delegates to the device monitor, which owns the listener.
        engine.getDeviceMonitorEngine().setVoiceCallListner(listener);
    }

    public void unregisterVoiceCallListener(VoiceCallListener listener) {
        // Delegates removal to the device monitor.
        engine.getDeviceMonitorEngine().removeVoiceCallListener(listener);
    }

    /**
     * Every status from the registration request is forwarded with cmd 0 and a {progress, reply}
     * array.
     */
    public void registerListener(final UiCallBack callback) {
        NavigationRequest req = new NavigationRequest();
        req.setNaviRequestType(NavigationRequest.NAVI_REQUEST_RIGISTER);

        engine.getSDKConnector().postRequest(req, new SdkRequestListener() {

            @Override
            public void requstStatusChanged(int reqStatus, int progress, ISdkReply reply) {
                callback.onStatusChanged(0, reqStatus, new Object[] { progress, reply });
            }

        });
    }

    /**
     * Every SDK status is forwarded as (cmd, status, {progress, reply}); nothing is filtered or
     * kept here.
     */
    private void postToSdkService(final int cmd, NavigationRequest req, final UiCallBack callback) {
        engine.getSDKConnector().postRequest(req, new SdkRequestListener() {

            @Override
            public void requstStatusChanged(int reqStatus, int progress, ISdkReply reply) {
                callback.onStatusChanged(cmd, reqStatus, new Object[] { progress, reply });
            }

        });
    }
    
    /**
     * Reflects the latest StartTrackNavigationThread route step; summary queries do not change it.
     */
    public boolean isDestOrigTooClose() {
        return isDestOrigTooClose;
    }
}
