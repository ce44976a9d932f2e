/*
 * Shows a map that keeps recentering on the device's GPS position, with zoom buttons, a traffic
 * toggle with hint text, an incident list and an ID-mode layer. onCreate wires the map listeners,
 * shows a progress dialog, then calls handleLocateRequest, which creates the Handler and issues
 * engine command 105; its callback places the follow-me marker and recenters the map on each
 * location. Map and engine callbacks do not touch widgets directly: they post codes to the
 * handler, which performs the view change. Traffic-button presses are only recorded at click time
 * and take effect on the next downloadComplete, which also issues command 106 once to drive the
 * GPS hint.
 */
package com.jalnetec.app.atlasbook.map;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.ui.map.android.IMapEvent;
import com.jalnetec.ui.map.android.MapBaseActivity;
import com.jalnetec.ui.map.android.MapLayer;
import com.jalnetec.ui.map.android.RasterMapControl;

public class FollowMeMapActivity extends MapBaseActivity {
	private ImageButton zoomIn, zoomOut;
	private ImageButton btnTraffic;
	/**
	 * Set by the traffic button and cleared in downloadComplete, so the button image and traffic
	 * layer change only once per press, after the next map download finishes.
	 */
	private boolean isTrafficPressed;
	private LinearLayout gpsHintView;

	private MapLayer map;
	/**
	 * Guards downloadComplete so command 106 is issued only on the first completed download.
	 */
	private boolean bFirst = true;
	private Handler handler;

	/**
	 * Message codes handled in handleLocateRequest's Handler; each selects one view or map action
	 * there.
	 */
	final private int HANDLE_ZOOMIN_ENABLE = 0;
	final private int HANDLE_ZOOMIN_DISABLE = 1;
	final private int HANDLE_ZOOMOUT_ENABLE = 2;
	final private int HANDLE_ZOOMOUT_DISABLE = 3;
	final private int HANDLE_HIDE_TRAFFIC = 4;
	final private int HANDLE_DRAW_TRAFFIC = 5;
	final private int HANDLE_IDMODE = 6;
	final private int HANDLE_DIALOG = 7;
	final private int HANDLE_GPS_HINT = 8;
    final private int HANDLE_TRAFFIC_ZOOM_CHECK = 9;


	final private int SEARCH_GPS_DIALOG = 3;
	/**
	 * Keeps the on-call error dialog from being posted again on every out-of-boundary fix while a
	 * call lasts; reset by the first such fix that arrives with no call in progress.
	 */
	private boolean isOnCallShow = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.followme_activity);
		map = (MapLayer) findViewById(R.id.mapviewid);
		map.setIMapActivity(this);
		map.getController().setMapEventListener(new IMapEvent() {
			public void gpsOutBoundary(GPSPosition gpsData) {
				// During a call the map is not moved; only the error is posted, once.
				if(UiEngine.getInstance().getDeviceMonitorEngine().isCurrentOnCall()) {
					if(!isOnCallShow) {
						// The exception field is set before HANDLE_DIALOG is posted, because the
						// handler only calls showDialog(2).
						exception = new NBException(2004);
						handler.sendEmptyMessage(HANDLE_DIALOG);
						isOnCallShow = true;
					}
				} else {
					isOnCallShow = false;
					Location location = new Location();
					location.setLatLon(gpsData.getLatitude(), gpsData.getLongitude());
					Place p = new Place();
					p.setLocation(location);
					// One-element arrays act as out-parameters that calcZoomedMap fills with the
					// new center, heading and scale.
					float scaleArray[] = new float[1];
					double lat[] = new double[1];
					double lon[] = new double[1];
					float headingArray[] = new float[1];
					map.getController().calcZoomedMap(262144, p, null,
							0, 0, gpsData,  gpsData.getSpeed(), true, 100.0f, lat, lon, headingArray, scaleArray);
					// Uses the larger of the scale-derived zoom and the current zoom: scale zoom 3
					// with current 5 gives 5, scale zoom 7 with current 5 gives 7.
					int tempZoom = Utilities.getZoomByScale(scaleArray[0]);
					if(Utilities.getZoomByScale(scaleArray[0]) < map.getController().getZoom()) {
						tempZoom = map.getController().getZoom();
					}
					map.getController().setCenter(lat[0], lon[0], tempZoom);
				}
			}
		});
		map.getController().setWantAddress(true);
		map.getController().setTrafficHintView(new RasterMapControl.IMapTrafficHint() {
            public void onTrafficHintInfo(String strHint) {
                // Message.obtain(handler) targets the handler; obj may be null, which
                // handleMessage turns into an empty hint.
                Message m = Message.obtain(handler);
                m.what = HANDLE_TRAFFIC_ZOOM_CHECK;
                m.obj = strHint;
                handler.sendMessage(m);                
                Nimlog.v(this, "onTrafficHintInfo:"+strHint);
            }
        });
		map.setMapCancelListener(new MapLayer.IMapCancelListener() {
            @Override
            public void onMapCancel() {
                finish();
            }
		    
		});
		map.setDefaultZoom(UiEngine.getInstance(this).getConfigEngine().getZoomByLevel("addr"));

		gpsHintView = (LinearLayout) findViewById(R.id.gps_hint);
		// The progress dialog stays up until command 105 reports a location or an error;
		// cancelling it finishes the activity.
		showDialog(SEARCH_GPS_DIALOG);
		handleLocateRequest();
		initButton();
	}
	private void handleLocateRequest() {
		// Created on the thread running onCreate, so every handleMessage branch runs there;
		// listeners read the field when they fire, so it must be assigned before any of them
		// posts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HANDLE_ZOOMIN_ENABLE) {
					zoomIn.setEnabled(true);
				} else if (msg.what == HANDLE_ZOOMIN_DISABLE) {
					zoomIn.setEnabled(false);
				} else if (msg.what == HANDLE_ZOOMOUT_ENABLE) {
					zoomOut.setEnabled(true);
				} else if (msg.what == HANDLE_ZOOMOUT_DISABLE) {
					zoomOut.setEnabled(false);
				} else if (msg.what == HANDLE_HIDE_TRAFFIC) {
					btnTraffic.setImageResource(R.drawable.traffic_on);
					map.getController().hiddenTraffic();
				} else if(msg.what == HANDLE_DRAW_TRAFFIC) {
					btnTraffic.setImageResource(R.drawable.traffic_off);
					map.getController().drawTraffic();
				} else if(msg.what == HANDLE_IDMODE) {
					map.getController().removeIdModeLayer();
					map.getController().addIdModeLayer();
				} else if(msg.what == HANDLE_DIALOG) {
					showDialog(2);
				} else if(msg.what == HANDLE_GPS_HINT) {
					// obj is the boxed View.VISIBLE or View.INVISIBLE that downloadComplete puts
					// in the message.
					gpsHintView.setVisibility((Integer) msg.obj);
				} else if (msg.what == HANDLE_TRAFFIC_ZOOM_CHECK) {
				    // A null hint becomes an empty string so that checkTrafficZoom can call trim()
				    // on it.
				    if (msg.obj!=null) {
                        checkTrafficZoom((String) msg.obj);
				    } else {
				        checkTrafficZoom("");
				    }
				}
				super.handleMessage(msg);
			}

		};
		// Command 105 callback: status 6 with a Location in message[0] recenters the map; status 3
		// takes the error from message[1] and posts the error dialog.
		UiEngine.getInstance().handleUiCmd(105, null,
				new UiEngine.UiCallBack() {

					public void onStatusChanged(int msgid, int status,
							Object[] message) {
						if (status == 6) {
							// Any payload in message[0] that is not a Location is ignored, and the
							// progress dialog stays up.
							if(message[0] instanceof android.location.Location) {
								// Runs on every location update; the helper tolerates the dialog
								// already being dismissed.
								dismissProperDialog(SEARCH_GPS_DIALOG);
								android.location.Location l = (android.location.Location) message[0];
								GPSPositionData position = Utilities.converToPosition(l);
								Location location = new Location();
								location.setLatLon(l.getLatitude(), l.getLongitude());
								map.getController().addCurrentLocation(location, RasterMapControl.FOLLOWMESTYLE);
								map.getController().drawMyLocation(false);
								map.getController().setCompass(true, position);
								Place p = new Place();
								p.setLocation(location);
								float scaleArray[] = new float[1];
								double lat[] = new double[1];
								double lon[] = new double[1];
								float headingArray[] = new float[1];
								map.getController().calcZoomedMap(262144, p, null,
										0, 0, position,  position.getSpeed(), true, 100.0f, lat, lon, headingArray, scaleArray);
								// Same rule as in gpsOutBoundary: the zoom is never set below the
								// current level.
								int tempZoom = Utilities.getZoomByScale(scaleArray[0]);
								if(Utilities.getZoomByScale(scaleArray[0]) < map.getController().getZoom()) {
									tempZoom = map.getController().getZoom();
								}
								map.getController().setCenter(lat[0], lon[0], tempZoom);
							}
						} else if (status == 3) {
							dismissProperDialog(SEARCH_GPS_DIALOG);
							NimExceptionReply reply = (NimExceptionReply) message[1];
							exception = reply.getException();
							handler.sendEmptyMessage(HANDLE_DIALOG);
						}
					}
				});
	}
	/**
	 * dismissDialog throws IllegalArgumentException for an id never shown through showDialog;
	 * swallowing it lets callers dismiss repeatedly.
	 */
	private void dismissProperDialog(int dialog_id) {
		try {
			dismissDialog(dialog_id);
		} catch (IllegalArgumentException e) {
			// dialog was not shown
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The framework calls this once per id and reuses the returned dialog on later showDialog
		// calls.
		if (id == SEARCH_GPS_DIALOG) {
			ProgressDialog search_progress = new ProgressDialog(this);
			search_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					finish();
				}

			});
			search_progress.setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS) + getString(R.string.IDS_ELLIPSIS));
			search_progress.setIndeterminate(true);
			dialog = search_progress;
		} else if (id == 3927450) {
			dialog = UiUtilities.getExitConfirmDialog(this);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void initButton() {
		zoomIn = (ImageButton)findViewById(R.id.btn_zoomin);
		zoomIn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                map.getController().zoomIn();
			}
		});
		zoomOut = (ImageButton)findViewById(R.id.btn_zoomout);
		zoomOut.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                map.getController().zoomOut();
            }
		});
		btnTraffic = (ImageButton) findViewById(R.id.btn_traffic);
		btnTraffic.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                // Only the wanted-traffic flag flips here; downloadComplete later reads it to
                // choose between drawing and hiding traffic.
                isTrafficPressed = true;
                if(!map.getController().getWantTrafficView()) {
                	map.getController().setWantTrafficView(true);
                } else {
                	map.getController().setWantTrafficView(false);
                }
            }
		});
	}
    
    @Override
	public void checkZoomWidget(boolean [] btnState) {
		// Skipped until initButton has found both buttons; btnState[0] drives zoom-in and
		// btnState[1] drives zoom-out, each via the handler.
		if (zoomIn != null && zoomOut != null) {
			if(btnState[0]) {
				handler.sendEmptyMessage(HANDLE_ZOOMIN_ENABLE);
			} else {
				handler.sendEmptyMessage(HANDLE_ZOOMIN_DISABLE);
			}

			if(btnState[1]) {
				handler.sendEmptyMessage(HANDLE_ZOOMOUT_ENABLE);
			} else {
				handler.sendEmptyMessage(HANDLE_ZOOMOUT_DISABLE);
			}
		}
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The map gets the new orientation before the superclass handles the change, and the
        // locale is reapplied after it.
        map.getController().setOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }
    
    @Override
    public Resources getResources() {
        // Reapplies the locale on every call, so any resource lookup uses the current language
        // setting.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
    
    @Override
	public void downloadComplete() {
    	super.downloadComplete();
		if (bFirst) {
        	bFirst = false;
            // Command 106 callback: status 6 hides the GPS hint and feeds the fix to the map and
            // compass; status 3 or 5 shows the hint.
            UiEngine.getInstance(this).handleUiCmd(106, null, new UiEngine.UiCallBack() {
                public void onStatusChanged(int cmd, int status, Object[] message) {
                    if (status == 6) {
                        android.location.Location l = (android.location.Location)message[0];
                        GPSPositionData position = Utilities.converToPosition(l);
                        Location location = new Location();
                        location.setLatLon(l.getLatitude(), l.getLongitude());
                        // Unlike the traffic hint, this message has no target at obtain time;
                        // handler.sendMessage sets it.
                        Message m = Message.obtain();
                        m.what = HANDLE_GPS_HINT;
                        m.obj = View.INVISIBLE;
                        handler.sendMessage(m);
                        map.getController().setCurrentGPS(position);
                        map.getController().setCompass(true, position);
                    } else if(status == 3 || status == 5) {
                        Message m = Message.obtain();
                        m.what = HANDLE_GPS_HINT;
                        m.obj = View.VISIBLE;
                        handler.sendMessage(m);
                    }
                }
            });
		}
		// ID mode is refreshed after each download by removing and re-adding its layer on the
		// handler.
		if (map.getController().isIdModeMap()) {
			handler.sendEmptyMessage(HANDLE_IDMODE);
		}
		if (isTrafficPressed) {
            isTrafficPressed=false;
		    // Traffic now off sets the traffic_on image and hides the layer; traffic on sets
		    // traffic_off and draws it.
		    if(!map.getController().getWantTrafficView()) {
		        handler.sendEmptyMessage(HANDLE_HIDE_TRAFFIC);
            } else {
                handler.sendEmptyMessage(HANDLE_DRAW_TRAFFIC);
            }
        }            
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Command 107 is issued with an empty callback before the map's resources are released.
		UiEngine.getInstance(this).handleUiCmd(107, null, new UiEngine.UiCallBack() {
			public void onStatusChanged(int msgid, int status, Object[] message) {}
		});
		map.releaseResources();
	}

    /**
     * Return whether current map has traffic events.
     */
    private boolean hasIncidents() {
        // False when the list is null or empty.
        return (map.getController().getTrafficIncidentList() != null && map
                .getController().getTrafficIncidentList().size() > 0);
    }
    private void showIncidents() {
        UiEngine.getInstance(this)
                .getNavigationController()
                .showTrafficIncidents(
                        this,
                        map.getController().getTrafficIncidentList(),
                        map.getController().getCenterLocation(),
                        (byte) 1);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Recomputed each time the menu opens: the incident item shows only with traffic view on
        // and at least one incident; clear-pins and ID-mode are enabled opposite to each other.
        menu.findItem(R.id.map_id_incident).setVisible(false);         

        if (map.getController().getWantTrafficView() && hasIncidents()) {
            menu.findItem(R.id.map_id_incident).setVisible(true);                      
        }
        if (map.getController().isIdModeMap()) {
        	menu.findItem(R.id.map_id_clear_pins).setEnabled(true);
        	menu.findItem(R.id.map_idmode).setEnabled(false);
        } else {
        	menu.findItem(R.id.map_id_clear_pins).setEnabled(false);
        	menu.findItem(R.id.map_idmode).setEnabled(true);
        }    	
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	public boolean onCreateOptionsMenu (Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_activity, menu);
        // Items not offered on the follow-me map are hidden once, when the menu is inflated.
        menu.findItem(R.id.map_id_share).setVisible(false); 
        menu.findItem(R.id.map_id_find).setVisible(false); 
        menu.findItem(R.id.map_id_add_favorite).setVisible(false); 
        menu.findItem(R.id.map_id_call).setVisible(false); 
        menu.findItem(R.id.map_id_place_tray).setVisible(false); 
        menu.findItem(R.id.map_id_follow_me).setVisible(false);
        menu.findItem(R.id.map_id_center_map).setVisible(false);

        if (map.getController().getWantTrafficView() && hasIncidents()) {
        	menu.findItem(R.id.map_id_incident).setVisible(false);   
        }
        if (map.getController().isIdModeMap()) {
        	menu.findItem(R.id.map_id_clear_pins).setEnabled(true);
        	menu.findItem(R.id.map_idmode).setEnabled(false);
        } else {
        	menu.findItem(R.id.map_id_clear_pins).setEnabled(false);
        	menu.findItem(R.id.map_idmode).setEnabled(true);
        }    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item still falls through to the superclass; any unlisted item shows a demo
        // toast.
        switch (item.getItemId()) {
            case R.id.map_id_incident:
                showIncidents();                     
                break;
            case R.id.map_idmode:
            	if (!map.getController().isIdModeMap()) {
            		map.getController().addIdModeLayer();  		
            	}
            	break;
            case R.id.map_id_clear_pins:
            	if (map.getController().isIdModeMap()) {
            		map.getController().removeIdModeLayer();  		
            	}
            	break;
            case R.id.map_id_home:
                // We serve this one on our own.
                MenuHelper.homeMenuPressed(this);
                break;
            case R.id.map_id_exit:
                this.showDialog(3927450);
                break;
            default:
            	UiUtilities.showDemoToast(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void disableMap() {
		// Hides the buttons and shows the progress layout; enableMap reverses both and sets
		// isMapEnable back to true.
		isMapEnable = false;
		findViewById(R.id.button_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.progress_linearlayout).setVisibility(View.VISIBLE);
	}

    @Override
	public void enableMap() {
		isMapEnable = true;
		findViewById(R.id.progress_linearlayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true only when the hint is hidden. Trace: traffic off hides it; zoom 1 shows the
	 * zoom-out text; zoom 7 shows the zoom-in text; zoom 2 to 6 shows a non-blank hint, otherwise
	 * hides it.
	 */
	private boolean checkTrafficZoom(String strHint) {
        boolean rtn = false;
        if(!map.getController().getWantTrafficView()) {
            setTrafficHintView(false,"");   
            rtn = true;
        }
        // below zoom 2
        else if (2 > map.getController().getZoom()) {
            Nimlog.v(this, "current zoom < 2");
            setTrafficHintView(true,getString(R.string.IDS_ZOOM_OUT_FOR_TRAFFIC));                        
        // beyond zoom 6
        } else if (6 < map.getController().getZoom()) {
            Nimlog.v(this, "current zoom > 6");
            setTrafficHintView(true,getString(R.string.IDS_ZOOM_IN_FOR_TRAFFIC));            
        // between 2 and 6
        } else if (strHint.trim().length() > 0) {
            setTrafficHintView(true,strHint);

        } else {
            setTrafficHintView(false,"");    
            rtn = true;

        }
        return rtn;
	}	
	
	private void setTrafficHintView(boolean isShow, String text) {
        TextView tv = (TextView) findViewById(R.id.traffic_hint_text);
        
        // Hiding leaves the old text in place; text is only replaced when the hint is shown.
        if (!isShow) {
            tv.setVisibility(View.INVISIBLE);
        } else { 
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
        Nimlog.v(this, "setTrafficHintView:" + text);            	    
	}	

}
