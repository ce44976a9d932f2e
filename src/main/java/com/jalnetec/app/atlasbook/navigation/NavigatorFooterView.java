/*
 * Builds the footer shown on the navigation screen for a given mode. Mode 4 gets an arrived button
 * bar. Modes 1, 2 and 3 get either a new-style footer with traffic, delay, arrival time and
 * remaining distance or, in PED mode, a dynamic footer with a road name and a line that alternates
 * between distance and time. onGetITripInfo feeds new ITrip data into whichever navigating footer
 * was built. TripRefreshHandler keeps the dynamic line current: a SWTICH message every 20 seconds
 * flips it, and an UPDATE message rewrites the current value. destroy cancels those messages, and
 * recalculation progress is shown as a separate overlay in a caller's FrameLayout.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.search.ButtonBar;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.navigation.ITrip;

import java.util.Hashtable;

public class NavigatorFooterView extends LinearLayout implements INavCallback {

	/**
	 * Message codes for TripRefreshHandler: SWTICH flips the trip info line and reschedules
	 * itself, while any other code, such as UPDATE, only rewrites the current text.
	 */
	private static final int SWTICH = 1;

	private static final int UPDATE = 2;

	private ImageView mDynTraffic;

	private TextSwitcher mDynTripInfo;

	private TextView mDynName;

	private TextView mNSDelayText;

	private TextView mNSArrivalTime;

	private TextView mNSDistance;

	private ImageView mNSTrafficImg;

	/**
	 * Tracks which value the dynamic trip info line shows. switchTripInfo toggles it and
	 * updateTripInfo reads it, so updates keep the current choice.
	 */
	private boolean isShowingDistance = true;

	private boolean needShowTripInfo = true;

	private boolean isShowNewFooter = true;

	private NavigatorView.NavigatorEventListener mListener;

	private View mRecalc;

	private ProgressBar mRecalcPro;

	private short mMode;

	private View mDynFooter;

	/**
	 * In milliseconds, so the line alternates every 20 seconds.
	 */
	private static final int SWITCH_TRIP_INFO_INTERVAL = 20 * 1000;

	/**
	 * Handler to notify {@link #switchTripInfo()}
	 * use message queue to handle the interval of changing the contents of the trip info.
	 */
	private TripRefreshHandler mHandler = new TripRefreshHandler();

	private ITrip mTrip;

	private Context context;

	NavigatorFooterView(Context context, short mode, ITrip trip, NavigatorView.NavigatorEventListener listener) {
		super(context);
		this.context = context;
		mMode = mode;
		this.mListener = listener;
		this.mTrip = trip;
		/**
		 * in PED mode, dynamic footer hide traffic and trip info even these data are included by data.
		 */
		this.needShowTripInfo = !TripUtils.isPedMode(context);
		// Copying needShowTripInfo means the new-style footer is built outside PED mode, and the
		// dynamic footer, with its traffic and trip-info areas hidden, is built in PED mode.
		this.isShowNewFooter = this.needShowTripInfo;
		
		View content = null;

		// mode 4: arrived; modes 3, 1 and 2: navigating
		if (mMode == 4) {
			content = addArrivedFooter(trip);
		} else if (mMode == 3
				|| mMode == 1
				|| mMode == 2) {
			if (isShowNewFooter) {
				content = createNewStyleFooter(trip);
			} else {
				content = createDynamicFooter(trip);
			}
		}
		setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		addView(content, params);
		
	}
	
	void destroy(){
		// Removing both message codes stops the self-rescheduling switch loop before the handler
		// reference is dropped.
		if (mHandler != null) {
			mHandler.removeMessages(SWTICH);
			mHandler.removeMessages(UPDATE);
		}
		
		mHandler = null;
	}

	private View createNewStyleFooter(ITrip trip) {
		this.mTrip = trip;
		View newFooter = View.inflate(context, R.layout.navigation_new_footer,
				null);
		mNSTrafficImg = (ImageView) newFooter
				.findViewById(R.id.nav_new_footer_traffic_img);

		mNSDelayText = (TextView) newFooter
				.findViewById(R.id.nav_new_footer_delay);

		mNSArrivalTime = (TextView) newFooter
				.findViewById(R.id.nav_new_footer_arrival_time);

		mNSDistance = (TextView) newFooter
				.findViewById(R.id.nav_new_footer_distance);

		// Filled right after the views are found, so the footer shows data before the first
		// onGetITripInfo call.
		fillNewStyleFooter(trip);
		return newFooter;
	}

	private void fillNewStyleFooter(ITrip trip) {
		try {
			// The views stay null until createNewStyleFooter has run, so this check skips filling
			// before then. Any exception from the trip data is logged and the previous texts stay
			// on screen.
			if (mNSTrafficImg != null) {
				this.mNSTrafficImg.setImageResource(TripUtils
						.getTotalTrafficImage(trip));

				this.mNSDelayText.setText(TripUtils.getDelayText(context, trip));

				this.mNSArrivalTime.setText(Utilities.getTimeByMillis(TripUtils.getArrivalTime(trip)));

				this.mNSDistance.setText(TripUtils.getTotalRemainDistanceText(context, trip
						.getNavigationState()));
			}

		} catch (Exception e) {
			Nimlog.e(this, "Error occur when filling new style footer: "
					+ e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * switch trip info between remaining distance and remaining time
	 */
	private void switchTripInfo(){
		try {
			if (mDynTripInfo != null) {
				// The flag flips before the text is written. On a fresh footer, where
				// isShowingDistance is true, the first call therefore shows remaining time, and
				// the call 20 s later shows distance again; setText lets the switcher animate the
				// change.
				if (this.isShowingDistance) {
					this.isShowingDistance = false;
					mDynTripInfo.setText(TripUtils.getTotalRemainTimeText(
							context, mTrip.getNavigationState()));
				} else {
					this.isShowingDistance = true;
					mDynTripInfo.setText(TripUtils.getTotalRemainDistanceText(
							context, mTrip.getNavigationState()));
				}
			}
			
			// Each SWTICH message calls this method, which queues the next message, so the loop
			// keeps itself going.
			mHandler.sleep(SWITCH_TRIP_INFO_INTERVAL);
		} catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * update trip info by new navigation states
	 * without any animation
	 */
	void updateTripInfo(){
		try {
			if (mDynTripInfo != null) {
				if (this.isShowingDistance) {					
					// setCurrentText replaces the text without the switcher's animation, so
					// frequent trip updates do not animate.
					mDynTripInfo.setCurrentText(TripUtils.getTotalRemainDistanceText(
							context, mTrip.getNavigationState()));
				} else {
					mDynTripInfo.setCurrentText(TripUtils.getTotalRemainTimeText(
							context, mTrip.getNavigationState()));
				}
			}

		} catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}

	private View createDynamicFooter(ITrip trip) {
		this.mTrip = trip;
		mDynFooter = View.inflate(context, R.layout.navigation_dynamic_footer,
				null);
		this.mDynTraffic = (ImageView) mDynFooter
				.findViewById(R.id.nav_dyn_footer_traffic_img);

		this.mDynName = (TextView) mDynFooter
				.findViewById(R.id.nav_dyn_footer_name);

		this.mDynTripInfo = (TextSwitcher) mDynFooter
				.findViewById(R.id.nav_dyn_footer_trip_info);

		if (!needShowTripInfo) {
			mDynFooter.findViewById(R.id.nav_dyn_traffic_area).setVisibility(
					GONE);

			mDynFooter.findViewById(R.id.nav_dyn_trip_info_area)
					.setVisibility(GONE);
		}

		// Starts the 20-second switch loop and shows the first value before the other fields are
		// filled.
		switchTripInfo();
		fillDynmicFooter(trip);

		return mDynFooter;
	}

	private View addArrivedFooter(ITrip trip) {

		this.mTrip = trip;
		// The arrived footer needs no timer, so any pending switch and update messages are
		// cancelled.
		destroy();
		
		// The keys are button positions, and the same positions 0 to 3 choose the listener call in
		// OnButtonClick below.
		Hashtable<Integer, Integer> buttonRes = new Hashtable<Integer, Integer>();
		buttonRes.put(0, R.drawable.ls_map);
		buttonRes.put(1, R.drawable.ls_call);
		buttonRes.put(2, R.drawable.ls_add);
		buttonRes.put(3, R.drawable.ls_share);
		ButtonBar buttonBar = new ButtonBar(context, buttonRes, context
				.getResources().getStringArray(R.array.navigation_arrive_btn),
				R.layout.nav_button_bar);
		buttonBar.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.navigation_footer_background));
		buttonBar.setButtonBarEventListener(new ButtonBar.ButtonBarEventListener() {
			public void OnButtonClick(int which) {

				switch (which) {
				case 0:
					if (mListener != null)
						mListener.showDestinationMap();
					break;
				case 1:
					if (mListener != null)
						mListener.arriveFind();
					break;
				case 2:

					if (mListener != null)
						mListener.arriveAddToFav();

					break;
				case 3:
					if (mListener != null)
						mListener.arriveShare();
					break;

				default:
					Nimlog.e(this, "Wrong Case .");
				}
			}
		});

		return buttonBar;
	}

	void addRecalcFooter(FrameLayout parent) {
		// The overlay is inflated once and reused, and each call resets progress to 0. It is added
		// only while detached, because Android throws when a view that already has a parent is
		// added again.
		if (mRecalc == null) {
			mRecalc = View.inflate(context,
					R.layout.navigation_recalc_footer, null);
			this.mRecalcPro = (ProgressBar) mRecalc
					.findViewById(R.id.nav_recalc_progress);
		}

		mRecalcPro.setProgress(0);
		if (mRecalc.getParent() == null) {
			parent.addView(mRecalc, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
	}

	void setRecalcProgress(int pro) {
		// This does nothing until addRecalcFooter has created the progress bar.
		if (mRecalcPro != null) {
			mRecalcPro.setProgress(pro);
		}
	}

	void removeRecalcFooter(FrameLayout parent) {
		parent.removeView(mRecalc);
	}


	private void fillDynmicFooter(ITrip trip) {
		try {

			if (mDynFooter != null) {
				if (needShowTripInfo) {
					mDynTraffic
							.setImageResource(TripUtils
									.getTotalTrafficImage(trip));

					Message msg = Message.obtain();
					msg.what = UPDATE;
					// handleMessage is called directly instead of being posted, so updateTripInfo
					// runs at once on the calling thread.
					mHandler.handleMessage(msg);
				}
				// Mode 2, or a navigation state with no initial route match, shows the off-route
				// text instead of the current road.
				if (mMode == 2
						|| !trip.getNavigationState().isInitialRouteMatch()) {
					mDynName.setText(R.string.IDS_OFF_ROUTE);

				} else {
					mDynName.setText(TripUtils.getCurrentRoadInfo(trip));
					
				}
			}

		} catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}

	public void onGetITripInfo(ITrip trip) {
		/**
		 * not refreshed in arrived mode
		 */
		if ((mMode == 2
				|| mMode == 3
				|| mMode == 1)) {
			// The trip is stored so that the timer-driven switchTripInfo and updateTripInfo read
			// the latest navigation state.
			this.mTrip = trip;
			if (isShowNewFooter) {
				fillNewStyleFooter(trip);
			} else {
				fillDynmicFooter(trip);
			}
		}
	}

	class TripRefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SWTICH) {
				switchTripInfo();
			} else {
				updateTripInfo();
			}
		}

		public void sleep(long _dis) {
			removeMessages(0);
			// Queues a SWTICH message delivered after _dis milliseconds, which is 20 000 ms when
			// called with SWITCH_TRIP_INFO_INTERVAL.
			Message msg = obtainMessage(0);
			msg.what = SWTICH;
			sendMessageDelayed(msg, _dis);
		}
	}
}
