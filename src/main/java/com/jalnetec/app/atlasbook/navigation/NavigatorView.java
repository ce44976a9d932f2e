/*
 * Runs the navigation screen as a FrameLayout whose middle area switches between a GL NavView, a
 * startup follow map, a direction-list dashboard and an arrival view, with a header and footer
 * rebuilt for each mode. Trip updates enter through onGetITripInfo. preHandleTrip decides there
 * whether the mode must change, for example from startup to navigation once the route is first
 * matched, and only then are the header, middle and footer refreshed. switchMode rebuilds all
 * three areas: initMiddle is queued on the handler, while initHeader and initFooter run at once on
 * the calling thread. A static 2D/3D/dashboard memory and a static history stack outlive each
 * instance, and destroy queues teardown of the NavView and clears references.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.ui.map.android.IMapEvent;
import com.jalnetec.ui.map.android.MapLayer;
import com.jalnetec.ui.nav.android.NavView;

public class NavigatorView extends FrameLayout implements INavCallback {

	/**
	 * Mode codes kept in mMode. Navigation and arrived draw the GL NavView, startup draws the
	 * follow map until the route is first matched, and dashboard draws the direction list.
	 */
	public static final short MODE_NAVIGATION = 1;

	public static final short MODE_STARTUP = 2;

	public static final short MODE_DASHBOARD = 3;

	public static final short MODE_ARRIVED = 4;

	/**
	 * Stays false until switchMode completes once. resume clears it so switchMode rebuilds even
	 * when the mode is unchanged, and getNavView recreates the NavView while it is false.
	 */
	private boolean isInitialed;

	private View mNavigator;

	private short mMode;

	private ITrip mTrip;

	private DirectionListView mDashBoard;

	/**
	 * Only set in navigation and arrived modes; destroyNavView pauses it and then shuts it down
	 * before it is dropped or replaced.
	 */
	private NavView mNavView;

	/**
	 * Non-null only while the startup map is in use. removeMapView then dismisses the host's
	 * progress dialog, which the map may have opened.
	 */
	private MapLayer mMap;

	private Context context;

	private NavigatorHeaderView mHeader;

	private NavigatorFooterView mFooter;

	private NavigatorEventListener mListener;

	private DirectionListView.ManueverEventListener mManListener;

	private Handler handler;

	private FrameLayout mHeaderParent;

	private FrameLayout mMiddleParent;

	private FrameLayout mFooterParent;

	private ImageView mCloud;

	private CompassView mCompass;

	private View mIncidentParent;

	private TextView mIncidentText;

	private TextView mIncidentDis;

	private View mGpsAlert;

	private View mRoadNameParent;

	private TextView mRoadName;

	/**
	 * Built by the header but added straight to this FrameLayout, on top of the inflated layout
	 * rather than inside mHeaderParent, so it must be removed separately.
	 */
	private View dynHeader;

	/**
	 * Static, so it survives instances: it records whether the screen was left in 2D, 3D or
	 * dashboard. getNavView and resume read it, and NO means nothing is recorded.
	 */
	private static byte mNavigatorLeaveView = NavigatorView.NAVIGATOR_LEAVE_VIEW_NO;
	
	/**
	 * Set while no first fix exists or by markAsExceed. The next refreshMiddle then re-requests
	 * the follow map (startup) or fully refreshes the list (dashboard), and clears it.
	 */
	private boolean hasExceed;
	
	/**
	 * Read once in the constructor. When true, navigation is forced to dashboard and the middle
	 * area takes the roaming path.
	 */
	private boolean isRoaming;

	private boolean isGPSAlert;

	/**
	 * Set by setStartDetour. The next off-route update triggers a recalculation instead of falling
	 * back to startup, and then clears it.
	 */
	private boolean isStartDetour;

	/**
	 * Forces getNavView to build a fresh NavView. It is true at first and again after resume.
	 */
	private boolean needCreateNavView;

	/**
	 * Set by setResume and consumed once by updateOtherStatus, which shows the recalculation
	 * footer.
	 */
	private boolean needAddRecalcFooter;
	
	private boolean isPedMode;
	
	/**
	 * Set by the host while the activity is stopped; initMiddle then skips building a NavView.
	 */
	private boolean isStopped;

	/**
	 * Values of mNavigatorLeaveView. getNavViewState maps NavView perspective 2 to 2D and any
	 * other perspective to 3D.
	 */
	public static final byte NAVIGATOR_LEAVE_VIEW_2D = 0;

	public static final byte NAVIGATOR_LEAVE_VIEW_3D = 1;

	public static final byte NAVIGATOR_LEAVE_VIEW_DB = 2;

	public static final byte NAVIGATOR_LEAVE_VIEW_NO = -1;

	/**
	 * Reads the roaming and pedestrian settings, keeps the screen and backlight on, inflates the
	 * navigator layout and caches its child views. Nothing mode-specific is built until switchMode
	 * runs.
	 */
	public NavigatorView(Context context, short mode, Handler handler,
			NavigatorEventListener listener,
			DirectionListView.ManueverEventListener manListener) {
		super(context);
		isInitialed = false;
		hasExceed = false;
		isRoaming = false;
		isGPSAlert = false;
		isStartDetour = false;
		needCreateNavView = true;
		needAddRecalcFooter = false;
		isPedMode = false;
		isStopped = false;
		this.context = context;
		this.mMode = mode;
		addHistory(mode);
		this.mListener = listener;
		this.mManListener = manListener;
		this.handler = handler;
		isRoaming = TripUtils.isRoaming(context);
		isPedMode = TripUtils.isPedMode(context);
		setKeepScreenOn(true);
		if (mListener != null) {
			mListener.setBackLight(true);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		mNavigator = inflater.inflate(R.layout.navigator, null);
		addView(mNavigator, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		mHeaderParent = (FrameLayout) mNavigator
				.findViewById(R.id.navigator_header_parent);
		mMiddleParent = (FrameLayout) mNavigator
				.findViewById(R.id.navigator_navview_parent);
		mFooterParent = (FrameLayout) mNavigator
				.findViewById(R.id.navigator_footer_parent);
		mCompass = (CompassView) mNavigator
				.findViewById(R.id.navigator_compass);
		mCloud = (ImageView) mNavigator.findViewById(R.id.navigator_sky);
		mIncidentParent = mNavigator
				.findViewById(R.id.navigator_traffic_incident_parent);
		mIncidentText = (TextView) mNavigator
				.findViewById(R.id.navigator_incident);
		// The badge text is parsed as an integer and reduced by one before being passed as the
		// traffic index; for example, text "3" gives index 2.
		mIncidentParent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.showTraffic(Integer.parseInt(mIncidentText
							.getText().toString()) - 1);
				}
			}
		});
		mIncidentDis = (TextView) mNavigator
				.findViewById(R.id.navigator_incident_distance);
		mGpsAlert = mNavigator.findViewById(R.id.navigator_gps_alert);
		mRoadNameParent = mNavigator
				.findViewById(R.id.navigator_road_parent);
		mRoadName = (TextView) mNavigator
				.findViewById(R.id.navigator_road_name);
	}
	
	void setIsStopped(boolean isStopped) {
		this.isStopped = isStopped;
	}
	
	boolean isStopped() {
		return isStopped;
	}

	public void setManueverEventListener(
			DirectionListView.ManueverEventListener listener) {
		this.mManListener = listener;
	}

	/**
	 * Teardown is queued behind runnables already posted, such as a pending initMiddle or
	 * showRecalc, so those run first. The backlight is released, the NavView is paused before
	 * shutdown, the containers are emptied and the references are nulled.
	 */
	public void destroy() {
		handler.post(new Runnable() {

			public void run() {
				if (mListener != null) {
					mListener.setBackLight(false);
				}
				if (mNavView != null) {
					mNavView.onPause();
					mNavView.shutdown();
				}
				if (mFooter != null) {
					mFooter.destroy();
				}
				mFooter = null;
				if (mHeaderParent != null) {
					mHeaderParent.removeAllViews();
				}
				mHeaderParent = null;
				if (mMiddleParent != null) {
					mMiddleParent.removeAllViews();
				}
				mMiddleParent = null;
				if (mFooterParent != null) {
					mFooterParent.removeAllViews();
				}
				mFooterParent = null;
				mMap = null;
				mNavView = null;
				mDashBoard = null;
				mHeader = null;
				mCompass = null;
				mIncidentParent = null;
				mIncidentText = null;
				mIncidentDis = null;
				mTrip = null;
				mCloud = null;
				mListener = null;
				mManListener = null;
			}
		});
	}

	/**
	 * Acts only when the mode changes or nothing has been built yet. A navigation request drops to
	 * startup when the trip's route is not yet matched, and roaming then overrides it to
	 * dashboard. Example: NAVIGATION with an unmatched trip while roaming ends as DASHBOARD.
	 * Exceptions are logged, and isInitialed then stays false.
	 */
	public void switchMode(short mode, ITrip trip) {
		try {
			if (mode != mMode || !isInitialed) {
				Nimlog.i("MODE",
						"switch from : " + mMode + " to : " + mode
								+ " inited " + isInitialed);
				mMode = mode;
				if (mMode == MODE_NAVIGATION) {
					if (trip != null && !trip.getNavigationState().isInitialRouteMatch()) {
						this.mMode = MODE_STARTUP;
					}
					if (isRoaming) {
						mMode = MODE_DASHBOARD;
					}
				}
				// Stops GL rendering before the dashboard replaces the NavView;
				// releaseUnusefulView destroys it later, when the queued middle change runs.
				if (mMode == MODE_DASHBOARD && mNavView != null) {
					mNavView.onPause();
				}

				// The middle is only queued here, so header, footer and control visibility are set
				// for the new mode before the middle content is swapped.
				initMiddle(trip);
				initHeader(trip);
				initFooter(trip);
				updateControls();

				addHistory(mMode);

				updateOtherStatus();

				isInitialed = true;
			}
		} catch (Exception e) {
			Nimlog.i(this, "Error ocurr when switch mode " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The screen may sleep only after arrival; any other mode reactivates the backlight. A pending
	 * recalculation footer is posted with status 4 after the queued initMiddle, so it runs after
	 * the new footer exists.
	 */
	private void updateOtherStatus() {
		if (mMode == NavigatorView.MODE_ARRIVED) {
			setKeepScreenOn(false);
		} else {
			if (mListener != null) {
				mListener.activeBackLight();
			}
			setKeepScreenOn(true);
		}
		// A recorded 2D perspective hides the sky image.
		if (mNavigatorLeaveView == NAVIGATOR_LEAVE_VIEW_2D && mHeader != null) {
			mCloud.setAlpha(0);
		}
		changeAlertMargin(true);
		if (needAddRecalcFooter) {
			showRecalc(4, 0);
			needAddRecalcFooter = false;
		}
		if (mListener != null) {
			mListener.closeMenus();
		}
	}

	/**
	 * history is static and shared. Startup, navigation and arrived first push NAVIGATION. A
	 * NAVIGATION or DASHBOARD mode then replaces a NAVIGATION or DASHBOARD top, and any other mode
	 * is pushed. Example: STARTUP adds NAVIGATION then STARTUP, while NAVIGATION ends with a
	 * single NAVIGATION on top.
	 */
	private void addHistory(short mode) {
		if (mode == NavigatorView.MODE_STARTUP
				|| mode == NavigatorView.MODE_NAVIGATION
				|| mode == NavigatorView.MODE_ARRIVED) {
			history.push(NavigatorView.MODE_NAVIGATION);
		}
		if ((history.peek() == NavigatorView.MODE_NAVIGATION || history.peek() == NavigatorView.MODE_DASHBOARD)
				&& (mode == NavigatorView.MODE_NAVIGATION || mode == NavigatorView.MODE_DASHBOARD)) {
			history.pop();
			history.push(mode);
		} else {
			history.push(mode);
		}
	}

	public short getCurrentMode() {
		return mMode;
	}

	/**
	 * True for every mode except arrived.
	 */
	public boolean needShowRecalcFooter() {
		return (mMode == NavigatorView.MODE_DASHBOARD
				|| mMode == NavigatorView.MODE_NAVIGATION || mMode == NavigatorView.MODE_STARTUP);
	}

	/**
	 * Returns -1 when there is no NavView; otherwise the NavView's own perspective, of which 2 and
	 * 3 are handled here.
	 */
	public int getNavViewPerspectivMode() {
		return mNavView == null ? -1 : mNavView.getPerspective();
	}

	/**
	 * Flips perspective 2 and 3 while keeping the view mode, and records the choice statically so
	 * the next NavView starts with it. The sky image is opaque in 3D and transparent in 2D. Any
	 * other perspective value only re-lays out and redraws.
	 */
	public void togglePerspective() {
		if (mNavView != null) {
			if (mNavView.getPerspective() == 2) {
				mNavView.setViewMode(mNavView.getViewMode(), 3);
				mNavigatorLeaveView = NAVIGATOR_LEAVE_VIEW_3D;
				changeAlertMargin(false);
				if (mCloud != null) {
					mCloud.setAlpha(255);
				}
			} else if (mNavView.getPerspective() == 3) {
				mNavView.setViewMode(mNavView.getViewMode(), 2);
				mNavigatorLeaveView = NAVIGATOR_LEAVE_VIEW_2D;
				changeAlertMargin(true);
				if (mCloud != null) {
					mCloud.setAlpha(0);
				}
			}
			mNavView.requestLayout();
			mNavView.redraw();
		}
	}

	private void changeAlertMargin(boolean is2DMode) {
	}

	/**
	 * Only in GL modes: this forces a full rebuild with a new NavView. If the screen was left in
	 * dashboard, the rebuild goes to dashboard instead.
	 */
	void resume() {
		if (isGLViewMode()) {
			Nimlog.i("MODE", "resume mode is " + mMode);
			isInitialed = false;// set flag to false, re-init navigator views and redraw them.
			if (mNavigatorLeaveView == NAVIGATOR_LEAVE_VIEW_DB) {
				mMode = NavigatorView.MODE_DASHBOARD;
			}
			needCreateNavView = true;
			switchMode(mMode, mTrip);
		}
	}

	/**
	 * Forwards the resume to the NavView only in navigation and arrived modes.
	 */
	void resumeNavView() {
		if (isGLViewMode()) {
			Nimlog.i("MODE", "resume navView " + mMode);
			if (mNavView != null) {
				mNavView.onResume();
			}
		}
	}

	/**
	 * Forwards the pause to the NavView only in navigation and arrived modes.
	 */
	void pauseNavView() {
		if (isGLViewMode()) {
			Nimlog.i("MODE", "pause navView " + mMode);
			if (mNavView != null) {
				mNavView.onPause();
			}
		}
	}

	/**
	 * Startup gives NO and dashboard gives DB. Navigation or arrived give 2D for perspective 2, 3D
	 * for any other perspective, and NO when there is no NavView. The host can hand this back
	 * through setResume.
	 */
	public byte getNavViewState() {
		return mMode == MODE_STARTUP ? NAVIGATOR_LEAVE_VIEW_NO
				: mMode == MODE_DASHBOARD ? NAVIGATOR_LEAVE_VIEW_DB
						: mNavView != null ? mNavView.getPerspective() == 2 ? NAVIGATOR_LEAVE_VIEW_2D
								: NAVIGATOR_LEAVE_VIEW_3D
								: NAVIGATOR_LEAVE_VIEW_NO;
	}

	/**
	 * Only stores the state; resume and the next switchMode act on it.
	 */
	void setResume(byte navigatorState, boolean isRecalc) {
		if (mListener != null) {
			mListener.activeBackLight();
		}
		mNavigatorLeaveView = navigatorState;
		needAddRecalcFooter = isRecalc;
		Nimlog.i("MODE",
				"stroed state " + mNavigatorLeaveView + " status " + isRecalc);
	}

	public boolean isGLViewMode() {
		return (mMode == NavigatorView.MODE_ARRIVED || mMode == NavigatorView.MODE_NAVIGATION);
	}

	/**
	 * Roaming and non-roaming use different cover views.
	 */
	private void addArrivedControls() {
		int id = isRoaming ? R.id.navigator_arrive_text_cover
				: R.id.navigator_arrive_cover;
		if (mNavigator != null) {
			mNavigator.findViewById(id).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only arrived mode consumes the back key, by returning to the main view. Other modes return
	 * false so the caller handles the key.
	 */
	public boolean handleBackKey(ITrip trip) {
		mTrip = trip;
		boolean isHandleByNavView = false;
		if (mMode == NavigatorView.MODE_ARRIVED) {
			if (mListener != null) {
				mListener.arriveBackToMain();
			}
			isHandleByNavView = true;
		}
		return isHandleByNavView;
	}

	/**
	 * Sets navigation or startup from the route-match state before switching. A null trip makes
	 * getNavigationState throw, which is logged, and no switch happens.
	 */
	private void initControls(ITrip trip) {
		try {
			if (this.mMode == NavigatorView.MODE_NAVIGATION
					|| this.mMode == NavigatorView.MODE_STARTUP) {
				if (trip.getNavigationState().isInitialRouteMatch()) {
					this.mMode = NavigatorView.MODE_NAVIGATION;
				} else {
					this.mMode = NavigatorView.MODE_STARTUP;
				}
			}
			switchMode(mMode, trip);
			Nimlog.i("MODE", "init " + mMode);
		} catch (Exception e) {
			Nimlog.i(this, "Error ocurr when init Controls " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The header is built in dashboard mode whenever roaming, whatever mMode holds. The old
	 * dynamic header is removed before a new one is made, so at most one is attached.
	 */
	private void initHeader(ITrip trip) {
		// init the header view
		try {
			short mode = isRoaming ? MODE_DASHBOARD : mMode;
			mHeader = new NavigatorHeaderView(context, mode, trip, mListener);
			if (dynHeader != null) {
				removeView(dynHeader);
				dynHeader = null;
			}
			mHeaderParent.removeAllViews();
			mHeaderParent.addView(mHeader, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			mHeader.setIsGPSAlert(isGPSAlert);
			if (mode == NavigatorView.MODE_NAVIGATION
					|| mode == NavigatorView.MODE_STARTUP) {
				if (dynHeader == null) {
					dynHeader = mHeader.createDynamicHeader(trip);
					addView(dynHeader, new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				} else {
					dynHeader.setVisibility(View.VISIBLE);
				}
			} else if (dynHeader != null) {
				dynHeader.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception when init header " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * A new footer is built on every switch. In arrived mode its parent is given a fixed height of
	 * 80 pixels.
	 */
	private void initFooter(ITrip trip) {
		try {
			mFooter = new NavigatorFooterView(context, mMode, trip, mListener);
			mFooterParent.removeAllViews();
			if (mMode == MODE_ARRIVED) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 80);
				mFooterParent.setLayoutParams(params);
			}
			mFooterParent.addView(mFooter, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			Nimlog.i(this, "Exception when init footer " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Posted to the handler. Status 4 adds the recalculation footer and marks recalculation as in
	 * progress, and status 2 only updates progress. Any other status removes the footer and clears
	 * the flag. With no footer, nothing changes, including the flag.
	 */
	void showRecalc(final int status, final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (status == 4) {
						if (mFooter != null) {
							mFooter.addRecalcFooter(mFooterParent);
							isProcessingReclac  = true;
							updateControls();
						}
					} else if (status == 2) {
						if (mFooter != null) {
							mFooter.setRecalcProgress(progress);
						}
					} else {
						if (mFooter != null) {
							mFooter.removeRecalcFooter(mFooterParent);
							isProcessingReclac = false;
							updateControls();
						}
					}
				} catch (Exception e) {
					Nimlog.i(this, "Exception when show recalc " + e.toString());
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * True while a recalculation runs; the footer, the detour and an out-of-bounds map all set it.
	 * While it is set, preHandleTrip does not fall back to startup, refreshMiddle stops feeding
	 * GPS to the map, and updateControls hides the incident badge.
	 */
	private boolean isProcessingReclac;
	boolean isShowingRecalcFooter() {
		return isProcessingReclac;
	}

	void setStartDetour(ITrip trip) {
		this.isStartDetour = true;
		markAsExceed(trip);
	}

	/**
	 * The trip argument is not used; only the flag is set.
	 */
	void markAsExceed(ITrip trip) {
		hasExceed = true;
		Nimlog.i("Exceed", "Exceed " + hasExceed);
	}

	/**
	 * Posted to the handler, and it picks middle content from mMode at run time. In navigation or
	 * arrived while stopped, it returns early and leaves the middle untouched. Only navigation
	 * with perspective 3 makes the sky opaque; the other modes clear it.
	 */
	private void initMiddle(final ITrip trip) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					View middleContent = null;
					if (!isRoaming) {
						switch (mMode) {
						case MODE_NAVIGATION:
							if(isStopped) {
								Nimlog.i("MODE", "Avoid create NavView when activity stopped. Mode is " + mMode);
								return;
							}
							mNavView = getNavView();
							middleContent = mNavView;
							if (mCloud != null
									&& mNavView.getPerspective() == 3) {
								mCloud.setAlpha(255);
							}
							refreshCompass(trip);
							break;
						case MODE_STARTUP:
							if (mCloud != null) {
								mCloud.setAlpha(0);
							}
							middleContent = createStartUpView();
							break;
						case MODE_DASHBOARD:
							if (mCloud != null) {
								mCloud.setAlpha(0);
							}
							mDashBoard = new DirectionListView(context,
									mManListener, trip, true);
							middleContent = mDashBoard;
							break;
						case MODE_ARRIVED:
							if (mCloud != null) {
								mCloud.setAlpha(0);
							}
							if(isStopped) {
								Nimlog.i("MODE", "Avoid create NavView when activity stopped. Mode is " + mMode);
								return;
							}
							mNavView = getNavView();
							middleContent = mNavView;
							break;
						default:
							Nimlog.i(this, "Unknown mode ." + mMode);
							break;
						}
						handleMiddleViewChange(middleContent, trip);
					} else {
						handleRoamingMiddleViewChange(trip);
					}
				} catch (Exception e) {
					Nimlog.i(this, "Exception when init middle " + e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The dashboard is kept and fed new trips across updates. Arrival empties the middle and shows
	 * the arrival cover.
	 */
	private void handleRoamingMiddleViewChange(ITrip trip) {
		try {
			if (mDashBoard == null) {
				mDashBoard = new DirectionListView(context, mManListener, trip,
						true);
				mMiddleParent.addView(mDashBoard, new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			} else {
				mDashBoard.onGetITripInfo(trip);
			}
			if (mMode == NavigatorView.MODE_ARRIVED) {
				mMiddleParent.removeAllViews();
				addArrivedControls();
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception when handle roaming middle view change "
					+ e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Swaps content only when it differs from the current first child. An outgoing NavView is
	 * paused, and views the new mode no longer needs are released. The startup map gets a fixed
	 * size and a follow-map request. In GL modes the NavView then gets the trip and redraws, with
	 * the arrival cover and road name applied.
	 */
	private void handleMiddleViewChange(View middleContent, ITrip trip) {
		try {
			View former = mMiddleParent.getChildAt(0);
			if (former != middleContent) {
				Nimlog.i("MODE",
						"add view " + middleContent.getClass().toString()
								+ ", mode " + mMode);
				if (former == mNavView && mNavView != null) {
					mNavView.onPause();
				}
				if (former != null) {
					mMiddleParent.removeView(former);
				}
				releaseUnusefulView();
				if (mMode == MODE_STARTUP && middleContent instanceof MapLayer) {
					mMiddleParent.addView(middleContent, new FrameLayout.LayoutParams(FOLLOW_ME_MAP_WIDTH, FOLLOW_ME_MAP_HEIGHT));
					requestForMap(trip);
				} 
				else {
					mMiddleParent.addView(middleContent, new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				}
			} 
			if (isGLViewMode() && middleContent instanceof NavView
					&& mNavView != null) {
				Nimlog.i("MODE", "redraw navView");
				mNavView.setTrip(trip);
				mNavView.redraw();
				if (mMode == NavigatorView.MODE_ARRIVED) {
					addArrivedControls();
				}
				refreshRoadName(trip);
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception when handle middle view change "
					+ e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Drops the views the new mode does not use. The NavView is destroyed for startup and
	 * dashboard, the map is dropped for navigation, dashboard and arrived, and the dashboard is
	 * dropped for navigation and startup.
	 */
	protected void releaseUnusefulView() {
		switch (mMode) {
		case MODE_NAVIGATION:
			removeMapView();
			mDashBoard = null;
			break;
		case MODE_STARTUP:
			destroyNavView();
			mDashBoard = null;
			break;
		case MODE_DASHBOARD:
			destroyNavView();
			removeMapView();
			break;
		case MODE_ARRIVED:
			removeMapView();
			break;
		default:
			Nimlog.i(this, "Unknown mode ." + mMode);
			break;
		}
	}
	
	private void removeMapView() {
		if (mMap != null && mListener != null) {
			mListener.dismissProgressDialog();
		}
		mMap = null;
	}

	/**
	 * The map's callbacks go to the host listener. showProgressDialog ignores its steps and always
	 * passes 5. Download progress is offset by 5000, so 40 percent is sent as 5040. A download
	 * failure dismisses the dialog before showing the error.
	 */
	protected View createStartUpView() {
		mMap = new MapLayer(context);
		mMap.setLayoutParams(new ViewGroup.LayoutParams(FOLLOW_ME_MAP_WIDTH, FOLLOW_ME_MAP_HEIGHT));
		mMap.setIMapActivity(new MapLayer.IMapActivity() {

			@Override
			public void showProgressDialog(int steps) {
				if (mListener != null) {
					mListener
							.showProgressDialog(5);
				}
			}

			@Override
			public void checkZoomWidget(boolean[] btnState) {
			}

			@Override
			public void setDownloadProgress(int percentage) {
				if (mListener != null) {
					mListener.showProgress(percentage + 5000);
				}
			}

			@Override
			public void downloadFail(NBException e) {
				if (mListener != null) {
					mListener.dismissProgressDialog();
					mListener.showError(e);
				}
			}

			@Override
			public void downloadComplete() {
			}

			@Override
			public void dismissProgress() {
				if (mListener != null) {
					mListener.dismissProgressDialog();
				}
			}

		});
		return mMap;
	}
	
	/**
	 * When GPS leaves the follow map's boundary, recalculation is marked as in progress and the
	 * listener is asked to recalculate with 6. Without a listener, nothing happens.
	 */
	private void requestForMap(ITrip trip) {
		if (mMap != null && trip != null) {
			mMap.getController().requestNavFollowMap(trip, new IMapEvent(){

				@Override
				public void gpsOutBoundary(GPSPosition gps) {
					if (mListener != null) {
						Nimlog.i("Recalculate", "Out Bound , trigger recalc.");
						isProcessingReclac = true;
						mListener.recalculate(6);
					}
				}
			});
		}
	}
	
	/**
	 * Applies only to the startup map.
	 */
	void changeOrientation(int orientation) {
		if (mMode == MODE_STARTUP && mMap != null) {
			mMap.getController().setOrientation(orientation);
		}
	}

	/**
	 * Reuses the current NavView unless it is null, the screen is not initialised, or a rebuild is
	 * flagged. A new one starts in view mode 2, and perspective 2 is set only if 2D was recorded.
	 * Any other recorded value, including NO or DB, becomes 3D without an explicit perspective
	 * call.
	 */
	private NavView getNavView() {
		Nimlog.i("MODE", toString() + " get Nav View: isInitialed "
				+ isInitialed + ", needCreateNavView "
					+ needCreateNavView + " , mNavigatorLeaveView "
						+ mNavigatorLeaveView);
		Nimlog.i("MODE", "NavView is null: " + (mNavView == null));
		if (mNavView == null || !isInitialed || needCreateNavView) {
			destroyNavView();
			mNavView = new NavView(context);
			mNavView.setViewMode(2);
			if (mNavigatorLeaveView == NAVIGATOR_LEAVE_VIEW_2D) {
				mNavView.setPerspective(2);
				mNavigatorLeaveView = NAVIGATOR_LEAVE_VIEW_2D;
			} else {
				mNavigatorLeaveView = NAVIGATOR_LEAVE_VIEW_3D;
			}
			needCreateNavView = false;
		}

		Nimlog.i("MODE", "Finish create , NavView is null: "
				+ (mNavView == null));
		return mNavView;
	}

	/**
	 * Pauses before shutdown; the null check makes repeated calls do nothing.
	 */
	public void destroyNavView() {
		Nimlog.i("MODE", "Destroy NavView");
		if (mNavView != null) {
			mNavView.onPause();
			mNavView.shutdown();
			mNavView = null;
		}
	}


	/**
	 * The flag is kept even when the alert is not shown, so updateControls and a re-created header
	 * can re-apply it. The alert view becomes visible only in navigation or startup.
	 */
	void showGpsAlert() {
		isGPSAlert = true;
		if (mHeader != null) {
			mHeader.setIsGPSAlert(true);// Let header know about it when header is re-inflate.
		}
		if (mGpsAlert != null) {
			if (this.mMode == NavigatorView.MODE_NAVIGATION) {
				changeAlertMargin(mNavView != null
						&& mNavView.getPerspective() == 2);
				mGpsAlert.setVisibility(View.VISIBLE);
			} else if (this.mMode == NavigatorView.MODE_STARTUP) {
				changeAlertMargin(true);
				mGpsAlert.setVisibility(View.VISIBLE);
			}
		}
	}

	void disableGpsAlert() {
		isGPSAlert = false;
		if (mHeader != null) {
			mHeader.setIsGPSAlert(false);
		}
		if (mGpsAlert != null) {
			mGpsAlert.setVisibility(View.GONE);
		}
	}

	boolean isShowingGpsAlert() {
		return isGPSAlert;
	}

	/**
	 * While recalculating, only the incident badge is hidden and the other controls keep their
	 * state. Navigation shows the compass, follows the GPS flag for the alert and hides the road
	 * name for pedestrians; its incident badge is left to refreshIncident. Startup shows only the
	 * GPS alert, if flagged, and every other mode hides all four.
	 */
	private void updateControls() {
			if (isShowingRecalcFooter()) {
				mIncidentParent.setVisibility(View.GONE);
			} else if (mMode == NavigatorView.MODE_NAVIGATION) {
					mCompass.setVisibility(View.VISIBLE);
					if (isGPSAlert) {
						mGpsAlert.setVisibility(View.VISIBLE);
					} else {
						mGpsAlert.setVisibility(View.GONE);
					}
					if (isPedMode) {
						mRoadNameParent.setVisibility(View.GONE);
					} else {
						mRoadNameParent.setVisibility(View.VISIBLE);	
					}
					
			} else if (mMode == NavigatorView.MODE_DASHBOARD) {
				mCompass.setVisibility(GONE);
				mIncidentParent.setVisibility(GONE);
				mGpsAlert.setVisibility(View.GONE);
				mRoadNameParent.setVisibility(View.GONE);
			} else if (mMode == NavigatorView.MODE_STARTUP) {
				if (isGPSAlert) {
					mGpsAlert.setVisibility(View.VISIBLE);
				} else {
					mGpsAlert.setVisibility(View.GONE);
				}
				mCompass.setVisibility(GONE);
				mIncidentParent.setVisibility(GONE);
				mRoadNameParent.setVisibility(View.GONE);
			} else {
				mGpsAlert.setVisibility(View.GONE);
				mCompass.setVisibility(GONE);
				mIncidentParent.setVisibility(GONE);
				mRoadNameParent.setVisibility(View.GONE);
			}
	}

	public void fillFirstTrip(ITrip trip) {
		try {
			mTrip = trip;
			initControls(trip);
		} catch (Exception e) {
			Nimlog.d(this, "Exception when fill first trip");
			e.printStackTrace();
		}
	}

	/**
	 * Note the parameter order differs from the main constructor (handler before mode). This one
	 * also builds the views for the first trip.
	 */
	public NavigatorView(Context context, Handler handler, short mode, ITrip trip,
			NavigatorEventListener listener, DirectionListView.ManueverEventListener manListener) {
		this(context, mode, handler, listener, manListener);
		fillFirstTrip(trip);
	}

	/**
	 * Header, middle and footer refresh in separate try blocks, so a failure in one does not stop
	 * the others.
	 */
	@Override
	public void onGetITripInfo(ITrip trip) {
		mTrip = trip;
		try {
			if (mTrip == null) {
				Nimlog.i(this, "Trip is null ");
				return;
			}
			if (!preHandleTrip(trip)) {
				Nimlog.i(this, "Return before fill views .");
				return;
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception popup when nav: " + e.toString());
			e.printStackTrace();
		}
		try {
			mHeader.onGetITripInfo(mTrip);
		} catch (Exception e) {
			Nimlog.i(this,
					"Exception popup when refresh header: " + e.toString());
			e.printStackTrace();
		}
		try {
			refreshMiddle(mTrip);
		} catch (Exception e) {
			Nimlog.i(this,
					"Exception popup when refresh middle: " + e.toString());
			e.printStackTrace();
		}
		try {
			mFooter.onGetITripInfo(mTrip);
		} catch (Exception e) {
			Nimlog.i(this,
					"Exception popup when refresh footer: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the views should be refreshed with this trip. Any update clears the
	 * GPS alert, and with no first fix it returns false. Startup with a matched route switches to
	 * navigation (dashboard when roaming). Off-route, a pending detour triggers recalculation.
	 * Otherwise, unless a recalculation runs, navigation falls back to startup, while dashboard
	 * returns true and keeps its list refreshed. Example: navigation, unmatched, no detour, not
	 * recalculating gives switchMode(STARTUP) and false.
	 */
	private boolean preHandleTrip(ITrip trip) {
		try {
			if (trip == null || trip.getNavigationState() == null) {
				return false;
			}
			disableGpsAlert();
			NavigationState ns = trip.getNavigationState();
			if (!ns.isFirstFixDone()) {
				hasExceed = true;
				return false;
			}
			short mode = isRoaming ? NavigatorView.MODE_DASHBOARD
					: NavigatorView.MODE_NAVIGATION;
			if (mMode == NavigatorView.MODE_STARTUP
					&& ns.isInitialRouteMatch()) {
				switchMode(mode, trip);
				return false;
			} else if (((mMode == NavigatorView.MODE_DASHBOARD) || (mMode == NavigatorView.MODE_NAVIGATION))
					&& !ns.isInitialRouteMatch()) {
				if (isStartDetour) {
					if (mListener != null) {
						isProcessingReclac  = true;
						mListener.recalculate(6);
					}
					isStartDetour = false;
				} else if (!isProcessingReclac) {
					if (mMode == MODE_NAVIGATION) {
						switchMode(NavigatorView.MODE_STARTUP, trip);
					} else {
						return true;
					}
				}
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			Nimlog.i(this,
					"Error ocurr when prehandle trip " + e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True for every mode except arrived.
	 */
	public boolean isTrackingMode() {
		return (mMode == MODE_NAVIGATION || mMode == MODE_STARTUP || mMode == MODE_DASHBOARD);
	}

	/**
	 * Refreshes only the view belonging to the current mode: the NavView plus compass, incident
	 * badge and road name; the follow map fed with the current fix; or the dashboard list.
	 */
	protected void refreshMiddle(ITrip trip) {
		try {
			if (mMode == MODE_NAVIGATION) {
				if (mNavView != null) {
					mNavView.setTrip(trip);
					mNavView.redraw();
					refreshCompass(trip);
					refreshIncident(trip);
					if (!isPedMode) {//Pedestrian have not RoadName
						refreshRoadName(trip);
					}
				}
			} else if (mMode == MODE_STARTUP) {
				if (mMap != null) {
					if (hasExceed) {
						requestForMap(trip);
						hasExceed = false;
					} else if (trip.getNavigationState() != null
							&& !isProcessingReclac) {
						mMap.getController().setCurrentGPS(
								trip.getNavigationState().getCurrentFix());
					}
				}
			} else if (mMode == MODE_DASHBOARD) {
				if (mDashBoard != null) {
					if (hasExceed) {
						Nimlog.i("Exceed", "Exceed refresh " + hasExceed);
						mDashBoard.refreshDashBoard(trip);
						hasExceed = false;
					} else {
						mDashBoard.onGetITripInfo(trip);
					}
				}
			} 
		} catch (Exception e) {
			Nimlog.i(
					this,
					"Error ocurr when refresh middle "
							+ e.toString());
			e.printStackTrace();
		}
	}

	private void refreshRoadName(ITrip trip) {
		try {
			if (mRoadName != null) {
				mRoadName.setText(TripUtils.getCurrentRoadInfo(trip));
			}
		} catch (Exception e) {
			Nimlog.i(this,
					"Error ocurr when refresh road name "
							+ e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The badge shows only in navigation when TripUtils reports an incident state; otherwise it is
	 * made INVISIBLE, which keeps its layout space, unlike the GONE used in updateControls.
	 */
	private void refreshIncident(ITrip trip) {
		try {
			if (mIncidentParent != null) {
				if (TripUtils.hasTrafficIncident(trip)) {

					TripUtils.IncidentState is = TripUtils.getTrafficIncidentState(
							context, trip);
					if (is != null && is.has && mMode == MODE_NAVIGATION) {
						mIncidentText.setText(is.index);
						mIncidentText.setBackgroundResource(is.background);
						mIncidentDis.setText(is.disStr);
						mIncidentParent.setVisibility(View.VISIBLE);
					} else {
						mIncidentParent.setVisibility(INVISIBLE);
					}
				} else {
					mIncidentParent.setVisibility(INVISIBLE);
				}
			}
		} catch (Exception e) {
			Nimlog.i(this,
					"Error ocurr when refresh incident "
							+ e.toString());
			e.printStackTrace();
		}
	}

	private void refreshCompass(ITrip trip) {
		try {
			if (mCompass != null) {
				mCompass.setAngle(TripUtils.getCompassDegree(trip));
			}
		} catch (Exception e) {
			Nimlog.i(
					this,
					"Error ocurr when refresh incident "
							+ e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Debugging purpose only
	 */
	private void dumpNavigationState(NavigationState navState) {
		try {
			Nimlog.i(this,
					"ISMATCHINITIAL=" + navState.isInitialRouteMatch());
			if (!navState.isFirstFixDone()) {
				Nimlog.i(this, "Not have First fix , return");
			} else {
				Nimlog.i(
						this,
						"Current Fix: " + navState.getCurrentFix().getLatitude()
								+ " , "
								+ navState.getCurrentFix().getLongitude());
				Nimlog.i(this, "CURRMAN="
						+ navState.getCurrentManeuver().getCurrentRoadInfo()
								.getPrimary());
				Nimlog.i(this, "CURRSTREET=" + navState.getCurrentStreet());

				IRoutePosition rPos = navState.getCurrRoutePos();
				Nimlog.i(this, ",SEGREMAINING=" + rPos.getSegmentRemain());

				Nimlog.i(this,
						",TURN_REMAINING_TIME="
								+ navState.getTurnRemainTime());
				Nimlog.i(
						this,
						",TURN_REMAINING_DIST="
								+ navState.getTurnRemainDistance());
				Nimlog.i(this, "TURN_CODE=" + navState.getTurnCode());
				Nimlog.i(this,
						",TRIP_REMAINING_TIME=" + navState.getTripRemainTime());
				Nimlog.i(
						this,
						",TRIP_REMAINING_DIST="
								+ navState.getTripRemainDistance());
				Nimlog.i(this, ",TRIP_START="
						+ navState.isInitialRouteMatch());

				// Each formatted block is flattened into one log line, with every text piece
				// followed by a comma.
				FormattedTextBlock text = navState.getStackText();
				if (text != null) {
					int count = text.getFormattedTextCount();
					StringBuffer sb = new StringBuffer();
					sb.append("Stack_Text=");
					for (int i = 0; i < count; i++) {
						sb.append(text.getFormattedText(i).getText()).append(
								",");
					}
					Nimlog.i(this, sb.toString());
				}
				text = navState.getStackText();
				if (text != null) {
					int count = text.getFormattedTextCount();
					StringBuffer sb = new StringBuffer();
					sb.append("Summary_Text=");
					for (int i = 0; i < count; i++) {
						sb.append(text.getFormattedText(i).getText()).append(
								",");
					}
					Nimlog.i(this, sb.toString());
				}
				text = navState.getArrivalText();
				if (text != null) {
					int count = text.getFormattedTextCount();
					StringBuffer sb = new StringBuffer();
					sb.append("Arrival_Text=");
					for (int i = 0; i < count; i++) {
						sb.append(text.getFormattedText(i).getText()).append(
								",");
					}
					Nimlog.i(this, sb.toString());
				}
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception in dumpNavigationState(): " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Clears the static memory, so the next NavView starts in 3D.
	 */
	public static void resetNavigatorLeaveView() {
		mNavigatorLeaveView = NAVIGATOR_LEAVE_VIEW_NO;
	}

	/**
	 * Fixed pixel size of the startup follow map, used both when it is created and when it is
	 * added to the middle area.
	 */
	private static final int FOLLOW_ME_MAP_WIDTH = 854;

	private static final int FOLLOW_ME_MAP_HEIGHT = 695;

	public static final float FOLLOW_ME_MAP_SCALE_ADJUST = 3.0f;
	
	/**
	 * Static, so all instances share one mode history.
	 */
	static BrowseHistoryStack history = new BrowseHistoryStack((byte) 0);


	/**
	 * Callbacks into the hosting screen. destroy nulls the listener, and every direct call in this
	 * class checks it for null first.
	 */
	interface NavigatorEventListener {
		public void quitToMainView();

		public void setBackLight(boolean aLwaysOn);

		public void dismissProgressDialog();

		public void showProgressDialog(int steps);

		public void showProgress(int messageID);

		public void showError(NBException e);

		public void recalculate(int status);

		public void notifyArrive();

		public void arriveFind();

		public void arriveNewTrip();

		public void arriveAddToFav();

		public void arriveShare();

		public void arriveBackToMain();

		public void activeBackLight();

		public void showDemandDialog(int id);
		
		public void showDetour();

		public void playAnnouce(int id);

		public void closeMenus();

		public void showTraffic(int index);
		
		public void showDestinationMap();
	}

}
