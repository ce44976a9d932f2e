/*
 * Builds the detour menu of a navigation screen and the dialogs behind each choice, turning the
 * user's picks into DetourParameters for the listener. getDetourDialog lists the options through
 * getListAdapter, and performDetourItemClick either sends a detour request at once (congestion,
 * entire route) or asks the listener to show a follow-up dialog by id (distance, road, incidents,
 * clear all). The follow-up dialogs read the current trip from the listener, collect choices in a
 * SparseBooleanArray or distanceSelected, and end in doDetour. When a detour trip arrives through
 * addDetourTrip, the compare dialog lets the user navigate the current or detour route or open its
 * detail list. List views and the compare view are built lazily, reused across dialogs and dropped
 * by destroy.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DetourAvoid;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.ITrip;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class defines methods used for detour.
 */
public class DetourView {

    /**
     * Positions of the options in the navigation_detour_items string array. getListAdapter can
     * skip rows, so a clicked list position matches these only up to the first skipped row.
     */
    public static final int INDEX_CONGESTION = 0;

    public static final int INDEX_DISTANCE = 1;

    public static final int INDEX_ROAD = 2;

    public static final int INDEX_ENTIRE_ROUTE = 3;

    public static final int INDEX_INCIDENTS = 4;

    public static final int INDEX_CLEAR_ALL = 5;

    /**
     * Keys of each row map; the SimpleAdapter binds them to nd_text and nd_more.
     */
    private static final String KEY_TEXT = "text";

    private static final String KEY_MORE = "more";

    /**
     * Built lazily, reused across compare dialogs and dropped by destroy.
     */
    private DetourCompareView mDetourCompare;
    private ListView mRoadCheckList;
    private ListView mTripList;
    private ListView mIncidentCheckList;
    /**
     * Check state per list position for the incident dialog. It is replaced with a fresh array
     * each time createIncidentDialog runs.
     */
    SparseBooleanArray mIncidentCheckStateArray;
    /**
     * Filled by the incident adapter factory and read back by position when the detour parameters
     * are built. It is created together with the incident list view.
     */
    private ArrayList<TrafficIncidentPlace> mAllIncidents;

    /**
     * Kept so the list click handlers can toggle the positive button. These are null until the
     * matching create method runs, and destroy sets them back to null.
     */
    AlertDialog mRoadCheckDialog;
    AlertDialog mIncidentDialog;

    /**
     * Set by getListAdapter when the trip has a traffic incident. performDetourItemClick reads it
     * to decide what position 4 means.
     */
    private boolean hasIncident;

    private DetourViewListener mListener;
    private Context context;
    /**
     * Detour trips offered for comparison. addDetourTrip keeps at most one, and entry i here is
     * compare index i + 1.
     */
    private ArrayList<ITrip> mDetourTrips;

    /**
     * Compare index picked with the Detail button: 0 is the current trip, and higher values point
     * into mDetourTrips.
     */
    private int mCheckedRoute = 0;

    public static final int ROUTE_DETOUR = 1;

    public static final int ROUTE_CURRENT = 0;

    private static final boolean allowMoreThanTwoDetour = false;

    /**
     * Distance choices for the distance dialog, in miles and kilometres. Both arrays are indexed
     * by distanceSelected.
     */
    private static int[] DETOUR_DIST_MILE = {1, 2, 5};

    private static int[] DETOUR_DIST_KM = {2, 4, 8};

    /**
     * Dialog ids passed to the listener's showDemandDialog and backToDialog.
     */
    public static final int DIALOG_CONGESTION = 1010;
    public static final int DIALOG_DISTANCE = 1011;
    public static final int DIALOG_ROAD_CHECK = 1012;
    public static final int DIALOG_ENTIRE_ROUTE = 1013;
    public static final int DIALOG_INCIDENTS = 1014;
    public static final int DIALOG_CLEAR_DETOUR = 1015;
    public static final int DIALOG_DETOUR_COMPARE = 1016;
    public static final int DIALOG_TRIP_LIST = 1017;

    /**
     * Starts with an empty detour list. The current trip is read from the listener on each use.
     */
    DetourView(Context c, ITrip trip, DetourViewListener listener) {
        context = c;
        mListener = listener;
        mDetourTrips = new ArrayList<ITrip>();
    }

    public ArrayList<ITrip> getDetourTrips() {
        return mDetourTrips;
    }

    /**
     * Replaces the list reference, so later clears and additions act on the given list object.
     */
    public void setDetourTrips(ArrayList<ITrip> detourTrips) {
        this.mDetourTrips = detourTrips;
    }

    /**
     * Asks the listener on every call, so the result follows whatever trip the listener holds now.
     * mListener must be non-null here.
     */
    private ITrip getTrip() {
        return this.mListener.getCurrentTrip();
    }

    /**
     * Building the adapter here also refreshes hasIncident, which performDetourItemClick depends
     * on when a row is tapped.
     */
    AlertDialog getDetourDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(
                R.string.IDS_DETOUR).setAdapter(getListAdapter(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        performDetourItemClick(which);
                    }
                }).create();

        return dialog;
    }

    /**
     * which is a list position, not always an INDEX_ value. Example: with no traffic incident the
     * incidents row is left out, so the clear-all row sits at position 4, and the INDEX_INCIDENTS
     * case sends it to clearAllDetour.
     */
    protected void performDetourItemClick(int which) {
        switch (which) {
        case INDEX_CONGESTION:
            detourCongestion();
            break;
        case INDEX_DISTANCE:
            detourDistance();
            break;
        case INDEX_ROAD:
            detourRoad();
            break;
        case INDEX_ENTIRE_ROUTE:
            detourEntireRoute();
            break;
        case INDEX_INCIDENTS:
            if (hasIncident)
                detourIncidents();
            else {
                clearAllDetour();
            }
            break;
        case INDEX_CLEAR_ALL:
            clearAllDetour();
            break;
        default:
            // Positions outside 0 to 5 are only logged.
            Nimlog.e(this, "Wrong case");
        }

    }

    private void clearAllDetour() {
        if (mListener != null) {
            mListener.showDemandDialog(DIALOG_CLEAR_DETOUR);
        }
    }

    private void detourIncidents() {
        if (mListener != null) {
            mListener.showDemandDialog(DIALOG_INCIDENTS);
        }
    }

    /**
     * Sends the same avoid as detourCongestion (the current route from offset .1), but with the
     * congestion flag false.
     */
    private void detourEntireRoute() {
        if (mListener != null) {
            DetourAvoid da = new DetourAvoid(mListener.getCurrentTrip()
                    .getRouteInfo().getRouteID());
            da.setLength(100 * 1000); // 100 km
            da.setStart(.1);
            doDetour(createDetourParameters(new DetourAvoid[]{da}), false);
        }
    }

    private void detourRoad() {
        if (mListener != null) {
            mListener.showDemandDialog(DIALOG_ROAD_CHECK);
        }
    }

    private void detourDistance() {
        if (mListener != null) {
            mListener.showDemandDialog(DIALOG_DISTANCE);
        }
    }

    private void detourCongestion() {
        if (mListener != null) {
            DetourAvoid da = new DetourAvoid(mListener.getCurrentTrip()
                    .getRouteInfo().getRouteID());
            da.setLength(100 * 1000); // 100 km
            da.setStart(.1);
            doDetour(createDetourParameters(new DetourAvoid[]{da}), true);
        }
    }

    /**
     * Yes empties the detour list before asking the listener to recalculate. No only closes the
     * dialog, while cancelling with back hands control to dialog 101.
     */
    AlertDialog createClearDetourConfirmDialog() {
        return new AlertDialog.Builder(context).setTitle(R.string.IDS_WARNING)
                .setMessage(R.string.IDS_CLEAR_ALL_DETOURS).setPositiveButton(
                        R.string.IDS_YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mDetourTrips.clear();
                                if (mListener != null)
                                    mListener.recalculate(6);
                            }
                        }).setNegativeButton(R.string.IDS_NO,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface arg0) {
                if (mListener != null) {
                    mListener.backToDialog(101);
                }

            }
        }).create();
    }

    /**
     * distanceSelected is reset to 0 to match the preselected first item. Pressing Detour without
     * touching the list therefore uses the first distance.
     */
    AlertDialog createDistanceDialog() {
        final CharSequence[] items = getDetourDistanceItems();
        distanceSelected = 0;
        
        return new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.IDS_DETOUR) + " "
                        + context.getString(R.string.IDS_FOR_THE_NEXT))
                .setSingleChoiceItems(items, 0,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                distanceSelected = which;
                            }
                        }).setPositiveButton(R.string.IDS_DETOUR,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                DetourParameters dp = new DetourParameters();
                                if (mListener != null) {
                                    ITrip trip = mListener.getCurrentTrip();
                                    // The start offset is the distance already driven: total route
                                    // distance minus what remains. Example: 50000 total and 30000
                                    // remaining gives 20000.
                                    double start = trip.getRouteInfo()
                                            .getTotalDistance()
                                            - trip.getNavigationState()
                                                    .getTripRemainDistance();

                                    // The length is in metres: kilometre choices times 1000, and
                                    // mile choices times Utilities.MILE2METER. Example: metric
                                    // with item 1 gives 4 * 1000 = 4000.
                                    boolean isMeteric = PreferenceEngine
                                            .getInstance(context).isDistanceUnitMetric();
                                    double d = isMeteric ? 
                                            (double) (DETOUR_DIST_KM[distanceSelected] 
                                               * 1000) 
                                               : DETOUR_DIST_MILE[distanceSelected]
                                               * Utilities.MILE2METER;
                                    DetourAvoid da = new DetourAvoid(trip
                                            .getRouteInfo().getRouteID());
                                    da.setLength(d);
                                    da.setStart(start);
                                    dp.addDetourAvoid(da);
                                    doDetour(dp, false);
                                }

                            }
                        }).setNegativeButton(R.string.IDS_CANCEL,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener
                                    .backToDialog(101);
                        }
                    }
                }).create();

    }

    /**
     * Index of the chosen radio item into DETOUR_DIST_KM or DETOUR_DIST_MILE. The dialog's item
     * click handler writes it.
     */
    private int distanceSelected = 0;

    /**
     * Builds labels as the number, a space and the unit name. They follow the order of the
     * distance arrays, so the chosen item index maps straight to a distance. The three appends
     * cover entries 0 to 2 of the array.
     */
    private CharSequence[] getDetourDistanceItems() {
        boolean isMeteric = PreferenceEngine.getInstance(context)
                .isDistanceUnitMetric();
        final int len = DETOUR_DIST_KM.length;
        StringBuffer[] items = new StringBuffer[len];
        Resources res = context.getResources();
        for (int i = 0; i < len; i++) {
            items[i] = new StringBuffer();
        }
        if (isMeteric) {
            items[0].append(DETOUR_DIST_KM[0]).append(" ").append(
                    res.getString(R.string.IDS_KM));
            items[1].append(DETOUR_DIST_KM[1]).append(" ").append(
                    res.getString(R.string.IDS_KM));
            items[2].append(DETOUR_DIST_KM[2]).append(" ").append(
                    res.getString(R.string.IDS_KM));

        } else {
            items[0].append(DETOUR_DIST_MILE[0]).append(" ").append(
                    res.getString(R.string.IDS_MI));
            items[1].append(DETOUR_DIST_MILE[1]).append(" ").append(
                    res.getString(R.string.IDS_MI));
            items[2].append(DETOUR_DIST_MILE[2]).append(" ").append(
                    res.getString(R.string.IDS_MI));
        }
        return items;
    }

    /**
     * Attaches the list to the given dialog only when it was just created; a reused list is
     * returned unchanged.
     */
    ListView getIncidentCheckList(AlertDialog dialog) {

        if (getIncidentCheckableList()) {
            dialog.setView(mIncidentCheckList);
        }
        return mIncidentCheckList;
    }

    /**
     * Creates the incident ListView and its click handling once, and reports whether it did so.
     * mAllIncidents is recreated only on that path.
     */
    private boolean getIncidentCheckableList() {
        boolean isNewOne = false;
        if (mIncidentCheckList == null) {
            mAllIncidents = new ArrayList<TrafficIncidentPlace>();
            isNewOne = true;
            mIncidentCheckList = new ListView(context);
            mIncidentCheckList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            mIncidentCheckList.setItemsCanFocus(false);
            mIncidentCheckList.setCacheColorHint(0);
            mIncidentCheckList.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
            // Each tap flips the row's checkbox and records the new state by position. It mirrors
            // the state into the row's CheckableTextInfo and enables the Yes button only while
            // some row is checked.
            mIncidentCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    CheckedTextView t = (CheckedTextView) view
                            .findViewById(R.id.checkable_text2);
                    final boolean z = !t.isChecked();
                    t.setChecked(z);
                    mIncidentCheckStateArray.put(position, z);
                    CustomViewBinder.CheckableTextInfo c = (CustomViewBinder.CheckableTextInfo) ((Hashtable) parent
                            .getItemAtPosition(position))
                            .get("st_name");
                    c.checked = z;
                    if (mIncidentDialog != null) {
                        mIncidentDialog.getButton(AlertDialog.BUTTON1)
                                .setEnabled(
                                        hasChecked(mIncidentCheckStateArray));

                    }

                }

            });

        }
        return isNewOne;

    }

    /**
     * Each call starts with a fresh check array and a new adapter, so earlier picks are not
     * carried over. The list view itself may be reused.
     */
    AlertDialog createIncidentDialog() {
        mIncidentCheckStateArray = new SparseBooleanArray();

        getIncidentCheckableList();

        mIncidentCheckList.setAdapter(TripUtils
                .createIncidentCheckablListAdapter(context, getTrip(),
                        mAllIncidents, mIncidentCheckStateArray));

        mIncidentDialog = new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.IDS_DETOUR) + " "
                        + context.getString(R.string.IDS_AROUND_INCIDENT)
                        + context.getString(R.string.IDS_COLON))
                .setInverseBackgroundForced(true)
                .setView(mIncidentCheckList)
                .setPositiveButton(R.string.IDS_YES,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                // Checked positions are matched against mAllIncidents, which the
                                // adapter factory filled, to build the detour request.
                                doDetour(
                                        TripUtils.getIncidentDetourParams(
                                                mIncidentCheckStateArray,
                                                getTrip(), mAllIncidents),
                                        false);

                            }
                        })
                .setNegativeButton(R.string.IDS_CANCEL,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener.backToDialog(101);
                        }
                    }
                }).create();

        return mIncidentDialog;

    }
    
    /**
     * Sets the Yes button from the stored check state. With nothing checked it stays disabled.
     */
    void fillIncidentDialogState(AlertDialog incidentDialog) {
        incidentDialog.getButton(AlertDialog.BUTTON1)
        .setEnabled(
                hasChecked(mIncidentCheckStateArray));
        
    }	

    ListView getRoadCheckList(AlertDialog dialog) {
        if (getRoadCheckableList()) {
            dialog.setView(mRoadCheckList);
        }
        return mRoadCheckList;
    }

    /**
     * Same lazy build as the incident list, but with no separate data list.
     */
    private boolean getRoadCheckableList() {
        boolean isNewOne = false;
        if (mRoadCheckList == null) {

            isNewOne = true;
            mRoadCheckList = new ListView(context);            
            mRoadCheckList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            mRoadCheckList.setItemsCanFocus(false);
            mRoadCheckList.setCacheColorHint(0);
            mRoadCheckList.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
            // Same toggle as the incident list, but it writes to mRoadCheckStateArray and gates
            // the road dialog's Detour button.
            mRoadCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    CheckedTextView t = (CheckedTextView) view
                            .findViewById(R.id.checkable_text2);
                    final boolean z = !t.isChecked();
                    t.setChecked(z);
                    mRoadCheckStateArray.put(position, z);
                    CustomViewBinder.CheckableTextInfo c = (CustomViewBinder.CheckableTextInfo) ((Hashtable) parent
                            .getItemAtPosition(position))
                            .get("st_name");
                    c.checked = z;
                    if (mRoadCheckDialog != null) {
                        mRoadCheckDialog.getButton(AlertDialog.BUTTON1)
                                .setEnabled(hasChecked(mRoadCheckStateArray));

                    }

                }

            });
        }
        return isNewOne;
    }

    /**
     * Returns true at the first stored true value. A null array, an empty array or one holding
     * only false gives false. Example: {0:false, 3:true} stops at key 3 with true.
     */
    private boolean hasChecked(SparseBooleanArray array) {
        if (array != null) {
            boolean result = false;
            for (int i = 0; i < array.size(); i++) {
                if ((result = array.get(array.keyAt(i)))) {
                    break;
                }
            }
            return result;

        }
        return false;
    }

    SparseBooleanArray mRoadCheckStateArray;

    /**
     * Fresh check array on each call, as with the incident dialog. TripUtils builds the rows and
     * the later detour parameters from the current trip and this array.
     */
    AlertDialog creatRoadCheckDialog() {
        mRoadCheckStateArray = new SparseBooleanArray();

        getRoadCheckableList();

        mRoadCheckList.setAdapter(TripUtils.createRoadCheckableListAdapter(
                context, getTrip(), mRoadCheckStateArray));

        mRoadCheckDialog = new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.IDS_DETOUR) + " "
                        + context.getString(R.string.IDS_AROUND_ROAD)
                        + context.getString(R.string.IDS_COLON))
                .setView(mRoadCheckList).setInverseBackgroundForced(true)
                .setPositiveButton(R.string.IDS_DETOUR,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                doDetour(TripUtils.getRoadDetourParams(
                                        mRoadCheckStateArray, getTrip()), false);

                            }
                        })
                .setNegativeButton(R.string.IDS_CANCEL,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener.backToDialog(101);
                        }
                    }
                }).create();
        return mRoadCheckDialog;
    }    
    
    void fillRoadCheckDialogState(AlertDialog roadCheckDialog) {
        roadCheckDialog.getButton(AlertDialog.BUTTON1)
        .setEnabled(hasChecked(mRoadCheckStateArray));
    }


    /**
     * Walks the six INDEX_ positions in order, so the string array needs at least six entries.
     */
    SimpleAdapter getListAdapter() {
        String[] items = context.getResources().getStringArray(
                R.array.navigation_detour_items);
        final ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();
        for (int i = 0; i < 6; i++) {

            // The incidents row appears only when the trip has a traffic incident, and hasIncident
            // records that for click handling.
            if (i == INDEX_INCIDENTS) {
                if (TripUtils.hasTrafficIncident(getTrip())) {
                    hasIncident = true;
                } else {
                    hasIncident = false;
                    continue;
                }
            }
            // "clear all" is only offered when there is a detour to clear
            if (i == INDEX_CLEAR_ALL && mDetourTrips.size() <= 0) {
                continue;
            }
            Hashtable<String, Object> row = new Hashtable<String, Object>();
            row.put(KEY_TEXT, items[i]);
            // Congestion, entire route and clear all get a blank icon; the other rows get the more
            // icon.
            row.put(KEY_MORE, (i == INDEX_CONGESTION || i == INDEX_ENTIRE_ROUTE || i == INDEX_CLEAR_ALL) ? R.drawable.blank : R.drawable.more);
            set.add(row);

        }
        SimpleAdapter adapter = new SimpleAdapter(context, set,
                R.layout.navigation_detour_list_item, new String[]{
                KEY_TEXT, KEY_MORE}, new int[]{R.id.nd_text, R.id.nd_more});
        return adapter;

    }

    /**
     * Copies each avoid into one request in array order. An empty array gives a request with no
     * avoids.
     */
    DetourParameters createDetourParameters(DetourAvoid[] avoids) {
        DetourParameters dp = new DetourParameters();
        for (int i = 0; i < avoids.length; i++) {
            dp.addDetourAvoid(avoids[i]);
        }
        return dp;
    }

    /**
     * Every detour request in this class goes through here, and nothing is sent without a
     * listener.
     */
    void doDetour(DetourParameters dp, boolean isCongestionDetour) {
        if (mListener != null) {
            mListener.doDetour(dp, isCongestionDetour);
        }
    }

    /**
     * Keeps only the newest detour trip, then asks for the compare dialog. Compare index 1
     * therefore means this trip.
     */
    void addDetourTrip(ITrip trip) {
        mDetourTrips.clear();
        mDetourTrips.add(trip);
        showAllTrips();
    }

    private void showAllTrips() {
        if (mListener != null) {
            mListener.showDemandDialog(DIALOG_DETOUR_COMPARE);
        }
    }

    /**
     * On first use this creates the compare view and attaches it to the dialog. Later calls
     * repopulate it with the trip and the current detour list. The Navigate button is enabled only
     * while tracking.
     */
    void resetDetourCompareView(AlertDialog dialog, ITrip trip,
                                boolean isTracking) {
        if (mDetourCompare == null) {
            mDetourCompare = new DetourCompareView(context, trip, mDetourTrips, mListener);
            dialog.setView(mDetourCompare);
        } else {
            mDetourCompare.populateView(trip, mDetourTrips);
        }
        dialog.getButton(AlertDialog.BUTTON1).setEnabled(isTracking);
    }

    void changeOrietation(int orientation) {
        if (mDetourCompare != null) {
            mDetourCompare.changeOrientation(orientation);
        }
    }

    /**
     * Always builds a new compare view, replacing any kept one.
     */
    AlertDialog creatDetourCompareDialog() {
        mDetourCompare = new DetourCompareView(context, getTrip(),
                mDetourTrips, mListener);
        return new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.IDS_CHOOSE_ONE)
                        + context.getString(R.string.IDS_COLON)).setView(
                mDetourCompare).setInverseBackgroundForced(true)
                .setPositiveButton(R.string.IDS_NAVIGATE,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                startDetour(mDetourCompare
                                        .getCheckedDetourIndex());

                            }
                        })
                .setNeutralButton(R.string.IDS_DETAIL,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // show trip list
                                mCheckedRoute = mDetourCompare
                                        .getCheckedDetourIndex();
                                if (mListener != null) {
                                    mListener.showDemandDialog(DIALOG_TRIP_LIST);
                                }

                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    // Backing out empties the detour list, which also hides the clear-all row the
                    // next time the menu is built.
                    public void onCancel(DialogInterface dialog) {
                        if (mDetourTrips != null) {
                            mDetourTrips.clear();
                        }
                    }
                }).create();

    }

    /**
     * Index 0 keeps the current trip and discards the detours. Index n uses mDetourTrips.get(n -
     * 1). Example: index 1 picks the one detour added by addDetourTrip.
     */
    protected void startDetour(int index) {
        ITrip toDetour;
        if (index == 0) {
            toDetour = getTrip();
            mDetourTrips.clear();
        } else {
            toDetour = (ITrip) mDetourTrips.get(index - 1);
        }
        if (mListener != null)
            mListener.startDetour(toDetour);
    }

    /**
     * Attaches the list to the given dialog only when it was just created.
     */
    ListView getTripList(AlertDialog dialog) {
        if (getTripList()) {
            dialog.setView(mTripList);
        }
        return mTripList;
    }

    private boolean getTripList() {
        boolean isNewOne = false;
        if (mTripList == null) {
            isNewOne = true;
            mTripList = new ListView(context);
            mTripList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            mTripList.setCacheColorHint(0);
            mTripList.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
        }

        return isNewOne;
    }

    /**
     * Cancelling returns to the compare dialog, not to dialog 101 as the other detour dialogs do.
     */
    AlertDialog creatTripListDialog() {
        getTripList();

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(
                        context.getString(R.string.IDS_ROUTE)
                                + context.getString(R.string.IDS_COLON))
                .setView(mTripList).setInverseBackgroundForced(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener
                                    .backToDialog(DIALOG_DETOUR_COMPARE);
                        }

                    }
                }).create();
        
        return dialog;
    }

    /**
     * Resolves mCheckedRoute the same way startDetour resolves its index: 0 is the current trip,
     * and n is mDetourTrips.get(n - 1).
     */
    ITrip getExpendTrip() {
        ITrip toShow;
        if (mCheckedRoute == ROUTE_CURRENT) {
            toShow = getTrip();

        } else {
            toShow = (ITrip) mDetourTrips.get(mCheckedRoute - 1);
        }
        return toShow;
    }

    /**
     * Drops views and dialog references, so the next create or get call rebuilds them. remainData
     * true keeps the detour trips.
     */
    void destroy(boolean remainData) {
        mDetourCompare = null;
        mRoadCheckList = null;
        mTripList = null;
        mIncidentCheckList = null;

        if (mAllIncidents != null) {
            mAllIncidents.clear();
        }
        mRoadCheckDialog = null;
        mIncidentDialog = null;

        if (!remainData && mDetourTrips != null)
            mDetourTrips.clear();

    }

    /**
     * Callbacks that connect this class to the hosting screen. They show dialogs by the DIALOG_
     * ids, send detour and recalculation requests, start a chosen trip and supply the current
     * trip.
     */
    static interface DetourViewListener {
        public void doDetour(DetourParameters dp, boolean isCongestionDetour);

        public void startDetour(ITrip trip);

        public void recalculate(int preference);

        public void backToDialog(int dialog);

        public ITrip getCurrentTrip();

        public void showDemandDialog(int dialogId);

        public void dismissDemandDialog(int dialogId);

        public void showManueverDetail(ITrip trip, int ManueverIndex, byte type);

        public void showError(NBException e);

    }

}
