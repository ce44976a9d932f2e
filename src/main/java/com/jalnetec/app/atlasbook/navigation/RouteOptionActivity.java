/*
 * Shows and edits the route options: travel mode, route type, avoid options and traffic handling.
 * Each choice is stored in mMode, mRoute and mTraffic, or in the checkboxes. onCreate binds the
 * views and their listeners, then fillOptions loads the stored values from PreferenceEngine by
 * clicking the matching buttons, so the listeners set the highlight and the fields. The Save
 * button writes everything through saveOptions. Back compares the screen against the stored values
 * in checkChange and asks before leaving when they differ. Bike and pedestrian modes turn off the
 * avoid and traffic controls.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;

public class RouteOptionActivity extends Activity {
    /**
     * The mode, traffic and route constants use the distinct values 0 to 9 across all three
     * groups. They are the values stored by PreferenceEngine and matched in fillOptions.
     */
    public static final int MODE_CAR = 0;
    public static final int MODE_TRUCK = 1;
    public static final int MODE_BIKE = 2;
    public static final int MODE_PED = 3;

    public static final int TRAFFIC_NAVIGATION = 4;
    public static final int TRAFFIC_ALERT_ONLY = 5;
    public static final int TRAFFIC_NONE = 6;

    public static final int ROUTE_FAST = 7;
    public static final int ROUTE_SHORT = 8;
    public static final int ROUTE_SIMPLE = 9;

    /**
     * Mode buttons act as a single-choice group by hand. The previous button is dimmed to alpha
     * 120 and the tapped one is set to full alpha 255.
     */
    private View.OnClickListener modeListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if (mPrevSelectBtn != null) {
        		mPrevSelectBtn.setAlpha(120);
        	}
        	((ImageButton)v).setAlpha(255);
        	
        	// This button is kept so the next tap can dim it. A view that is none of the four
        	// buttons still becomes the previous selection but leaves mMode and mImg unchanged.
        	mPrevSelectBtn = (ImageButton)v;
            if ((ImageButton)v == carBtn) {
                mMode = MODE_CAR;
                // mImg records the drawable for the chosen mode and is saved with it.
                mImg = R.drawable.car_button;

            } else if ((ImageButton)v == truckBtn) {
                mMode = MODE_TRUCK;
                mImg = R.drawable.bus_button;

            } else if ((ImageButton)v == bikeBtn) {
                mMode = MODE_BIKE;
                mImg = R.drawable.bike_button;

            } else if ((ImageButton)v == pedBtn) {
                mMode = MODE_PED;
                mImg = R.drawable.pedestrian_button;

            }

            // Bike and pedestrian disable and clear the avoid checkboxes and grey out the traffic
            // radios. Going back to car or truck reloads the stored avoid values, so unsaved
            // checkbox edits are replaced.
            if (mMode == MODE_PED || mMode == MODE_BIKE) {
            	setEnableAvoid(false);
            	setEnableTraffic(false);
            }
            else {
            	setEnableAvoid(true);
            	setEnableTraffic(true);
            }
        }
    };

    /**
     * The route radios keep one checked button by clearing the previous one here, tracked in
     * mPrevSelectRb.
     */
    private View.OnClickListener routeListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mPrevSelectRb != null) {
                mPrevSelectRb.setChecked(false);
            }
            ((RadioButton)v).setChecked(true);
            mPrevSelectRb = (RadioButton)v;

            if ((RadioButton)v == fastRb) {
                mRoute = ROUTE_FAST;

            } else if ((RadioButton)v == shortRb) {
                mRoute = ROUTE_SHORT;

            } else if ((RadioButton)v == simpleRb) {
                mRoute = ROUTE_SIMPLE;

            }
        }
    };

    /**
     * This works the same way as routeListener, but for the three traffic radios, tracked in
     * mPrevSelectTrafficRb.
     */
    private View.OnClickListener trafficListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mPrevSelectTrafficRb != null) {
                mPrevSelectTrafficRb.setChecked(false);
            }
            ((RadioButton)v).setChecked(true);
            mPrevSelectTrafficRb = (RadioButton)v;

            if ((RadioButton)v == navRb) {
                mTraffic = TRAFFIC_NAVIGATION;

            } else if ((RadioButton)v == alertRb) {
                mTraffic = TRAFFIC_ALERT_ONLY;

            } else if ((RadioButton)v == noneRb) {
                mTraffic = TRAFFIC_NONE;

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android refuses window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.navigation_route_option);

        carBtn = (ImageButton)findViewById(R.id.nav_option_car);
        carBtn.setOnClickListener(modeListener);
        // All four mode buttons start dimmed. fillOptions then clicks the stored mode to brighten
        // it.
        carBtn.setAlpha(120);
        truckBtn = (ImageButton)findViewById(R.id.nav_option_bus);
        truckBtn.setOnClickListener(modeListener);
        truckBtn.setAlpha(120);
        bikeBtn = (ImageButton)findViewById(R.id.nav_option_bike);
        bikeBtn.setOnClickListener(modeListener);
        bikeBtn.setAlpha(120);
        pedBtn = (ImageButton)findViewById(R.id.nav_option_ped);
        pedBtn.setOnClickListener(modeListener);
        pedBtn.setAlpha(120);

        fastRb = (RadioButton)findViewById(R.id.nav_option_fastest);
        fastRb.setOnClickListener(routeListener);
        shortRb = (RadioButton)findViewById(R.id.nav_option_shortest);
        shortRb.setOnClickListener(routeListener);
        simpleRb = (RadioButton)findViewById(R.id.nav_option_simplest);
        simpleRb.setOnClickListener(routeListener);

        highWayCb = (CheckBox)findViewById(R.id.nav_option_highway);
        tollCb = (CheckBox)findViewById(R.id.nav_option_toll);
        hovCb = (CheckBox)findViewById(R.id.nav_option_hov);
        ferryCb = (CheckBox)findViewById(R.id.nav_option_ferry);
        ferryLayout =  (LinearLayout)findViewById(R.id.ferry_layout);
        // The ferry row is hidden, and setEnableAvoid keeps the ferry box unchecked.
        ferryLayout.setVisibility(View.GONE);

        navRb = (RadioButton)findViewById(R.id.nav_traffic_nav);
        navRb.setOnClickListener(trafficListener);
        alertRb = (RadioButton)findViewById(R.id.nav_traffic_alert);
        alertRb.setOnClickListener(trafficListener);
        noneRb = (RadioButton)findViewById(R.id.nav_traffic_none);
        noneRb.setOnClickListener(trafficListener);


        Button save = (Button)findViewById(R.id.route_option_save);
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Save writes the options and closes without the confirm dialog that Back may
                // show.
                saveOptions();
                RouteOptionActivity.this.finish();
            }
        });


        // This has to run last, after every view and listener is bound, because it fires
        // performClick on them.
        fillOptions();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) whenever the dialog is shown. Other keys and an unchanged Back
        // use the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (checkChange()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setMessage(R.string.IDS_DO_YOU_WANT_TO_SAVE_CHANGES);
                    dialogBuilder.setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            saveOptions();
                            finish();
                        }

                    });
                    dialogBuilder.setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    });
                    // The dialog cannot be dismissed without a choice. Yes saves then finishes,
                    // and No finishes without saving.
                    dialogBuilder.setCancelable(false);
                    Dialog dialog = dialogBuilder.create();
                    dialog.show();
                }
                else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void saveOptions() {
        // The avoid flags are read from the checkboxes at save time. For bike or pedestrian they
        // are all false, since setEnableAvoid cleared them.
        PreferenceEngine.getInstance(this).saveRouteOptions(mMode, mRoute, mImg, mTraffic, highWayCb.isChecked(), tollCb.isChecked(),
        		hovCb.isChecked(), ferryCb.isChecked());
    }

    /**
     * Each performClick runs the matching listener, so highlight, previous-selection fields and
     * enable state match a real tap. An unknown stored value is logged, and that group is left
     * with no selection.
     */
    private void fillOptions() {
    	
        mMode = PreferenceEngine.getInstance(this).getRouteMode();
        
        switch (mMode) {
            case MODE_CAR:
            	carBtn.performClick();
                break;

            case MODE_TRUCK:
            	truckBtn.performClick();
                break;
                
            case MODE_BIKE:
            	bikeBtn.performClick();
            	break;
            	
            case MODE_PED:
            	pedBtn.performClick();
            	break;
            	
            default:
                Nimlog.e(this, "Unknown mode .");
                break;
        }
        

        mRoute = PreferenceEngine.getInstance(this).getRouteWay();
        
        switch(mRoute) {
            case ROUTE_FAST:
            	fastRb.performClick();
                break;

            case ROUTE_SHORT:
            	shortRb.performClick();
                break;

            case ROUTE_SIMPLE:
            	simpleRb.performClick();
                break;

            default:
                Nimlog.e(this, "Unknown mode .");
                break;
        }
        
        // The stored avoid flags are set after the mode click, which may have already set or
        // cleared them.
        highWayCb.setChecked(PreferenceEngine.getInstance(this).getRouteOptionAvoidHighways());
        tollCb.setChecked(PreferenceEngine.getInstance(this).getRouteOptionAvoidTollRoads());
        hovCb.setChecked(PreferenceEngine.getInstance(this).getRouteOptionAvoidHovLanes());
        ferryCb.setChecked(PreferenceEngine.getInstance(this).getRouteOptionAvoidFerries());

        mTraffic = PreferenceEngine.getInstance(this).getRouteOptionTraffic();
        switch(mTraffic) {
            case TRAFFIC_NAVIGATION:
            	navRb.performClick();
                break;

            case TRAFFIC_ALERT_ONLY:
            	alertRb.performClick();
                break;

            case TRAFFIC_NONE:
            	noneRb.performClick();
                break;

            default:
                Nimlog.e(this, "Unknown mode .");
                break;
            }
        if (mMode == MODE_PED || mMode == MODE_BIKE) {
        	setEnableAvoid(false);
        	setEnableTraffic(false);
        }
        else {
        	setEnableAvoid(true);
        	setEnableTraffic(true);
        }
    }

    /**
     * Enabling restores each checkbox to its stored value rather than keeping its current state.
     * Disabling unchecks it and removes focus.
     */
    private void setEnableAvoid(boolean enable) {
        highWayCb.setEnabled(enable);
        highWayCb.setFocusable(enable);
        highWayCb.setChecked(((enable) ? PreferenceEngine.getInstance(this).getRouteOptionAvoidHighways() : false));

        tollCb.setEnabled(enable);
        tollCb.setFocusable(enable);
        tollCb.setChecked(((enable) ? PreferenceEngine.getInstance(this).getRouteOptionAvoidTollRoads() : false));

        hovCb.setEnabled(enable);
        hovCb.setFocusable(enable);
        hovCb.setChecked(((enable) ? PreferenceEngine.getInstance(this).getRouteOptionAvoidHovLanes() : false));
        
        // The ferry option is always disabled.
        ferryCb.setEnabled(false);
        ferryCb.setFocusable(false);
        ferryCb.setChecked(false);
    }

    /**
     * Only the look and clickability change. The checked radio and mTraffic stay as they are, so
     * they are still saved.
     */
    private void setEnableTraffic(boolean enable) {
        setRadioButtonEnabled(navRb, enable);
        setRadioButtonEnabled(alertRb, enable);
        setRadioButtonEnabled(noneRb, enable);
    }
    
    /**
     * The button drawable is swapped so a disabled radio shows as a greyed circle instead of the
     * platform radio.
     */
    private void setRadioButtonEnabled(RadioButton rb, boolean enabled) {
    	rb.setEnabled(enabled);
    	rb.setFocusable(enabled);
    	if (enabled) {
            rb.setButtonDrawable(android.R.drawable.btn_radio);
        } else {
        	rb.setButtonDrawable(R.drawable.btn_circle_disable);
        }
    }

    /**
     * The current selections are compared with the stored ones, returning true at the first
     * difference. mImg is not compared, because it follows from mMode.
     */
    private boolean checkChange() {
        int mode = PreferenceEngine.getInstance(this).getRouteMode();

        if (mode != mMode) {
            return true;
        }

        int route = PreferenceEngine.getInstance(this).getRouteWay();

        if (route != mRoute) {
            return true;
        }

        boolean bHighway = PreferenceEngine.getInstance(this).getRouteOptionAvoidHighways();

        if (highWayCb.isChecked() != bHighway) {
            return true;
        }

        boolean bToll = PreferenceEngine.getInstance(this).getRouteOptionAvoidTollRoads();

        if (tollCb.isChecked() != bToll) {
            return true;
        }

        boolean bHov = PreferenceEngine.getInstance(this).getRouteOptionAvoidHovLanes();

        if (hovCb.isChecked() != bHov) {
            return true;
        }

        boolean bFerry = PreferenceEngine.getInstance(this).getRouteOptionAvoidFerries();
        if (ferryCb.isChecked() != bFerry) {
            return true;
        }

        int traffic= PreferenceEngine.getInstance(this).getRouteOptionTraffic();

        if (traffic != mTraffic) {
            return true;
        }

        return false;
    }


	private ImageButton carBtn, truckBtn, bikeBtn, pedBtn;
    private RadioButton fastRb, shortRb,simpleRb;
    private CheckBox highWayCb, tollCb, hovCb,ferryCb;
    private LinearLayout ferryLayout;
    private RadioButton navRb, alertRb, noneRb;
    /**
     * mMode, mRoute and mTraffic hold the constants above. mImg holds a drawable resource id.
     */
    private int mMode, mRoute, mTraffic, mImg;
    /**
     * These are the last checked radio in each group, which the listeners uncheck themselves on
     * the next tap.
     */
    private RadioButton mPrevSelectRb, mPrevSelectTrafficRb;
    private ImageButton mPrevSelectBtn;
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }
    
    /**
     * The locale is refreshed before each resource lookup, so strings follow the language that
     * LanguageUtil applies.
     */
    public Resources getResources() {
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
