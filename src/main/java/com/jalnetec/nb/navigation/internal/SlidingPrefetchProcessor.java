package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.vectormap.internal.VectorMapHandlerImpl;
import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;

/**
 * Prefetches map tiles ahead of the current route position. It sweeps a strip along each polyline
 * segment and stops on pending-tile or unlocked-slot limits.
 */
public class SlidingPrefetchProcessor extends PrefetchProcessor {
	private double seg_ext_length; // z_buf extension at the end of each route segment						
	private double seg_prefetch_window_width; // width of prefetch window translated to mercator

	public SlidingPrefetchProcessor(NavContext ctx, VectorMapHandlerImpl  mapHandler) {
		super(ctx,mapHandler);
	}

    /**
     * Every exit after the limit is raised restores max pending tiles to -1. The early return at
     * start_man == -1 comes before the limit is changed.
     */
    public void process(Trip trip) {
       	this.trip = trip;
 		NavigationState nstate = trip.getNavigationState();
		 RouteInformationImpl routeinfo = (RouteInformationImpl) trip.getRouteInfo();

        // Must run before the loop, because seg_prefetch reads the extension and window width
        // computed there.
        setupTrx();
        
    	double dist = 0.0;

        // Single-element arrays serve as out parameters for the polyline get() calls.
        double[] vpos_lat = { 0 };
		double[] vpos_lon = { 0 };
		double[] vpos_heading = { 0 };
		double[] len = { 0 };
		double[] next_seg_len = { 0 };
		double[] next_seg_vpos_lat = { 0 };
		double[] next_seg_vpos_lon = { 0 };
		double[] next_seg_vpos_heading = { 0 };

		int start_man = nstate.getCurrRoutePos().getClosestManeuver();
		int start_seg = nstate.getCurrRoutePos().getClosestSegment();
		int num_man = trip.getRouteInfo().getManeuverCount();
		// -1 is the cleared RoutePosition value, so there is no match yet and nothing to prefetch.
		if (start_man == -1) {
			return;
		}

		impl.setFlagsForAll(0, 1);
		
		// Allow only NUM_PREFETCH_TILES_SLIDING pending requests

		props.setMaxPendingTiles(props.getNum_prefetch_tiles_sliding());

		for (int man = start_man; man < num_man; man++) {
			NavManeuver pman = routeinfo.getManeuver(man);
			// Only the first maneuver starts mid-way. Later maneuvers start at segment 0.
			int seg = (man == start_man ? start_seg : 0);
			int num_seg = pman.getDataPolyLine().getNumSegments();
			for (; seg < num_seg; seg++) {
				// If no pending requests, then prefetch from front of route 
				// Otherwise stop if more than prefetch distance away
				if ((impl.pending_tiles.size() == 0) && (dist >= props.getPrefetch_distance())) {
					props.setMaxPendingTiles(-1); // Back to default on exit	
					return;
				}
				// Allow only NUM_PREFETCH_TILES_SLIDING pending requests and finish
				// when all unlocked slots are used up
				if ((impl.pending_tiles.size() >= props.getNum_prefetch_tiles_sliding()) || 
						((impl.getNumUnlockedTiles() <= 0))) {
					props.setMaxPendingTiles(-1); // Back to default on exit	
					return;
				}
		
				// The strip spans point seg to point seg+1. When seg+1 is missing, the last
				// segment runs to the maneuver point.
				pman.getDataPolyLine().get(seg, vpos_lat, vpos_lon, len, vpos_heading);
	            if (pman.getDataPolyLine().get(seg + 1, next_seg_vpos_lat, next_seg_vpos_lon,
							next_seg_len, next_seg_vpos_heading)) {
	            	seg_prefetch(vpos_lat[0], vpos_lon[0], next_seg_vpos_lat[0],
								next_seg_vpos_lon[0], len[0] + props.getMAX_Z_CLIP());
				}
				else if ( seg == num_seg-1)
				{
					// prefetch for last segment into last maneuver
					next_seg_vpos_lat[0] = pman.getPoint().latitude;
					next_seg_vpos_lon[0] = pman.getPoint().longitude;
		        	seg_prefetch(vpos_lat[0], vpos_lon[0], next_seg_vpos_lat[0],
								next_seg_vpos_lon[0], len[0] + props.getMAX_Z_CLIP());
				}
				// dist grows even when a segment was skipped. It is checked against the prefetch
				// distance only once no tiles are pending.
				dist += len[0];
			}
		}
		props.setMaxPendingTiles(-1); // Back to default on exit	
	}

    /**
     * Picks the reference latitude: the destination for maneuver type 2, otherwise the current
     * maneuver point. It then converts the metre settings into mercator lengths.
     */
    private void setupTrx(){
    	double userLat;
    	NavManeuver currManeuver= trip.getRouteInfo().getManeuver(trip.getNavigationState().getCurrManeuverNumber());
		int man_type = NavUtil.getManeuverType(currManeuver.getCommand());
		if(man_type == 2)
		{
			userLat = ((RouteInformationImpl)trip.getRouteInfo()).getDestination().getLocation().getLatitude();
		}
		else
		{
			userLat = currManeuver.getPoint().latitude;
		}
    	this.setupTransRc(userLat);
		// Order matters: these divisions use ctx.cosLatRadius, read after setupTransRc(userLat).
		seg_ext_length = props.getMAX_Z_CLIP() / ctx.cosLatRadius;
		seg_prefetch_window_width = props.getSeg_prefetch_window_width_metres() / ctx.cosLatRadius;
    }
    
	 
	/**
	 * Builds a mercator rectangle around the segment, extended past its end by seg_ext_length and
	 * widened seg_prefetch_window_width on each side. For each tile column it touches, it clips
	 * the rectangle to that column and requests the rows in between. Returns false only for a
	 * zero-length segment. Stops once no unlocked slots remain.
	 */
	private final boolean seg_prefetch(double x1, double y1, double x2,
			double y2, double seg_len_to_prefetch) {
		int num_unlocked_slots = impl.getNumUnlockedTiles();
		double[] merc_X1 = { 0 };
		double[] merc_Y1 = { 0 };
		double[] merc_X2 = { 0 };
		double[] merc_Y2 = { 0 };
		ptristripSize = 0;

		Spatial.mercatorForward(x1, y1, merc_X1, merc_Y1);
		Spatial.mercatorForward(x2, y2, merc_X2, merc_Y2);

		MathVector segVector = new MathVector(merc_X2[0] - merc_X1[0],
				merc_Y2[0] - merc_Y1[0], 0);
		MathVector segStart = new MathVector(merc_X1[0], merc_Y1[0], 0);
		MathVector segEnd = new MathVector(merc_X2[0], merc_Y2[0], 0);
		MathVector segVirtualEnd = new MathVector();
		MathVector segNormalisedExt = new MathVector();
		MathVector temp = new MathVector();

		// Extends segments beyond end points
		MathVector.normalize(segNormalisedExt, segVector, seg_ext_length);
		MathVector.add(segVirtualEnd, segEnd, segNormalisedExt);
		
		// A zero vector has no direction, so no normal or strip can be built from it.
		if(merc_Y1[0] - merc_Y2[0] == 0 && merc_X2[0] - merc_X1[0] == 0) {
			// Zero-length segment. Can be caused by duplicates in the polyline
			return false;
		}
		
		MathVector unit_z = new MathVector(0, 0, 1);
		MathVector normal = new MathVector();

		// Compute normal to the segment and normalize
		MathVector.crossProduct(normal, segVector, unit_z);
		// The normal is scaled to the window width and applied on both sides, so the strip is
		// twice this width.
		MathVector.normalize(normal, normal, seg_prefetch_window_width);

		// Populate merc_strip in a clock-wise manner for prefetch region
		double[] merc_stripX = new double[4];
		double[] merc_stripY = new double[4];
		MathVector.add(temp, segStart, normal);
		merc_stripX[0] = temp.x;
		merc_stripY[0] = temp.y;
		MathVector.add(temp, segVirtualEnd, normal);
		merc_stripX[1] = temp.x;
		merc_stripY[1] = temp.y;
		MathVector.subtract(temp, segVirtualEnd, normal);
		merc_stripX[2] = temp.x;
		merc_stripY[2] = temp.y;
		MathVector.subtract(temp, segStart, normal);
		merc_stripX[3] = temp.x;
		merc_stripY[3] = temp.y;

		int vertices = 4;
		int[] tx = new int[1];
		int[] ty = new int[1];
		int tz = props.getTz();

		// Find out the range of tiles intersected by this merc_stripX
		int minty = -1;
		int maxty = -1;
		int mintx = -1;
		int maxtx = -1;
		// Only the column range is taken from the full strip. The row range is found per column
		// after clipping.
		for (int n = 0; n < vertices; n++) {
			Spatial.mercatorToTile(merc_stripX[n], merc_stripY[n], tz, tx, ty,
					0);

			if (mintx == -1) {
				mintx = tx[0];
			} else {
				mintx = Math.min(tx[0], mintx);
			}

			if (maxtx == -1) {
				maxtx = tx[0];
			} else {
				maxtx = Math.max(tx[0], maxtx);
			}

		}

		// Proceed through the tile columns while unlocked slots remain
		for (int ntile = mintx; ntile <= maxtx; ntile++) {
			if (num_unlocked_slots <= 0) {
				break;
			}
			
			minty = -1;
			maxty = -1;
			// Start with the full prefetch strip
			for (int n = 0; n < vertices; n++) {
				xPtristrip[n] = merc_stripX[n];
				yPtristrip[n] = merc_stripY[n];
			}
			ptristripSize = vertices;

			// Clip for left edge: keep x >= left edge of the tile column
			ptristripOutSize = 0;
			// 9 = 1 (x axis) + 8 (keep >= val), so points left of the column's left edge are
			// dropped.
			sutherland_hodgman_polygon_clip(9,
					Spatial.tileToMercatorX(ntile, 0, tz));

			// Fewer than two vertices left means the strip does not reach this column.
			if (ptristripOutSize < 2) {
				continue; //Got eliminated
			}

			// Copy out strip into tristrip for further clipping
			for (int n = 0; n < ptristripOutSize; n++) {
				xPtristrip[n] = xPtristripOut[n];
				yPtristrip[n] = yPtristripOut[n];
				zPtristrip[n] = zPtristripOut[n];
			}
			ptristripSize = ptristripOutSize;
			// Clip for right edge: keep x <= right edge of the tile column
			sutherland_hodgman_polygon_clip(17,
					Spatial.tileToMercatorX(ntile, 1, tz));
			
			// Got elminated after clipping for right edge
			if (ptristripOutSize <  2) {
				continue;
			}
			
			// Could be degenerate polygon - so start with biggest range sofar
			maxty = -1;
			minty = -1;

			for (int n = 0; n < ptristripOutSize; n++) {
				Spatial.mercatorToTile(xPtristripOut[n], yPtristripOut[n], tz, tx,
						ty, 0);
				if (minty == -1) {
					minty = ty[0];
				} else {
					minty = Math.min(ty[0], minty);
				}
				if (maxty == -1) {
					maxty = ty[0];
				} else {
					maxty = Math.max(ty[0], maxty);
				}
				if (BuildConfig.QA_LOGGING){
					qalog_prefetch_point(xPtristripOut[n], yPtristripOut[n]);
				}
			}

			// tx[0] is fixed to this column while ty[0] walks its rows. The unlocked-slot count is
			// re-read after each request.
			for (tx[0] = ntile, ty[0] = minty; (ty[0] <= maxty); ty[0]++) {
				if (num_unlocked_slots <= 0) {
					break;
				}
				
				impl.getTile(tx[0], ty[0], tz, true, 1);
				num_unlocked_slots = impl.getNumUnlockedTiles();
			}
		}

		if(BuildConfig.QA_LOGGING){
			if (impl.pending_tiles.size() > 0) { 
				Spatial.mercatorReverse(merc_stripX, merc_stripY, x, y, 4 );
				NBQALogger.logPrefetchArea(x1, y1, x2, y2,
					x[0],y[0],x[1],y[1],x[2],y[2],x[3],y[3]);
			}
		}
		return true;
	}

	/**
	 * Clip a polygon w.r.t to a single coordinate plane(either a depth plane or
	 * a horizontal or vertical plane)
	 * 
	 */

	private void sutherland_hodgman_polygon_clip(int clipflags, double val) {
		// prev starts at the last vertex so the closing edge, last to first, is also clipped. For
		// each edge it emits the crossing point when the edge crosses the plane, plus the end
		// vertex when that vertex is inside.
		int prev = ptristripSize - 1;
		ptristripOutSize = 0;

		for (int j = 0; j < ptristripSize; j++) {
			if (ortho_clip(j, clipflags, val)) // next point is IN
			{
				// Inside point - verify if current is also inside
				if (ortho_clip(prev, clipflags, val)) {
					// Both are inside - pass-thru
					xPtristripOut[ptristripOutSize] = xPtristrip[j];
					yPtristripOut[ptristripOutSize] = yPtristrip[j];
					zPtristripOut[ptristripOutSize++] = zPtristrip[j];

				} else {
					// Current is outside - split segment
					ortho_intersect(prev, j, clipflags, val);
					xPtristripOut[ptristripOutSize] = xPtristrip[j];
					yPtristripOut[ptristripOutSize] = yPtristrip[j];
					zPtristripOut[ptristripOutSize++] = zPtristrip[j];
				}
			} else if (ortho_clip(prev, clipflags, val)) {
				// Next point is OUT, but current is IN ==> Split segment.
				// Don't add currentpoint
				ortho_intersect(prev, j, clipflags, val);
			}
			prev = j;
		}
	}

	/**
	 * Clip a segment w.r.t a plane(either a vertical plane or a depth plane)
	 * 
	 */

	private void ortho_intersect(int pt1, int pt2, int clipflags, double val) {
		// Appends the point where edge pt1→pt2 meets the plane. For example, x from 0 to 10 with
		// val 4 gives t = 0.4 and x = 4. A zero delta on the axis gives t = 0, which returns pt1.
		double t = 0;
		double dx = xPtristrip[pt2] - xPtristrip[pt1];
		double dy = yPtristrip[pt2] - yPtristrip[pt1];
		double dz = zPtristrip[pt2] - zPtristrip[pt1];
		// Compute the side on which to split (1 = x, 2 = y, 4 = z)
		if ((clipflags & 1) != 0) {
			if (dx == 0)
				t = 0;
			else
				t = (val - xPtristrip[pt1]) / dx;
		} else if ((clipflags & 2) != 0) {
			if (dy == 0)
				t = 0;
			else
				t = (val - yPtristrip[pt1]) / dy;
		} else if ((clipflags & 4) != 0) {
			if (dz == 0)
				t = 0;
			else
				t = (val - zPtristrip[pt1]) / dz;
		}
		xPtristripOut[ptristripOutSize] = xPtristrip[pt1] + dx * t;
		yPtristripOut[ptristripOutSize] = yPtristrip[pt1] + dy * t;
		zPtristripOut[ptristripOutSize++] = zPtristrip[pt1] + dz * t;
	}

	/**
	 * Check if point is on in or out side of view plane given by val,clipflags.
	 * Flag 8 keeps points at or above val, otherwise points at or below val are kept.
	 * 
	 */

	private final boolean ortho_clip(int index, int clipflags, double val) {
		// Axis bits are tested in order 1 (x), 2 (y), 4 (z), and the first set bit wins. With no
		// axis bit, every point counts as outside.
		if ((clipflags & 1) != 0) {
			if ((clipflags & 8) != 0) {
				if (!(xPtristrip[index] >= val))
					return false;
			} else if (!(xPtristrip[index] <= val))
				return false;
		} else if ((clipflags & 2) != 0) {
			if ((clipflags & 8) != 0) {
				if (!(yPtristrip[index] >= val)) {
					return false;
				}

			} else if (!(yPtristrip[index] <= val))
				return false;
		} else if ((clipflags & 4) != 0) {
			if ((clipflags & 8) != 0) {
				if (!(zPtristrip[index] >= val))
					return false;
			} else if (!(zPtristrip[index] <= val))
				return false;
		} else
			return false;
		return true;
	}
}
