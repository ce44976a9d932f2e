/*
 * Hosts a raster map inside a RelativeLayout with four child slots: the map image at 0, a callout
 * overlay at 1, a draggable pin layer at 2 and a traffic hint at 3. Position, zoom, traffic and
 * route changes go through request methods that back up the current RasterMapRequest, change it in
 * place and call downloadMap. downloadMap sends the request through UiEngine and refuses new
 * requests until the callback reports cancel, error or success. On success HandleMapResult decodes
 * the image, projects placemarks, route marks and traffic incidents to pixels and can cache the
 * image. On failure the backed-up request and zoom are restored.
 */
package com.jalnetec.ui.map.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.RasterMapCacheMgr;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RasterMapReply;
import com.jalnetec.app.atlasbook.core.sdk.RasterMapRequest;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.map.RasterMapInformation;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

import java.util.List;

public class MapLayer extends RelativeLayout {
	/**
	 * Callback that downloadCancel invokes after a cancelled or failed download, so a screen can
	 * leave the map.
	 */
	public interface IMapCancelListener {
		public abstract void onMapCancel();
	}

	/**
	 * Host screen that receives progress, completion and failure events for each map download,
	 * plus zoom button state.
	 */
	public interface IMapActivity {
		/**
		 * Progress type passed to showProgressDialog by downloadMap when a map download starts.
		 */
		public int mapProgress = 0;

		public int normalProgress = 1;

		public void showProgressDialog(int type);

		public void dismissProgress();

		public void downloadFail(NBException e);

		public void downloadComplete();

		public void setDownloadProgress(int progress);

		/**
		 * Receives {zoomInEnabled, zoomOutEnabled}, in the same order that checkZoomButton builds
		 * it.
		 */
		public void checkZoomWidget(boolean[] enable);
	}

	IMapCancelListener cancelListener;

	IMapActivity listener;

	/**
	 * Child at MAPINDEX that draws the downloaded bitmap and its placemarks; it is created once in
	 * initViewGroup.
	 */
	private RasterLayer mapView;

	/**
	 * The request that every download sends; request methods change it in place, and a failed
	 * download copies the backup back into it.
	 */
	private RasterMapRequest mapRequest;

	/**
	 * Result of the last successful download, used for every lat/lon and pixel conversion; it
	 * stays null until the first success.
	 */
	private RasterMapInformation mapResult;

	private List<PlacemarkLayer> itemList;

	private List<PlacemarkLayer> trafficList;

	private RasterMapControl mapController;

	/**
	 * Zoom level in 1..MAX_ZOOM; a lower number is closer in, because zoom-in buttons subtract 1.
	 */
	private int currentZoom;

	private ZoomControls zoomWidget;

	private final int MAPINDEX = 0;

	private final int TRAFFIC_TEXT_INDEX = 3;

	static final int OVERLAYINDEX = 1;

	static final int IDMODEINDEX = 2;

	/**
	 * Anchor of the overlay callout in slot 1: onLayout centres the callout on rawX and puts its
	 * bottom edge at rawY.
	 */
	private int rawX;

	private int rawY;

	private boolean zoomSupport = true;

	private boolean zoomVisual = false;

	private boolean isTrafficView = false;

	private boolean needCache = false;

	private double defaultLat = 0;

	private double defaultLon = 0;

	private int defaultZoom = 0;

	/**
	 * Set while a download is in flight; each request method returns early while it is true, and
	 * the download callback clears it.
	 */
	private Boolean lock = false;

	private Context ctx;

	private RasterMapRequest backUpRequest;

	/**
	 * Zoom level saved beside backUpRequest, so a failed download can restore currentZoom as well.
	 */
	private int backUpZoom;

	private boolean isRouteMap = false;

	/**
	 * -1 means the offsets are not computed yet; onLayout calls calcOffset only while both offsets
	 * are still -1.
	 */
	private int offsetY_land = -1;

	private int offsetX_port = -1;

	public final static int DRAGABLE = 0;

	public final static int UNDRAGABLE = 1;
      
	int parentHeight;

	int parentWidth;

	public int idModeX;

	public int idModeY;

	private int mapFlag;

	private int visOffsetX = 0;

	private int visOffsetY = 0;

	/**
	 * Only this constructor stores ctx before initialisation; the others rely on initViewGroup to
	 * set it.
	 */
	public MapLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		initFromAttributes(context, attrs);
	}

	public MapLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs);
	}

	/**
	 * With no XML attributes, the layer passes false to RasterLayer, while the attribute default
	 * read in initFromAttributes is true.
	 */
	public MapLayer(Context context) {
		super(context);
		initViewGroup(context, false);
	}

	/**
	 * Reads the MapView styleable by index: 0 sets zoom support, 2 sets traffic view, and 3
	 * becomes the flag handed to RasterLayer. isTrafficView must be set before initViewGroup,
	 * because initViewGroup copies it into the map view.
	 */
	private void initFromAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MapView);

		zoomSupport = a.getBoolean(0, true);
		isTrafficView = a.getBoolean(2, false);
		boolean f = a.getBoolean(3, true);
		initViewGroup(context, f);
		a.recycle();
	}

	/**
	 * Shows a placeholder bitmap only while the map view has no image yet; it returns false once
	 * an image is present, so a real download is never overwritten.
	 */
	public boolean setInitMapImage(Bitmap map) {
		if ((mapView != null) && (mapView.getMaps() == null)) {
			mapView.setMapImage(map);
			return true;
		}
		return false;
	}

	RasterLayer getMapView() {
		return mapView;
	}

	/**
	 * Slot 1 is placed above the (rawX, rawY) anchor, for example a 100x40 callout at (200, 300)
	 * spans 150..250 by 260..300. All other visible children are pinned at the padding origin with
	 * their measured size.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (i == 1) {
				child.layout(rawX - child.getMeasuredWidth() / 2, rawY - child.getMeasuredHeight(),
						rawX + child.getMeasuredWidth() / 2, rawY);
			} else if (child.getVisibility() != GONE) {
				final int childLeft = getPaddingLeft();
				final int childTop = getPaddingTop();
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop
						+ child.getMeasuredHeight());
			}
		}

		// Offsets need measured sizes for this layer and its parent, so they are computed on the
		// first layout pass and then kept.
		if ((offsetY_land == -1) && (offsetX_port == -1)) {
			calcOffset();
			setMapOffset();

		}

		// When the last requested image is smaller than the view in either dimension, the map is
		// reloaded at the default zoom. The reload happens only if both default coordinates are
		// non-zero.
		if ((mapRequest.getImageHeight() < getMeasuredHeight())
				|| (mapRequest.getImageWidth() < getMeasuredWidth())) {
			currentZoom = defaultZoom;
			if ((defaultLat != 0) && (defaultLon != 0)) {
				requestRasterMap(defaultLat, defaultLon, defaultZoom);
			}
		}
	}

	/**
	 * Finds the parent's size the same way getVisibleWidth and getVisibleHeight do: the measured
	 * size for FrameLayout and LinearLayout parents, the display size for RelativeLayout parents,
	 * and 0 for any other parent.
	 */
	private void calcOffset() {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		int parent_height = 0;
		int parent_width = 0;
		if (this.getParent() instanceof FrameLayout) {
			parent_height = ((FrameLayout) this.getParent()).getMeasuredHeight();
			parent_width = ((FrameLayout) this.getParent()).getMeasuredWidth();
		} else if (this.getParent() instanceof RelativeLayout) {
			parent_height = wm.getDefaultDisplay().getHeight();
			parent_width = wm.getDefaultDisplay().getWidth();
		} else if (this.getParent() instanceof LinearLayout) {
			parent_height = ((LinearLayout) this.getParent()).getMeasuredHeight();
			parent_width = ((LinearLayout) this.getParent()).getMeasuredWidth();
		}

		parentHeight = parent_height;
		parentWidth = parent_width;

		// In portrait, for example, a parent width of 480 and a layer width of 800 give
		// offsetX_port = 240 - 400 = -160 and visOffsetX = (800 - 480) / 2 = 160. The map shifts
		// left by 160 so that its centre lines up with the parent's centre.
		if (wm.getDefaultDisplay().getHeight() > wm.getDefaultDisplay().getWidth()) {
			offsetX_port = (parent_width / 2) - (this.getMeasuredWidth() / 2);
			offsetY_land = (parent_width / 2) - (this.getMeasuredWidth() / 2);
			visOffsetX = (this.getMeasuredWidth() - parentWidth) / 2;
			visOffsetY = (this.getMeasuredHeight() - parentWidth) / 2;
		} else {
			offsetY_land = (parent_height / 2) - (this.getMeasuredHeight() / 2);
			offsetX_port = (parent_height / 2) - (this.getMeasuredHeight() / 2);
			visOffsetX = (this.getMeasuredWidth() - parentHeight) / 2;
			visOffsetY = (this.getMeasuredHeight() - parentHeight) / 2;
		}
	}

	/**
	 * Applies only the offset for the axis of the current orientation and zeroes the other axis,
	 * on both the map view and the controller.
	 */
	private void setMapOffset() {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		if (wm.getDefaultDisplay().getHeight() > wm.getDefaultDisplay().getWidth()) {
			mapView.setMapOffsetX(offsetX_port);
			mapView.setMapOffsetY(0);
			mapController.visOffsetX = visOffsetX;
			mapController.visOffsetY = 0;
		} else {
			mapView.setMapOffsetY(offsetY_land);
			mapView.setMapOffsetX(0);
			mapController.visOffsetX = 0;
			mapController.visOffsetY = visOffsetY;
		}
	}

	

	/**
	 * Reapplies the offsets for the new orientation, then repositions whatever depends on them.
	 * The callout of the first touched placemark is redrawn, checking POIs first, then traffic,
	 * then the user's location. Those early returns skip the final invalidate; with no touched
	 * mark, the callout follows the drag pin.
	 */
	void setOrientation(int o) {
		switch (o) {
		case Configuration.ORIENTATION_PORTRAIT:
			mapView.setMapOffsetX(offsetX_port);
			mapView.setMapOffsetY(0);
			mapController.visOffsetX = visOffsetX;
			mapController.visOffsetY = 0;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mapView.setMapOffsetX(0);
			mapView.setMapOffsetY(offsetY_land);
			mapController.visOffsetX = 0;
			mapController.visOffsetY = visOffsetY;
			break;

		default:
			break;
		}
		if (isChildViewFill(MapLayer.IDMODEINDEX)) {
			DragView child = (DragView) getChildAt(IDMODEINDEX);
			child.setOffset(mapView.getMapOffsetX(), mapView.getMapOffsetY());
		}
		if (isChildViewFill(MapLayer.OVERLAYINDEX)) {
			for (PlacemarkLayer item : itemList) {
				if (item.poiMark.isTouch) {					
					item.reDrawTextViewContent(mapView.getMapOffsetX(), mapView.getMapOffsetY(),
							mapView);
					return;
				}
			}
			for (PlacemarkLayer item : trafficList) {
				if (item.poiMark.isTouch) {
					item.reDrawTextViewContent(mapView.getMapOffsetX(), mapView.getMapOffsetY(),
							mapView);
					return;
				}
			}
			if (mapController.getMyLocationLayer() != null) {
				if (mapController.getMyLocationLayer().poiMark.isTouch){
					mapController.getMyLocationLayer().reDrawTextViewContent(mapView.getMapOffsetX(), mapView.getMapOffsetY(),
							mapView);
					return;
				}
			}
			if (isChildViewFill(MapLayer.IDMODEINDEX)) {
				DragView child = (DragView) getChildAt(IDMODEINDEX);
				// The pin point is in map coordinates, so the current map offset is added to turn
				// it into the layout coordinates that the callout anchor uses.
				rawX = child.getPoint().x + mapView.getMapOffsetX();
				rawY = child.getPoint().y + mapView.getMapOffsetY();
				this.getChildAt(MapLayer.OVERLAYINDEX).layout(rawX - (this.getChildAt(OVERLAYINDEX).getMeasuredWidth()/ 2) ,
						rawY - this.getChildAt(OVERLAYINDEX).getMeasuredHeight(),
						rawX + (this.getChildAt(OVERLAYINDEX).getMeasuredWidth()/ 2), rawY);
			}

		}
		mapView.invalidate();
	}

	/**
	 * Slots hold plain placeholder Views until real content arrives: slot 1 counts as filled only
	 * when it holds a LinearLayout, and slot 2 only when it holds a DragView. Slot 0 always counts
	 * as filled, and any other index never does.
	 */
	boolean isChildViewFill(int index) {
		boolean isFill = false;
		switch (index) {
		case MAPINDEX:
			isFill = true;
			break;
		case OVERLAYINDEX:
			isFill = getChildAt(index) instanceof LinearLayout ? true : false;
			break;
		case IDMODEINDEX:
			isFill = getChildAt(index) instanceof DragView ? true : false;
			break;
		default:
			break;
		}
		return isFill;
	}

	/**
	 * A display taller than wide counts as portrait; a square display counts as landscape.
	 */
	int getOrientation() {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		return (wm.getDefaultDisplay().getHeight() > wm.getDefaultDisplay().getWidth()) ? Configuration.ORIENTATION_PORTRAIT
				: Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Children are measured so that onLayout can read their sizes, but their sizes are not added
	 * to this layer's own size. That size comes from padding and background minimums resolved
	 * against the specs, so in practice it follows the parent's constraints.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}

		maxWidth += getPaddingLeft() + getPaddingRight();
		maxHeight += getPaddingTop() + getPaddingBottom();

		Drawable drawable = getBackground();
		if (drawable != null) {
			maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
			maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
		}

		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight,
				heightMeasureSpec));
	}

	/**
	 * Adds the four children in index order, so that MAPINDEX, OVERLAYINDEX, IDMODEINDEX and
	 * TRAFFIC_TEXT_INDEX match child positions. The map view must exist before getController,
	 * because the controller is created from this layer.
	 */
	private void initViewGroup(Context context, boolean f) {
		setBackgroundResource(com.alvedor.ADR6300.R.drawable.map_tile);

		mapView = new RasterLayer(context, this, f);
		mapView.setTrafficView(isTrafficView);

		mapRequest = new RasterMapRequest();

		ctx = context;
		LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(mapView, MAPINDEX, layParams);
		this.addView(new View(this.getContext()), OVERLAYINDEX);
		this.addView(new View(this.getContext()), IDMODEINDEX);
		this.addView(new View(this.getContext()), TRAFFIC_TEXT_INDEX);

		itemList = getController().getPlacemarkList();
		trafficList = getController().getTrafficList();
	}

	/**
	 * Enables zoom in above level 1 and zoom out below MAX_ZOOM; for example, at level 1 only zoom
	 * out stays enabled.
	 */
	private void checkZoomWidget() {
		if (currentZoom > 1) {
			zoomWidget.setIsZoomInEnabled(true);
		} else {
			zoomWidget.setIsZoomInEnabled(false);
		}

		if (currentZoom < UiEngine.getInstance(ctx).getConfigEngine().getMAX_ZOOM()) {
			zoomWidget.setIsZoomOutEnabled(true);
		} else {
			zoomWidget.setIsZoomOutEnabled(false);
		}

	}

	/**
	 * Sends the same in/out state to the host screen as checkZoomWidget applies to the on-screen
	 * widget: level 1 or below gives {false, true}, below max gives {true, true}, and max gives
	 * {true, false}.
	 */
	private void checkZoomButton() {
		if (MapLayer.this.listener != null) {
			if (currentZoom <= 1) {
				listener.checkZoomWidget(new boolean[] { false, true });
			} else if (currentZoom < UiEngine.getInstance(ctx).getConfigEngine().getMAX_ZOOM()) {
				listener.checkZoomWidget(new boolean[] { true, true });
			} else {
				listener.checkZoomWidget(new boolean[] { true, false });
			}
		}
	}

	public void setZoomSupport(boolean v) {
		this.zoomSupport = v;
	}

	public void setIMapActivity(IMapActivity activity) {
		this.listener = activity;
	}

	/**
	 * Creates the controller lazily on first use; initViewGroup calls this, so the controller
	 * exists before any placemark list is read.
	 */
	public RasterMapControl getController() {
		if (mapController == null) {
			mapController = new RasterMapControl(this);
		}
		return mapController;
	}

	/**
	 * Drops the host listener and empties both placemark lists, so later downloads report to
	 * nobody and draw no POIs until new ones are added.
	 */
	public void releaseResources() {
		listener = null;
		itemList.clear();
		trafficList.clear();
	}

	/**
	 * Requests with a zoom outside 1..MAX_ZOOM, or sent while a download runs, are ignored. The
	 * current request is backed up before it is changed, so that a failed download can restore it.
	 */
	void requestRasterMap(double lat, double lng, int zoom) {
		if (lock)
			return;
		if ((zoom <= UiEngine.getInstance(ctx).getConfigEngine().getMAX_ZOOM()) && (zoom > 0)) {
			backUpMapState(mapRequest, currentZoom);

			mapRequest.setPosition(lat, lng);
			mapRequest.setScale(UiEngine.getInstance(ctx).getConfigEngine().getScaleByZoom(zoom));

			currentZoom = zoom;

			downloadMap();
		}
	}

	void setWantTrafficView(boolean isWant) {
		if (lock)
			return;
		backUpMapState(mapRequest, currentZoom);

		mapRequest.setWantTraffic(isWant);
		downloadMap();
	}

	boolean getWantTrafficView() {
		return mapRequest.isWantTraffic();
	}

	/**
	 * Only changes the request, without downloading; the flag takes effect with the next download.
	 */
	void setWantAddress(boolean isWant) {
		mapRequest.setWantAddress(isWant);
	}

	/**
	 * Requires a completed download, because it reads the center from mapResult.
	 */
	Location getCenterLocation() {
		if (mapResult.getCenterLocation() != null) {
			return mapResult.getCenterLocation();
		} else {
			return null;
		}
	}

	/**
	 * Fits the route origin and the current navigation position into the view. The scale is raised
	 * to at least 1 and then tripled: for example, a fitted scale of 0.5 becomes 3 and 2 becomes
	 * 6. No backup is taken here, so a failure restores the state from the previous backed-up
	 * request.
	 */
	void requestNavFollowMap(ITrip trip) {
		double[] clat = new double[1];
		double[] clon = new double[1];
		float[] s = new float[1];
		Location loc1 = new Location();
		loc1 = trip.getRouteInfo().getOrigin().getLocation().copy();

		double dLat = trip.getNavigationState().getLatitude();
		double dLon = trip.getNavigationState().getLongitude();
		Spatial.calcBoundingMap(getLayoutParams().width, getLayoutParams().height, loc1
				.getLatitude(), loc1.getLongitude(), dLat, dLon, 0, clat, clon, s);
		mapRequest.setPosition(clat[0], clon[0]);
		mapRequest.setScale((s[0] > 1 ? s[0] : 1) * 3);
		mapRequest.setRouteIds(trip.getRouteInfo().getRouteID());

		downloadMap();
	}

	/**
	 * Collects the origin at index 0, the destination at index 1 and each maneuver point after
	 * them, then sorts latitudes and longitudes independently. This yields the bounding box
	 * corners without keeping point pairs together.
	 */
	void requestRouteMap(RouteInformation routeInfo) {
		Place sPlace = routeInfo.getOrigin();
		Place dPlace = routeInfo.getDestination();
		double[] lats = new double[routeInfo.getManeuverCount() + 2];
		lats[0] = sPlace.getLocation().getLatitude();
		lats[1] = dPlace.getLocation().getLatitude();
		double[] lons = new double[routeInfo.getManeuverCount() + 2];
		lons[0] = sPlace.getLocation().getLongitude();
		lons[1] = dPlace.getLocation().getLongitude();
		for (int i = 0; i < routeInfo.getManeuverCount(); i++) {
			lats[i + 2] = routeInfo.getManeuver(i).getPoint().latitude;
			lons[i + 2] = routeInfo.getManeuver(i).getPoint().longitude;
		}
		
		for(int i=0; i<lats.length; i++) {
			for(int j=i+1; j<lats.length; j++) {
				if(lats[i] > lats[j]) {
					double t;
					t = lats[j];
					lats[j] = lats[i];
					lats[i] = t;
				}
				if(lons[i] > lons[j]) {
					// sort lats and lons separately, ascending
					double t;
					t = lons[j];
					lons[j] = lons[i];
					lons[i] = t;
				}
			}
		}
		// With n maneuvers the arrays hold n + 2 values, so index n + 1 is the last one and holds
		// the maximum after sorting.
		double minLat = lats[0];
		double maxLat = lats[routeInfo.getManeuverCount() + 1];
		double minLon = lons[0];
		double maxLon = lons[routeInfo.getManeuverCount() + 1];

		// 1. calculate the center point
		// 2. and zoom scale
		double[] lat = new double[4];
		double[] lon = new double[4];
		float[] scales = new float[4];
		// Origin and destination marks are built before the download, so HandleMapResult can
		// project them onto the new image.
		Bitmap bitmap_org = BitmapFactory.decodeResource(getResources(), com.alvedor.ADR6300.R.drawable.gps_location);
		mapView.route_org_mark = new BitmapPlacemark(bitmap_org, bitmap_org, "", "", new GPSPoint(
				routeInfo.getOrigin().getLocation().copy().getLatitude(), routeInfo.getOrigin()
						.getLocation().copy().getLongitude()), null);
		Bitmap bitmap_src = BitmapFactory.decodeResource(getResources(), com.alvedor.ADR6300.R.drawable.dt);
		mapView.route_dest_mark = new BitmapPlacemark(Bitmap.createScaledBitmap(bitmap_src, 32, 32,
				true), Bitmap.createScaledBitmap(bitmap_src, 32, 32, true), "", "", new GPSPoint(
				routeInfo.getDestination().getLocation().copy().getLatitude(), routeInfo
						.getDestination().getLocation().copy().getLongitude()), null);

		// The box is fitted into the view minus the origin icon size, so marks on the edge of the
		// box stay fully visible.
		Spatial.calcBoundingMap(getLayoutParams().width - bitmap_org.getWidth(), getLayoutParams().height
				- bitmap_org.getHeight(), minLat, minLon, maxLat, maxLon, 0, lat, lon, scales);
		mapRequest.setPosition(lat[0], lon[0]);
		mapRequest.setScale(scales[0]);

		mapRequest.setRouteIds(routeInfo.getRouteID());

		// Once set, nothing in this class clears the flag, so later results on this layer skip
		// traffic incidents and show the no-traffic hint as a view.
		isRouteMap = true;

		downloadMap();

	}

	/**
	 * Fits both places into the view and sends both route id sets, so one image shows the two
	 * routes together.
	 */
	void requestCompareRouteMap(Place sPlace, Place dPlace, byte[] routeIds, byte[] routeIds2) {
		double[] lats = new double[4];
		double[] lons = new double[4];

		float[] scales = new float[4];

		Spatial.calcBoundingMap(getLayoutParams().width, getLayoutParams().height, sPlace
				.getLocation().getLatitude(), sPlace.getLocation().getLongitude(), dPlace
				.getLocation().getLatitude(), dPlace.getLocation().getLongitude(), 0, lats, lons, scales);
		mapRequest.setPosition(lats[0], lons[0]);
		mapRequest.setScale(scales[0]);

		mapRequest.setRouteIds(routeIds);
		mapRequest.setCompareRouteIds(routeIds2);

		downloadMap();

	}

	/**
	 * Reuses a single backup object, so only the state before the latest request can be restored.
	 */
	private void backUpMapState(RasterMapRequest r, int z) {
		if (backUpRequest == null) {
			backUpRequest = new RasterMapRequest();
		}
		copyMapRequest(r, backUpRequest);

		backUpZoom = z;
	}

	/**
	 * Copies size, position, rotation, scale, traffic and address flags but not route ids. A null
	 * source makes the restore do nothing, which happens when no backup has been taken yet.
	 */
	private void copyMapRequest(RasterMapRequest o, RasterMapRequest n) {
		if (o == null)
			return;
		n.setImageSize(o.getImageWidth(), o.getImageHeight());
		n.setPosition(o.getLat(), o.getLon());
		n.setRoate(o.getRoate());
		n.setScale(o.getScale());
		n.setWantTraffic(o.isWantTraffic());
		n.setWantAddress(o.isWantAddress());
	}

	/**
	 * Shared by both panMap overloads: it keeps the given rotation and scale and only moves the
	 * center.
	 */
	private void setupLocation(double lat, double lng, float r, float s) {
		if (lock)
			return;
		backUpMapState(mapRequest, currentZoom);

		mapRequest.setPosition(lat, lng);
		mapRequest.setRoate(r);
		mapRequest.setScale(s);
		downloadMap();
	}

	/**
	 * Does not check the level range; zoomIn, zoomOut and the widget listeners keep it within
	 * 1..MAX_ZOOM before calling.
	 */
	void setZoomLevel(int level) {
		if (lock)
			return;
		backUpMapState(mapRequest, currentZoom);
		mapRequest.setScale(UiEngine.getInstance(ctx).getConfigEngine().getScaleByZoom(level));
		currentZoom = level;

		downloadMap();
	}

	/**
	 * Reads the requested center rather than the downloaded one, so it already reflects a pan
	 * while the download is still pending.
	 */
	GPSPoint getCenterGeoPoint() {
		return new GPSPoint(mapRequest.getLat(), mapRequest.getLon());
	}

	private void downloadFailure(NBException e) {
		if (listener != null) {
			listener.downloadFail(e);
		}
		downloadCancel();
	}

	private void downloadCancel() {
		if (cancelListener != null) {
			cancelListener.onMapCancel();
		}
	}

	/**
	 * The layer's measured size sets the image size, or its layout params before the first measure
	 * pass. Handlers for cancel and both error statuses restore the backup request and zoom,
	 * redraw the previous bitmap and re-enable touch. Touch is disabled once the download reports
	 * that it has started.
	 */
	private synchronized void downloadMap() {
		synchronized (lock) {
			if (lock)
				return;
		}
		// From here until the callback clears lock, every request method returns early, so only
		// one download is ever in flight.
		lock = true;
		if ((MapLayer.this.getMeasuredWidth() != 0) && (MapLayer.this.getMeasuredHeight() != 0)) {
			mapRequest.setImageSize(MapLayer.this.getMeasuredWidth(), MapLayer.this
					.getMeasuredHeight());
		} else {
			mapRequest.setImageSize(MapLayer.this.getLayoutParams().width, MapLayer.this
					.getLayoutParams().height);
		}
		if (listener != null) {
			listener.showProgressDialog(IMapActivity.mapProgress);
		}
		UiEngine.getInstance(ctx).handleUiCmd(101,
				new Object[] { mapRequest }, new UiEngine.UiCallBack() {

					public void onStatusChanged(int who, int how, Object[] param) {
						switch (how) {

						case 0:
							// download cancelled
							lock = false;
							copyMapRequest(backUpRequest, mapRequest);

							currentZoom = backUpZoom;
							checkZoomButton();

							if (listener != null) {
								listener.dismissProgress();
							}
							downloadCancel();

							mapView.setMapImage(mapView.getMaps());
							mapView.setTouchable(true);
							break;

						case 5:
							// undefined error
							lock = false;
							copyMapRequest(backUpRequest, mapRequest);

							currentZoom = backUpZoom;
							checkZoomButton();
							downloadFailure(new NBException(2002, ""));
							mapView.setMapImage(mapView.getMaps());
							mapView.setTouchable(true);
							break;
						case 3:
							// error reported by the engine
							lock = false;
							copyMapRequest(backUpRequest, mapRequest);

							currentZoom = backUpZoom;
							checkZoomButton();

							NimExceptionReply e = (NimExceptionReply) param[1];
							downloadFailure(e.getException());
							NimAppException ee = new NimAppException(e.getException().getErrorCode(), this, e
									.getException());
							Nimlog.e(this, ee.getMessage());

							mapView.setMapImage(mapView.getMaps());
							mapView.setTouchable(true);
							break;

						case 4:
							// download started
							mapView.setTouchable(false);
							break;

						case 6:
							// download succeeded
							RasterMapReply mapReply = (RasterMapReply) param[1];

							mapView.setTouchable(true);

							try {
								HandleMapResult(mapReply);
								checkZoomButton();
								lock = false;
							} catch (NimAppException e1) {
								lock = false;
								copyMapRequest(backUpRequest, mapRequest);

								currentZoom = backUpZoom;
								checkZoomButton();

								downloadFailure(new NBException(2001, ""));
								Nimlog.e(this, e1.getMessage());
							}

							break;

						case 2:
							// progress update
							if (listener != null) {
								// param[0] carries the progress as an Integer.
								listener.setDownloadProgress((Integer) param[0]);
							}
							break;
						}

					}
				});

	}

	/**
	 * Returns the position of the first touched traffic mark, or a new empty Location when none is
	 * touched. HandleMapResult uses it to keep the selection across the rebuild.
	 */
	private Location getTouchTrafficPlace() {
		Location loc = new Location();
		for (PlacemarkLayer pl : mapController.getTrafficList()) {
			if (pl.poiMark.isTouch) {
				loc.setLatLon(pl.poiMark.m_latitude, pl.poiMark.m_longitude);
				break;
			}
		}
		return loc;
	}

	/**
	 * Every projection uses the new result's transform. POIs and the user's location use the
	 * measured size, while the route marks use the layout params size, matching how
	 * requestRouteMap fitted them.
	 */
	private void HandleMapResult(RasterMapReply map) throws NimAppException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(map.getMapResult().getImageData(), 0, map
				.getMapResult().getImageData().length);
		mapResult = map.getMapResult();
		for (PlacemarkLayer item : itemList) {
			int[] point = map.getMapResult().transformLLToMap(MapLayer.this.getPaddingLeft(),
					MapLayer.this.getPaddingTop(), MapLayer.this.getMeasuredWidth(),
					MapLayer.this.getMeasuredHeight(), item.poiMark.m_latitude,
					item.poiMark.m_longitude);
			item.poiMark.pixelPoint = new Point(point[0], point[1]);
		}
		if (mapController.getMyLocationLayer() != null) {
			PlacemarkLayer item = mapController.getMyLocationLayer();
			int[] point = map.getMapResult().transformLLToMap(MapLayer.this.getPaddingLeft(),
					MapLayer.this.getPaddingTop(), MapLayer.this.getMeasuredWidth(),
					MapLayer.this.getMeasuredHeight(), item.poiMark.m_latitude,
					item.poiMark.m_longitude);
			item.poiMark.pixelPoint = new Point(point[0], point[1]);
		}

		if ((mapView.route_dest_mark != null) && (mapView.route_org_mark != null)) {
			int[] point_dest = map.getMapResult().transformLLToMap(MapLayer.this.getPaddingLeft(),
					MapLayer.this.getPaddingTop(), MapLayer.this.getLayoutParams().width,
					MapLayer.this.getLayoutParams().height, mapView.route_dest_mark.m_latitude,
					mapView.route_dest_mark.m_longitude);
			mapView.route_dest_mark.pixelPoint = new Point(point_dest[0], point_dest[1]);
			int[] point_org = map.getMapResult().transformLLToMap(MapLayer.this.getPaddingLeft(),
					MapLayer.this.getPaddingTop(), MapLayer.this.getLayoutParams().width,
					MapLayer.this.getLayoutParams().height, mapView.route_org_mark.m_latitude,
					mapView.route_org_mark.m_longitude);
			mapView.route_org_mark.pixelPoint = new Point(point_org[0], point_org[1]);
		}

		// The touched position must be read before the traffic lists are cleared, because the
		// lists are rebuilt below.
		Location trafficTouchLocation = getTouchTrafficPlace();
		mapController.getTrafficList().clear();
		mapController.getTrafficIncidentList().clear();
		// rebuild the traffic placemark list, keeping the touched incident
		if ((map.getTrafficResult().getResultCount() != 0) && (!isRouteMap)) {
			mapView.setPrepare(false);

			for (int i = 0; i < map.getTrafficResult().getResultCount(); i++) {
				TrafficIncidentPlace p = map.getTrafficResult().getPOI(i).getTrafficIncidentPlace();

				int[] point = map.getMapResult()
						.transformLLToMap(MapLayer.this.getPaddingLeft(),
								MapLayer.this.getPaddingTop(), MapLayer.this.getMeasuredWidth(),
								MapLayer.this.getMeasuredHeight(),
								p.getLocation().getLatitude(), p.getLocation().getLongitude());
				Point point1 = new Point(point[0], point[1]);

				BitmapPlacemark bpl = new TrafficIncident(ctx, p.getRoad(), p.getDescription(),
						new GPSPoint(p.getLocation().getLatitude(), p.getLocation()
								.getLongitude()), point1, p.getSeverity());
				Intent intent = new Intent();
				intent.putExtra("map_poi_handle_type", 3);
				PlacemarkLayer item = new PlacemarkLayer(ctx, bpl, i, intent);
				// A new incident inherits the touched state only when its coordinates are exactly
				// equal to the previously touched one.
				if ((trafficTouchLocation.getLatitude() == bpl.m_latitude)
						&& (trafficTouchLocation.getLongitude() == bpl.m_longitude)) {
					bpl.isTouch = true;
				}
				item.isFirstDraw = true;
				mapController.getTrafficList().add(item);
				mapController.getTrafficIncidentList().add(p);
			}
		}
		if (mapView != null) {
			mapView.setPrepare(true);
			mapView.setMapImage(bitmap);
		}
		mapController.setTrafficHintInfo(null);
		// Posted so that the view changes run on the UI thread. The traffic hint slot is hidden
		// first, and the hint text is set only when traffic was requested but the result has none.
		// Route maps also get a visible hint view.
		post(new Runnable() {
			public void run() {
				MapLayer.this.getChildAt(MapLayer.this.TRAFFIC_TEXT_INDEX).setVisibility(GONE);
				if (mapRequest.isWantTraffic() && !mapResult.hasTraffic()) {
					mapController.setTrafficHintInfo(getContext().getResources().getString(
							com.alvedor.ADR6300.R.string.IDS_NO_TRAFFIC_INFO));
					if (isRouteMap) {
						MapLayer.this.constructTrafficHint();
					}

				}
			}
		});
		if (listener != null) {
			listener.dismissProgress();
			listener.downloadComplete();
		}
		// Stores the image and the requested center under the fixed key 1, inserting on the first
		// save and updating afterwards, so only one cached map exists.
		if (needCache) {
			final RasterMapCacheMgr.MapCache mc = new RasterMapCacheMgr.MapCache();
			mc.img = map.getMapResult().getImageData();
			mc.createDate = System.currentTimeMillis();
			mc.gps = new GPSPoint(MapLayer.this.mapRequest.getLat(),
					MapLayer.this.mapRequest.getLon());
			if (UiEngine.getInstance().getDBEngine().getCacheMapMgr().fetch(1L) == null) {
				UiEngine.getInstance().getDBEngine().getCacheMapMgr().insert(mc);
			} else {
				UiEngine.getInstance().getDBEngine().getCacheMapMgr().update(mc, 1L);
			}
		}
	}

	/**
	 * Replaces the placeholder in the traffic text slot with a full-size RelativeLayout that holds
	 * the hint text centred at the bottom.
	 */
	private void constructTrafficHint() {
		TextView hintView = new TextView(this.getContext());
		hintView.setBackgroundColor(getResources().getColor(com.alvedor.ADR6300.R.color.eden_gray));
		hintView.setTextAppearance(this.getContext(), com.alvedor.ADR6300.R.style.LabelHeaderStyle);
		hintView.setText(com.alvedor.ADR6300.R.string.IDS_NO_TRAFFIC_INFO);
		RelativeLayout layout = new RelativeLayout(this.getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(hintView, params);
		this.removeViewAt(TRAFFIC_TEXT_INDEX);
		this.addView(layout, TRAFFIC_TEXT_INDEX, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void setDefaultLat(double lat) {
		defaultLat = lat;
	}

	public void setDefaultLon(double lon) {
		defaultLon = lon;
	}

	/**
	 * Levels outside 1..MAX_ZOOM are ignored, and the previous default is kept.
	 */
	public void setDefaultZoom(int z) {
		if ((z <= UiEngine.getInstance(ctx).getConfigEngine().getMAX_ZOOM()) && (z > 0)) {
			defaultZoom = z;
		}
	}

	/**
	 * The two ints are pixel deltas: lon shifts x and lat shifts y from the visible centre. The
	 * shifted point is converted to lat/lon, then longitude wraps and latitude clamps: for
	 * example, a longitude of 185 becomes -175 and a latitude of 95 becomes 90.
	 */
	void panMap(int lat, int lon) {
		double cLat = mapRequest.getLat();
		double cLon = mapRequest.getLon();
		float zoom = mapRequest.getScale();
		float rotate = mapRequest.getRoate();

		Point centerPoint = new Point(getLeft() + (getVisibleWidth() >> 1) + lon, getTop()
				+ (getVisibleHeight() >> 1) + lat);

		double[] geoPoint = mapResult.transformMapToLL(getLeft(), getTop(), getVisibleWidth(),
				getVisibleHeight(), centerPoint.x, centerPoint.y);
		cLat = geoPoint[0];
		cLon = geoPoint[1];
		// wrap the new center back into valid coordinate ranges
		if (cLon <= -180) {
			cLon += 360;
		} else if (cLon >= 180) {
			cLon -= 360;
		}
		if (cLat <= -90) {
			cLat = -90;
		} else if (cLat >= 90) {
			cLat = 90;
		}

		setupLocation(cLat, cLon, rotate, zoom);
	}

	void panMap(double cLat, double cLon) {
		float zoom = mapRequest.getScale();
		float rotate = mapRequest.getRoate();

		setupLocation(cLat, cLon, rotate, zoom);
	}

	/**
	 * Uses the same parent rules as calcOffset, and returns 0 for any other parent type.
	 */
	int getVisibleHeight() {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		int parent_height = 0;
		if (this.getParent() instanceof FrameLayout) {
			parent_height = ((FrameLayout) this.getParent()).getMeasuredHeight();
		} else if (this.getParent() instanceof RelativeLayout) {
			parent_height = wm.getDefaultDisplay().getHeight();
		} else if (this.getParent() instanceof LinearLayout) {
			parent_height = ((LinearLayout) this.getParent()).getMeasuredHeight();
		}
		return parent_height;
	}

	int getVisibleWidth() {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		int parent_width = 0;
		if (this.getParent() instanceof FrameLayout) {
			parent_width = ((FrameLayout) this.getParent()).getMeasuredWidth();
		} else if (this.getParent() instanceof RelativeLayout) {
			parent_width = wm.getDefaultDisplay().getWidth();
		} else if (this.getParent() instanceof LinearLayout) {
			parent_width = ((LinearLayout) this.getParent()).getMeasuredWidth();
		}
		return parent_width;
	}

	void setRawX(int x) {
		rawX = x;
	}

	void setRawY(int y) {
		rawY = y;
	}

	int getRawX() {
		return rawX;
	}

	int getRawY() {
		return rawY;
	}

	/**
	 * The Handler uses the calling thread's looper, so this must run on the UI thread. Showing the
	 * controls schedules a hide after 4000 ms, and each zoom click or touch while shown restarts
	 * that timer.
	 */
	void setZoomControls(ZoomControls zc) {
		this.zoomWidget = zc;

		if (zoomSupport && (zoomWidget != null)) {
			// message 0 shows the zoom controls, message 1 hides them
			final Handler osHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 0) {
						zoomWidget.show();
						zoomVisual = true;
						checkZoomWidget();
						this.sendEmptyMessageDelayed(1, 4000);
					} else if (msg.what == 1) {
						zoomWidget.hide();
						zoomVisual = false;
					}
				}
			};

			zoomWidget.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (currentZoom > 1) {
						setZoomLevel(currentZoom - 1);
					}
					checkZoomWidget();
					osHandler.removeMessages(1);
					osHandler.sendEmptyMessageDelayed(1, 4000);
				}
			});

			zoomWidget.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (currentZoom < UiEngine.getInstance(ctx).getConfigEngine().getMAX_ZOOM()) {
						setZoomLevel(currentZoom + 1);
					}
					checkZoomWidget();
					osHandler.removeMessages(1);
					osHandler.sendEmptyMessageDelayed(1, 4000);
				}
			});

			// Returning false lets the map view still handle the touch for dragging after the
			// controls are shown.
			mapView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if ((event.getAction() == MotionEvent.ACTION_DOWN) && (!zoomVisual)) {
						osHandler.sendEmptyMessage(0);
					}
					if ((event.getAction() == MotionEvent.ACTION_DOWN) && zoomVisual) {
						osHandler.removeMessages(1);
						osHandler.sendEmptyMessageDelayed(1, 4000);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Swaps any callout in slot 1 for a blank placeholder, so each POI redraw starts with no open
	 * callout.
	 */
	private void checkOverlay() {
		removeViewAt(OVERLAYINDEX);
		addView(new View(ctx), OVERLAYINDEX);
	}

	/**
	 * Requires a completed download for the projection. Each POI is reprojected and flagged for a
	 * first draw, and postInvalidate lets this be called from any thread.
	 */
	void drawPOIs() {
		checkOverlay();
		for (PlacemarkLayer item : itemList) {
			int[] point = mapResult.transformLLToMap(getPaddingLeft(), getPaddingTop(),
					getMeasuredWidth(), getMeasuredHeight(), item.poiMark.m_latitude,
					item.poiMark.m_longitude);
			item.poiMark.pixelPoint = new Point(point[0], point[1]);
			item.isFirstDraw = true;
		}
		if (this.getController().getMyLocationLayer() != null) {
			this.getController().getMyLocationLayer().isFirstDraw = true;
		}
		mapView.postInvalidate();
	}

	void drawTrafficPOIs() {
		for (PlacemarkLayer item : trafficList) {
			item.isFirstDraw = true;
		}
		mapView.setTrafficView(true);
		mapView.postInvalidate();
	}

	/**
	 * Does nothing before the first download. isPopup decides whether the location mark shows as
	 * touched after mapView.clearIsTouch() runs.
	 */
	void drawMyCurrentLocation(boolean isPopup) {
		if (mapResult != null) {
			mapView.clearIsTouch();
			PlacemarkLayer item = mapController.getMyLocationLayer();
			int[] point = mapResult.transformLLToMap(getPaddingLeft(), getPaddingTop(),
					getMeasuredWidth(), getMeasuredHeight(), item.poiMark.m_latitude,
					item.poiMark.m_longitude);
			item.poiMark.pixelPoint = new Point(point[0], point[1]);
			item.poiMark.isTouch = isPopup;
			item.isFirstDraw = true;
			mapView.postInvalidate();
		}
	}

	void hiddenTrafficPOIs() {
		mapView.setTrafficView(false);
	}

	void redrawIsTouch() {
		for (PlacemarkLayer item : itemList) {
			item.isFirstDraw = true;
		}
	}

	int getZoomLevel() {
		return currentZoom;
	}

	void zoomIn() {
		if (currentZoom > 1) {
			setZoomLevel(currentZoom - 1);
		}
	}

	void zoomOut() {
		if (currentZoom < UiEngine.getInstance(ctx).getConfigEngine().getMAX_ZOOM()) {
			setZoomLevel(currentZoom + 1);
		}
	}

	void setNeedCache(boolean c) {
		needCache = c;
	}

	/**
	 * Converts a point inset by the offsets from the padded top-left corner; it returns null
	 * before the first download.
	 */
	GPSPoint getTopLeftGPS(int X_offset, int Y_offset) {
		if (mapResult == null) {
			return null;
		}
		double[] gps = mapResult.transformMapToLL(getPaddingLeft(), getPaddingTop(),
				getMeasuredWidth(), getMeasuredHeight(), getPaddingLeft() + X_offset,
				getPaddingTop() + Y_offset);
		return new GPSPoint(gps[0], gps[1]);
	}

	/**
	 * Measures from the measured size without padding: for example, a width of 480 and X_offset of
	 * 10 give x = 470.
	 */
	GPSPoint getBottomRightGPS(int X_offset, int Y_offset) {
		if (mapResult == null) {
			return null;
		}
		double[] gps = mapResult.transformMapToLL(getPaddingLeft(), getPaddingTop(),
				getMeasuredWidth(), getMeasuredHeight(), getMeasuredWidth() - X_offset,
				getMeasuredHeight() - Y_offset);
		return new GPSPoint(gps[0], gps[1]);
	}

	/**
	 * Requires a completed download; x and y are in this layer's coordinates.
	 */
	GPSPoint getGPSfromPoint(int x, int y) {
		double[] gps = mapResult.transformMapToLL(getPaddingLeft(), getPaddingTop(),
				getMeasuredWidth(), getMeasuredHeight(), x, y);
		return new GPSPoint(gps[0], gps[1]);
	}

	/**
	 * For example, a 480x800 layer gives (240, 400).
	 */
	Point getScreenCenterPoint() {
		Point p = new Point();
		p.x = getMeasuredWidth() / 2;
		p.y = getMeasuredHeight() / 2;
		return p;
	}

	/**
	 * Returns (0, 0) before the first download, instead of null.
	 */
	Point getPointFromGps(Location location) {
		if (mapResult != null) {
			int[] point = mapResult.transformLLToMap(MapLayer.this.getPaddingLeft(), MapLayer.this
					.getPaddingTop(), MapLayer.this.getMeasuredWidth(), MapLayer.this
					.getMeasuredHeight(), location.getLatitude(), location.getLongitude());
			Point p = new Point();
			p.x = point[0];
			p.y = point[1];
			return p;
		} else {
			return new Point();
		}
	}

	public void setMapDraggable(boolean f) {
		mapView.draggable = f;
	}

	/**
	 * Inserts the DragView at slot 2, pushing the children from slot 2 onward up by one. When
	 * fewer than two children exist, the insert throws, so a placeholder is first added at slot 1
	 * and the insert is repeated.
	 */
	void addIdModeLayer() {
		DragView child = new DragView(mapView.getContext(), this, mapView.getMapOffsetX(), mapView
				.getMapOffsetY());

		LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		try {
			this.addView(child, IDMODEINDEX, layParams);
		} catch (IndexOutOfBoundsException e) {
			this.addView(new View(ctx), OVERLAYINDEX, layParams);
			this.addView(child, IDMODEINDEX, layParams);
		}
	}

	void addIdModeLayer(int px, int py) {
		DragView child = new DragView(mapView.getContext(), this, mapView.getMapOffsetX(), mapView
				.getMapOffsetY(), px, py);

		LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		try {
			this.addView(child, IDMODEINDEX, layParams);
		} catch (IndexOutOfBoundsException e) {
			this.addView(new View(ctx), OVERLAYINDEX, layParams);
			this.addView(child, IDMODEINDEX, layParams);
		}
	}

	/**
	 * Moves the pin only when slot 2 actually holds a DragView, and does nothing otherwise.
	 */
	void moveIdModeLayer(int x, int y) {
		if (getChildAt(IDMODEINDEX) instanceof DragView) {
			DragView child = (DragView) getChildAt(IDMODEINDEX);
			child.setPinPoint(x, y);
		}
	}

	/**
	 * Clears the callout only when slot 1 holds one, so it never removes the blank placeholder.
	 */
	void clearTogglePin() {
		if (isChildViewFill(OVERLAYINDEX)) {
			removeViewAt(OVERLAYINDEX);
			addView(new View(ctx), OVERLAYINDEX);
		}
	}

	void setCompass(boolean f, GPSPosition g) {
		mapView.setCompass(f, g);
	}

	public int getMapFlag() {
		return mapFlag;
	}

	public void setMapFlag(int mapFlag) {
		this.mapFlag = mapFlag;
	}

	public void setMapCancelListener(IMapCancelListener listener) {
		this.cancelListener = listener;
	}
}
