/*
 * Wraps a MapLayer and keeps the placemark state the map screen works on: the search placemark
 * list, the traffic placemark and incident lists, the current-location layer, the last own
 * position and the last dropped pin location. Most public methods pass straight through to the
 * MapLayer. The rest do four jobs: build a location placemark from a GPS fix, pan by arrow key,
 * pick or redraw the touched placemark's text, and resolve a tapped point to an address bubble
 * through UiEngine. Child views of the MapLayer are used by index. Slot 1 holds the text bubble or
 * an empty View, and slot 2 holds the id-mode layer or an empty View, so code that swaps them must
 * keep both indexes filled.
 */
package com.jalnetec.ui.map.android;

import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;
import com.alvedor.ADR6300.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class RasterMapControl extends LayerManager {

	/**
	 * The MapLayer that draws, converts points and requests maps; it is set once in the
	 * constructor.
	 */
	private MapLayer mapView;
	/**
	 * Search placemarks added by AddPlacemarkToMap; setIsTouch and reDrawTextView scan it for the
	 * touched item.
	 */
	private ArrayList<PlacemarkLayer> placesList;
	/**
	 * Current-location layer, rebuilt from scratch by addCurrentLocation, setCurrentGPS and
	 * requestNavFollowMap; drawMyLocation draws nothing while it is null.
	 */
	private PlacemarkLayer myLocation;
	/**
	 * Last known own position, stored as a copy; togglePin uses it for the distance to a dropped
	 * pin.
	 */
	private Location myGPSLocation;

	private ArrayList<PlacemarkLayer> trafficList;

	/**
	 * locationType value for which addCurrentLocation builds a FollowMeMark.
	 */
	public static int FOLLOWMESTYLE = 0;

	/**
	 * locationType value for which addCurrentLocation builds a MyLocation mark.
	 */
	public static int MYLOCATIONSTYLE = 1;
	private ArrayList<TrafficIncidentPlace> trafficIncidentList;
	/**
	 * Set by setMapEventListener or requestNavFollowMap; while it is null, setCurrentGPS always
	 * updates the location instead of reporting a fix outside the view.
	 */
	private IMapEvent mapListener;
	/**
	 * Copy of the reverse-geocoded location of the last pin placed by togglePin.
	 */
	private Location pinLocation;
	private IMapTrafficHint trafficTextListener;

	Location getMyGPSLocation() {
		return myGPSLocation;
	}

	RasterMapControl(MapLayer map) {
		mapView = map;
		placesList = new ArrayList<PlacemarkLayer>();
		trafficList = new ArrayList<PlacemarkLayer>();
		trafficIncidentList = new ArrayList<TrafficIncidentPlace>();
	}

	IMapTouchEvent mapTouchListener;
	/** Callbacks for touch events on the map. */
	public interface IMapTouchEvent {
		public void onMapClickEvent();

		public void onMapPanEvent();

	}

	public void setMapTouchListener(IMapTouchEvent listener) {

		this.mapTouchListener = listener;
	}

	public ArrayList<PlacemarkLayer> getPlacemarkList() {
		return placesList;
	}

	public ArrayList<PlacemarkLayer> getTrafficList() {
		return trafficList;
	}

	public ArrayList<TrafficIncidentPlace> getTrafficIncidentList() {
		return trafficIncidentList;
	}

	/**
	 * Copies loc and wraps it in a placemark layer whose intent carries map_poi_handle_type 2; the
	 * parsed address serves as both title and description. A locationType matching neither style
	 * passes a null mark to the layer.
	 */
	public void addCurrentLocation(Location loc, int locationType) {
		myGPSLocation = loc.copy();
		BitmapPlacemark item = null;
		if (locationType == FOLLOWMESTYLE) {

			item = new FollowMeMark(mapView.getContext(), 
					Utilities.parseAddressFromLocation(myGPSLocation),
					Utilities.parseAddressFromLocation(myGPSLocation),
					new GPSPoint(myGPSLocation.getLatitude(), myGPSLocation
							.getLongitude()), null);
		} else if (locationType == MYLOCATIONSTYLE) {
			item = new MyLocation(mapView.getContext(), Utilities
					.parseAddressFromLocation(myGPSLocation), 
					Utilities
					.parseAddressFromLocation(myGPSLocation), new GPSPoint(
					myGPSLocation.getLatitude(), myGPSLocation.getLongitude()),
					null);
		}

		Intent intent = new Intent();
		intent.putExtra("map_poi_handle_type", 2);
		myLocation = new PlacemarkLayer(mapView.getContext(), item, 0, intent);
	}

	public PlacemarkLayer getMyLocationLayer() {
		return myLocation;
	}


	/**
	 * Key codes 19 to 22 are the Android DPAD up, down, left and right codes; each pans half a
	 * screen. For example, code 19 sets latch to -1, so with a visible height of 480 panMap gets
	 * 240 vertically and 0 horizontally. Other codes do nothing.
	 */
	public void onPanning(int keyCode) {

		int latch = 0,lonch = 0;
		switch (keyCode) {

		case 19:
			latch = -1;
			lonch = 0;
			break;
		case 20:
			latch = 1;
			lonch = 0;
			break;
		case 21:
			latch = 0;
			lonch = -1;
			break;
		case 22:
			latch = 0;
			lonch = 1;
			break;
		default:
			break;
		}
		if (latch != 0 || lonch != 0)
			mapView.panMap((mapView.getVisibleHeight() >> 1) * -latch,
					(mapView.getVisibleWidth() >> 1) * lonch);
	}

	/**
	 * This LayerManager hook and the methods below through SetEnableGPSLayer have empty bodies;
	 * calling them has no effect.
	 */
	@Override
	public void RequestRedraw() {
	}
	@Override
	public void AddLayer() {
	}

	public void AddUserLayer() {
	}

	public void AnimatteTo() {
	}

	public void CancelAnimation() {
	}

	public void ClearUserLayers() {
	}

	public void Draw() {
	}

	public void FinishAnimation() {
	}

	public void GetEnableGPSLayer() {
	}

	public void HandleEvent() {
	}

	public void IsAnimationInProgress() {
	}

	public void MoveTo() {
	}

	@Override
	public void RequestRecenter() {
	}

	public void SetEnableGPSLayer() {
	}

	/**
	 * Set the center of the map view.
	 * 
	 * @param latitude
	 *            new center latitude in degrees.
	 * @param longitude
	 *            new center longitude in degrees.
	 * @param zoom
	 *            zoom level of the requested map.
	 */
	public void setCenter(double latitude, double longitude, int zoom) {
		// Nothing is stored here; the new center only takes effect through the MapLayer's raster
		// request.
		mapView.requestRasterMap(latitude, longitude, zoom);

	}

	public void drawPOIs() {
		mapView.drawPOIs();
	}

	/**
	 * Drawing waits until one of the three builders has created a location layer.
	 */
	public void drawMyLocation(boolean IsPopup) {
		if(myLocation!=null)
		mapView.drawMyCurrentLocation(IsPopup);
		
	}

	/**
	 * If the fix falls outside the view shrunk by visOffsetX and visOffsetY, and a listener is
	 * set, only the listener is told and the stored location stays as it was. Otherwise the
	 * location layer is rebuilt as a follow-me mark, the compass is hidden and the mark is redrawn
	 * without a popup.
	 */
	public void setCurrentGPS(GPSPosition gpsData) {
		Location loc = new Location();
		loc.setLatLon(gpsData.getLatitude(), gpsData.getLongitude());
		if (isOutBoundary(loc, visOffsetX, visOffsetY) && mapListener != null) {
			mapListener.gpsOutBoundary(gpsData);
		} else {
			myGPSLocation = loc.copy();

			BitmapPlacemark item = null;
			item = new FollowMeMark(mapView.getContext(), 
					Utilities.parseAddressFromLocation(myGPSLocation),
					Utilities.parseAddressFromLocation(myGPSLocation),
					new GPSPoint(myGPSLocation.getLatitude(), myGPSLocation
							.getLongitude()), null);
			myLocation = new PlacemarkLayer(mapView.getContext(), item, 0, null);
			setCompass(false, gpsData);
			mapView.drawMyCurrentLocation(false);
		}

	}

	public void drawTraffic() {
		mapView.drawTrafficPOIs();
	}

	/**
	 * After hiding, reDrawTextView rebuilds the bubble for the first touched placemark, or empties
	 * slot 1 if none is touched.
	 */
	public void hiddenTraffic() {
		mapView.hiddenTrafficPOIs();
		reDrawTextView();
	}

	public void setZoom(int zoomLevel) {
		mapView.setZoomLevel(zoomLevel);
	}

	public int getZoom() {
		return mapView.getZoomLevel();
	}

	public void zoomIn() {
		mapView.zoomIn();
	}

	public void zoomOut() {

		mapView.zoomOut();
	}

	/**
	 * Get the center of the map view.
	 * 
	 * @return The GPSPoint represents the map center.
	 */
	public GPSPoint getCenter() {
		return mapView.getCenterGeoPoint();
	}

	public void AddPlacemarkToMap(PlacemarkLayer mark) {
		placesList.add(mark);
	}

	/**
	 * Passes the orientation on to the map view.
	 */
	public void setOrientation(int orientation) {
		mapView.setOrientation(orientation);
	}

	public void setZoomControls(ZoomControls zc) {
		mapView.setZoomControls(zc);
	}
	public void setNeedCache(boolean cache){
		mapView.setNeedCache(cache);
	}
	/**
	 * Marks each search placemark whose selected position equals index as touched and clears all
	 * others, then redraws. Returns the last match, or null when none matches.
	 */
	public PlacemarkLayer setIsTouch(int index) {
		PlacemarkLayer selectLayer=null;
		for (PlacemarkLayer layer : this.placesList) {
			if (layer.getSelectedPosition() == index){
				
				layer.poiMark.isTouch = true;
				selectLayer = layer;
			}
			else
				layer.poiMark.isTouch = false;
		}
		mapView.redrawIsTouch();
		return selectLayer;
	}

	/** get top-left point of the mapview */
	public GPSPoint getTopLeft(int offsetX, int offsetY) {

		return mapView.getTopLeftGPS(offsetX, offsetY);
	}

	/** get bottom-right point of the mapview */
	public GPSPoint getBottomRight(int offsetX, int offsetY) {

		return mapView.getBottomRightGPS(offsetX, offsetY);
	}

	public void RequestRouteMap(RouteInformation routeInfo) {
		mapView.requestRouteMap(routeInfo);
	}

	/**
	 * The listener is stored before the trip check, so it stays set even when an incomplete trip
	 * makes the method return early. myGPSLocation is created if missing and updated in place from
	 * the current fix. The follow-me layer is then rebuilt and the map asked for the navigation
	 * view.
	 */
	public void requestNavFollowMap(ITrip trip, IMapEvent mapEventListener) {
		this.mapListener = mapEventListener;
		if (myGPSLocation == null)
			myGPSLocation = new Location();
		if (trip == null || trip.getNavigationState()==null||trip.getNavigationState().getCurrentFix()==null) {
			Nimlog.e(this,
					"navigation request follow me map error trip object is illegal");
			return;
		} else {

			myGPSLocation.setLatitude(trip.getNavigationState().getCurrentFix()
					.getLatitude());
			myGPSLocation.setLongitude(trip.getNavigationState()
					.getCurrentFix().getLongitude());
		}

		BitmapPlacemark item = null;
		item = new FollowMeMark(mapView.getContext(), 
				Utilities.parseAddressFromLocation(myGPSLocation),
				Utilities.parseAddressFromLocation(myGPSLocation),
				new GPSPoint(myGPSLocation.getLatitude(), myGPSLocation
						.getLongitude()), null);
		myLocation = new PlacemarkLayer(mapView.getContext(), item, 0, null);
		setCompass(false, trip.getNavigationState().getCurrentFix());
		mapView.requestNavFollowMap(trip);
	}

	public void setMapEventListener(IMapEvent mapEventListener) {
		this.mapListener = mapEventListener;
	}

	public void RequestRouteCompareMap(Place org, Place dest, byte[] routeIds,
			byte[] compareRouteIds) {
		mapView.requestCompareRouteMap(org, dest, routeIds, compareRouteIds);
	}

	public void setWantTrafficView(boolean isWant) {
		mapView.setWantTrafficView(isWant);
	}

	public boolean getWantTrafficView() {
		return mapView.getWantTrafficView();
	}

	public Location getCenterLocation() {
		return mapView.getCenterLocation();
	}

	public void setWantAddress(boolean isWant) {
		mapView.setWantAddress(isWant);
	}

	/**
	 * Inflates the address bubble for a dropped pin and queues its insertion at child slot 1, at
	 * the given point shifted by the map offset.
	 */
	private LinearLayout getTogglePinLayout(final Location loc, final int x,
			final int y, final String distance) {
		final LinearLayout linearView = (LinearLayout) LayoutInflater.from(mapView.getContext())
				.inflate(R.layout.rastermapview_textview, null);
		TextView sv = (TextView) linearView.findViewById(R.id.name);
		// A blank area name falls back to the parsed address, and to the not-recognized address
		// strings when that parse is empty; a null loc leaves the text unset.
		if (loc != null && loc.getAreaName().trim().length() == 0) {
			sv.setText(("".equals(Utilities.parseAddressFromLocation(loc)) ? mapView.getContext().getString(
					R.string.IDS_NOT_RECOGNIZED) + " " + mapView.getContext().getString(R.string.IDS_ADDRESS)
					: Utilities.parseAddressFromLocation(loc)));
		} else if (loc != null)
			sv.setText(loc.getAreaName());

		// A tap stores the location as entry 0 of a one-entry cache table, highlights that entry
		// and hands the cache key to UiEngine command 8009 with argument 5.
		linearView.findViewById(R.id.rasterLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loc != null) {
					Hashtable<Integer, Object> table = new Hashtable<Integer, Object>();
					table.put(0, loc);
					int key = UiEngine
							.getInstance()
							.getCacheManager()
							.saveCache((byte) 11,
									table,
									(short) 1);
					UiEngine.getInstance().getCacheManager().readCache(key)
							.setCurrentHighLight(0);
					UiEngine
							.getInstance(mapView.getContext())
							.handleUiCmd(8009,
									new Object[] { 5, key }, null);

				}
			}
		});

		// Posted so the swap runs on the view's UI thread; removing slot 1 first keeps the bubble
		// at index 1, where isBubblePop looks.
		mapView.post(new Runnable() {

			@Override
			public void run() {
				mapView.removeViewAt(1);
				mapView.setRawX(x+mapView.getMapView().getMapOffsetX());
				mapView.setRawY(y+mapView.getMapView().getMapOffsetY());
				// The bubble is as wide as its content and 80 pixels high.
				mapView.addView(linearView, 1,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 80));
			}
		});
		return linearView;
	}

	/**
	 * Converts the touched pixel to a coordinate and asks UiEngine command 8001 to reverse geocode
	 * it. The callback then places the id-mode layer and the bubble at the resolved location's
	 * pixel, not at the raw touch point.
	 */
	void togglePin(int x, int y) {

		final GPSPoint gps = mapView.getGPSfromPoint(Math.round(x),
				Math.round(y));
		UiEngine.getInstance().handleUiCmd(
				8001,
				new Object[] { Double.valueOf(gps.getLatitude()),
						Double.valueOf(gps.getLongitude()) },
				new UiEngine.UiCallBack() {

					@Override
					public void onStatusChanged(int cmd, int status,
							Object[] result) {
						// 6: reverse geocode succeeded; 3 and 5: request failed
						if (status == 6) {
							// On status 6 the reply is carried in result[1].
							RevGeocodeReply reply = (RevGeocodeReply) result[1];
							Location loc = reply.getLocation();
							Point p_fixed = mapView.getPointFromGps(loc);
							String dis = "";
							mapView.getMapView().clearIsTouch();
							// The distance is only computed when an own position is known;
							// otherwise dis stays empty.
							if (myGPSLocation != null)
								dis =" D="+ getDistanceBetweenLocation(loc,
										myGPSLocation);
							mapView.moveIdModeLayer(p_fixed.x, p_fixed.y);
							pinLocation=loc.copy();
							getTogglePinLayout(loc, p_fixed.x, p_fixed.y, dis);
							mapView.listener.dismissProgress();
						} else if (status == 3
								|| status == 5) {
							mapView.listener.dismissProgress();
							mapView.listener.downloadFail(new NBException(2));
						}
					}
				});

	}

	/**
	 * Uses the measured size; for example, a 480x800 view puts the layer at (240, 400).
	 */
	public void moveIdModeLayerCenter() {
		mapView.moveIdModeLayer(mapView.getMeasuredWidth() / 2,
				mapView.getMeasuredHeight() / 2);

	}

	public void addIdModeLayer() {
		mapView.addIdModeLayer();

	}

	/**
	 * Slot 2 is refilled with an empty View rather than just emptied, so later child indexes stay
	 * in place and isIdModeMap reads false.
	 */
	public void removeIdModeLayer() {
		mapView.removeViewAt(2);
		mapView.addView(new View(mapView.getContext()),2);
		mapView.clearTogglePin();
		
	}
	
	/**
	 * Line-of-sight distance from Spatial, formatted in the user's preferred units; the heading
	 * output is discarded.
	 */
	private String getDistanceBetweenLocation(Location loc, Location loc2) {
		double x1 = loc.getLatitude(), y1 = loc.getLongitude();
		double x2 = loc2.getLatitude(), y2 = loc2.getLongitude();

		double[] headling = new double[1];
		double val = Spatial.losDistance(x1, y1, x2, y2, headling);
		return Utilities.getDistanceByPreference(mapView.getContext(), val);
	}

	/**
	 * Fits both points into the view with a margin on one axis. A nonzero offsetX shrinks the
	 * width by twice its value (480 wide with offset 20 gives 440); otherwise a nonzero offsetY
	 * shrinks the height. When both are zero, cLat, cLon and scale are left untouched.
	 */
	public void calcZoomSearchMap(double lat1, double lon1, double lat2,
			double lon2, double[] cLat, double[] cLon, float[] scale,
			int offsetX, int offsetY) {
		if (offsetX != 0)
			Spatial.calcBoundingMap(mapView.getLayoutParams().width- offsetX * 2, mapView
					.getLayoutParams().height, lat1, lon1, lat2, lon2, 0.0f,
					cLat, cLon, scale);
		else if (offsetY != 0)
			Spatial.calcBoundingMap(mapView.getLayoutParams().width, mapView
					.getLayoutParams().height- offsetY * 2, lat1, lon1, lat2, lon2, 0.0f,
					cLat, cLon, scale);
	}

	/**
	 * Works on copies of the in/out arrays and writes them back at the end, so each output keeps
	 * its incoming value unless a branch changes it. Branches are tested in order, so the exact
	 * values 1, 2, 65536, 262144, 131072 and 16 are matched before the bit-mask tests.
	 */
	public void calcZoomedMap(int zoomType, Place place, Place searchPlace, double idLat, double idLon, GPSPosition gpsfix,
			double gpsHeadingMinSpeed, boolean gpsOrient, float maxRotateMPP,
			double[] centerLat, double[] centerLon, float[] rotate,
			float[] scale) {
		double[] cLat = new double[1];
		double[] cLon = new double[1];
		float[] rot = new float[1];
		float[] scl = new float[1];
		double[] lat1 = new double[1];
		double[] lon1 = new double[1];
		float[] scales =UiEngine.getInstance().getResourceEngine().getMapScales();
		cLat[0] = centerLat[0];
		cLon[0] = centerLon[0];
		scl[0] = scale[0];
		rot[0] = rotate[0];

		// For 1 or 2 with a null place, the incoming center, scale and rotation pass through
		// unchanged.
		if (zoomType == 1
				|| zoomType == 2) {
			if (place != null) {
				scl[0] = Utilities.getPlaceScale(place);
				cLat[0] = place.getLocation().getLatitude();
				cLon[0] = place.getLocation().getLongitude();
				rot[0] = 0.0f;
			}
		} else if (zoomType == 65536) {
			scl[0] = Utilities.getPlaceScale(searchPlace);
			cLat[0] = searchPlace.getLocation().getLatitude();
			cLon[0] = searchPlace.getLocation().getLongitude();
			rot[0] = 0.0f;
		} else if (zoomType == 262144
				|| zoomType == 131072) {
			// The only branch where rotation comes from Spatial instead of being set to 0.
			Spatial.calcGPSMap(mapView.getLayoutParams().width, mapView
					.getLayoutParams().height, scl[0], gpsfix, cLat, cLon, rot,
					gpsHeadingMinSpeed, gpsOrient, maxRotateMPP);
		} else if (zoomType == 16) {
			cLat[0] = idLat;
			cLon[0] = idLon;
			rot[0] = 0.0f;
		} else if ((zoomType & 0x10) != 0
				&& (zoomType & 0x60000) != 0) {
			Spatial.calcBoundingMap(mapView.getMeasuredWidth(),
					mapView.getMeasuredHeight(), idLat, idLon, gpsfix
							.getLatitude(), gpsfix.getLongitude(), 0.0f,
					cLat, cLon, scl);
			rot[0] = 0.0f;
		} else if (((zoomType & 1) == 0 || (zoomType & 2) == 0)
				&& (zoomType & 0x70000) != 0) {
			if ((zoomType & 0x60000) != 0) {
				lat1[0] = gpsfix.getLatitude();
				lon1[0] = gpsfix.getLongitude();
			} else {
				lat1[0] = searchPlace.getLocation().getLatitude();
				lon1[0] = searchPlace.getLocation().getLongitude();
			}
			if (place != null) {
				Spatial.calcBoundingMap(mapView.getMeasuredWidth(),
						mapView.getMeasuredHeight(), lat1[0], lon1[0], place
								.getLocation().getLatitude(), place
								.getLocation().getLongitude(), 0.0f, cLat,
						cLon, scl);
			}
			rot[0] = 0.0f;
		}
		// A scale below the first entry of the resource map scales is raised to it, so that array
		// must not be empty.
		if (scl[0] < scales[0])
			scl[0] = scales[0];
		centerLat[0] = cLat[0];
		centerLon[0] = cLon[0];
		scale[0] = scl[0];
		rotate[0] = rot[0];
	}

	public void setCompass(boolean isNeedCompass, GPSPosition gpsDate) {
		mapView.setCompass(isNeedCompass, gpsDate);

	}

	public static interface IMapTrafficHint {
		public void onTrafficHintInfo(String info);
	}

	/**
	 * Margins that setCurrentGPS passes to isOutBoundary; they start at 0.
	 */
	int visOffsetX, visOffsetY;

	/**
	 * Posts a swap of slot 1 for an empty View, keeping the child count and indexes that
	 * getTogglePinLayout and isBubblePop rely on.
	 */
	private void clearExcessTextView() {
		mapView.post(new Runnable() {

			@Override
			public void run() {
				mapView.removeViewAt(1);
				mapView.addView(new View(mapView.getContext()),1);
				
			}
		});
	}

	/**
	 * Redraws the text for the first touched mark, checking search placemarks, then traffic, then
	 * the own-location layer; with none touched, it empties slot 1.
	 */
	public void reDrawTextView() {
		RasterLayer rasterMap = mapView.getMapView();
		for (PlacemarkLayer pl : placesList)
			if (pl.poiMark.isTouch) {
				pl.reDrawTextViewContent(rasterMap.getMapOffsetX(), rasterMap
						.getMapOffsetY(), rasterMap);
				return;
			}
		for (PlacemarkLayer traffic : trafficList)
			if (traffic.poiMark.isTouch) {
				traffic.reDrawTextViewContent(rasterMap.getMapOffsetX(),
						rasterMap.getMapOffsetY(), rasterMap);
				return;
			}
		PlacemarkLayer p = getMyLocationLayer();
		if (p != null && p.poiMark.isTouch) {
			getMyLocationLayer().reDrawTextViewContent(
					rasterMap.getMapOffsetX(), rasterMap.getMapOffsetY(),
					rasterMap);
			return;
		}
		clearExcessTextView();
	}

	/**
	 * A coordinate is inside only when it lies strictly between the corners on both axes, which
	 * makes the product of its differences to the two edges negative. For example, latitude 5
	 * between 0 and 10 gives (5-0)*(5-10) = -25, so it is inside; on an edge the product is 0 and
	 * it counts as outside. If either corner is null, the result is false.
	 */
	public boolean isOutBoundary(Location loc, int offsetX, int offsetY) {

		GPSPoint bm = getBottomRight(offsetX, offsetY);
		GPSPoint tl = getTopLeft(offsetX, offsetY);
		if (bm != null && tl != null) {
			if ((loc.getLatitude() - bm.getLatitude())
					* (loc.getLatitude() - tl.getLatitude()) >= 0)
				return true;
			else if ((loc.getLongitude() - bm.getLongitude())
					* (loc.getLongitude() - tl.getLongitude()) >= 0)
				return true;
			else
				return false;

		} else
			return false;

	}
	/**
	 * Id mode is detected only by the type of child 2.
	 */
	public boolean isIdModeMap(){
		return mapView.getChildAt(2) instanceof DragView;
		
	}
	/**
	 * A bubble is showing when child 1 is a LinearLayout rather than the placeholder View.
	 */
	public boolean isBubblePop(){
		return mapView.getChildAt(1) instanceof LinearLayout;
	}
	
	public Location getPinLocation(){
		return pinLocation;
	}

	public void setTrafficHintView(IMapTrafficHint listener) {
		this.trafficTextListener = listener;
		
	}
	/**
	 * Hints are dropped when no hint listener is set.
	 */
	void setTrafficHintInfo(String info){
		if(trafficTextListener != null)
		trafficTextListener.onTrafficHintInfo(info);
	}

}
