/*
 * Turns UI map commands into map-server requests, GPS requests and activity launches, and reports
 * progress to a UiCallBack as (cmd, status, result) calls. Raster requests go through the engine's
 * SDK connector, and each status change is passed on with its info code boxed next to the reply.
 * Location commands share GPS request type 1006 in GPSEngine, so each one first cancels any
 * one-shot or tracking request of that type. The observers map GPS error codes to status 3 with an
 * NBException reply, and fixes to status 6 with the Location or a reverse-geocode result.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.location.Location;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RasterMapRequest;
import com.jalnetec.app.atlasbook.map.MapFeatureActivity;
import com.jalnetec.nb.NBException;
import com.jalnetec.pal.android.gps.IGpsObserver;

public class MapController {
	private UiEngine engine;
	
	MapController(UiEngine u) {
		engine = u; 
	}
	
	public void requestMap(final int cmd, Object[] params, final UiEngine.UiCallBack callback) {
		
		// params[0] must be a RasterMapRequest; any other value throws ClassCastException here.
		RasterMapRequest req = (RasterMapRequest)params[0]; 
		
		
		
		engine.getSDKConnector().postRequest(req, new SdkRequestListener() {

			@Override
			public void requstStatusChanged(int status, int info, ISdkReply result) {
				callback.onStatusChanged(cmd, status, new Object[]{new Integer(info), result});
			} 
			
		});
		
		
	}
	
	public void cancelMapRequest(final int cmd,Object[] params, final UiEngine.UiCallBack callback)
	{
		RasterMapRequest req = new RasterMapRequest();
		// A fresh request of type 3 is posted in place of the pending one; its replies go to the
		// callback the same way as in requestMap.
		req.setREQUESTTYPE(3);
		
		engine.getSDKConnector().postRequest(req,new SdkRequestListener(){
			
			@Override
			public void requstStatusChanged(int status, int info, ISdkReply result) {
				callback.onStatusChanged(cmd, status, new Object[]{new Integer(info), result});
			} 
		});
	}
	
	synchronized void requestShowPOI(int cmd, Object[] params, UiEngine.UiCallBack callback) {
		// Anything other than an Intent in params[0] is ignored, and the callback is never called.
		if (params[0] instanceof Intent) {
			Intent i = (Intent) params[0];
			Intent mapIntent = new Intent(engine.getAppContenxt(), MapFeatureActivity.class);
			mapIntent.putExtras(i);
			mapIntent.putExtra("map_feature_type", 1);
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The caller's extras are copied over, so the activity gets them plus map_feature_type
			// 1.
			engine.getAppContenxt().startActivity(mapIntent);
		}
	}

	public void getCurrentLocationMap(final int cmd, Object[] params, final UiEngine.UiCallBack callback) {
		
		// Start at initializing
		callback.onStatusChanged(cmd, 4, null);
		
		// Every request here uses type 1006, so only one can be outstanding. Cancelling first
		// frees type 1006 so this request is not dropped while another 1006 request exists.
		engine.getGPSEngine().cancel(1006);
		
		// The first call here may answer on this thread before it returns: GPSEngine hands back
		// its cached fix if it is under 60 seconds old and reusable.
		engine.getGPSEngine().getCurrentGPS(1006, "normalmap", new IGpsObserver() {


			public void onLocationError(int errorCode) {
				
				// Code 1 comes from GPSEngine.cancel, so a later request or a stop ends this one
				// with status 0. Code 4 is the observer timer running out. Other codes produce no
				// callback.
				if (errorCode == 1) {
					callback.onStatusChanged(cmd, 0, null);
				} else if(errorCode == 2){
					callback.onStatusChanged(cmd, 3, new Object[]{new Integer(0),new NimExceptionReply(new NBException(1001)) });
				}else if(errorCode == 3){
					callback.onStatusChanged(cmd, 3, new Object[]{new Integer(0),new NimExceptionReply(new NBException(1005)) });
				}else if(errorCode == 4){
					callback.onStatusChanged(cmd, 3, new Object[]{new Integer(0),new NimExceptionReply(new NBException(1002)) });
				}
			}

			@Override
			public void onLocationChanged(Location location) {
				callback.onStatusChanged(cmd, 6, new Object[]{location});
			}
			
		});
	}
	
	public void getConstantLocation(final int cmd, Object[] params, final UiEngine.UiCallBack callback){
		// Start at initializing
		callback.onStatusChanged(cmd, 4, null);
				
		engine.getGPSEngine().cancel(1006);
		
		// A tracking request stays registered after each fix. Every fix is posted as status 6
		// until cancel(1006) removes it.
		engine.getGPSEngine().startGpsListening(1006,"followmemap", new IGpsObserver() {

			
			public void onLocationError(int errorCode) {
				
				if (errorCode == 1) {
					callback.onStatusChanged(cmd, 0, null);
				} else if(errorCode == 2){
					callback.onStatusChanged(cmd, 3, new Object[]{new Integer(0),new NimExceptionReply(new NBException(1001)) });
				}else if(errorCode == 3){
					callback.onStatusChanged(cmd, 3, new Object[]{new Integer(0),new NimExceptionReply(new NBException(1005)) });
				}else if(errorCode == 4){
					callback.onStatusChanged(cmd, 3, new Object[]{new Integer(0),new NimExceptionReply(new NBException(1002)) });
				}
			}

			@Override
			public void onLocationChanged(Location location) {
				callback.onStatusChanged(cmd, 6, new Object[]{location});
			}
			
		});
	}
	
	public void stopConstantGPSListener(final int cmd, final UiEngine.UiCallBack callback){
		// Cancelling ends the tracking observer with error 1, so the callback gets status 0 from
		// that observer, not from this method.
		engine.getGPSEngine().cancel(1006);
	}
	void cancelCurrentAddressLocation(final int cmd, final UiEngine.UiCallBack callback) {
		
		engine.getGPSEngine().cancel(1006);
		
		/*
		 * stop the reverse geocoding as well
		 */
		UiEngine.getInstance().handleUiCmd(8037, null, new UiEngine.UiCallBack() {
			
			@Override
			public void onStatusChanged(int cmd, int status, Object[] result) {
				if(status == 0){
					// Only status 0 is forwarded, and it is reported under command 8037 rather
					// than the cmd passed in.
					callback.onStatusChanged(8037, 0, null);
				}
				
			}
		});
	}
	
	public void getCurrentAddressLocation(final int cmd, final UiEngine.UiCallBack callback) {
		// Start at initializing
		callback.onStatusChanged(cmd, 4, null);
		
		/*
		 * if we have an older one shot fix, cancel it
		 */
		engine.getGPSEngine().cancel(1006);
		
		engine.getGPSEngine().getCurrentGPS(1006,"whereamimap", new IGpsObserver() {


			public void onLocationError(int errorCode) {
				
				if (errorCode == 1) {
					callback.onStatusChanged(cmd, 0, null);
				} else if(errorCode == 2){
					callback.onStatusChanged(cmd, 3, new Object[]{new Integer(0),new NimExceptionReply(new NBException(1001)) });
				}else if(errorCode == 3){
					callback.onStatusChanged(cmd, 3, new Object[]{new Integer(0),new NimExceptionReply(new NBException(1005)) });
				}else if(errorCode == 4){
					callback.onStatusChanged(cmd, 3, new Object[]{new Integer(0),new NimExceptionReply(new NBException(1002)) });
				}
			}

			@Override
			public void onLocationChanged(final Location location) {
				// The fix's latitude and longitude are sent for reverse geocoding. Every status
				// below is reported under command 108, whatever cmd was.
				engine.getRevGeoController().requestRevGeocode(8001, new Object[]{new Double(location.getLatitude()), new Double(location.getLongitude())}, new UiEngine.UiCallBack() {
					
					@Override
					public void onStatusChanged(int cmd, int status, Object[] result) {
						if (status == 6) {
							// Status 6 passes the geocoder's result array through unchanged. Other
							// statuses besides 3, 5 and 0 are dropped.
							callback.onStatusChanged(108, status, result);
						} else if (status == 3 || status == 5) {
							// no address available; report the plain location
							callback.onStatusChanged(108, 6, new Object[]{location});
						} else if (status == 0) {
							callback.onStatusChanged(108, 0, null);
						}
						
					}
				});
			}
			
		});
	}

}
