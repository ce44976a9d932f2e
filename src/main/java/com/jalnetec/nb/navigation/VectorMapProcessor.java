/*
 * On each position fix, when the route map option is on and tile fetching is allowed, it
 * prefetches vector map tiles along the trip. The first call takes the vector map handler from the
 * context and builds the turn-map and sliding prefetch helpers around it; later calls reset the
 * shared PrefetchProcessor state instead. A turn-map prefetch runs when setPrefetchTurnMap has
 * asked for one or the property enables it in sliding mode. A sliding prefetch runs when
 * needPrefetch allows it and then schedules the next one. Pending tiles are then requested through
 * the handler.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.PrefetchProcessor;
import com.jalnetec.nb.navigation.internal.SlidingPrefetchProcessor;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.nb.navigation.internal.TurnMapPrefetchProcessor;
import com.jalnetec.nb.vectormap.internal.VectorMapHandlerImpl;
import com.jalnetec.nb.vectormap.internal.VectorMapListener;
import com.jalnetec.nb.vectormap.internal.VectorTilesImpl;
import com.jalnetec.pal.gps.GPSPosition;

public class VectorMapProcessor extends NavProcessor {

	private VectorMapProperty property;

	private Trip trip;

	private long next_prefetch = 0;

	private VectorMapHandlerImpl vectorMapHandler;

	private boolean prefetchTurnMap;

	private SlidingPrefetchProcessor slidingProcessor;

	private TurnMapPrefetchProcessor turnMapProcessor;

	VectorMapProcessor() {
	}

	public void onStateChanged(int newState) {
	}

	public void process(GPSPosition fix, Trip trip, NavContext context,
			NavListener listener) throws NBException {

		if (!trip.getRouteParams().getRouteConfiguration().isEnabled(
				RouteConfiguration.ROUTE_MAP)) {
			return;
		}
		if (!trip.getVectorMapInfo().getProperty().isAllowTileFetch()) {
			return;
		}
		this.trip = trip;

		// The handler and helpers are built once and kept until destroy, after which the next call
		// rebuilds them.
		if (vectorMapHandler == null) {
			vectorMapHandler = (VectorMapHandlerImpl) context
					.getVectorMapHandler();
			property = vectorMapHandler.getVectorMapProperty();

			turnMapProcessor = new TurnMapPrefetchProcessor(context,
					vectorMapHandler, this);

			slidingProcessor = new SlidingPrefetchProcessor(context,
					vectorMapHandler);

		} else {
			PrefetchProcessor.reset();
		}

		if (prefetchTurnMap || property.isTurn_map_prefetch_in_sliding()) {
			turnMapProcessor.process(trip);
			// The request flag is one-shot, so a turn-map prefetch asked for through
			// setPrefetchTurnMap runs on one fix only.
			prefetchTurnMap = false;
		}

		if (needPrefetch()) {
			slidingProcessor.process(trip);
			// Schedules the next sliding prefetch one interval after this one.
			next_prefetch = System.currentTimeMillis()
					+ property.getSliding_mode_prefetch_interval();
		}

		if (Preferences.getInstance().isNAV_VECMAP()
				&& ((VectorTilesImpl) vectorMapHandler.getVectorMap()).pending_tiles
						.size() > 0) {
			// The listener's callbacks do nothing, so request results are not handled here; an
			// IllegalStateException from startRequest is dropped so the fix still completes.
			vectorMapHandler.setListener(new InternalVectorMapListener());
			try {
				vectorMapHandler.startRequest();
			} catch (IllegalStateException ex) {
				// ignore
			}
		}
	}

	public void destroy() {
		property = null;
		if (slidingProcessor != null) {
			slidingProcessor.destroy();
			slidingProcessor = null;
		}
		trip = null;
		if (turnMapProcessor != null) {
			turnMapProcessor.destroy();
			turnMapProcessor = null;
		}
		if (vectorMapHandler != null) {
			vectorMapHandler.destroy();
			vectorMapHandler = null;
		}
	}

	/**
	 * The first call only arms the timer with the initial delay and returns false. Later calls
	 * refuse while the timer is not due and no tiles are pending, while a request runs, when the
	 * status is not 4, before the initial route match, or in look-ahead or turn-map view.
	 */
	private boolean needPrefetch() {
		if (next_prefetch == 0) {
			next_prefetch = property.getInitial_prefetch_delay()
					+ System.currentTimeMillis();
			return false;

		} else if ((next_prefetch >= System.currentTimeMillis() && ((VectorTilesImpl) vectorMapHandler
				.getVectorMap()).getPendingTilesSize() <= 0)
				|| vectorMapHandler.isRequestInProgress()
				|| trip.getNavigationState().getStatus() != 4
				|| !trip.getNavigationState().isInitialRouteMatch()
				|| trip.getNavigationState().isInLookAheadView()
				|| trip.getNavigationState().isInTurnMapView()) {
			return false;
		}
		return true;
	}

	public boolean isPrefetchTurnMap() {
		return prefetchTurnMap;
	}

	public void setPrefetchTurnMap(boolean prefetchTurnMap) {
		this.prefetchTurnMap = prefetchTurnMap;
	}

	class InternalVectorMapListener implements VectorMapListener {

		public void onRequestCancelled(NBHandler handler) {
			
		}

		public void onRequestComplete(NBHandler handler) {
			
		}

		public void onRequestError(NBException exception, NBHandler handler) {
			
		}

		public void onRequestProgress(int percentage, NBHandler handler) {
			
		}

		public void onRequestStart(NBHandler handler) {
			
		}

		public void onRequestTimedOut(NBHandler handler) {
		
		}

		public void onVectorMapComplete(VectorTilesImpl vectorTiles,
				NBHandler hander) {
			
		}

	}

}
