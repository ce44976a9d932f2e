/*
 * Runs the whole navigation flow in one Activity by swapping its content view among a planning
 * main view, a route summary, a turn-by-turn navigator, a direction list and a maneuver detail
 * page. Requests go to UiEngine as numbered commands with NavigationCallBack as receiver, and its
 * OnResult dispatches each reply by type to a handler that stores the trip and shows the view
 * prepared for it. Views are rebuilt on entry and dropped on exit, while a history stack of view
 * codes drives the back key. On pause the position is saved in the navigation controller, and
 * onCreate reads it back to ask for a resume. Ending a trip runs on a worker thread, after which
 * onTripFinished posts the follow-up chosen in mWorkAfterTrip.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.DeviceMonitorEngine;
import com.jalnetec.app.atlasbook.core.NavigationController;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.NavigationReply;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.atlasbook.share.PlaceMsgNewActivity;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.pal.android.gps.EmulatedGPSImplementation;
import com.jalnetec.pal.gps.GPSPosition;

import dalvik.system.VMRuntime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Navigation main Activity. Swap different views based on different events. All
 * the views is disposable views, which means once user leaving these views, it
 * will be destructed, and recreate it while user enter.
 */
public class NavigationMainActivity extends Activity {

    /**
     * Static, so it outlives one activity instance; onCreate resets it to false for each new
     * instance.
     */
    public static boolean isFromApp2App = false;
    /**
     * View codes: they are stored in mCurrShowing, pushed on the history stack and saved under
     * STATE_CURR_SHOWING so a relaunch can reopen the same view.
     */
    private final static short CURRENT_SHOWING_MAIN = 0;
    private final static short CURRENT_SHOWING_SUMMARY = 1;
    private static final short CURRENT_SHOWING_NAVIGATOR = 2;
    private final static short CURRENT_SHOWING_DIRECTION = 3;
    private final static short CURRENT_SHOWING_MANEUVER = 4;
    /**
     * Kinds of new-trip request that may be outstanding, kept in mRequesting and saved on pause;
     * recoverProperState maps each one back to the show method that issued it.
     */
    private final static byte REQUESTING_NAVIGATION = 0;
    private final static byte REQUESTING_DIRECTION = 1;
    private final static byte REQUESTING_SUMMARY = 2;
    /**
     * Shared sentinel for the short and byte fields; because it is negative, the checks
     * mPendingStackTop >= 0 can tell a popped view code from no pending code.
     */
    private final static byte NONE = -1;
    /**
     * Created in onCreate with the navigator listener; supplies the retry dialog, counts
     * recalculation retries and is reset by finishTrip.
     */
    private NavStateObserver observer;
    /**
     * True when a detour dialog is reopened through backToDialog, so onPrepareDialog leaves the
     * compare view as the user left it; showDemandDialog sets it false so a fresh open rebuilds
     * it.
     */
    private boolean isDialogBack;
    /**
     * Exit targets read by handleExit once a trip is finished; EXIT_TO_NAV_MAINVIEW and
     * EXIT_TO_NONE both end on this activity's own main view.
     */
    public final static byte EXIT_TO_NAV_MAINVIEW = 0;
    public final static byte EXIT_TO_MAINVIEW = 1;
    public final static byte EXIT_APP = 2;
    public final static byte EXIT_TO_NONE = -1;
    /**
     * Option and context item ids; onOptionsItemSelected dispatches on them, and
     * MENU_FIND_INSIDE_MANUEVER is also checked in onContextItemSelected.
     */
    final static private int MENU_TRIP_SUMMARY = 1;
    final static private int MENU_REVERSE_TRIP = 2;
    final static private int MENU_HOME = 3;
    final static private int MENU_EXIT = 4;
    private final static int MENU_FIND_NEAR_STEP = 5;
    private final static int MENU_FIND_ALONG_ROUTE = 6;
    private final static int MENU_DETOUR = 7;
    private final static int MENU_SHARE = 8;
    final static private int MENU_INCIDENT_DETAIL = 10;
    final static private int MENU_DIRECTIONS = 11;
    final static private int MENU_TOGGLE_2D3D = 12;
    private final static int MENU_FIND = 14;
    private final static int MENU_FIND_AT_DESTINATION = 15;
    private final static int MENU_SHARE_CURRENT_LOCATION = 16;
    private final static int MENU_SHARE_DESTINATION = 17;
    final static int MENU_FIND_INSIDE_MANUEVER = 18;
    private final static int MENU_RECALCULATE = 19;
    final static private int MENU_DASHBOARD = 20;
    final static private int MENU_NAVIGATION = 21;
    private final static int MENU_GO = 22;
    final static private int MENU_SHOW_HIDE_TRAFFIC = 23;
    private final static int MENU_START_TRACKING = 24;
    /**
     * Dialog ids for showDialog; onCreateDialog builds each one and onPrepareDialog refreshes the
     * ones whose content depends on current state.
     */
    final static int DIALOG_DETOUR_CHOOICE_LIST_ID = 101;
    private final static int DIALOG_ABANDON_TRIP_ID = 103;
    private final static int DIALOG_REQUEST_ERROR_ID = 104;
    private final static int DIALOG_CONFIRM_ABORT_PLANTRIP_ID = 105;
    private final static int DIALOG_CONFIRM_STOP_NAVIGATION_ID = 100;
    private final static int DIALOG_CONFIRM_RECALCULATE = 106;
    private final static int DIALOG_RETRY_INFORMATION = 108;
    private final static int DIALOG_SET_VOLUME = 107;
    private final static int DIALOG_FIND_SUBMENU = 109;
    private final static int DIALOG_SHARE_SUBMENU = 110;
    /**
     * Static exit target that outlives the activity instance; set before a trip is finished and
     * put back to EXIT_TO_NONE by handleExit or when a stop or abort confirmation is declined.
     */
    public static byte mExitTo = EXIT_TO_NONE;
    /**
     * Request codes for startActivityForResult; closeUnrelateds finishes the traffic and voice
     * activities by these codes.
     */
    public final static int REQUEST_VOICE_ADJUST = 1;
    public final static int REQUEST_TRAFFIC_INCIDENT_CODE = 0;
    public final static int REQUEST_STOP_CONFIRM = 2;
    /**
     * Follow-up work after finishTrip: the units digit picks the action in onTripFinished and
     * adding FINISH_TRIP_FINISH_WORK_AND_EXIT also runs handleExit; for example 10 + 2 = 12 gives
     * 12 % 10 = 2, offering resume, and 12 >= 10, so it exits.
     */
    private final static int FINISH_TRIP_AND_DO_NOTHING = 0;
    private final static int FINISH_TRIP_AND_HANDLE_ACTION = 1;
    private final static int FINISH_TRIP_AND_PROVIDE_RESUME = 2;
    private final static int FINISH_TRIP_AND_RESET_MANIVIEW = 3;
    private final static int FINISH_TRIP_AND_REMOVE_RESUME = 4;
    private final static int FINISH_TRIP_FINISH_WORK_AND_EXIT = 10;
    // Keys of the state saved in the navigation controller
    private final static int STATE_NAVIGATOR_MODE = 1;
    private final static int STATE_CURR_SHOWING = 2;
    private final static int STATE_MAINVIEW_CAN_RESUME = 7;
    private final static int STATE_LEAVE_REQUESTING = 8;
    private final static int STATE_IS_GPS_ALERT = 9;
    /**
     * Intent action read once in onCreate; handleAction clears it, so each action is handled at
     * most once.
     */
    private String mAction;
    /**
     * Created on the UI thread, so runnables posted here from view callbacks or from the NAV_CLEAR
     * thread run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Stack of view codes: showDemandView pushes the code of each view shown, navigateBack pops
     * it, and declined exit dialogs push back the code popped before them.
     */
    private BrowseHistoryStack history;
    /**
     * Route error code from a reply, or 1 for a GPS timeout; getErrorMessage maps it to text and
     * createErrorDialog does not exit when it is 10.
     */
    private short mErrorCode = 0;
    /**
     * Written only by showDemandView and handleExit; lifecycle methods, menus and key handling
     * branch on it.
     */
    private short mCurrShowing = CURRENT_SHOWING_MAIN;
    /**
     * Values read back from the saved state by resumeNavigationData and used by resumeLeaveState
     * and onRestart to restore the previous view.
     */
    private short mLeaveShowing = NONE;
    /**
     * View code popped by navigateBack before an exit confirmation; pushed back if the user
     * declines so the history stays as it was.
     */
    private short mPendingStackTop = NONE;
    private byte mLeaveNavState = NONE;
    private byte mLeaveRequesting = NONE;
    /**
     * Outstanding new-trip request; cleared to NONE when a reply arrives, when finishTrip runs or
     * when resetRequestingStatus finds navigation not started.
     */
    private byte mRequesting = NONE;
    /**
     * Set by GPS error codes in handleGpsError, cleared by a navigation reply or status 10001;
     * saved across pauses and makes startRetryRecalc show a timeout error instead of retrying.
     */
    private boolean isGPSAlert = false;
    /**
     * Receives every reply of commands sent here; onDestroy sets it to null, which is why
     * listeners check it before use.
     */
    private NavigationCallBack navCallback = new NavigationCallBack();
    /**
     * Trip from the latest reply; null means no trip, so the show methods send a new request
     * instead of building views from it.
     */
    private ITrip mTrip;

    /**
     * Read by onTripFinished after the worker thread finishes the trip, then reset to
     * FINISH_TRIP_AND_DO_NOTHING.
     */
    private int mWorkAfterTrip = FINISH_TRIP_AND_DO_NOTHING;

    /**
     * Set when the user accepts the off-route recalculation; the next recalculation reply sends
     * command 7010 once and clears it.
     */
    private boolean isConfirmedRecalculate = false;

    // Views
    private NavigationMainView mMainView;
    private RouteSummaryView mRouteSummary;
    private NavigatorView mNavigator;
    private DirectionListView mDirections;
    private ManeuverDetailView mManDetail;
    /**
     * Created lazily by createDetourDialog or handleDetourReply; the DetourView dialog ids in
     * onCreateDialog and onPrepareDialog dereference it.
     */
    private DetourView mDetourView;

    /**
     * Partial wake lock, created on first use in disableKeyguard and kept for the life of the
     * activity.
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * Builds the main view with a listener that routes its buttons to the show methods, seeds the
     * history, restores the saved main-view flag and then decides what to show. With no saved
     * state and action "plan_trip", the main view is set and handleAction opens directions. With
     * an active saved state a resume request is sent and, for "finish" or "resume_if_any", the
     * view choice waits for handleResumeReply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainView = new NavigationMainView(this,
                new NavigationMainView.NavMainControlListener() {
                    public void startNavigation() {
                        showNavigation();
                    }

                    public void startTripSummaryQuery() {
                        showTripSummary();
                    }

                    public void showDirections() {
                        showDirection();
                    }

                    // The main view's new route notification needs no action here.
                    public void newRouteInfo() {
                    }
                });
        // The flag is static, so each new instance starts from false.
        isFromApp2App = false;
        history = new BrowseHistoryStack((byte) 0);
        // The main view code sits at the bottom so back navigation from the first pushed view
        // finds main below it.
        history.push(CURRENT_SHOWING_MAIN);
        // The observer gets the cached navigator listener, the same instance the navigator views
        // receive while it is referenced.
        observer = new NavStateObserver(getNavigatorEventListener(), this);
        // Must run before the branches below, which all test mAction.
        getAction();
        // Runs before resumeNavigationData so the main view's resume button reflects the saved
        // flag even when nothing is resumed.
        resumeMainViewState();
        // resumeNavigationData returns true only when it sent a resume request; the reply then
        // arrives in handleResumeReply.
        if (!resumeNavigationData()) {
            // No action, or a resume request with nothing to resume, just shows the main view.
            if (mAction == null || mAction.length() == 0
                    || mAction.equals("resume_if_any")) {
                Nimlog.i(this, "Nothing to resume ," +
                                "quick resume mainview.");
                setContentView(mMainView);
            } else {
                // For "finish" no content view is set, since handleAction goes straight to
                // exiting.
                if (isExitAction()) {
                    Nimlog.i(this, "Nothing to resume ," +
                    " quick handle exit.");
                    handleAction();
                } else {
                    Nimlog.i(this, "Nothing to resume ," +
                    " quick handle action.");
                    setContentView(mMainView);
                    handleAction();
                }
            }
        } else {
            // Exit and resume actions are handled when the resume reply arrives, so the main view
            // is set here only for other actions.
            if (!isExitOrResumeAction()) {
                Nimlog.i(this,
                        "Resume previous state, no exit action , show mainview.");
                setContentView(mMainView);
            }
        }
        // Both listeners come from weak-reference caches; the voice call listener is unregistered
        // again in onDestroy.
        UiEngine.getInstance(this).getNavigationController()
                .setBackgroundOperationListener(getBackgroundOperationListener());
        UiEngine
                .getInstance(this)
                .getNavigationController()
                .registerVoiceCallListener(
                        getVoiceCallListener());
    }

    /**
     * True only for the "finish" action; a null action gives false.
     */
    private boolean isExitAction() {
        return mAction == null ? false : mAction.equals("finish");
    }

    /**
     * Reports user activity to the PowerManager at the current uptime, first letting the lights
     * change and then not, which resets the screen timeout while navigating.
     */
    @SuppressWarnings("deprecation")
    private void activeScreenBackLight() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        pm.userActivity(SystemClock.uptimeMillis(), false);
        pm.userActivity(SystemClock.uptimeMillis(), true);
    }

    /**
     * Despite its name, passing true acquires the partial wake lock and false releases it;
     * onRestart and the call-end listener pass true, onStop passes false.
     */
    private void setKeyGuard(boolean disable) {
        Nimlog.i(
                "TRIP STATUS", "Disable KeyGuard " + disable);
        if (disable) {
            disableKeyguard();
        } else {
            enableKeyguard();
        }
    }

    /**
     * Does nothing when the lock was never created or is not held, so it can be called from onStop
     * at any time.
     */
    private void enableKeyguard() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Creates the partial wake lock when none exists yet and acquires it when not held.
     */
    private void disableKeyguard() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "NAV");
        }
        // Wake locks count references by default, so acquiring only when not held keeps the single
        // release in enableKeyguard enough to free it.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * A missing intent leaves the action null, which every check treats as no action.
     */
    private void getAction() {
        mAction = getIntent() == null ? null : getIntent().getAction();
    }

    /**
     * The ternary binds after ||, so this is true only for a non-null "finish" or "resume_if_any".
     */
    private boolean isExitOrResumeAction() {
        return mAction == null ? false : mAction.equals("finish")
                || mAction.equals("resume_if_any");
    }

    /**
     * Runs the intent action once: starting navigation, planning a trip and filling a new
     * destination each first turn off the main view's resume button, since a new trip replaces the
     * resumable one. "finish" exits with the stored target, and "resume_if_any" stops GPS
     * listening and reopens the view that was showing when the activity left.
     */
    private void handleAction() {
        if (mAction != null) {
            Nimlog.i(this, "handle action " + mAction);
            if (mAction.equals("start_nav")) {
                if (mMainView != null) {
                    mMainView.enableResume(false);
                }
                showNavigation();
            } else if (mAction.equals("plan_trip")) {
                if (mMainView != null) {
                    mMainView.enableResume(false);
                }
                showDirection();
            } else if (mAction.equals("fill_new_dest")) {
                if (mMainView != null) {
                    mMainView.enableResume(false);
                }

            } else if (mAction.equals("finish")) {
                // With no target stored, for example when no background exit dialog set one, the
                // exit goes to the main view.
                exitFromNavigation(mExitTo == EXIT_TO_NONE ? EXIT_TO_MAINVIEW : mExitTo);
            } else if (mAction.equals("resume_if_any")) {
                TripUtils.stopGPSListening(this);
                resumeLeaveState();
            }
        }
        // Cleared so later callers, such as onTripFinished or handleResumeReply, do not run the
        // same action again.
        mAction = null;
    }

    /**
     * Called from onTripFinished when the exit flag is set. mCurrShowing is reset first; for the
     * navigation main view, showMainView only posts the swap, so releaseViewsAndData drops the
     * views and trip before that swap runs.
     */
    private void handleExit() {
        mCurrShowing = CURRENT_SHOWING_MAIN;
        Nimlog.i(this, "Exit to " + mExitTo);
        switch (mExitTo) {

        case EXIT_TO_MAINVIEW:
            MenuHelper.backToHome(this);
            break;
        case EXIT_APP:
            MenuHelper.exitApp(this);
            break;
        case EXIT_TO_NAV_MAINVIEW:
        case EXIT_TO_NONE:
            showMainView();
            releaseViewsAndData();
            break;
        default:
            Nimlog.e(this, "Wrong Case .");
        }
        // Reset so the next finishTrip does not reuse this exit target.
        NavigationMainActivity.mExitTo = EXIT_TO_NONE;
    }

    /**
     * Reopens the view saved on pause. A maneuver page goes through resumeManueverDetail, which
     * picks navigator or directions; the main view with an outstanding request goes through
     * recoverProperState so that request's view reappears.
     */
    private void resumeLeaveState() {
        Nimlog.i(this, "resume leave state. mLeaveShowing=" + mLeaveShowing);
        switch (mLeaveShowing) {

        case NONE:
            showMainView();
            break;
        case CURRENT_SHOWING_NAVIGATOR:
            showNavigation();
            break;
        case CURRENT_SHOWING_MANEUVER:
            resumeManueverDetail();
            break;
        case CURRENT_SHOWING_SUMMARY:
            showTripSummary();
            break;
        case CURRENT_SHOWING_DIRECTION:
            showDirection();
            break;
        case CURRENT_SHOWING_MAIN:
            if (mLeaveRequesting == NONE) {
                showMainView();
                resumeMainViewState();
            } else {
                recoverProperState();
            }
            break;
        default:
            Nimlog.e(this, "Wrong Case .");
        }
    }

    /**
     * Each case calls the show method that made the request; with no trip held they reach the
     * startNew paths, which while status is 0 reattach to the running request instead of sending a
     * new one.
     */
    private void recoverProperState() {
        switch (mLeaveRequesting) {

        case REQUESTING_NAVIGATION:
            showNavigation();
            break;
        case REQUESTING_SUMMARY:
            showTripSummary();
            break;
        case REQUESTING_DIRECTION:
            showDirection();
            break;
        default:
            Nimlog.e(this, "Wrong Case .");
        }
    }

    /**
     * A missing STATE_MAINVIEW_CAN_RESUME entry counts as false; with no saved state the resume
     * flag is left unchanged but the go button is still refreshed.
     */
    private void resumeMainViewState() {
        if (mMainView != null) {
            Hashtable<Integer, Object> state = UiEngine.getInstance(this)
                    .getNavigationController().readOutState();
            if (state != null) {
                boolean z = (Boolean) state
                        .get(STATE_MAINVIEW_CAN_RESUME) == null ? false
                        : ((Boolean) state
                                .get(STATE_MAINVIEW_CAN_RESUME))
                                .booleanValue();

                mMainView.enableResume(z);
            }
            mMainView.refreshGobuttonState();
        }
    }

    /**
     * Status -1 does nothing; status 2 or above reopens the navigator and lower values reopen
     * directions, so status 1 shows the direction list.
     */
    private void resumeManueverDetail() {
        if (NavStateObserver.getNavigationStatus() != -1) {
            if (NavStateObserver.getNavigationStatus() >= 2) {
                showNavigation();
            } else {
                showDirection();
            }
        }
    }

    /**
     * Reads the saved snapshot into the mLeave fields and sends a resume request when a view other
     * than main was showing or a request was outstanding. For example, showing 2 with requesting
     * -1 sends the request, while showing 0 with requesting -1 only logs.
     */
    private boolean resumeNavigationData() {
        boolean isResume = false;
        Hashtable<Integer, Object> state = UiEngine.getInstance(this)
                .getNavigationController().readOutState();
        if (state != null) {
            mLeaveShowing = (Short) state
                    .get(STATE_CURR_SHOWING);

            mLeaveNavState = (Byte) state
                    .get(STATE_NAVIGATOR_MODE);
            mLeaveRequesting = (Byte) state
                    .get(STATE_LEAVE_REQUESTING);
            isGPSAlert = (Boolean) state
                    .get(STATE_IS_GPS_ALERT);

            Nimlog.i(this, "mLeaveShowing=" + mLeaveShowing + " mLeaveNavState="
                    + mLeaveNavState + " mLeaveRequesting=" + mLeaveRequesting);

            // && binds tighter than ||, so any outstanding request alone is enough to resume.
            if (mLeaveShowing != NONE
                    && mLeaveShowing != CURRENT_SHOWING_MAIN
                    || mLeaveRequesting != NONE) {
                isResume = true;
                NavigationRequest req = new NavigationRequest();
                req
                        .setNaviRequestType(NavigationRequest.NAVI_REQUSET_RESUME_NAVIGATION);
                // Command 7003 carries the resume request; its reply has type 4 and reaches
                // handleResumeReply through OnResult.
                UiEngine.getInstance(this).handleUiCmd(
                        7003, new Object[] { req },
                        navCallback);
            } else {
                Nimlog.i(this, "Previous state is deactive.");
            }
        } else {
            Nimlog.i(this, "Previous state is null.");
        }
        return isResume;
    }

    /**
     * Saves the current view, navigator mode, main-view resume flag, outstanding request and GPS
     * alert so onCreate or onRestart can restore them. The puts sit in a try so a failure still
     * saves the entries already added, and the navigator is paused only if it is the view showing.
     */
    @Override
    protected void onPause() {
        Hashtable<Integer, Object> state = new Hashtable<Integer, Object>();
        try {
            state.put(STATE_CURR_SHOWING,
                    Short.valueOf(mCurrShowing));
            // Without a navigator the mode is stored as NONE.
            byte mode = mNavigator == null ? NONE : mNavigator
                    .getNavViewState();
            Nimlog.i("MODE", "Pause store " + mode);
            state.put(STATE_NAVIGATOR_MODE,
                    Byte.valueOf(mode));
            boolean z = mMainView == null ? false : mMainView.canResume();
            state.put(STATE_MAINVIEW_CAN_RESUME,
                    Boolean.valueOf(z));
            state.put(STATE_LEAVE_REQUESTING,
                    Byte.valueOf(mRequesting));
            state.put(STATE_IS_GPS_ALERT,
                    Boolean.valueOf(isGPSAlert));

        } catch (Exception e) {
            Nimlog.e(this, "Error occur when saving state :" + e.toString());
            e.printStackTrace();
        }
        UiEngine.getInstance(this).getNavigationController()
                .saveOutState(state);
        super.onPause();
        if (mCurrShowing == CURRENT_SHOWING_NAVIGATOR && mNavigator != null) {
            mNavigator.pauseNavView();
        }
    }

    /**
     * Stops the navigator's rendering and marks it stopped so onRestart knows to resume it, then
     * releases the wake lock; errors are logged so super.onStop still runs.
     */
    @Override
    protected void onStop() {
        try {
            if (mCurrShowing == CURRENT_SHOWING_NAVIGATOR && mNavigator != null) {
                mNavigator.destroyNavView();
                mNavigator.setIsStopped(true);
            }
            setKeyGuard(false);
        } catch (Exception e) {
            Nimlog.e(this, "Error occur when onStop() :" + e.toString());
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Only the navigator needs resuming, and only when it is the view showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrShowing == CURRENT_SHOWING_NAVIGATOR && mNavigator != null) {
            mNavigator.resumeNavView();
        }
        Nimlog.i("MODE", "resume");
    }

    /**
     * When the navigator exists and the trip has its first fix, re-reads the saved navigator mode,
     * clears the stopped mark, resumes the view with that mode and the recalculation flag,
     * reacquires the wake lock and clears the saved mode.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Nimlog.i("MODE", "restart NavigatorView is null "
                + (mNavigator == null) + ", Trip is null " + (mTrip == null));
        if (mTrip != null && mTrip.getNavigationState() != null) {
            Nimlog.i(
                    "MODE",
                    "restart is first fix Done ="
                            + mTrip.getNavigationState().isFirstFixDone());
        }
        if (mNavigator != null && mTrip != null
                && mTrip.getNavigationState().isFirstFixDone()) {

            Hashtable<Integer, Object> state = UiEngine.getInstance(this)
                    .getNavigationController().readOutState();
            if (state != null) {
                mLeaveNavState = (Byte) state
                        .get(STATE_NAVIGATOR_MODE);
            }
            mNavigator.setIsStopped(false);
            mNavigator.setResume(mLeaveNavState, isRecalculating());
            mNavigator.resume();
            setKeyGuard(true);
            mLeaveNavState = NONE;
        }
    }

    /**
     * Shows a view as a forward step; showBackView is the same call made when returning through
     * the history.
     */
    private void showDemandView(View view) {
        showDemandView(view, false);
    }

    private void showBackView(View view) {
        showDemandView(view, true);
    }

    /**
     * Maps the view class to its code, destroys the navigator when leaving it and pushes the code
     * before setting the content view, so a view shown through the back path is pushed again too.
     * A view of any other class leaves mCurrShowing unchanged.
     */
    private void showDemandView(View view, boolean isBack) {

        if (view instanceof NavigationMainView) {
            mCurrShowing = CURRENT_SHOWING_MAIN;
        } else if (view instanceof NavigatorView) {
            mCurrShowing = CURRENT_SHOWING_NAVIGATOR;
        } else if (view instanceof RouteSummaryView) {
            mCurrShowing = CURRENT_SHOWING_SUMMARY;
        } else if (view instanceof DirectionListView) {
            mCurrShowing = CURRENT_SHOWING_DIRECTION;
        } else if (view instanceof ManeuverDetailView) {
            mCurrShowing = CURRENT_SHOWING_MANEUVER;
        }
        if (mCurrShowing != CURRENT_SHOWING_NAVIGATOR) {
            destroyNavigator();
        }
        history.push(mCurrShowing);
        setContentView(view);
    }

    /**
     * Destroys the navigator's resources and drops the reference so a later showNavigation builds
     * a new one.
     */
    private void destroyNavigator() {
        if (mNavigator != null) {
            mNavigator.destroy();
        }
        mNavigator = null;
    }

    /**
     * Sends command 7016 with a recalculation request built from the current GPS fix and the given
     * reason; the detour view passes isClearDetour true, the navigator and the menu pass false.
     * Without a trip or navigation state nothing is sent.
     */
    private void triggerRecalculate(int reason, boolean isClearDetour) {
        if (mTrip != null && mTrip.getNavigationState() != null) {
            GPSPosition pos = mTrip.getNavigationState().getCurrentFix();
            NavigationRequest recalcReq = new NavigationRequest(pos
                    .getLatitude(), pos.getLongitude(), reason);
            recalcReq.setClearDetourRecalc(isClearDetour);
            UiEngine
                    .getInstance(this)
                    .handleUiCmd(7016,
                            new Object[] { recalcReq }, navCallback);
        }
    }

    /**
     * With a trip the list is built from it on the handler; without one a new direction request is
     * made.
     */
    private void showDirection() {

        if (mTrip == null) {
            showNewDirection();
        } else {
            handler.post(new Runnable() {
                public void run() {
                    mDirections = new DirectionListView(
                            NavigationMainActivity.this,
                            getManueverEventListener(), mTrip, false);
                    showDemandView(mDirections);
                }
            });
        }
    }

    /**
     * A null request means createNavRequest already showed a toast, so nothing happens. If a
     * request is still running, the callback is reattached, the progress shows again as step 3 and
     * the main view returns; otherwise command 7001 sends the request. Either way an empty
     * DirectionListView is posted, which handleDirectionReply later shows and fills.
     */
    protected void showNewDirection() {
        NavigationRequest request = createNavRequest(NavigationRequest.NAVI_REQUEST_SHOW_DIRECTION);
        if (request != null) {
            mRequesting = REQUESTING_DIRECTION;
            if (isProcessing()) {
                Nimlog.i("TRIP STATUS", toString()
                        + "  TRIP STATUS recoverProperState ");
                registerNavListener();
                navCallback.onStart(3);
                showMainView();
                resumeMainViewState();
            } else {
                UiEngine.getInstance(this).handleUiCmd(
                        7001,
                        new Object[] { request }, navCallback);
            }
            handler.post(new Runnable() {
                public void run() {
                    mDirections = new DirectionListView(
                            NavigationMainActivity.this,
                            getManueverEventListener(), false);
                }
            });
        }
    }

    /**
     * With a trip, command 7010 is sent unless the trip has arrived (status 10), and the navigator
     * is created on the handler.
     */
    private void showNavigation() {
        if (mTrip == null) {
            startNewNavigation();
        } else {
            handler.post(new Runnable() {
                public void run() {
                    if (NavStateObserver.getNavigationStatus() != 10) {
                        UiEngine.getInstance(NavigationMainActivity.this)
                                .handleUiCmd(
                                        7010,
                                        null, navCallback);
                    }
                    createNewNavigator();
                }
            });
        }

    }

    /**
     * A running request is reattached with command 7010 and progress step 0; a paused navigation
     * sends nothing; otherwise command 7001 starts the request. The navigator is always posted,
     * but createNewNavigator shows it only once the trip has its first fix.
     */
    protected void startNewNavigation() {
        NavigationRequest request = createNavRequest(NavigationRequest.NAVI_REQUEST_START_NAVIGATION);
        if (request != null) {
            mRequesting = REQUESTING_NAVIGATION;
            boolean isProcessing = isProcessing();
            boolean isPaused = NavStateObserver.hasNavigationPaused();
            Nimlog.i(this, "recoverProperState isProcessing=" + isProcessing
                    + " isPaused=" + isPaused);
            if (isProcessing) {
                UiEngine.getInstance(this).handleUiCmd(
                        7010, null,
                        navCallback);
                navCallback.onStart(0);
                showMainView();
                resumeMainViewState();
            } else if (!isPaused) {
                UiEngine.getInstance(this).handleUiCmd(
                        7001,
                        new Object[] { request }, navCallback);
            }
            handler.post(new Runnable() {
                public void run() {
                    createNewNavigator();
                }
            });
        }
    }

    /**
     * Mode 1 by default; at status 2 or 3 roaming gives 3 and no initial route match gives 2,
     * overriding roaming, and status 10 gives 4. For example status 3, roaming and unmatched gives
     * 2.
     */
    private short judgeNavigatorMode() {
        short mode = 1;
        if (NavStateObserver.getNavigationStatus() == 3
                || NavStateObserver.getNavigationStatus() == 2) {
            if (TripUtils.isRoaming(this)) {
                mode = 3;
            }
            if (mTrip != null && mTrip.getNavigationState() != null) {
                if (!mTrip.getNavigationState().isInitialRouteMatch()) {
                    mode = 2;
                }
            }
        } else if (NavStateObserver.getNavigationStatus() == 10) {
            mode = 4;
        }
        return mode;
    }

    /**
     * Does nothing while the navigator is already showing. It reuses an existing navigator, shows
     * it only when the trip has its first fix (otherwise handleNavigationReply shows it later),
     * shows a stored GPS alert and shows the recalculation footer if recalculating.
     */
    private void createNewNavigator() {
        short mode = judgeNavigatorMode();
        int status = NavStateObserver.getNavigationStatus();
        Nimlog.i(this, "createNewNavigator, mCurrShowing=" + mCurrShowing
                + " mode=" + mode + " Nav Status=" + status);
        if (mCurrShowing != CURRENT_SHOWING_NAVIGATOR) {
            if (mNavigator == null) {
                mNavigator = new NavigatorView(this, mode, handler,
                        getNavigatorEventListener(), getManueverEventListener());
            }
            if (mTrip != null) {
                if (mTrip.getNavigationState().isFirstFixDone()) {
                    mNavigator.fillFirstTrip(mTrip);
                    showDemandView(mNavigator);
                }
                if (isGPSAlert) {
                    mNavigator.showGpsAlert();
                }
            }
            if (isRecalculating() && mNavigator != null
                    && mNavigator.needShowRecalcFooter()) {
                mNavigator
                        .showRecalc(4, 0);
            }
        }
    }

    /**
     * Closes menus, dialogs and the detour view first, then either switches to the navigator or
     * shows its recalculation footer if already there.
     */
    private void startRecalculate() {
        closeUnrelateds();
        if (mCurrShowing != CURRENT_SHOWING_NAVIGATOR) {
            showNavigation();
        } else {
            if (mNavigator != null && mNavigator.needShowRecalcFooter()) {
                mNavigator
                        .showRecalc(4, 0);
            }
        }
    }

    /**
     * With a trip the summary is built from it on the handler; without one a new summary request
     * is made.
     */
    protected void showTripSummary() {
        if (mTrip == null) {
            startNewTripSummaryQuery();
        } else {
            handler.post(new Runnable() {
                public void run() {
                    mRouteSummary = new RouteSummaryView(
                            NavigationMainActivity.this, handler, mTrip,
                            getStartTripListener(), getMainViewState());
                    showDemandView(mRouteSummary);
                }
            });
        }
    }

    /**
     * Same pattern as showNewDirection with progress step 1; the empty summary view posted here is
     * the one handleSummaryReply shows and fills.
     */
    protected void startNewTripSummaryQuery() {
        NavigationRequest request = createNavRequest(NavigationRequest.NAVI_REQUEST_SUMMARY);
        if (request != null) {
            mRequesting = REQUESTING_SUMMARY;
            if (isProcessing()) {
                Nimlog.i("TRIP STATUS", toString()
                        + "  TRIP STATUS recoverProperState ");
                registerNavListener();
                navCallback.onStart(1);
                showMainView();
                resumeMainViewState();
            } else {
                UiEngine.getInstance(this).handleUiCmd(
                        7001,
                        new Object[] { request }, navCallback);
            }
            handler.post(new Runnable() {
                public void run() {
                    mRouteSummary = new RouteSummaryView(
                            NavigationMainActivity.this, handler,
                            getStartTripListener(), getMainViewState());
                }
            });
        }
    }

    /**
     * Ignored while recalculating, since the trip being shown is about to change.
     */
    private void showManeuverDetail(final ITrip trip, final int initPage,
            final byte from) {
        if (!isRecalculating()) {
            handler.post(new Runnable() {
                public void run() {
                    mManDetail = new ManeuverDetailView(
                            NavigationMainActivity.this, trip, initPage, from,
                            getNavigatorEventListener());
                    showDemandView(mManDetail);
                }
            });
        }
    }

    /**
     * Returns null after a toast when no destination is chosen or start equals destination.
     * Starting navigation always uses my location as start and rejects main-view state 2 with the
     * same toast; other request types use the chosen places, replacing the start or destination by
     * my location. Once status is above 1, isStartCurrentLocation is true, so the start becomes my
     * location whatever the main view holds.
     */
    private NavigationRequest createNavRequest(short type) {

        NavigationRequest rv = null;
        if (!mMainView.getHasSelectedDest()) {
            Utilities.showToast(this, R.string.IDS_SELECT_DESTINATION);
            rv = null;
        } else if (mMainView.sameStartAndDest()) {
            Utilities.showToast(this,
                    R.string.IDS_DESTINATION_AND_START_LOCATIONS);
            rv = null;
        } else {
            NavigatorView.resetNavigatorLeaveView();
            if (type == NavigationRequest.NAVI_REQUEST_START_NAVIGATION) {
                if (mMainView.getCurrentState() == 2) {
                    Utilities.showToast(this,
                            R.string.IDS_DESTINATION_AND_START_LOCATIONS);
                    rv = null;
                } else {
                    mMainView.getStartPlace();
                    rv = new NavigationRequest(mMainView.getDestinationPlace(),
                            NavigationRequest.NAVI_START_TYPE_MY_LOCATION, type);
                }
            } else {
                if (!isStartCurrentLocation() && !isDestToCurrentLocation()) {
                    rv = new NavigationRequest(mMainView.getStartPlace(),
                            mMainView.getDestinationPlace(), type);
                } else {
                    if (isStartCurrentLocation()) {
                        rv = new NavigationRequest(
                                mMainView.getDestinationPlace(),
                                NavigationRequest.NAVI_START_TYPE_MY_LOCATION,
                                type);
                    } else if (isDestToCurrentLocation()) {
                        rv = new NavigationRequest(mMainView.getStartPlace(),
                                NavigationRequest.NAVI_DEST_TYPE_MY_LOCATION,
                                type);
                    }
                }
            }
        }
        return rv;
    }

    /**
     * Each id maps to one builder and unknown ids yield null. The DetourView ids dereference
     * mDetourView, which createDetourDialog or handleDetourReply must have created first.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // 3927450-3927453 are the shared exit, progress, time-out and error
        // dialogs; 1011-1017 belong to the detour view
        Dialog ret = id == BaseCallback.ERROR_DIALOG_ID ? navCallback.getErrorDialog()
                : id == BaseCallback.PROGRESS_DIALOG_ID ? navCallback.getProgressDialog()
                : id == BaseCallback.TIMEOUT_DIALOG_ID ? navCallback.getTimeOutDialog()
                : id == DIALOG_CONFIRM_STOP_NAVIGATION_ID ? createStopNavigationDialog()
                : id == DIALOG_CONFIRM_ABORT_PLANTRIP_ID ? createAbortPlanTripDialog()
                : id == DIALOG_DETOUR_CHOOICE_LIST_ID ? createDetourDialog()
                : id == DIALOG_ABANDON_TRIP_ID ? createStartNewTripDialog()
                : id == DetourView.DIALOG_DISTANCE ? mDetourView.createDistanceDialog()
                : id == DetourView.DIALOG_ROAD_CHECK ? mDetourView.creatRoadCheckDialog()
                : id == DetourView.DIALOG_INCIDENTS ? mDetourView.createIncidentDialog()
                : id == DetourView.DIALOG_DETOUR_COMPARE ? mDetourView.creatDetourCompareDialog()
                : id == DetourView.DIALOG_TRIP_LIST ? mDetourView.creatTripListDialog()
                : id == DetourView.DIALOG_CLEAR_DETOUR ? mDetourView.createClearDetourConfirmDialog()
                : id == DIALOG_REQUEST_ERROR_ID ? createErrorDialog()
                : id == DIALOG_CONFIRM_RECALCULATE ? createConfirmRecalcDialog()
                : id == 3927450 ? UiUtilities.getExitConfirmDialog(this)
                : id == DIALOG_SET_VOLUME ? createVolumeDialog()
                : id == DIALOG_RETRY_INFORMATION ? createRetryDialog()
                : id == DIALOG_FIND_SUBMENU ? createFindSubMenuDialog()
                : id == DIALOG_SHARE_SUBMENU ? createShareSubMenuDialog()
                : null;
        return ret;
    }

    /**
     * Item positions 0, 1 and 2 map to near step, along route and at destination, so they must
     * match the order of the navigation_find_submenu array.
     */
    private Dialog createFindSubMenuDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.IDS_FIND)
                .setItems(R.array.navigation_find_submenu,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                case 0:
                                    findNearStep();
                                    break; // Near Step
                                case 1:
                                    findAlongRoute();
                                    break; // Along Route
                                case 2:
                                    findAtDestination();
                                    break; // At Destination
                                default:
                                    Nimlog.e(this, "Wrong Case ." + which);

                                }
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // The menu key closes the sub-menu and is consumed; other keys take the
                    // default handling.
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        boolean z = false;
                        if (keyCode == KeyEvent.KEYCODE_MENU) {
                            dialog.dismiss();
                            z = true;
                        }
                        return z;
                    }
                }).create();
    }

    /**
     * Item positions 0 and 1 map to current location and destination, matching the
     * navigation_share_submenu array.
     */
    private Dialog createShareSubMenuDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.IDS_SHARE)
                .setItems(R.array.navigation_share_submenu,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                case 0:
                                    shareCurrentLocaiton();
                                    break;
                                case 1:
                                    shareDestination();
                                    break;
                                default:
                                    Nimlog.e(this, "Wrong Case ." + which);

                                }
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        boolean z = false;
                        if (keyCode == KeyEvent.KEYCODE_MENU) {
                            dialog.dismiss();
                            z = true;
                        }
                        return z;
                    }
                }).create();
    }

    /**
     * The observer owns the retry dialog; onPrepareDialog has it refresh the content before each
     * show.
     */
    private Dialog createRetryDialog() {
        return observer.getRetryDialog(this);
    }

    /**
     * Preselects the saved volume by a case-insensitive match, or nothing (-1) when it is not in
     * the list. Tapping an item saves it and closes the dialog; the hardware volume keys step
     * through the list while it is open, up toward index 0 and down toward the end. For example
     * with three entries at index 1, volume up saves index 0.
     */
    private Dialog createVolumeDialog() {
        String currentVolume = PreferenceEngine.getInstance(this).getVolume();
        final String[] volumeList = getResources().getStringArray(R.array.entryvalue_navvol_type);
        int selectedItem = -1;
        for (int i = 0; i < volumeList.length; i++) {
            if (currentVolume.equalsIgnoreCase(volumeList[i])) {
                selectedItem = i;
                break;
            }
        }
        return new AlertDialog.Builder(this).setTitle(
                        R.string.IDS_NAVIGATION_VOLUME).setNegativeButton(
                        R.string.IDS_CANCEL,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.cancel();
                            }
                        }).setSingleChoiceItems(R.array.entry_navvol_type, selectedItem,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                PreferenceEngine.getInstance(
                                        NavigationMainActivity.this).saveVolume(
                                        volumeList[which]);
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        boolean finished = false;

                        // Read again on each key press because a tap or an earlier key may have
                        // changed the saved volume since the dialog was built.
                        String currentVolume = PreferenceEngine.getInstance(
                                NavigationMainActivity.this).getVolume();
                        int selectedItem = -1;
                        for (int i = 0; i < volumeList.length; i++) {
                            if (currentVolume.equalsIgnoreCase(volumeList[i])) {
                                selectedItem = i;
                                break;
                            }
                        }

                        // Only key-down events change the volume; key-up returns false and falls
                        // to the default handling.
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // At the first entry, or when the saved volume is not in the list
                            // (-1), the key is consumed without a change.
                            if (selectedItem <= 0) {
                                finished = true;
                            } else {
                                selectedItem--;
                                PreferenceEngine.getInstance(
                                        NavigationMainActivity.this).saveVolume(
                                        volumeList[selectedItem]);
                                ((AlertDialog) dialog).getListView()
                                        .setSelection(selectedItem);
                                ((AlertDialog) dialog).getListView()
                                        .setItemChecked(selectedItem, true);
                                finished = true;
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // At the last entry the key is consumed without a change.
                            if (selectedItem >= volumeList.length - 1) {
                                finished = true;
                            } else {
                                selectedItem++;
                                PreferenceEngine.getInstance(
                                        NavigationMainActivity.this).saveVolume(
                                        volumeList[selectedItem]);
                                ((AlertDialog) dialog).getListView()
                                        .setSelection(selectedItem);
                                ((AlertDialog) dialog).getListView()
                                        .setItemChecked(selectedItem, true);
                                finished = true;
                            }

                        }

                        return finished;
                    }
                })

                .create();
    }

    /**
     * The confirmation runs as its own activity; onActivityResult handles its answer under
     * REQUEST_STOP_CONFIRM.
     */
    private void showConfirmStopDialog() {
        startActivityForResult(new Intent(this, ConfirmStopNavigationDialog.class),
                REQUEST_STOP_CONFIRM);
    }

    /**
     * Yes stops GPS and finishes the trip with the plain exit value 10, so no resume is offered.
     * No or cancel pushes back the view code popped by navigateBack and clears the exit target.
     */
    private Dialog createAbortPlanTripDialog() {
        return new AlertDialog.Builder(this)
                .setMessage(R.string.IDS_STOP_NAVIGATION)
                .setPositiveButton(R.string.IDS_YES,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                TripUtils.stopGPSListening(NavigationMainActivity.this);
                                mWorkAfterTrip = FINISH_TRIP_FINISH_WORK_AND_EXIT;
                                finishTrip();
                            }
                        })
                .setNegativeButton(R.string.IDS_NO,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // A non-negative value is a view code popped by navigateBack; NONE
                                // (-1) means nothing was popped.
                                if (mPendingStackTop >= 0) {
                                    history.push(mPendingStackTop);
                                }
                                mExitTo = EXIT_TO_NONE;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (mPendingStackTop >= 0) {
                            history.push(mPendingStackTop);
                        }
                        mExitTo = EXIT_TO_NONE;
                    }
                }).create();
    }

    /**
     * Refreshes dialogs that showDialog reuses: the detour choice adapter, the compare view only
     * on a fresh open, the trip list and road check adapters, and the error texts, since
     * mErrorCode and the callback's exception change between shows.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == DIALOG_DETOUR_CHOOICE_LIST_ID) {
            ((AlertDialog) dialog).getListView().setAdapter(
                    mDetourView.getListAdapter());
        } else if (id == DetourView.DIALOG_DETOUR_COMPARE) {
            if (!isDialogBack) {
                mDetourView.resetDetourCompareView((AlertDialog) dialog, mTrip,
                        mMainView.canNavigation());
            }
        } else if (id == DetourView.DIALOG_TRIP_LIST) {
            mDetourView.getTripList((AlertDialog) dialog).setAdapter(
                    TripUtils.createTripListAdapter(this, mDetourView
                            .getExpendTrip()));
        } else if (id == DetourView.DIALOG_ROAD_CHECK) {
            mDetourView.getRoadCheckList((AlertDialog) dialog).setAdapter(
                    TripUtils.createRoadCheckableListAdapter(this, mTrip,
                            mDetourView.mRoadCheckStateArray));
            mDetourView.fillRoadCheckDialogState((AlertDialog) dialog);
        }

        else if (id == DetourView.DIALOG_INCIDENTS) {
            mDetourView.fillIncidentDialogState((AlertDialog) dialog);
        } else if (id == DIALOG_REQUEST_ERROR_ID) {
            ((AlertDialog) dialog).setMessage(getErrorMessage());
        } else if (id == BaseCallback.ERROR_DIALOG_ID) {
            ((AlertDialog) dialog).setMessage(navCallback.getExceptionMsg());
        } else if (id == DIALOG_RETRY_INFORMATION) {
            observer.initRetryDialog((AlertDialog) dialog);
        } else if (id == BaseCallback.TIMEOUT_DIALOG_ID) {
            navCallback.getTimeOutDialog();
        }
    }

    /**
     * Yes finishes the trip with 10 + 2, so onTripFinished offers resume on the main view and then
     * exits; No or cancel restores the popped history entry as in the abort dialog.
     */
    private Dialog createStopNavigationDialog() {
        return new AlertDialog.Builder(this)
                .setMessage(R.string.IDS_STOP_NAVIGATION)
                .setPositiveButton(R.string.IDS_YES,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                TripUtils.stopGPSListening(NavigationMainActivity.this);
                                mWorkAfterTrip = FINISH_TRIP_FINISH_WORK_AND_EXIT
                                        + FINISH_TRIP_AND_PROVIDE_RESUME;
                                finishTrip();
                            }
                        })
                .setNegativeButton(R.string.IDS_NO,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                if (mPendingStackTop >= 0) {
                                    history.push(mPendingStackTop);
                                }
                                mExitTo = EXIT_TO_NONE;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (mPendingStackTop >= 0) {
                            history.push(mPendingStackTop);
                        }
                        mExitTo = EXIT_TO_NONE;
                    }
                }).create();
    }

    /**
     * Yes finishes the old trip removing the resume option, drops views and trip, then starts
     * navigation; with mTrip null, showNavigation sends a new request. No stops GPS, returns to
     * the view left before, restores the last location wizard results and refreshes the main view.
     * The dialog cannot be cancelled, so one button must be chosen.
     */
    private Dialog createStartNewTripDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.IDS_CONFIRM)
                .setMessage(R.string.IDS_START_NEW_TRIP)
                .setPositiveButton(R.string.IDS_YES,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                TripUtils.stopGPSListening(NavigationMainActivity.this);
                                mWorkAfterTrip = FINISH_TRIP_AND_REMOVE_RESUME;
                                // finishTrip only starts the worker thread, so the release and new
                                // navigation below run before onTripFinished.
                                finishTrip();
                                releaseViewsAndData();
                                showNavigation();
                            }
                        })
                .setNegativeButton(R.string.IDS_NO,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                TripUtils.stopGPSListening(NavigationMainActivity.this);
                                resumeLeaveState();
                                LocWizardDropDownBtn.obtainResult((byte) 3)
                                        .resoteLastResult();
                                LocWizardDropDownBtn.obtainResult((byte) 4)
                                        .resoteLastResult();
                                if (mMainView != null) {
                                    mMainView.refreshLocWizard();
                                    mMainView.refreshRouteOptionView();
                                }
                            }
                        }).setCancelable(false).create();
    }

    /**
     * OK leaves to the navigation main view except for error code 10 or while the callback is at
     * processing step 2, where the user stays on the current view.
     */
    private Dialog createErrorDialog() {
        return new AlertDialog.Builder(this)
                .setMessage(getErrorMessage())
                .setPositiveButton(getString(R.string.IDS_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                if (mErrorCode != 10
                                        && navCallback.mProcessing != 2) {
                                    exitFromNavigation(EXIT_TO_NAV_MAINVIEW);
                                }
                            }
                        }).setCancelable(false).create();
    }

    /**
     * Creates the detour view on first use with the current trip; later calls reuse it.
     */
    private Dialog createDetourDialog() {
        if (mDetourView == null) {
            mDetourView = new DetourView(this, mTrip, getDetourViewListener());
        }
        return mDetourView.getDetourDialog();
    }

    /**
     * Only when navigation has not started are the trip status set to -1 and the request cleared;
     * a started navigation keeps its state.
     */
    private void resetRequestingStatus() {

        if (!NavStateObserver.hasNavigationStarted()) {
            setTripStatus(-1);
            mRequesting = NONE;
        }
    }

    /**
     * Maps mErrorCode to a message; code 5 picks between the too-close text and the generic one by
     * asking the controller, and unlisted codes fall back to the route-update problem text.
     */
    private String getErrorMessage() {
        String msg = null;
        switch (mErrorCode) {
        case 1:
            msg = getString(R.string.IDS_REQUEST_TIMED_OUT_WHILE_TRYING_TO);
            break;
        case 2:
            msg = getString(R.string.IDS_COULD_NOT_GET_DIRECTIONS_BECAUSE_DEST);
            break;
        case 3:
            msg = getString(R.string.IDS_COULD_NOT_GET_DIRECTIONS_BECAUSE_START);
            break;
        case 4:
            msg = getString(R.string.IDS_COULD_NOT_COMPUTE_A_ROUTE_BETWEEN);
            break;
        case 5:
            msg = UiEngine.getInstance().getNavigationController()
                    .isDestOrigTooClose()
                    ? getString(R.string.IDS_DESTINATION_AND_START_LOCATIONS)
                    : getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
            break;
        case 8:
            msg = getString(R.string.IDS_YOU_ARE_TOO_FAR_AWAY_FROM_A_ROAD);
            break;
        case 10:
            msg = getString(R.string.IDS_NO_DETOUR_AVAILABLE);
            break;
        case 11:
            msg = getString(R.string.IDS_PEDESTRIAN_ROUTE_IS_TOO_LONG);
            break;
        default:
            msg = getString(R.string.IDS_PROBLEM_UPDATING_YOUR_ROUTE);
            break;
        }
        return msg;
    }

    /**
     * While the observer allows retries: with a GPS alert it shows the timeout error (code 1);
     * otherwise it counts a retry, shows the retry dialog and sets navigation status 7 and retry
     * status 0. Without retries left it only shows the retry dialog.
     */
    public void startRetryRecalc() {

        if (observer.ableToRetry()) {
            if (isGPSAlert) {
                mErrorCode = 1;
                showDialog(DIALOG_REQUEST_ERROR_ID);
            } else {
                observer.addRetryTime();
                showDialog(DIALOG_RETRY_INFORMATION);
                NavStateObserver
                        .setNavigationStatus(7);
                NavStateObserver
                        .setNavRetryStatus((byte) 0);
            }
        } else {
            showDialog(DIALOG_RETRY_INFORMATION);
        }
    }

    /**
     * Called for the recovered-GPS status; removes the error dialog and sets retry status 1, which
     * lets handleGpsError show the error again for a later failure.
     */
    public void recoverRetryRecalcGPS() {
        removeDialog(DIALOG_REQUEST_ERROR_ID);
        NavStateObserver
                .setNavRetryStatus((byte) 1);
    }

    /**
     * Acts only on a non-null exception when status is 2 or above or processing is not step 6, and
     * only for the listed GPS codes. It sets the alert, shows the timeout error once when retry
     * status is 1 (moving it to 3), and returns true only when the navigator is showing and took
     * the alert, so otherwise the caller reports the error as well.
     */
    public boolean handleGpsError(NBException exp, int processing) {
        boolean handled = false;
        if (exp != null
                && (NavStateObserver.getNavigationStatus() >= 2 || processing != 6)) {
            int errorcode = exp.getErrorCode();
            if (errorcode == 1001
                    || errorcode == 1005
                    || errorcode == 1005
                    || errorcode == 15
                    || errorcode == 1002) {
                Nimlog.i(this, "gps exception " + errorcode);
                isGPSAlert = true;
                if (NavStateObserver.getNavRetryStatus() == 1) {
                    mErrorCode = 1;
                    showDialog(DIALOG_REQUEST_ERROR_ID);
                    NavStateObserver
                            .setNavRetryStatus((byte) 3);
                }
                if (mCurrShowing == CURRENT_SHOWING_NAVIGATOR
                        && mNavigator != null) {
                    Nimlog.i(this, "show gps alert");
                    handled = true;
                    mNavigator.showGpsAlert();
                }
            }
        }
        return handled;
    }

    /**
     * Adopts the recalculated trip. After a confirmed off-route recalculation command 7010 is sent
     * once; a retrying recalculation also sends 7010 and sets status 3. The navigator marks the
     * new trip and the observer records the success.
     */
    public void handleRecalculationReply(NavigationReply rep) {
        Nimlog.i("TRIP STATUS", "Recalc reply....");
        mTrip = rep.getTrip();
        if (isConfirmedRecalculate) {
            isConfirmedRecalculate = false;
            UiEngine.getInstance(this).handleUiCmd(
                    7010, null, navCallback);
        }
        if (mNavigator != null) {
            mNavigator.markAsExceed(mTrip);
        }
        if (NavStateObserver.isRetrying()) {
            UiEngine.getInstance(this).handleUiCmd(
                    7010, null, navCallback);
            setTripStatus(3);

        }

        observer.retrySuccess();
    }

    /**
     * Shows the DirectionListView prepared by showNewDirection, fills it with the trip and keeps
     * any guidance information in TripUtils; trip status 1 and wizard status 1 mark a planned
     * trip.
     */
    public void handleDirectionReply(NavigationReply reply) {
        mTrip = reply.getTrip();
        setTripStatus(1);
        if (reply.getGuidanceInformation() != null) {
            TripUtils.mGi = reply.getGuidanceInformation();
        }
        showDemandView(mDirections);
        mDirections.refreshDashBoard(mTrip);
        mRequesting = NONE;
        LocWizardDropDownBtn
                .setNavigationStatus((byte) 1);
    }

    /**
     * With a trip, an exit or resume action is handled directly and any other launch asks whether
     * to abandon the trip. Without a trip, a request still running (status 0) also asks unless the
     * action is "resume_if_any"; otherwise the action is handled.
     */
    public void handleResumeReply(NavigationReply rep) {
        if (rep.getTrip() != null) {
            mTrip = rep.getTrip();
            if (isExitOrResumeAction()) {
                handleAction();
            } else {
                showDialog(DIALOG_ABANDON_TRIP_ID);
            }
        } else {
            if (isProcessing() && !"resume_if_any".equals(mAction)) {
                showDialog(DIALOG_ABANDON_TRIP_ID);
            } else {
                handleAction();
            }

        }
    }

    /**
     * Reattaches the callback to the controller so replies of a request already running reach this
     * instance.
     */
    private void registerNavListener() {
        Nimlog.i("TRIP STATUS", toString() + "  TRIP STATUS recoverProperState ");
        UiEngine.getInstance(this).getNavigationController().registerListener(
                navCallback);
    }

    /**
     * Same steps as handleDirectionReply, for the summary view prepared by
     * startNewTripSummaryQuery.
     */
    private void handleSummaryReply(NavigationReply reply) {
        mTrip = reply.getTrip();
        setTripStatus(1);

        if (reply.getGuidanceInformation() != null) {
            TripUtils.mGi = reply.getGuidanceInformation();
        }
        showDemandView(mRouteSummary);
        mRouteSummary.onGetITripInfo(mTrip);
        mRequesting = NONE;
        LocWizardDropDownBtn
                .setNavigationStatus((byte) 1);

    }

    /**
     * Creates the detour view if needed and adds the returned trip as a detour candidate; the logs
     * compare the maneuver counts of the detour and the current trip.
     */
    private void handleDetourReply(NavigationReply rep) {
        if (mDetourView == null) {
            mDetourView = new DetourView(this, mTrip, getDetourViewListener());

        }
        Nimlog.i(this, "New detour " + rep.getTrip().getRouteInfo().getManeuverCount());
        Nimlog.i(this, "Old trip " + mTrip.getRouteInfo().getManeuverCount());
        mDetourView.addDetourTrip(rep.getTrip());
    }

    /**
     * Stores the trip and clears the request, but touches views only when a navigator exists.
     * While processing (status 0) it marks the trip planned; on the first reply after status 1 it
     * reports status 1 for job 0, sets status 2 and shows the navigator; later replies refresh the
     * navigator unless retrying or arrived, then clear the GPS alert.
     */
    private void handleNavigationReply(NavigationReply rep) {
        mTrip = rep.getTrip();
        mRequesting = NONE;
        if (mNavigator != null) {
            if (isProcessing()) {
                setTripStatus(1);
                if (rep.getGuidanceInformation() != null) {
                    TripUtils.mGi = rep.getGuidanceInformation();
                }
                LocWizardDropDownBtn
                        .setNavigationStatus((byte) 1);

            } else if (NavStateObserver.getNavigationStatus() == 1) {
                if (navCallback != null) {
                    navCallback
                            .onStatusChanged(
                                    0,
                                    1,
                                    null);
                }
                setTripStatus(2);
                mNavigator.fillFirstTrip(mTrip);
                showDemandView(mNavigator);
                LocWizardDropDownBtn
                        .setNavigationStatus((byte) 2);
            } else {
                if (!NavStateObserver.isRetrying()) {
                    if (rep.getGuidanceInformation() != null) {
                        TripUtils.mGi = rep.getGuidanceInformation();
                    }
                    if (NavStateObserver.getNavigationStatus() != 10) {
                        setTripStatus(3);
                        mNavigator.onGetITripInfo(mTrip);
                    } else {
                        Nimlog
                                .i(
                                        "TRIP STATUS",
                                        "Skip refreshing view" +
                                        " since it's arrived.");
                    }
                }
                LocWizardDropDownBtn
                        .setNavigationStatus((byte) 2);
                isGPSAlert = false;
            }

        }
    }

    /**
     * Stores the status in NavStateObserver; the main view keeps the screen on only while status
     * is 0 and the callback is at processing step 0.
     */
    private void setTripStatus(int status) {
        Nimlog.i("TRIP STATUS", toString() + "  TRIP STATUS CHANGE INTO "
                + status);
        NavStateObserver.setNavigationStatus(status);
        if (status == 0
                && navCallback != null
                && navCallback.mProcessing == 0) {
            if (mMainView != null) {
                mMainView.setKeepScreenOn(true);
            }
        } else {
            if (mMainView != null) {
                mMainView.setKeepScreenOn(false);
            }
        }

    }

    /**
     * The callback is cleared first so late replies and listeners that check it for null skip
     * their work; the views and trip are then dropped and the voice call listener unregistered.
     */
    @Override
    protected void onDestroy() {
        Nimlog.i("TRIP STATUS", toString() + "  onDestroy ");
        navCallback = null;
        releaseViewsAndData();
        UiEngine
                .getInstance(this)
                .getNavigationController()
                .unregisterVoiceCallListener(
                        getVoiceCallListener());
        super.onDestroy();
    }

    /**
     * Back on the main view takes the default handling; on the navigator, the view may consume it,
     * otherwise the user is asked to leave the trip; on other views it goes back through the
     * history. Volume keys open the volume dialog unless recalculating, when they pass through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrShowing == CURRENT_SHOWING_MAIN) {
                handled = super.onKeyDown(keyCode, event);
            } else if (mCurrShowing == CURRENT_SHOWING_NAVIGATOR) {
                if (mNavigator != null && !mNavigator.handleBackKey(mTrip)) {
                    navigateBackToMain();
                }
                handled = true;
            } else {
                navigateBack();
                handled = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isRecalculating()) {
                handled = false;
            } else {
                showVolumeSetDialog();
                handled = true;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void showVolumeSetDialog() {
        showDialog(DIALOG_SET_VOLUME);
    }

    /**
     * Pops the current view code and rebuilds the view now on top; the navigator is rebuilt with
     * its own last mode from NavigatorView.history. A maneuver code on top does nothing and any
     * other code leads to the main view. Returning from a maneuver page opened from a detour
     * reopens the trip list dialog.
     */
    private void navigateBack() {
        mPendingStackTop = history.pop();
        boolean isBackFromManueverDetail = mPendingStackTop == CURRENT_SHOWING_MANEUVER;
        if (history.peek() == CURRENT_SHOWING_NAVIGATOR) {
            mNavigator = new NavigatorView(this, handler,
                    NavigatorView.history.peek(), mTrip,
                    getNavigatorEventListener(), getManueverEventListener());
            showBackView(mNavigator);
            if (isBackFromManueverDetail) {
                navigateFromManueverDetail();
            }
        } else if (history.peek() == CURRENT_SHOWING_SUMMARY) {
            mRouteSummary = new RouteSummaryView(this, handler, mTrip,
                    getStartTripListener(), getMainViewState());
            showBackView(mRouteSummary);
            if (isBackFromManueverDetail) {
                navigateFromManueverDetail();
            }
        } else if (history.peek() == CURRENT_SHOWING_DIRECTION) {
            mDirections = new DirectionListView(this,
                    getManueverEventListener(), mTrip, false);
            showBackView(mDirections);
            if (isBackFromManueverDetail) {
                navigateFromManueverDetail();
            }
        } else if (history.peek() != CURRENT_SHOWING_MANEUVER) {
            navigateBackToMain();
        }
    }

    /**
     * Only a maneuver page opened from the detour view, with that view still present, returns to
     * the detour trip list.
     */
    private void navigateFromManueverDetail() {
        if (mManDetail != null && mManDetail.isFromDetour() && mDetourView != null) {
            getDetourViewListener().backToDialog(DetourView.DIALOG_TRIP_LIST);
        }
    }

    /**
     * With a trip the user must confirm: a tracking trip gets the stop dialog, any other the abort
     * dialog. Setting mExitTo first keeps repeated back presses from opening the dialog again
     * until it is declined.
     */
    private void navigateBackToMain() {
        if (mTrip != null) {
            if (mExitTo != EXIT_TO_MAINVIEW) {
                mExitTo = EXIT_TO_MAINVIEW;
                if (NavStateObserver.isTracking()) {
                    showDialog(DIALOG_CONFIRM_STOP_NAVIGATION_ID);
                } else {
                    showDialog(DIALOG_CONFIRM_ABORT_PLANTRIP_ID);
                }
            }
        } else {
            showMainView();
        }
    }

    /**
     * Posted so it runs after the current callback; it drops the other views, destroys the
     * navigator and shows the main view, then hints the garbage collector.
     */
    private void showMainView() {
        handler.post(new Runnable() {
            public void run() {
                mRouteSummary = null;
                if (mNavigator != null) {
                    mNavigator.destroy();
                }
                mNavigator = null;
                mDirections = null;
                mManDetail = null;
                showDemandView(mMainView);

                System.gc();
            }
        });
    }

    /**
     * Listener caches: each getter reuses the instance while something still holds it and builds a
     * new one once the weak reference is cleared.
     */
    private WeakReference<DirectionListView.ManueverEventListener> mWRManueverEventListener;

    private DirectionListView.ManueverEventListener getManueverEventListener() {
        if (mWRManueverEventListener == null
                || mWRManueverEventListener.get() == null) {
            DirectionListView.ManueverEventListener manueverListener = new DirectionListView.ManueverEventListener() {

                public void onSelect(ITrip trip, int manIndex, byte from) {
                    showManeuverDetail(trip, manIndex, from);
                }

                public void findInside(ITrip trip, int manIndex, byte from) {
                    TripUtils.findInsideManeuver(NavigationMainActivity.this,
                            trip.getRouteInfo().getManeuver(manIndex));
                }

                public void createContextMenu(ITrip trip, int manIndex,
                        byte from) {
                    // Remembered so onContextItemSelected can search inside the maneuver the
                    // context menu was opened for.
                    mNm = trip.getRouteInfo().getManeuver(manIndex);
                }
            };
            mWRManueverEventListener = new WeakReference<DirectionListView.ManueverEventListener>(
                    manueverListener);
        }
        return mWRManueverEventListener.get();
    }

    private NavManeuver mNm;

    private WeakReference<DetourView.DetourViewListener> mWRDetourViewListener;

    /**
     * Builds the detour listener: dialog requests go through showDialog with isDialogBack tracking
     * fresh or returning opens, detour searches use command 7006, and an accepted detour becomes
     * the current trip.
     */
    private DetourView.DetourViewListener getDetourViewListener() {
        if (mWRDetourViewListener == null
                || mWRDetourViewListener.get() == null) {
            DetourView.DetourViewListener detourlistener = new DetourView.DetourViewListener() {

                public void showDemandDialog(int dialogid) {
                    isDialogBack = false;
                    showDialog(dialogid);
                }

                public void doDetour(DetourParameters params,
                        boolean isCongestion) {
                    UiEngine.getInstance(NavigationMainActivity.this)
                            .handleUiCmd(
                                    7006,
                                    new Object[] { new NavigationRequest(params,
                                            isCongestion) }, navCallback);
                }

                public void dismissDemandDialog(int id) {
                    dismissDialog(id);
                }

                // Adopts the detour trip and sends command 7014 with no callback, then shows the
                // navigator or, if it is already showing, tells it about the detour.
                public void startDetour(ITrip trip) {
                    mTrip = trip;
                    UiEngine
                            .getInstance(NavigationMainActivity.this)
                            .handleUiCmd(
                                    7014,
                                    new Object[] { new NavigationRequest(trip) },
                                    null);
                    if (mCurrShowing != CURRENT_SHOWING_NAVIGATOR) {
                        showNavigation();
                    } else {
                        if (mNavigator != null) {
                            mNavigator.setStartDetour(trip);
                        }
                    }
                    clearPreviousStates();
                }

                public void showManueverDetail(ITrip trip, int index,
                        byte detourDualListType) {
                    getManueverEventListener().onSelect(trip, index,
                            detourDualListType);
                    // The trip list is closed after the maneuver page is posted;
                    // navigateFromManueverDetail reopens it on back.
                    dismissDialog(DetourView.DIALOG_TRIP_LIST);
                }

                public void backToDialog(int dialogid) {
                    isDialogBack = true;
                    showDialog(dialogid);
                }

                public void recalculate(int reason) {
                    triggerRecalculate(reason, true);
                }

                public ITrip getCurrentTrip() {
                    return mTrip;
                }

                public void showError(NBException exception) {
                    if (navCallback != null) {
                        navCallback.showErrorDialog(exception);
                    }
                }
            };
            mWRDetourViewListener = new WeakReference<DetourView.DetourViewListener>(
                    detourlistener);
        }
        return mWRDetourViewListener.get();
    }

    private WeakReference<RouteSummaryView.StartTripListener> mWRStartTripListener;

    /**
     * The summary view's start button goes through startNavFromPlanTripView; errors go to the
     * callback's error dialog.
     */
    private RouteSummaryView.StartTripListener getStartTripListener() {
        if (mWRStartTripListener == null
                || mWRStartTripListener.get() == null) {
            RouteSummaryView.StartTripListener tmp = new RouteSummaryView.StartTripListener() {
                public void startTrip() {
                    startNavFromPlanTripView();
                }

                public void showError(NBException exception) {
                    if (navCallback != null) {
                        navCallback.showErrorDialog(exception);
                    }
                }
            };
            mWRStartTripListener = new WeakReference<RouteSummaryView.StartTripListener>(
                    tmp);
        }
        return mWRStartTripListener.get();
    }

    private WeakReference<NavigationController.BackgroundOperationListener> mWRBackgroundOpListner;

    /**
     * Lets the controller read the navigation status and ask for an exit; the exit target is
     * stored before the confirmation activity opens so onActivityResult can act on it.
     */
    private NavigationController.BackgroundOperationListener getBackgroundOperationListener() {
        if (mWRBackgroundOpListner == null
                || mWRBackgroundOpListner.get() == null) {
            NavigationController.BackgroundOperationListener tmp = new NavigationController.BackgroundOperationListener() {
                public int getStatus() {
                    return NavStateObserver.getNavigationStatus();
                }

                public void finishRunning() {
                }

                public void showExitDialog(byte exitTo) {
                    NavigationMainActivity.mExitTo = exitTo;
                    showConfirmStopDialog();
                }
            };
            mWRBackgroundOpListner = new WeakReference<NavigationController.BackgroundOperationListener>(
                    tmp);
        }
        return mWRBackgroundOpListner.get();
    }

    private WeakReference<DeviceMonitorEngine.VoiceCallListener> mWRVoiceCallListener;

    private DeviceMonitorEngine.VoiceCallListener getVoiceCallListener() {
        if (mWRVoiceCallListener == null
                || mWRVoiceCallListener.get() == null) {
            DeviceMonitorEngine.VoiceCallListener tmp = new DeviceMonitorEngine.VoiceCallListener() {
                // Retry status 4 marks an error that arrived during a call; after the call it
                // returns to 1 and the timeout and error dialogs are removed. The wake lock is
                // taken again if the navigator is showing.
                public void onCallEnd() {
                    Nimlog.i("TRIP STATUS", "Call end "
                            + NavStateObserver.getNavRetryStatus());
                    if (NavStateObserver.getNavRetryStatus() == 4) {
                        NavStateObserver
                                .setNavRetryStatus((byte) 1);
                        if (navCallback != null) {
                            Nimlog
                                    .i("TRIP STATUS", "Dismiss dialog...");
                            navCallback
                                    .dismissDemandDialog(BaseCallback.TIMEOUT_DIALOG_ID);
                            navCallback
                                    .dismissDemandDialog(BaseCallback.ERROR_DIALOG_ID);
                        }
                    }

                    if (mCurrShowing == NavigationMainActivity.CURRENT_SHOWING_NAVIGATOR
                            && mNavigator != null) {
                        setKeyGuard(true);
                    }

                }

                public void onCallStart() {
                    Nimlog.i("TRIP STATUS", "Call start");
                }

            };

            mWRVoiceCallListener = new WeakReference<DeviceMonitorEngine.VoiceCallListener>(
                    tmp);
        }
        return mWRVoiceCallListener.get();
    }

    private WeakReference<NavigatorView.NavigatorEventListener> mWRNavigatorEventListener;

    /**
     * Builds the navigator listener that carries the navigator's requests: arrival actions,
     * progress messages, errors, leaving the trip, recalculation, announcements, traffic and the
     * wake lock.
     */
    private NavigatorView.NavigatorEventListener getNavigatorEventListener() {
        if (mWRNavigatorEventListener == null
                || mWRNavigatorEventListener.get() == null) {

            NavigatorView.NavigatorEventListener navigatorlistener = new NavigatorView.NavigatorEventListener() {
                public void showDetour() {
                    showDialog(DIALOG_DETOUR_CHOOICE_LIST_ID);
                }

                public void arriveAddToFav() {
                    TripUtils.addArrivalToFavorite(NavigationMainActivity.this,
                            mTrip);
                }

                public void arriveFind() {
                    TripUtils.searchArrivalNearBy(NavigationMainActivity.this,
                            mTrip);

                }

                public void arriveShare() {
                    TripUtils.shareArrivalPlace(NavigationMainActivity.this,
                            mTrip);
                }

                // Resets the main view after the trip (value 3) without exiting, then shows the
                // main view.
                public void arriveNewTrip() {
                    mWorkAfterTrip = FINISH_TRIP_AND_RESET_MANIVIEW;
                    finishTrip();
                    showMainView();
                }

                // 10 + 3: onTripFinished resets the main view and then exits to the home main
                // view.
                public void arriveBackToMain() {
                    mWorkAfterTrip = FINISH_TRIP_FINISH_WORK_AND_EXIT
                            + FINISH_TRIP_AND_RESET_MANIVIEW;
                    mExitTo = EXIT_TO_MAINVIEW;
                    finishTrip();
                }

                public void notifyArrive() {

                }

                public void showDestinationMap() {
                    showDestMap();
                }

                // Shows progress for the given step through the callback, which also records it as
                // mProcessing.
                public void showProgressDialog(int upStatus) {
                    navCallback.onStart(upStatus);
                }

                public void dismissProgressDialog() {
                    navCallback
                            .dismissDemandDialog(BaseCallback.PROGRESS_DIALOG_ID);
                }

                public void showDemandDialog(int dialogID) {
                    showDialog(dialogID);
                }

                public void showError(NBException exception) {
                    if (navCallback != null) {
                        navCallback.showErrorDialog(exception);
                    }
                }

                // Posted to the UI thread; status -1 is not 6, so changeProgressMessage splits
                // messageID into step and percentage.
                public void showProgress(final int messageID) {

                    handler.post(new Runnable() {
                        public void run() {
                            navCallback
                                    .changeProgressMessage(
                                            -1,
                                            messageID);
                        }
                    });
                }

                // Finishes the trip with 10 + 2, offering resume on the main view before exiting
                // there.
                public void quitToMainView() {
                    TripUtils.stopGPSListening(NavigationMainActivity.this);
                    mExitTo = EXIT_TO_MAINVIEW;
                    mWorkAfterTrip = FINISH_TRIP_FINISH_WORK_AND_EXIT
                            + FINISH_TRIP_AND_PROVIDE_RESUME;
                    finishTrip();
                }

                public void recalculate(int reason) {
                    triggerRecalculate(reason, false);
                }

                public void activeBackLight() {
                    activeScreenBackLight();
                }

                // Announcements are skipped during recalculation, while the route is about to
                // change.
                public void playAnnouce(int msgId) {
                    if (!isRecalculating()) {
                        TripUtils.playAnounce(NavigationMainActivity.this,
                                msgId);
                    }
                }

                public void showTraffic(int selectedIndex) {
                    showTrafficIncidents(selectedIndex);
                }

                // Closes menus and removes the find and share sub-menus, so they are rebuilt next
                // time.
                public void closeMenus() {
                    closeContextMenu();
                    closeOptionsMenu();
                    removeDialog(DIALOG_FIND_SUBMENU);
                    removeDialog(DIALOG_SHARE_SUBMENU);
                }

                public void setBackLight(boolean on) {
                    setKeyGuard(on);
                }
            };
            mWRNavigatorEventListener = new WeakReference<NavigatorView.NavigatorEventListener>(
                    navigatorlistener);
        }
        return mWRNavigatorEventListener.get();
    }

    /**
     * Does nothing without a trip; otherwise the controller shows the destination on a map.
     */
    protected void showDestMap() {
        if (mTrip != null) {
            UiEngine
                    .getInstance(this)
                    .getNavigationController()
                    .showDestOnMap(this,
                            mTrip.getRouteInfo().getDestination());
        }
    }

    /**
     * Ignored while recalculating or when the trip has no incidents; otherwise the incident list
     * is cached in the controller and the incident activity opens at the chosen index, its result
     * returning under REQUEST_TRAFFIC_INCIDENT_CODE.
     */
    protected void showTrafficIncidents(int which) {
        if (!isRecalculating()) {
            Nimlog.i("Traffic", "show " + which);
            ArrayList<TrafficIncidentPOI> arr = TripUtils
                    .getTrafficIncidentAsPOIs(mTrip);
            if (arr != null && arr.size() > 0) {
                UiEngine
                        .getInstance(this)
                        .getNavigationController()
                        .setTrafficIncidentPOICache(arr);
                Intent i = new Intent(this, TrafficIncidentActivity.class);
                i.putExtra("incident_show_mode", (byte) 3);
                i.putExtra("incident_data_type", (short) 1);
                i.putExtra("incident_which", which);
                startActivityForResult(i, REQUEST_TRAFFIC_INCIDENT_CODE);
            }
        }
    }

    /**
     * An incident result with a positive "incident_detour_start" asks for a detour from that
     * point; the default -1 sends nothing, and result code 1 exits to the main view. A confirmed
     * stop exits; a declined one pushes back the popped view code and clears it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TRAFFIC_INCIDENT_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                double d = data.getDoubleExtra(
                        "incident_detour_start", -1.0d);
                if (d > 0) {
                    getDetourViewListener().doDetour(
                            TripUtils.getDetourParametersForIncidentStart(
                                    mTrip, d), false);
                }
            } else if (resultCode == 1) {
                exitFromNavigation(EXIT_TO_MAINVIEW);
            }
        } else if (requestCode == REQUEST_STOP_CONFIRM) {
            if (resultCode == RESULT_OK) {
                exitFromNavigation(EXIT_TO_MAINVIEW);
            } else {
                if (mPendingStackTop >= 0) {
                    history.push(mPendingStackTop);
                    mPendingStackTop = -1;
                }
            }
        }
    }

    /**
     * A tracking trip finishes with 10 + 2 so resume is offered; any other trip finishes with 10
     * and just exits.
     */
    private void exitFromNavigation(byte exitto) {
        NavigationMainActivity.mExitTo = exitto;
        TripUtils.stopGPSListening(NavigationMainActivity.this);
        if (NavStateObserver.isTracking()) {
            mWorkAfterTrip = FINISH_TRIP_FINISH_WORK_AND_EXIT
                    + FINISH_TRIP_AND_PROVIDE_RESUME;
        } else {
            mWorkAfterTrip = FINISH_TRIP_FINISH_WORK_AND_EXIT;
        }
        finishTrip();
    }

    /**
     * Acts on status replies: 5 (arrived) runs the arrival flow, 6 sets trip status 4, 11 sets
     * trip status 5 and asks to recalculate, the recovered-GPS code resets the retry and 10001
     * clears the GPS alert; the other statuses are only logged. Reply statuses and trip statuses
     * are separate numberings, so arrival here stores trip status 10.
     */
    private void handleNavStatusChange(int newStatus) {

        switch (newStatus) {

        case 0:
            Nimlog.i(this, "Navigation status change into CREATED");
            break;
        case 1:
            Nimlog.i(this, "Navigation status change" +
            " into INITIAL_GPS");
            break;
        case 2:
            Nimlog.i(this, "Navigation status change " +
            "into INITIAL_ROUTE");
            break;
        case 3:
            Nimlog.i(this, "Navigation status change " +
            "into NAVIGATING_STARTUP");
            break;
        case 4:
            Nimlog.i(this, "Navigation status change " +
            "into NAVIGATING");
            break;
        case 5:
            Nimlog.i(this, "Navigation status change " +
            "into ARRIVED");
            handleArrivedCase();
            break;
        case 6:
            setTripStatus(4);
            clearPreviousStates();
            Nimlog.i(this, "Navigation status change "
                    + "into UPDATING_ROUTE");
            break;
        case 7:
            Nimlog.i(this, "Navigation status change "
                    + "into RESTART_GPS ");
            break;
        case 8:
            Nimlog.i(this, "Navigation status change " +
            "into PAUSED ");
            break;
        case 9:
            Nimlog.i(this, "Navigation status change " +
            "into PAUSED_WARM_GPS");
            break;
        case 10:
            Nimlog.i(this, "Navigation status change " +
            "into ERROR");
            break;
        case 11:
            Nimlog.i(this, "Navigation status change " +
            "into CONFIRM_RECALC");
            setTripStatus(5);
            handleConfirmRecalc();
            break;
        case 12:
            Nimlog.i(this, "Navigation status" +
            " change into GETTING_DETOUR");
            break;
        case 13:
            Nimlog.i(this, "Navigation status " +
            "change into CONFIRM_DETOUR");
            break;
        case 14:
            Nimlog.i(this, "Navigation status change " +
            "into NO_DETOUR");
            break;
        case 15:
            Nimlog.i(this, "Navigation status change " +
            "into PEDESTRIAN_MAP");
            break;
        case 16:
            Nimlog.i(this, "Navigation status change " +
            "into UNPAVED_PRESENT");
            break;

        case 17:
            Nimlog.i(this, "Navigation status change " +
            "into ARRIVING");
            break;
        case NavStateObserver.TRIP_RECALC_RETRY_GPS_RECOVERED:
            recoverRetryRecalcGPS();
            break;
        case 10001:
            isGPSAlert = false;
            break;
        default:
            Nimlog.i(this, "Wrong Case .");
        }
    }

    private void clearPreviousStates() {
    }

    /**
     * GPS listening stops while the user decides whether to recalculate.
     */
    private void handleConfirmRecalc() {
        TripUtils.stopGPSListening(this);
        showDialog(NavigationMainActivity.DIALOG_CONFIRM_RECALCULATE);
    }

    /**
     * Cannot be cancelled. Yes marks the recalculation as confirmed, sends command 7010 and
     * recalculates with reason 6; No finishes the trip with 10 + 2 and exits to the main view.
     */
    private Dialog createConfirmRecalcDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.IDS_CONFIRM)
                .setCancelable(false)
                .setMessage(R.string.IDS_YOU_ARE_OFF_ROUTE_WOULD_YOU_LIKE)
                .setPositiveButton(R.string.IDS_YES,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                isConfirmedRecalculate = true;
                                UiEngine.getInstance(NavigationMainActivity.this)
                                        .handleUiCmd(
                                                7010,
                                                null, navCallback);
                                // Reason 6 is the same value the recalculate menu item passes.
                                triggerRecalculate(6, false);
                            }
                        })
                .setNegativeButton(R.string.IDS_NO,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                mExitTo = EXIT_TO_MAINVIEW;
                                mWorkAfterTrip = FINISH_TRIP_FINISH_WORK_AND_EXIT
                                        + FINISH_TRIP_AND_PROVIDE_RESUME;
                                finishTrip();
                            }
                        }).create();
    }

    /**
     * Closes menus and dialogs, stops GPS and sets trip status 10. If the navigator is not
     * showing, showNavigation only posts its creation, so the mode switch here does nothing and
     * judgeNavigatorMode picks mode 4 from status 10 instead.
     */
    private void handleArrivedCase() {
        closeUnrelateds();
        TripUtils.stopGPSListening(this);
        setTripStatus(10);
        if (mCurrShowing != CURRENT_SHOWING_NAVIGATOR) {
            showNavigation();
        }
        toggleNavigatorMode((short) 4);
    }

    /**
     * Closes whatever belongs to the previous state: menus, dialogs, the detour view and the
     * traffic and voice activities started for a result.
     */
    private void closeUnrelateds() {
        closeOptionsMenu();
        closeContextMenu();
        removeDialogs();
        if (mDetourView != null) {
            mDetourView.destroy(true);
        }
        finishActivity(REQUEST_TRAFFIC_INCIDENT_CODE);
        finishActivity(REQUEST_VOICE_ADJUST);

    }

    /**
     * Removing rather than dismissing makes the next showDialog rebuild these dialogs through
     * onCreateDialog.
     */
    private void removeDialogs() {
        removeDialog(DIALOG_DETOUR_CHOOICE_LIST_ID);
        removeDialog(DetourView.DIALOG_CLEAR_DETOUR);
        removeDialog(DetourView.DIALOG_CONGESTION);
        removeDialog(DetourView.DIALOG_DETOUR_COMPARE);
        removeDialog(DetourView.DIALOG_DISTANCE);
        removeDialog(DetourView.DIALOG_ENTIRE_ROUTE);
        removeDialog(DetourView.DIALOG_INCIDENTS);
        removeDialog(DetourView.DIALOG_ROAD_CHECK);
        removeDialog(DetourView.DIALOG_TRIP_LIST);
        removeDialog(DIALOG_CONFIRM_ABORT_PLANTRIP_ID);
        removeDialog(DIALOG_CONFIRM_STOP_NAVIGATION_ID);
        removeDialog(DIALOG_FIND_SUBMENU);
        removeDialog(DIALOG_SHARE_SUBMENU);
    }

    /**
     * Resets shared and static state on the UI thread, then a worker thread sends command 7015 and
     * blocks until the callback reports status 1, after which onTripFinished posts the follow-up.
     * finishTrip returns before the trip is finished.
     */
    protected void finishTrip() {
        observer.reset();
        LocWizardDropDownBtn
                .setNavigationStatus((byte) 0);
        mErrorCode = 0;
        mPendingStackTop = NONE;
        if (navCallback != null) {
            navCallback.currentStatus = 8;
        }
        mRequesting = NONE;
        TripUtils.mGi = null;
        if (TripUtils.mTurnImgs != null) {
            TripUtils.mTurnImgs.clear();
        }
        TripUtils.mTurnImgs = null;
        if (mDetourView != null) {
            mDetourView.destroy(false);
        }
        removeDialogs();
        mNm = null;

        // Stop the navigation in the background and wait for its completion
        new Thread("NAV_CLEAR") {
            // Set under the same lock as the wait, so a status that arrives before run reaches
            // wait() is not lost and run skips waiting.
            boolean notified = false;

            void not() {
                synchronized (this) {
                    notified = true;
                    notify();
                }
            }

            UiEngine.UiCallBack callback = new UiEngine.UiCallBack() {
                public void onStatusChanged(int jobID, int status,
                        Object[] data) {
                    if (status == 1) {
                        not();
                    }
                }
            };

            public void run() {
                UiEngine.getInstance(NavigationMainActivity.this).handleUiCmd(
                        7015, null, callback);
                synchronized (this) {
                    try {
                        if (!notified) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on the worker thread; onTripFinished posts its work to the UI thread.
                onTripFinished();
                callback = null;
            }
        }.start();

    }

    /**
     * With mTrip null, the next show method sends a new request instead of reusing the old trip.
     */
    private void releaseViewsAndData() {
        mDetourView = null;
        if (mNavigator != null) {
            mNavigator.destroy();
        }
        mNavigator = null;
        mRouteSummary = null;
        mDirections = null;
        mManDetail = null;
        mTrip = null;
    }

    /**
     * Posted to the UI thread. For example 13 gives 13 % 10 = 3, resetting the main view, and 13
     * >= 10 runs handleExit; the value is then reset so the next trip starts clean.
     */
    protected void onTripFinished() {
        handler.post(new Runnable() {
            public void run() {
                switch (mWorkAfterTrip % 10) {
                case FINISH_TRIP_AND_HANDLE_ACTION:
                    handleAction();
                    break;
                case FINISH_TRIP_AND_PROVIDE_RESUME:
                    provideResumeNav();
                    break;
                case FINISH_TRIP_AND_RESET_MANIVIEW:
                    if (mMainView != null) {
                        mMainView.restoreDefaultState();
                    }
                    break;
                case FINISH_TRIP_AND_REMOVE_RESUME:
                    if (mMainView != null) {
                        mMainView.enableResume(false);
                    }
                    break;
                default:
                    break;
                }
                if (mWorkAfterTrip >= FINISH_TRIP_FINISH_WORK_AND_EXIT) {
                    handleExit();
                }
                mWorkAfterTrip = FINISH_TRIP_AND_DO_NOTHING;
            }
        });
    }

    private void provideResumeNav() {
        if (mMainView != null) {
            mMainView.enableResume(true);
        }
    }

    /**
     * The menu is rebuilt before each show: view-specific items are left out while recalculating,
     * home and exit are always added, and debug builds add a heap dump and an emulated GPS switch.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();
        if (!isRecalculating()) {
            switch (mCurrShowing) {
            case CURRENT_SHOWING_MAIN:
                addMainViewOptions(menu);
                break;
            case CURRENT_SHOWING_SUMMARY:
                addSummaryOptions(menu);
                break;
            case CURRENT_SHOWING_NAVIGATOR:
                addNavigatorOptions(menu);
                break;
            case CURRENT_SHOWING_DIRECTION:
                addDirectionOptions(menu);
                break;
            case CURRENT_SHOWING_MANEUVER:
                addManueverOptions(menu);
                break;
            default:
                break;

            }
        }
        menu.add(0, MENU_HOME, 0, R.string.IDS_HOME).setIcon(
                R.drawable.menu_home);

        menu.add(0, MENU_EXIT, 0, R.string.IDS_EXIT).setIcon(
                R.drawable.menu_exit);
        if (AppBuildConfig.isDebugMode()) {
            menu.add(0, 1000000, 0, "Dump Memory")
                    .setIcon(R.drawable.menu_clear);
            menu.add(0, 1000001, 0, "GPS Switch");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void addManueverOptions(Menu menu) {
        menu.add(0, MENU_FIND_INSIDE_MANUEVER, 0, R.string.IDS_FIND).setIcon(
                R.drawable.menu_find);
    }

    /**
     * Navigate is left out for main-view state 2, the state createNavRequest rejects for
     * navigation.
     */
    private void addDirectionOptions(Menu menu) {

        menu.add(0, MENU_TRIP_SUMMARY, 0, R.string.IDS_TRIP_SUMMARY)
                .setIcon(R.drawable.menu_trip_summary);
        if (getMainViewState() != 2) {
            menu.add(0, MENU_GO, 0, R.string.IDS_NAVIGATE).setIcon(
                    R.drawable.menu_go);
        }
        menu.add(0, MENU_FIND, 0, R.string.IDS_FIND).setIcon(
                R.drawable.menu_find);
    }

    /**
     * The traffic item's label and icon follow the current traffic view and it is disabled while a
     * map is downloading.
     */
    private void addSummaryOptions(Menu menu) {
        menu.add(0, MENU_DIRECTIONS, 0, R.string.IDS_PREVIEW).setIcon(
                R.drawable.menu_directions);
        if (mRouteSummary != null) {
            String menuName = "";
            if (mRouteSummary.isTrafficView()) {
                menuName = getString(R.string.IDS_HIDE) + " "
                        + getString(R.string.IDS_TRAFFIC);
            } else {
                menuName = getString(R.string.IDS_SHOW) + " "
                        + getString(R.string.IDS_TRAFFIC);
            }
            MenuItem item = menu.add(0, MENU_SHOW_HIDE_TRAFFIC, 0, menuName).setIcon(
                    mRouteSummary.isTrafficView() ? R.drawable.traffic_off
                            : R.drawable.traffic_on);
            item.setEnabled(!mRouteSummary.isDownloadingMap());
        }

    }

    /**
     * Items depend on the navigator mode from judgeNavigatorMode or switchMode: mode 1 offers
     * 2D/3D, detour or recalculate, summary and list; mode 2 list, summary, recalculate and
     * preview; mode 3 summary, detour or recalculate, incidents and navigate. Mode 4 gets no find
     * or share, and roaming disables every item added so far, which leaves the home and exit items
     * added later enabled.
     */
    private void addNavigatorOptions(Menu menu) {
        // Here construct menus according to the current NavigatorView mode
        if (mNavigator != null) {
            if (mNavigator.getCurrentMode() == 1) {
                if (mNavigator.getNavViewPerspectivMode() == 2) {
                    menu.add(0, MENU_TOGGLE_2D3D, 0,
                            getString(R.string.IDS_3D_VIEW)).setIcon(
                            R.drawable.menu_3d);
                } else if (mNavigator.getNavViewPerspectivMode() == 3) {
                    menu.add(0, MENU_TOGGLE_2D3D, 0,
                            getString(R.string.IDS_2D_VIEW)).setIcon(
                            R.drawable.menu_2d);
                }
                if (TripUtils.isPedMode(this)) {
                    menu.add(0, MENU_RECALCULATE, 0, R.string.IDS_RECALCULATE)
                            .setIcon(R.drawable.menu_refresh);
                } else {
                    menu.add(0, MENU_DETOUR, 0, R.string.IDS_DETOUR).setIcon(
                            R.drawable.menu_detour);
                }
                menu.add(0, MENU_TRIP_SUMMARY, 0, R.string.IDS_TRIP_SUMMARY)
                        .setIcon(R.drawable.menu_trip_summary);
                menu.add(0, MENU_DASHBOARD, 0, R.string.IDS_LIST).setIcon(
                        R.drawable.menu_list);

                if (TripUtils.hasTrafficIncident(mTrip)) {
                    menu.add(0, MENU_INCIDENT_DETAIL, 0, R.string.IDS_INCIDENTS)
                            .setIcon(R.drawable.menu_incidents);
                }
            } else if (mNavigator.getCurrentMode() == 2)

            {
                menu.add(0, MENU_DASHBOARD, 0, R.string.IDS_LIST).setIcon(
                        R.drawable.menu_list);
                menu.add(0, MENU_TRIP_SUMMARY, 0, R.string.IDS_TRIP_SUMMARY)
                        .setIcon(R.drawable.menu_trip_summary);
                menu
                        .add(0, MENU_RECALCULATE, 0, R.string.IDS_RECALCULATE)
                        .setIcon(R.drawable.menu_refresh);

                menu.add(0, MENU_DIRECTIONS, 0, R.string.IDS_PREVIEW).setIcon(
                        R.drawable.menu_directions);
            } else if (mNavigator.getCurrentMode() == 3) {
                menu.add(0, MENU_TRIP_SUMMARY, 0, R.string.IDS_TRIP_SUMMARY)
                        .setIcon(R.drawable.menu_trip_summary);
                if (TripUtils.isPedMode(this)) {
                    menu.add(0, MENU_RECALCULATE, 0, R.string.IDS_RECALCULATE)
                            .setIcon(R.drawable.menu_refresh);
                } else {
                    if (mTrip != null
                            && mTrip.getNavigationState().isInitialRouteMatch()) {
                        menu.add(0, MENU_DETOUR, 0, R.string.IDS_DETOUR)
                                .setIcon(R.drawable.menu_detour);
                    } else {
                        menu.add(0, MENU_RECALCULATE, 0,
                                R.string.IDS_RECALCULATE).setIcon(
                                R.drawable.menu_refresh);
                    }

                }

                if (TripUtils.hasTrafficIncident(mTrip)) {
                    menu.add(0, MENU_INCIDENT_DETAIL, 0, R.string.IDS_INCIDENTS)
                            .setIcon(R.drawable.menu_incidents);
                }
                menu.add(0, MENU_NAVIGATION, 0, R.string.IDS_NAVIGATE).setIcon(
                        R.drawable.menu_go);
            }
            if (mNavigator.getCurrentMode() != 4) {
                menu.add(0, MENU_FIND, 0, R.string.IDS_FIND).setIcon(
                        R.drawable.menu_find);
                menu.add(0, MENU_SHARE, 0, R.string.IDS_SHARE).setIcon(
                        R.drawable.menu_share);
            }
            if (TripUtils.isRoaming(this)) {
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setEnabled(false);
                }
            }

        }
    }

    /**
     * Reverse trip is enabled only when the main view can swap start and destination.
     */
    private void addMainViewOptions(Menu menu) {
        menu.add(0, MENU_TRIP_SUMMARY, 0, R.string.IDS_TRIP_SUMMARY).setIcon(R.drawable.menu_trip_summary);
        menu.add(0, MENU_REVERSE_TRIP, 0, R.string.IDS_REVERSE_TRIP)
                .setIcon(R.drawable.menu_reverse_trip).setEnabled(mMainView.canSwap());
    }

    /**
     * When the trip is planned (status 1), the callback is told of status 4 with data 6 for job 0
     * before navigation is shown; showNavigation then sends command 7010 for the existing trip.
     */
    private void startNavFromPlanTripView() {
        if (NavStateObserver.getNavigationStatus() == 1) {
            navCallback
                    .onStatusChanged(
                            0,
                            4,
                            new Object[] { 6 });
        }
        showNavigation();
    }

    /**
     * Dispatches option items to their actions; the debug ids 1000000 and 1000001 match the items
     * added only in debug builds.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case MENU_TRIP_SUMMARY:
            showTripSummary();
            break;
        case MENU_REVERSE_TRIP:
            if (mMainView != null) {
                mMainView.swap();
            }
            break;
        case MENU_HOME:
            backToHome();
            break;
        case MENU_EXIT:
            exitApp();
            break;
        case MENU_FIND_NEAR_STEP:
            findNearStep();
            break;
        case MENU_FIND_ALONG_ROUTE:
            findAlongRoute();
            break;
        case MENU_DETOUR:
            showDialog(DIALOG_DETOUR_CHOOICE_LIST_ID);
            break;
        case MENU_SHARE:
            showDialog(DIALOG_SHARE_SUBMENU);
            break;
        case MENU_INCIDENT_DETAIL:
            showTrafficIncidents(0);
            break;
        case MENU_DIRECTIONS:
            showDirection();
            break;
        case MENU_TOGGLE_2D3D:
            if (mNavigator != null) {
                mNavigator.togglePerspective();
            }
            break;
        case MENU_FIND:
            showDialog(DIALOG_FIND_SUBMENU);
            break;
        case MENU_FIND_AT_DESTINATION:
            findAtDestination();
            break;
        case MENU_SHARE_CURRENT_LOCATION:
            shareCurrentLocaiton();
            break;
        case MENU_SHARE_DESTINATION:
            shareDestination();
            break;
        case MENU_FIND_INSIDE_MANUEVER:
            findInSideManuver();
            break;
        case MENU_RECALCULATE:
            triggerRecalculate(6,
                    false);
            break;
        case MENU_DASHBOARD:
            toggleNavigatorMode((short) 3);
            break;
        case MENU_NAVIGATION:
            toggleNavigatorMode((short) 1);
            break;
        case MENU_GO:
            startNavFromPlanTripView();
            break;
        case MENU_SHOW_HIDE_TRAFFIC:
            showHideTraffic();
            break;
        case MENU_START_TRACKING:
            UiEngine.getInstance(this).handleUiCmd(
                    7010, null, navCallback);
            setTripStatus(3);
            break;
        case 1000000:
            TripUtils.recordHprof(this, 111);
            break;
        case 1000001:
            EmulatedGPSImplementation.ACTIVE_GPS = !EmulatedGPSImplementation.ACTIVE_GPS;
            Utilities.showToast(this, "Active Emulated GPS: "
                    + EmulatedGPSImplementation.ACTIVE_GPS);
            break;
        default:
            Nimlog.e(this, "Wrong Case .");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles traffic only while the summary is the view showing.
     */
    private void showHideTraffic() {
        if (mRouteSummary != null
                && mCurrShowing == NavigationMainActivity.CURRENT_SHOWING_SUMMARY) {
            mRouteSummary.getTrafficView(!mRouteSummary.isTrafficView());
        }
    }

    /**
     * Has an effect only while the navigator is showing; otherwise the call does nothing.
     */
    private void toggleNavigatorMode(short mode) {
        if (mCurrShowing == NavigationMainActivity.CURRENT_SHOWING_NAVIGATOR
                && mNavigator != null) {
            mNavigator.switchMode(mode, mTrip);
        }
    }

    /**
     * Searches inside the page the maneuver view is showing, through the same listener the
     * direction list uses.
     */
    private void findInSideManuver() {
        if (mCurrShowing == CURRENT_SHOWING_MANEUVER && mManDetail != null) {
            getManueverEventListener().findInside(
                    mManDetail.getRenderingTrip(),
                    mManDetail.getCurrentShowPage(), mManDetail.getFromInfo());
        }
    }

    /**
     * Puts the destination into the location wizard result store, falling back to a generic label
     * when the address is empty, and opens the share view with a message that adds the remaining
     * travel time.
     */
    private void shareDestination() {
        Place p = TripUtils.getDestination(mTrip);
        String destAddr = Utilities.parseFormattedAddress(p);
        if (destAddr == null || destAddr.length() <= 0) {
            destAddr = getString(R.string.IDS_MY_DESTINATION);
        }
        LocWizardResultHelper
                .getInstance(this, (byte) 2)
                .storeSelectedPos(1).storePlace(
                        p).storeLayout(R.drawable.dt, destAddr);
        String strTmp = getString(R.string.IDS_I_WILL_ARRIVE_IN)
                + " "
                + TripUtils.getTotalRemainTimeText(this, mTrip
                        .getNavigationState());
        openShareView(strTmp);
    }

    private void shareCurrentLocaiton() {
        GPSPosition gps = TripUtils.getMyCurrentLocation(mTrip);
        String add = mTrip.getNavigationState().getCurrentStreet();
        if (add == null || add.length() <= 0) {
            add = getString(R.string.IDS_CURRENT_LOCATION);
        }
        LocWizardResultHelper
                .getInstance(this, (byte) 2)
                .storeSelectedPos(1).storeLocation(
                        gps.getLatitude(), gps.getLongitude()).storeLayout(
                        R.drawable.me_icon, add);
        openShareView(getString(R.string.IDS_I_AM_HERE));
    }

    /**
     * Stores the destination place in the find wizard result store, then opens the find view.
     */
    private void findAtDestination() {
        Place p = TripUtils.getDestination(mTrip);
        LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(
                this, (byte) 1);
        mHelper.storeSelectedPos(-4).storeLayout(
                R.drawable.dt, Utilities.parseFormattedAddress(p));
        mHelper.storePlace(p);
        TripUtils.openFindMainView(this);
    }

    /**
     * Stores the current location as the search origin and opens the find view.
     */
    private void findNearStep() {
        LocWizardResultHelper.getInstance(this,
                (byte) 1).storeSelectedPos(
                0).storeLayout(
                R.drawable.me_icon, getString(R.string.IDS_CURRENT_LOCATION));
        TripUtils.openFindMainView(this);
    }

    /**
     * Stores the route as the search area and opens the find view.
     */
    private void findAlongRoute() {
        LocWizardResultHelper.getInstance(this,
                (byte) 1).storeSelectedPos(
                -2).storeLayout(
                R.drawable.car_icon, getString(R.string.IDS_ALONG_MY_ROUTE));
        TripUtils.openFindMainView(this);
    }

    /**
     * The wizard is not cleaned so the share activity can read the result stored just before.
     */
    private void openShareView(String msg) {
        Intent i = new Intent(this, PlaceMsgNewActivity.class);
        i.putExtra("clean_wizard", false);
        i.putExtra("msg_content", msg);
        startActivity(i);
    }

    /**
     * Shows the shared exit confirmation dialog built in onCreateDialog.
     */
    private void exitApp() {
        showDialog(3927450);
    }

    /**
     * A started navigation asks for confirmation before leaving; an arrived trip (status 10) goes
     * through arriveBackToMain; otherwise home opens directly.
     */
    private void backToHome() {
        if (NavStateObserver.hasNavigationStarted()) {
            mExitTo = EXIT_TO_MAINVIEW;
            if (NavStateObserver.isTracking()) {
                showDialog(DIALOG_CONFIRM_STOP_NAVIGATION_ID);
            } else {
                showDialog(DIALOG_CONFIRM_ABORT_PLANTRIP_ID);
            }
        } else if (NavStateObserver.getNavigationStatus() == 10) {
            getNavigatorEventListener().arriveBackToMain();
        } else {
            MenuHelper.backToHome(this);
        }
    }

    /**
     * True when the callback's last status reply was 6; false once onDestroy has cleared the
     * callback.
     */
    private boolean isRecalculating() {
        return navCallback == null ? false
                : navCallback.currentStatus == 6;
    }

    /**
     * Status 0 means a request is still being processed.
     */
    private boolean isProcessing() {
        return NavStateObserver.getNavigationStatus() == 0;
    }

    /**
     * Once status is above 1 the start is always my location; before that the main view decides,
     * and without one it is false.
     */
    private boolean isStartCurrentLocation() {
        return NavStateObserver.getNavigationStatus() > 1 ? true
                : mMainView == null ? false : mMainView
                        .isStartFromMyGpsLocation();
    }

    /**
     * -1 stands for no main view.
     */
    private byte getMainViewState() {
        return mMainView == null ? (byte) -1 : mMainView
                .getCurrentState();
    }

    private boolean isDestToCurrentLocation() {
        return mMainView == null ? false : mMainView
                .isDestinationToMyGpsLocation();
    }

    /**
     * Logs heap figures, records a heap dump, runs garbage collection and clears soft references,
     * then logs the figures again for comparison.
     */
    @Override
    public void onLowMemory() {
        Utilities.showToast(this, "System turned into low memory!");
        Nimlog.w(this, "System turned into low memory");
        Nimlog.w(this, "memory usage:(currently)");
        Nimlog.w(this, "Globle\t\tNative\t External");
        Nimlog.w(this, Debug.getGlobalAllocSize() + "\t\t"
                + Debug.getGlobalExternalAllocSize() + "\t\t"
                + Debug.getGlobalExternalFreedSize());
        TripUtils.recordHprof(10);
        System.gc();
        VMRuntime.getRuntime().gcSoftReferences();
        Nimlog.w(this, "memory usage:(after clear up)");
        Nimlog.w(this, "Globle\t\tNative\t External");
        Nimlog.w(this, Debug.getGlobalAllocSize() + "\t\t"
                + Debug.getGlobalExternalAllocSize() + "\t\t"
                + Debug.getGlobalExternalFreedSize());
        super.onLowMemory();
    }

    /**
     * mNm is the maneuver stored by the direction list's createContextMenu callback.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_FIND_INSIDE_MANUEVER) {
            TripUtils.findInsideManeuver(this, mNm);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Passes the new orientation to the summary or navigator when showing, and to the detour view
     * when present; the locale is reapplied after super, since the configuration change can reset
     * it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mCurrShowing == CURRENT_SHOWING_SUMMARY) {
            if (mRouteSummary != null) {
                mRouteSummary.changeOrientation(newConfig.orientation);
            }
        } else if (mCurrShowing == CURRENT_SHOWING_NAVIGATOR
                && mNavigator != null) {
            mNavigator.changeOrientation(newConfig.orientation);
        }
        if (mDetourView != null) {
            mDetourView.changeOrietation(newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    /**
     * Reapplies the app locale on every call so strings follow the app's language rather than the
     * system's.
     */
    @Override
    public Resources getResources() {
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

    /**
     * Receives replies, progress, errors and timeouts of the commands this activity sends and
     * turns them into view changes and trip status updates.
     */
    class NavigationCallBack extends BaseCallback {

        /**
         * Status from the last status reply; 6 marks recalculation and finishTrip sets it to 8.
         */
        int currentStatus;
        /**
         * Current processing step, set by onStart and changeProgressMessage; error, cancel and
         * timeout handling branch on it.
         */
        int mProcessing;

        public NavigationCallBack() {
            super(NavigationMainActivity.this, NavigationMainActivity.this.handler, "NAV");
        }

        /**
         * Status replies (type 2) and resume replies (type 4) are handled first; other replies
         * need a trip, and a non-zero route error shows the error dialog whatever the type.
         * Exceptions, including a reply of another class, are logged instead of thrown.
         */
        protected void OnResult(int jobID, ISdkReply reply) {
            if (reply == null) {
                return;
            }
            Nimlog.i(this, "Reply " + reply.getType());

            try {
                NavigationReply rep = (NavigationReply) reply;

                if (rep.getReplyType() == 2) {
                    currentStatus = rep.getStatus();
                    handleNavStatusChange(currentStatus);
                } else if (rep.getReplyType() == 4) {
                    handleResumeReply(rep);
                } else if (rep.getTrip() != null) {
                    short err = rep.getTrip().getRouteInfo().getRouteError();
                    if (err != 0) {
                        Nimlog.e(this, "Trip error " + err);
                        mErrorCode = err;
                        NavigationMainActivity.this.showDialog(DIALOG_REQUEST_ERROR_ID);
                    } else if (rep.getReplyType() == 1) {
                        handleDetourReply(rep);
                    } else if (rep.getReplyType() == 3) {
                        handleSummaryReply(rep);
                    } else if (rep.getReplyType() == 5) {
                        handleDirectionReply(rep);
                    } else if (rep.getReplyType() == 6) {
                        handleRecalculationReply(rep);
                    } else {
                        handleNavigationReply(rep);
                    }
                }
            } catch (Exception e) {
                Nimlog.e(this, "Navigation Callback exception: "
                        + e.toString());
                e.printStackTrace();
            }
        }

        /**
         * A negative step leaves mProcessing unchanged. Step 4 marks recalculation and shows the
         * footer instead of a progress dialog, step 5 shows nothing, and other steps use the base
         * progress.
         */
        protected void onStart(final int upStatus) {

            if (upStatus >= 0) {
                mProcessing = upStatus;
            }

            switch (upStatus) {

            case 4:
                setTripStatus(4);
                startRecalculate();
                break;
            case 5:
                break;
            default:
                super.onStart(upStatus);
                break;
            }
        }

        /**
         * The end of any other step falls back to the base handling.
         */
        protected void onComplete(int upStatus) {
            // The end of step 4 moves the trip back to status 3 and closes the recalculation
            // footer, also one whose posted showing has not run yet.
            if (upStatus == 4) {
                setTripStatus(3);
                if (mNavigator != null) {
                    mNavigator.showRecalc(1, 0);
                }
            } else {
                super.onComplete(upStatus);
            }
        }

        /**
         * Status 6 sets step 6 at 0 %; otherwise info holds both, so 4035 gives step 4 at 35 %.
         * Steps other than 2, 4, 5 and 6 set trip status 0. Step 4 updates the navigator's
         * recalculation footer, starting it first if hidden, instead of the progress dialog.
         */
        protected void changeProgressMessage(int status, int info) {
            int percentage = 0;
            if (status == 6) {
                mProcessing = status;
                percentage = 0;
            } else {
                // info carries the processing step in thousands and the
                // percentage in the remainder
                mProcessing = info / 1000;
                percentage = info % 1000;
            }

            if (mProcessing != 4
                    && mProcessing != 2
                    && mProcessing != 5
                    && mProcessing != 6) {
                setTripStatus(0);
            }
            if (mProcessing == 4) {
                if (mNavigator != null && mNavigator.needShowRecalcFooter()) {
                    if (!mNavigator.isShowingRecalcFooter()) {
                        startRecalculate();
                    } else {
                        mNavigator.showRecalc(
                                2,
                                percentage);
                    }

                }
            } else {
                super.changeProgressMessage(mProcessing, percentage);

            }

        }

        /**
         * Cancelling step 5 after status 1, or step 6 at status 1, asks to leave the trip and
         * returns false; every other case takes the base result.
         */
        protected boolean prepareCancel() {
            boolean x = true;
            if (NavStateObserver.getNavigationStatus() != 1) {
                if (mProcessing == 5) {
                    navigateBackToMain();
                    x = false;
                } else {
                    x = super.prepareCancel();
                }
            } else {
                if (mProcessing == 6) {
                    navigateBackToMain();
                    x = false;
                } else {
                    x = super.prepareCancel();
                }
            }
            return x;
        }

        /**
         * Command 7005 cancels the request through this same callback.
         */
        protected void cancelRequest() {
            UiEngine
                    .getInstance(NavigationMainActivity.this)
                    .handleUiCmd(
                            7005,
                            null, navCallback);
        }

        /**
         * Errors of this type from removeDialog, such as for a dialog never created, are logged
         * and ignored.
         */
        protected void dismissDemandDialog(int dialogID) {
            try {
                NavigationMainActivity.this.removeDialog(dialogID);
            } catch (IllegalArgumentException e) {
                Nimlog.e(this, "Do not need to dismiss dialog " + dialogID);
            }
        }

        /**
         * Failures to show are logged instead of thrown.
         */
        protected void showDemandDialog(int dialogID) {
            try {
                NavigationMainActivity.this.showDialog(dialogID);
            } catch (Exception e) {
                Nimlog.e(this, "Not show the dialog. " + dialogID);
            }
        }

        /**
         * Non-GPS errors at steps 0, 1, 3 or 6 reset the request and show the base error. At step
         * 4 an error during a call shows the base error and sets retry status 4 for the call-end
         * listener; otherwise the recalculation is retried. Other steps show the base error.
         */
        protected void onError(NBException exp) {
            // GPS errors are shown as an alert on the navigator instead
            if (!handleGpsError(exp, mProcessing)) {
                Nimlog.i("Error", "Processing " + mProcessing);
                if (mProcessing == 1
                        || mProcessing == 3
                        || mProcessing == 0
                        || mProcessing == 6) {
                    resetRequestingStatus();
                    super.onError(exp);
                } else if (mProcessing == 4) {
                    if (TripUtils.isCurrentlyVoiceCalling()) {
                        super.onError(exp);
                        NavStateObserver
                                .setNavRetryStatus((byte) 4);
                    } else {
                        startRetryRecalc();
                    }
                } else {
                    super.onError(exp);
                }
            }
        }

        /**
         * After a cancel at these steps the request state is reset if navigation has not started.
         */
        protected void onFinishCancel() {
            if (mProcessing == 1
                    || mProcessing == 3
                    || mProcessing == 0
                    || mProcessing == 6) {
                resetRequestingStatus();
            }
        }

        /**
         * A timeout at step 4 outside a call retries the recalculation and returns without the
         * base timeout; during a call it sets retry status 4 and falls through to the base
         * timeout.
         */
        protected void onTimeOut(int upStatus) {

            if (upStatus == 1
                    || upStatus == 3
                    || upStatus == 0
                    || mProcessing == 6) {
                resetRequestingStatus();
            } else if (upStatus == 4) {
                if (!TripUtils.isCurrentlyVoiceCalling()) {
                    startRetryRecalc();
                    return;
                } else {
                    NavStateObserver
                            .setNavRetryStatus((byte) 4);
                }

            }
            super.onTimeOut(upStatus);
        }

        /**
         * Picks the GPS, map or route text by step, adds the ellipsis and, above 0 %, the
         * percentage; for example step 2 at 40 % gives the route text followed by "40%".
         */
        protected String getProgressMessage(int operation, int percentage) {
            Nimlog.i(
                    "percentage", "MSG processing " + operation
                            + " MSG perc " + percentage);
            String msg;
            if (operation == 6) {
                msg = NavigationMainActivity.this.getString(R.string.IDS_GETTING_GPS);
            } else if (operation == 5) {
                msg = NavigationMainActivity.this.getString(R.string.IDS_GETTING_MAP);
            } else {
                msg = NavigationMainActivity.this.getString(R.string.IDS_GETTING_ROUTE);
            }
            msg += NavigationMainActivity.this.getString(R.string.IDS_ELLIPSIS);
            if (percentage > 0) {
                msg += percentage + "%";

            }
            return msg;
        }

        /**
         * At steps 0, 1, 3 or 6 the trip is finished with command 7015 without a callback, GPS
         * listening stops and the request state is reset before the base cancel runs.
         */
        protected void forceCancel() {

            if (mProcessing == 1
                    || mProcessing == 3
                    || mProcessing == 0
                    || mProcessing == 6) {
                UiEngine
                        .getInstance(NavigationMainActivity.this)
                        .handleUiCmd(
                                7015,
                                null, null);
                TripUtils.stopGPSListening(NavigationMainActivity.this);
                resetRequestingStatus();
            }
            Nimlog.i("TRIP STATUS", "Force cancel request. "
                    + mProcessing);
            super.forceCancel();
        }

    }
}
