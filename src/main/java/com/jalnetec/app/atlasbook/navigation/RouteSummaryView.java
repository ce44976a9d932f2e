/*
 * Displays a route summary for a trip before it starts: a route map, the start and destination
 * lines with times, distance and duration, a delay line, and a Start Trip button. onGetITripInfo
 * posts its work to the supplied Handler, asks the map for the route and fills the four text
 * views. The map's download callbacks switch between a progress panel and the map, and keep
 * isDownloadingMap up to date. Start Trip and download errors are passed to the StartTripListener.
 * Route condition 2 shows the start as an address and disables Start Trip.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.ui.map.android.MapLayer;

public class RouteSummaryView extends LinearLayout implements INavCallback {
    /**
     * Fills the summary texts and requests the route map for the trip
     * @param trip
     */
    public void onGetITripInfo(final ITrip trip) {

        // The work runs through the handler passed to the constructor, so the map request and text
        // updates happen on that handler's thread.
        handler.post(new Runnable() {

            public void run() {
                try {
                    Place start = TripUtils.getOringination(trip);

                    Place destination = TripUtils.getDestination(trip);

                    mMap.getController().RequestRouteMap(trip.getRouteInfo());

                    String temp = "";

                    // Remaining distance and time are read from the navigation state. The delay is
                    // converted from minutes to seconds, for example 7 min → 420 s.
                    long distance = (long)trip.getNavigationState().getTripRemainDistance();
                    long remainTime = trip.getNavigationState().getTripRemainTime();
                    long delay = TripUtils.getDelayMins(trip) * 60L;

                    // A remaining distance of 0 falls back to the route's total distance, time and
                    // delay.
                    if (distance == 0) {
                        distance = (long)trip.getRouteInfo().getTotalDistance();
                        remainTime = (long)trip.getRouteInfo().getTotalTime();
                        delay = (long)trip.getRouteInfo().getTotalTripDelaySeconds(0);
                    }

                    long startTime = System.currentTimeMillis();

                    // The arrival time is now plus the remaining time plus the delay, in
                    // milliseconds. For example, 1800 s remaining and 420 s delay give now +
                    // 2,220,000 ms.
                    long endTime = startTime + remainTime * 1000 + delay * 1000;

                    // Route condition 2: the start is shown as an address instead of the current location
                    temp = Utilities.formatString(context, R.string.NAVIGATION_SUMMARY_START_END_INFO,
                                                  new Object[] { "<b>" + context.getString(R.string.IDS_START)
                                                                 + context.getString(R.string.IDS_COLON) + "  </b>" + ((mRouteCondition != 2 ? context.getString(R.string.IDS_CURRENT_LOCATION)
                                                                                                                          + "<br>" : Utilities.parseAddressFromLocation(start.getLocation()))),
                                                                 Utilities.getTimeByMillis(startTime) });

                    // Html.fromHtml renders the <b> label and the <br> added for the
                    // current-location case.
                    mStartInfo.setText(Html.fromHtml(temp));

                    temp = Utilities.formatString(context, R.string.INNER_FORMAT3,
                                                  new Object[] { Utilities.getDistanceByPreference(context, distance),
                                                                 context.getString(R.string.IDS_ABOUT).toLowerCase(),
                                                                 Utilities.getTimeIntervalFromSecond(context, remainTime) });

                    mProcessInfo.setText(temp);

                    temp = Utilities.formatString(context, R.string.INNER_FORMAT4, new Object[] { context.getString(R.string.IDS_DELAY),
                                                                                                  context.getString(R.string.IDS_UP_TO_D) });

                    // The delay interval is appended in parentheses after the formatted delay
                    // text.
                    temp += " (" + Utilities.getTimeIntervalFromSecond(context, delay) + ")";

                    mProcessInfo2.setText(temp);

                    temp = Utilities.formatString(context, R.string.NAVIGATION_SUMMARY_START_END_INFO,
                                                  new Object[] { "<b>" + context.getString(R.string.IDS_DESTINATION) + context.getString(R.string.IDS_COLON)
                                                                 + "  </b>"
                                                                 + Utilities.parseAddressFromLocation(destination.getLocation()),
                                                                 Utilities.getTimeByMillis(endTime) });

                    mEndInfo.setText(Html.fromHtml(temp));
                }
                catch (Exception e) {
                    // Any failure while reading the trip or formatting is only logged. The text
                    // views keep their previous contents.
                    Nimlog.e(this, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * To get map
     * @return mMap
     */
    public MapLayer getMap() {
        return mMap;
    }

    /**
     * To change the map orientation
     * @param orientation
     */
    void changeOrientation(int orientation) {
        if (mMap != null) {
            mMap.getController().setOrientation(orientation);
        }
    }

    /**
     * To set The map traffic view
     * @param value
     */
    void getTrafficView(boolean value) {
        // The flag is passed to the map controller's want-traffic setting. It does nothing when
        // there is no map.
        if (mMap != null) {
            mMap.getController().setWantTrafficView(value);
        }
    }

    /**
     * To return true if the traffic view is set
     * @return true if the traffic view is set
     */
    boolean isTrafficView() {
        if (null != mMap) {
            return mMap.getController().getWantTrafficView();
        }
        return false;
    }

    /**
     * To return if the map is downloading or not
     * @return true If map is downloading
     */
    boolean isDownloadingMap() {
        return isDownloadingMap;
    }

    private StartTripListener mListener;

    /**
     * This is true from showProgressDialog until the posted completion or failure runnable runs.
     */
    private boolean isDownloadingMap;

    private Handler handler;

    private Context context;

    private MapLayer mMap;

    private TextView mStartInfo;

    private TextView mEndInfo;

    private TextView mProcessInfo;

    private TextView mProcessInfo2;

    private byte mRouteCondition;

    /**
     * RouteSummary
     * To show  the Route Info
     * @param context
     * @param handler
     * @param trip
     * @param listener
     * @param routeCondition
     */
    public RouteSummaryView(Context context, Handler handler, ITrip trip,
                            StartTripListener listener, byte routeCondition) {
        // The views are bound by the other constructor first, because onGetITripInfo writes to
        // them.
        this(context, handler, listener, routeCondition);
        this.onGetITripInfo(trip);

    }

    /**
     * RouteSummary
     * @param context
     * @param handler
     * @param listener
     * @param routeCondition
     */
    public RouteSummaryView(Context context, Handler handler,
                            StartTripListener listener, byte routeCondition) {
        super(context);
        this.context = context;
        this.mListener = listener;
        this.handler = handler;

        mRouteCondition = routeCondition;

        final View routeSum = (View)LayoutInflater.from(context).inflate(R.layout.navigation_route_summary, null);

        // The inflated layout fills this LinearLayout in both directions.
        this.addView(routeSum, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        mMap = (MapLayer)routeSum.findViewById(R.id.navigation_route_sum_map);
        mMap.setIMapActivity(new MapLayer.IMapActivity() {
            // While a map is downloading, the progress panel replaces the map and the flag is set.
            // Nothing here posts to the view, unlike the two completion callbacks.
            public void showProgressDialog(int waitcount) {
                isDownloadingMap = true;

                ((LinearLayout)routeSum.findViewById(R.id.navigation_summary_map_progress)).setVisibility(View.VISIBLE);

                mMap.setVisibility(View.GONE);
            }

            public void setDownloadProgress(int rate) {
            }

            // The error goes to the listener on the calling thread. Restoring the map and clearing
            // the flag are posted to this view's thread.
            public void downloadFail(final NBException e) {
                if (mListener != null) {
                    mListener.showError(e);
                }

                RouteSummaryView.this.post(new Runnable() {
                    public void run() {
                        ((LinearLayout)routeSum.findViewById(R.id.navigation_summary_map_progress)).setVisibility(View.GONE);

                        mMap.setVisibility(View.VISIBLE);

                        isDownloadingMap = false;
                    }
                });
            }

            // This restores the map and clears the flag in the same way as a failed download, but
            // reports no error.
            public void downloadComplete() {
                RouteSummaryView.this.post(new Runnable() {
                    public void run() {
                        ((LinearLayout)routeSum.findViewById(R.id.navigation_summary_map_progress)).setVisibility(View.GONE);

                        mMap.setVisibility(View.VISIBLE);

                        isDownloadingMap = false;
                    }
                });
            }

            public void checkZoomWidget(boolean[] zoomState) {
            }

            public void dismissProgress() {
            }
        });

        mStartInfo = (TextView)routeSum.findViewById(R.id.navigation_route_sum_start_info);

        mEndInfo = (TextView)routeSum.findViewById(R.id.navigation_route_sum_end_info);

        mProcessInfo = (TextView)routeSum.findViewById(R.id.navigation_route_sum_process_info);

        mProcessInfo2 = (TextView)routeSum.findViewById(R.id.navigation_route_sum_process_info_2);

        Button startTrip = (Button)routeSum.findViewById(R.id.navigation_summary_start_trip_btn);

        startTrip.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.startTrip();
                }
            }
        });

        // Route condition 2 leaves Start Trip disabled and unfocusable, so mListener.startTrip is
        // never reached from the button.
        if (routeCondition == 2) {
            startTrip.setEnabled(false);
            startTrip.setFocusable(false);
        }

    }

    /**
     * This is implemented by the view's owner: startTrip is called from the button, and showError
     * from a failed map download.
     */
    interface StartTripListener {

        void startTrip();

        void showError(NBException e);
    }
}
