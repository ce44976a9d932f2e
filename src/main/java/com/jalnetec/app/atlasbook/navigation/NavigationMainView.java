/*
 * Builds the trip-planning panel: a start and a destination location drop-down, a route-options
 * line read from PreferenceEngine, and buttons for directions, trip summary and navigation. Button
 * clicks go to an optional NavMainControlListener. Each drop-down change recomputes the state
 * through getCurrentState, enables the go button only in STATE_PLAN_TRIP_NAVIGATION, sets its
 * label from the canResume flag and then calls newRouteInfo on the listener. A destination change
 * clears canResume and a start change keeps it. The route-options line is read again each time the
 * window regains focus.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

public class NavigationMainView extends LinearLayout {

	private NavMainControlListener mListener;

	/**
	 * The four STATE_ values are the only results of getCurrentState, and only
	 * STATE_PLAN_TRIP_NAVIGATION lets the go button be enabled.
	 */
	public static final byte STATE_NOT_SELECTED_DESTINATIOIN = -1;

	public static final byte STATE_ALL_MY_GPS_LOCATION = 1;

	public static final byte STATE_PLAN_TRIP_ONLY = 2;

	public static final byte STATE_PLAN_TRIP_NAVIGATION = 3;

	private LocWizardDropDownBtn mStartDropDownBtn;

	private LocWizardDropDownBtn mDestDropDownBtn;

	private ImageView mOptionBtn;

	private TextView mOptionText;

	private Button mGoButton;

	/**
	 * When true, the go button reads Resume instead of Navigate. It is set through enableResume
	 * and cleared by a destination change or a swap.
	 */
	private boolean canResume = false;

	private Context context;

	public NavigationMainView(Context context, NavMainControlListener listener) {
		super(context);
		this.context = context;
		mListener = listener;
		// Inflated with a null root and then added here with FILL_PARENT params, so these params
		// take the place of the layout root's own params.
		View navigator = LayoutInflater.from(context)
				.inflate(R.layout.navigation_main_activity, null);
		addView(navigator, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		TextView textView = (TextView) navigator
				.findViewById(R.id.navigation_main_route_options_title);
		textView.setText(context.getString(R.string.IDS_ROUTE_OPTIONS) + ": ");

		// These lookups search this view's tree, so they only find the parents because the
		// inflated layout was added above.
		LinearLayout startParent = (LinearLayout) findViewById(R.id.navigation_main_start_parent);
		LinearLayout destinationParent = (LinearLayout) findViewById(R.id.navigation_main_destination_parent);
		mStartDropDownBtn = new LocWizardDropDownBtn(context);
		mStartDropDownBtn.setHasPrefix(false);
		// start location wizard
		mStartDropDownBtn.setType((byte) 3);
		startParent.addView(mStartDropDownBtn, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mDestDropDownBtn = new LocWizardDropDownBtn(context);
		mDestDropDownBtn.setHasPrefix(false);
		// destination location wizard
		mDestDropDownBtn.setType((byte) 4);
		destinationParent.addView(mDestDropDownBtn,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		Button directionBtn = (Button) findViewById(R.id.navigation_main_direction_btn);

		directionBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// Each listener-backed click is dropped when no listener was given.
				if (mListener != null)
					mListener.showDirections();
			}

		});

		mGoButton = (Button) findViewById(R.id.navigation_main_navigation_btn);
		mGoButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				if (mListener != null)
					mListener.startNavigation();

			}

		});

		Button tripSumBtn = (Button) findViewById(R.id.navigation_main_trip_summary_btn);
		tripSumBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				if (mListener != null)
					mListener.startTripSummaryQuery();
			}
		});

		mStartDropDownBtn
				.setOnContentChangedListener(new LocWizardDropDownBtn.OnContentChangedListener() {

					public void OnChange(Location source, Location target) {
						Nimlog.v(this, " start locwizard on change");
						// The empty hook runs first so that a subclass can react to the new start
						// before the go button and the listener look at the state.
						handleStartSelect();
						refreshGobuttonState();
						notifyLocWizardChange();
					}

				});

		mDestDropDownBtn
				.setOnContentChangedListener(new LocWizardDropDownBtn.OnContentChangedListener() {

					public void OnChange(Location source, Location target) {
						Nimlog.v(this, " dest locwizard on change");
						// A new destination means earlier navigation can no longer be resumed, so
						// the label falls back to Navigate. Changing only the start keeps
						// canResume.
						canResume = false;
						refreshGobuttonState();
						notifyLocWizardChange();
					}

				});

		mOptionBtn = (ImageView) findViewById(R.id.navigation_main_option_btn);
		mOptionText = (TextView) findViewById(R.id.navigation_main_option_button);
		mOptionText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Nothing is returned here; option changes show up through refreshRouteOptionView
				// when this window regains focus.
				Intent i = new Intent(context, RouteOptionActivity.class);
				context.startActivity(i);
			}
		});
		// Called once here so the option image and text are set before the first focus change.
		refreshRouteOptionView();
	}

	public boolean canNavigation() {
		return getCurrentState() == STATE_PLAN_TRIP_NAVIGATION;
	}

	public boolean sameStartAndDest() {
		return getCurrentState() == STATE_ALL_MY_GPS_LOCATION;
	}

	/**
	 * Worked cases: with no destination the result is STATE_NOT_SELECTED_DESTINATIOIN, whatever
	 * the start is. A start and destination both of location type 1 give
	 * STATE_ALL_MY_GPS_LOCATION. A type-1 start with any other destination gives
	 * STATE_PLAN_TRIP_NAVIGATION. Any other start gives STATE_PLAN_TRIP_ONLY, whichever
	 * destination type is chosen.
	 */
	public byte getCurrentState() {
		if (!getHasSelectedDest()) {
			return STATE_NOT_SELECTED_DESTINATIOIN;
		} else {
			if (isStartFromMyGpsLocation()) {
				if (isDestinationToMyGpsLocation()) {
					return STATE_ALL_MY_GPS_LOCATION;
				} else {
					return STATE_PLAN_TRIP_NAVIGATION;
				}
			} else {
				if (isDestinationToMyGpsLocation()) {
					return STATE_PLAN_TRIP_ONLY;
				} else {
					return STATE_PLAN_TRIP_ONLY;
				}
			}
		}
	}

	public boolean getHasSelectedDest() {
		return mDestDropDownBtn.hasSelected();
	}

	/**
	 * A start of location type 1 is required by getCurrentState before navigation can be offered.
	 */
	public boolean isStartFromMyGpsLocation() {
		return mStartDropDownBtn.getLocationType() == 1;
	}

	public boolean isDestinationToMyGpsLocation() {
		return mDestDropDownBtn.getLocationType() == 1;
	}

	public Place getStartPlace() {
		return mStartDropDownBtn.getAndUseSelectedPlace();
	}

	public Place getDestinationPlace() {
		return mDestDropDownBtn.getAndUseSelectedPlace();
	}

	/**
	 * Resets and redraws both drop-downs. This method does not refresh the go button itself.
	 */
	public void restoreDefaultState() {
		mStartDropDownBtn.restoreDefaultValues();
		mStartDropDownBtn.refreshState();
		mDestDropDownBtn.restoreDefaultValues();
		mDestDropDownBtn.refreshState();
	}

	public void refreshLocWizard() {
		mStartDropDownBtn.refreshState();
		mDestDropDownBtn.refreshState();
	}

	/**
	 * Empty hook called on every start change, before the go button refresh; subclasses override
	 * it to react to a new start.
	 */
	protected void handleStartSelect() {
	}

	private void notifyLocWizardChange() {
		if (mListener != null)
			mListener.newRouteInfo();
	}

	protected void swap() {
		// Without a destination nothing is swapped. enableResume(false) already refreshes the
		// button, but the state only changes after swapNavResult, so the button is refreshed a
		// second time afterwards.
		if (canSwap()) {
			enableResume(false);
			LocWizardDropDownBtn.swapNavResult();
			refreshGobuttonState();
		}
	}

	boolean canSwap() {
		return getHasSelectedDest();
	}

	void setOptionImg(int optionImgRes) {
		mOptionBtn.setImageResource(optionImgRes);
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// refresh for preference
		if(hasWindowFocus)
			refreshRouteOptionView();
	}

	/**
	 * read the {@link PreferenceEngine} settings
	 * in order to reflect the latest preference changes.
	 */
	void refreshRouteOptionView() {
		setOptionImg( PreferenceEngine.getInstance(context).getTripModeImg());
		setOptionText( PreferenceEngine.getInstance(context).createRouteOptionString() );
	}
	
	void setOptionText(String option) {
		if (mOptionText != null) {
			mOptionText.setText(option);
		}
	}

	private void setGoButtonEnable(boolean enable) {
		mGoButton.setEnabled(enable);
		mGoButton.setFocusable(enable);
	}

	void refreshGobuttonState() {
		// The enabled flag and the label are set independently, so a disabled button can still
		// read Resume.
		setGoButtonEnable(canNavigation());
		provideResumeNav(canResume);
	}

	private void provideResumeNav(boolean isProvide) {
		int rstId = isProvide ? R.string.IDS_RESUME : R.string.IDS_NAVIGATE;
		mGoButton.setText(rstId);
	}
	
	boolean canResume () {
		return canResume;
	}

	void enableResume(boolean canResume) {
		// Every change refreshes the button at once so its label matches the flag.
		this.canResume = canResume;
		refreshGobuttonState();
	}

	public interface NavMainControlListener {
		// go to direction activity
		void showDirections();

		// begin to navigation or display resume navigation
		void startNavigation();

		// begin to query trip summary
		void startTripSummaryQuery();

		// location selected change
		void newRouteInfo();
	}
}
