package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.VectorMapProcessor;
import com.jalnetec.nb.vectormap.internal.VectorMapHandlerImpl;
import com.jalnetec.util.MathUtil;
import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;

/**
 * Prefetches vector tiles around upcoming turn maneuvers: for each maneuver it places the camera
 * at the turn point, aims it along the turn heading, and requests the tiles inside the view
 * frustum.
 */
public class TurnMapPrefetchProcessor extends PrefetchProcessor
{
	private VectorMapConfig pcfg = new VectorMapConfig ();

	private VectorMapProcessor vectorMapProcessor = null;

	// These values are added to retain the user latitude and user longitude for computational purposes
	private double userLat = 0, userLon = 0;

	/**
	 * Single-element out-parameters for Spatial.mercatorForward. They are static, so all instances
	 * share them.
	 */
	private static double [] mercPtX = new double [1];
	private static double [] mercPtY = new double [1];

	// Used by get_simple_turnmap_heading() method
	private static final double [] length12 = new double [1];
	private static final double [] heading12 = new double [1];
	private static final double [] lat1 = new double [1];
	private static final double [] lon1 = new double [1];
	
	/**
	 * View-plane tangents written by setupCtxAfter and read by tile_visible. They must be set
	 * before any tile test.
	 */
	private static double ptandata_xz;
	private static double ntandata_xz;

	private static double ptandata_yz;
	private static double ntandata_yz;

	public TurnMapPrefetchProcessor(NavContext ctx, VectorMapHandlerImpl inmpl, VectorMapProcessor vmProcessor)
	{
		super(ctx, inmpl);
		vectorMapProcessor = vmProcessor;
	}
	
	public void destroy() {
		super.destroy();

		pcfg = null;
		vectorMapProcessor = null;
	}

	public void process(Trip atrip)
	{
		this.trip = atrip;
		impl.setFlagsForAll(0, 1);

		if(vectorMapProcessor.isPrefetchTurnMap()){
			props.setMaxPendingTiles(props.getNum_prefetch_tiles_lc());
		}
		else{
			props.setMaxPendingTiles(props.getNum_prefetch_tiles_sliding());
		}
			
		RouteInformationImpl rinfo = (RouteInformationImpl)trip.getRouteInfo();
		int nman;
		int nm = rinfo.getManeuverCount();
		int num_prefetch_turnmap_tiles;
		int nm_to_prefetch;
		int num_tiles_pending = 0;

		/*
		 * Adjust the max number of tiles to be pended if this is the dashboard view or not...
		 */
		nman = trip.getNavigationState().getCurrRoutePos().getClosestManeuver();
		if(context.isDashboardView())
		{
			// In dashboard view the cap set above is replaced, and it is reset to -1 at the end of
			// process.
			nm_to_prefetch = nman + props.getNum_prefetch_turnmap_maneuvers_dashboard_view();
			num_prefetch_turnmap_tiles =  props.getNum_prefetch_tiles_lc();
			props.setMaxPendingTiles(num_prefetch_turnmap_tiles);
		}
		else
		{
			num_prefetch_turnmap_tiles = props.getNum_prefetch_tiles_lc();
			nm_to_prefetch = nman + props.getNum_prefetch_turnmap_maneuvers_sliding_mode();
		}
		
		// Keep the window within the route, e.g. nman 8, window 5, nm 10 gives 10.
		if(nm < nm_to_prefetch)
		nm_to_prefetch=nm;

		// Past the window the loop continues only while tiles are pending and maneuvers remain. It
		// stops at a null maneuver, an incomplete polyline, or once pending reaches the tile cap.
		while (nman < nm_to_prefetch || (num_tiles_pending > 0 && nman < nm)) 
		{
			NavManeuver man = rinfo.getManeuver(nman);
			if (man == null)
			{
				break;
			}
			String cmd=man.getCommand();
			// Informational maneuvers are skipped and do not count against the cap.
			if(NavUtil.isInformational(cmd))
			{
				nman++;
				continue;
			}	
			else if (num_tiles_pending < num_prefetch_turnmap_tiles && man.isPolylineComplete())
			{
				nav_vector_prefetch_turn_map(nman++);
				num_tiles_pending = impl.pending_tiles.size();
			}
			else
			{
				break;
			}
		}
		if(context.isDashboardView()){
			props.setMaxPendingTiles(-1);
		}
	}	
	
	private final void nav_vector_prefetch_turn_map(int nman)
	{
		if (nman == -1)
		{
			return;
		}

		NavManeuver pman = trip.getRouteInfo().getManeuver(nman);
		// A null maneuver is not rejected here; only an incomplete polyline stops the prefetch.
		if (pman != null && pman.isPolylineComplete() == false)
		{
			return;
		}

		vector_map_config_init(nman, false, 0.0, 0.0, 0.0);

		// true limits draw_tiles to its first pass.
		draw_tiles(true);
	}

	/**
	 * <pre>
	 * Clip a turn polygon to either the right or the left plane of one of the following (x, z) rotated planes:
	 * 
	 *                       (a)
	 *                        |
	 *                      x | z
	 *                z  ----- -----  x
	 *                        |
	 *                      z | x
	 *                       (b)
	 * 
	 * The turn polygon always resides in the (+x, +z) quadrant.  x and z can be reversed.  The "signs" of
	 * the tangent of the angle between the x or z and either the a- or the b-axis is used to determine clipping.
	 * 
	 * The tangent:
	 *   signs(a)  =  +-      signs(b)  =  -+
	 *                -+                   +-
	 * 
	 * Check x > z * userdata against the min plane.
	 * Check x < z * userdata against the max plane.
	 * </pre>
	 */
	private final int sutherland_hodgman_polygon_xz_clip(int size, boolean which, double userdata)
    {
        // false == left side of the polygon, true == right side of the polygon

		for (int i = 0; i < size; i++)
        {
			// Returns 1 as soon as one vertex is inside the plane, so a tile is rejected only when
			// all its vertices lie outside. Size 0 returns 0.
			if (which)
			{
				if ((xPtristrip[i] > zPtristrip[i] * userdata))
				{
					return 1; // Within the polygon
				}
			}
			else
			{
				if ((xPtristrip[i] < zPtristrip[i] * userdata))
				{
					return 1; // Within the polygon
				}
			}
        }
        return 0;
    }

	/**
	 * Same test as the xz clip, using y instead of x.
	 */
	private final int sutherland_hodgman_polygon_yz_clip(int size, boolean which, double userdata)
    {
        // false == left side of the polygon, true == right side of the polygon

		for (int i = 0; i < size; i++)
		{
			if (which)
			{
				if ((yPtristrip[i] > zPtristrip[i] * userdata))
				{
					return 1; // Within the polygon
				}
			}
			else
			{
				if ((yPtristrip[i] < zPtristrip[i] * userdata))
				{
					return 1; // Within the polygon
				}
			}
        }

        return 0;
    }

	/**
	 * which true tests the near plane (z >= userdata); false tests the far plane (z <= userdata).
	 */
	private final int sutherland_hodgman_polygon_z_clip(int start, int end, boolean which, double userdata)
    {
        // false == left side of the polygon, true == right side of the polygon
		for (int i = start; i < end; i++)
        {
			if (which)
			{
				if ((zPtristrip[i] >= userdata))
				{
					return 1; // Within the polygon 
				}
			}
			else
			{
				if ((zPtristrip[i] <= userdata))
				{
					return 1; // Within the polygon 
				}
			}
        }
        return 0;
    }



	private final void vector_map_config_init(int nman, boolean overview, double vposLat, double vposLon, double vposHeight)
 	{ 
		IRoutePosition currentPosition = trip.getNavigationState().getCurrRoutePos();
		pcfg.nman = nman;
		double rotate = 0;
		// When status is 5, the user position is not refreshed and the last stored userLat/userLon
		// are reused.
		if(trip.getNavigationState().getStatus() != 5)
		{
			userLat = currentPosition.getProjLat();
			userLon = currentPosition.getProjLon();
		}
		rotate = currentPosition.getSegmentHeading();
		Spatial.mercatorForward(userLat, userLon, mercPtX, mercPtY);
		pcfg.m_userpos_x = mercPtX[0];
		pcfg.m_userpos_y = mercPtY[0];

		NavManeuver maneuver = trip.getRouteInfo().getManeuver(nman);
		if (maneuver != null)
		{
			// Distance back from the turn point used to sample the approach heading: arrow pixels
			// times map scale.
			double dist = Preferences.getInstance().getManeuverArrowPxBefore() * Preferences.getInstance().getVecmap_scale(); 

			rotate = get_simple_turnmap_heading(maneuver, dist);			
			
			// For maneuver type 2 the map centres on the route destination rather than the
			// maneuver point.
			if (NavUtil.getManeuverType(maneuver.getCommand()) == 2)
			{
				userLat  = ((RouteInformationImpl) trip.getRouteInfo()).getDestination().getLocation().getLatitude();
				userLon  = ((RouteInformationImpl) trip.getRouteInfo()).getDestination().getLocation().getLongitude();
			}
			else
			{
				userLat = maneuver.getPoint().latitude;
				userLon = maneuver.getPoint().longitude;
			}
		}
		double [] m_mappos_x = new double [1];
		double [] m_mappos_y = new double [1];
		
		Spatial.mercatorForward(userLat, userLon, m_mappos_x, m_mappos_y);
		pcfg.m_mappos_x = m_mappos_x[0];
		pcfg.m_mappos_y = m_mappos_y[0];

		setupTransRc(userLat);

		pcfg.rotate = rotate;

		// -999 is the "no heading" value. pcfg.rotate is stored, but the camera and ctx keep their
		// previous values.
		if (rotate == -999.0)
		{
			return;
		}		
		
		if (context.is3DPerspective())
		{
			// The far clip is 80% of MAX_VIEW_DIST. It must be at least ctx.height, or the square
			// root in setup3dTransctx gives NaN.
			setup3dTransctx(rotate, props.getMAX_VIEW_DIST() * 8.0 / 10.0);
		}
		else
		{
			setup2dTransctx(rotate);
		}
		this.setupCtxAfter();
	}

	private final double get_simple_turnmap_heading(NavManeuver maneuver, double length)
 	{
		double lastMercPtX = 0;
		double lastMercPtY = 0;
    
		// A non-positive length yields heading 0.
		if ((length <= 0))
		{
			return 0;
		}

		DataPolyLine ppoly = maneuver.getDataPolyLine();

		// The walk starts two indices before the segment count, e.g. 5 segments start at index 3,
		// and moves toward the start.
		int numSegments = ppoly.getNumSegments() - 2;

		double[] lastLat = new double[1];
		double[] lastLon = new double[1];

		// With fewer than three segments, the heading is taken from point 0.
		if (numSegments <= 0)
		{
			ppoly.get(0, lastLat, lastLon, length12, heading12);  
		}
		else
		{
			// The remaining length is measured back from the point after the first one walked.
			ppoly.get(numSegments + 1, lat1, lon1, null, null);
			Spatial.mercatorForward(lat1[0], lon1[0], mercPtX, mercPtY);
			lastMercPtX = mercPtX[0];
			lastMercPtY = mercPtY[0];
		}

		while (numSegments > 0 && length > 0) 
		{
			ppoly.get(numSegments, lat1, lon1, length12, heading12);
			lastLat[0] = lat1[0];
			lastLon[0] = lon1[0];
			numSegments--;
			Spatial.mercatorForward(lat1[0], lon1[0], mercPtX, mercPtY);

			// Consume whole segments until the remaining length falls inside one.
			if (length > length12[0])
			{
				length -= length12[0];
				lastMercPtX = mercPtX[0];
				lastMercPtY = mercPtY[0];
				continue;
			}
			else if (length12[0] == 0)
			{
			   continue;
			}
			MathVector pt_last = new MathVector();
			MathVector pt_current = new MathVector();
			MathVector v = new MathVector();
			pt_last.set(lastMercPtX, lastMercPtY, 0);
			pt_current.set(mercPtX[0], mercPtY[0], 0);
			MathVector.subtract(v, pt_current, pt_last);
			MathVector.normalize(v, v, MathVector.magnitude(v)*length / length12[0]);	   
			MathVector.add(pt_current, pt_last, v);
			Spatial.mercatorReverse(pt_current.x, pt_current.y, lat1, lon1);
			lastLat[0] = lat1[0];
			lastLon[0] = lon1[0];
			break;
		}
			
		// The heading runs from lastLat/lastLon (the last vertex read) to the maneuver point, or
		// to the destination for type 2.
		Place destination = trip.getRouteParams().getDestination();
		if ( NavUtil.getManeuverType(maneuver.getCommand()) == 2)
		{
			Spatial.losDistance(lastLat[0], lastLon[0], destination.getLocation().getLatitude(), destination.getLocation().getLongitude(), heading12);
		}
		else
		{
			Spatial.losDistance(lastLat[0], lastLon[0], maneuver.getPoint().latitude, maneuver.getPoint().longitude, heading12);
		}
    
		// If losDistance reports -999, use the heading ppoly stores at the index where the walk
		// stopped.
		if (heading12[0] == -999) 
		{
			ppoly.get(numSegments, null, null, null, heading12);
		}
		return heading12[0];
	}	



	private final void setup3dTransctx(double rotate, double zClip)
    {
		double alpha, beta, za;
	
		// Calculate the zoomed camera height.
		ctx.height = props.getSLIDING_MODE_3D_HEIGHT();
	
		// Calculate the adjacent side of the right triangle (i.e., the distance
		// from the camera position to the furthest view plane z-clip point in the xy-plane)
		za = Math.sqrt(zClip*zClip - ctx.height*ctx.height);
	
		// alpha is the angle between za and the hypotenuse on the side adjacent to the camera
		alpha = MathUtil.atan(ctx.height / za);
	
		// beta is the angle adjacent to alpha on the side adjacent to the camera
		beta = Math.PI/2.0 - alpha - Math.toRadians(ctx.vfov);
	
		// Calculate the horizontal distance to where the line of sight of the camera
		// intersects the xy-plane
		ctx.hDist = ctx.height * Math.tan(Math.toRadians(2.0*ctx.vfov/3.0) + beta);
	
		// OpenGL specific.  Rotate the view direction ccw, about the x-axis.  
		ctx.xRotate = -(Math.toDegrees(alpha) + ctx.vfov/2.0);
	
		// OpenGL specific.  Rotate the view direction ccw, about the y-axis.
		ctx.yRotate = -rotate;
    }

	/**
	 * hDist ends up as height*tan(vfov/2)/3. For example, height 300 and vfov 60 give 57.7.
	 */
	private final void setup2dTransctx(double rotate)
	{
		ctx.height = props.getSLIDING_MODE_2D_HEIGHT();
		// -90 about x makes the camera look straight down.
		ctx.xRotate = -90.0;
    
		// OpenGL specific.  Rotate the view direction ccw, about the y-axis.
		ctx.yRotate = -rotate;

		// Compute the visible region for vector tile prefetching
		ctx.hDist = -(ctx.height * Math.tan(Math.toRadians(ctx.vfov/2.0)));
		ctx.hDist = - (ctx.hDist/3.0);
	
	}

    /**
     * Must run after setup2dTransctx or setup3dTransctx. It caches the sines and cosines and the
     * plane tangents used by mercator_to_3d and tile_visible.
     */
    public void setupCtxAfter()
    {
		ctx.rotXsin = Math.sin(Math.toRadians(-ctx.xRotate));
		ctx.rotXcos = Math.cos(Math.toRadians(-ctx.xRotate));

		ctx.rotYsin = Math.sin(Math.toRadians(-ctx.yRotate));
		ctx.rotYcos = Math.cos(Math.toRadians(-ctx.yRotate));
		
		ctx.rysd = (ctx.rotYsin * ctx.hDist);
		ctx.rycd = (ctx.rotYcos * ctx.hDist);
	
	
		// Set the zclip view planes
		ptandata_xz = props.getTanhhfov();
		ntandata_xz = -ptandata_xz;
	
		ptandata_yz = Math.tan(Math.toRadians(ctx.vfov/2.0));
		ntandata_yz = -ptandata_yz;
	
		ctx.rotXsinHeight = ctx.rotXsin * ctx.height;
		ctx.rotXcosHeight = ctx.rotXcos * ctx.height;
    }

	private final boolean draw_tiles(boolean without_polys)
 	{	
		// Tile x,y values, tile lat,lon values, tile mercator coordinate values
		int tx[] = new int[1];
		int ty[] = new int[1];

		double max_x;
		double max_y;
		double min_x;
		double min_y;

		boolean r = true;

		int tz = props.getTz();

		Spatial.mercatorToTile(pcfg.m_mappos_x, pcfg.m_mappos_y, tz, tx, ty, 0);
		int c_tx = tx[0];
		int c_ty = ty[0];

		// A 7x7 tile block centred on the map position. Its corner bounds are written into pcfg
		// min/max lat/lon.
		int min_tx = c_tx - 3;
		int min_ty = c_ty - 3;
		int max_tx = c_tx + 3;
		int max_ty = c_ty + 3;

		max_x = Spatial.tileToMercatorX(min_tx, 0, tz);
		max_y = Spatial.tileToMercatorY(min_ty, 0, tz);
		min_x = Spatial.tileToMercatorX(max_tx, 1, tz);
		min_y = Spatial.tileToMercatorY(max_ty, 1, tz);
		Spatial.mercatorReverse(min_x, min_y, pcfg.min_lat, pcfg.max_lon);
		Spatial.mercatorReverse(max_x, max_y, pcfg.max_lat, pcfg.min_lon);

		for (int pass = 0; pass <= 1; ++pass)
		{
			for (int i = min_tx; i <= max_tx; ++i)
			{
				for (int j = min_ty; j <= max_ty; ++j)
				{
					if (tile_visible(i, j))
					{
						DataVectorTile ptile = impl.getTile(i, j, tz, true, 2);
				
						if (ptile == null)
						{
							// false means at least one visible tile was not yet available. The
							// loop still requests the rest.
							r = false;
						}
					}
				}
			}
			// A prefetch only needs the first pass
			if (without_polys)
			{
				break;
			}
		}
		return r;
	}

	/**
	 * Clip the tile vertices as viewed from the scroller camera to the viewing frustum
	 */
	private final boolean tile_visible(int tx, int ty)
 	{
		double wx;
		double wy;
		double wxe;
		double wye;

		int tz = props.getTz();

		// Each test writes the four tile corners to indices 0..3, so the counter must restart
		// here.
		ptristripSize = 0;

		wx = Spatial.tileToMercatorX(tx, 0, tz);
		wxe = Spatial.tileToMercatorX(tx, 1, tz);
		wy = Spatial.tileToMercatorY(ty, 0, tz);
		wye = Spatial.tileToMercatorY(ty, 1, tz);
	  
		mercator_to_3d(wx, wy);
		mercator_to_3d(wxe, wy);
		mercator_to_3d(wxe, wye);
		mercator_to_3d(wx, wye);

		boolean zminVisible;
		if(this.sutherland_hodgman_polygon_z_clip(0, 4, true, props.getMIN_Z_CLIP()) > 0){
			zminVisible=true;
		}
		else{
			zminVisible=false;
		}
		
		boolean zmaxVisible;
		if(this.sutherland_hodgman_polygon_z_clip(0, 4, false, props.getMAX_Z_CLIP()) > 0){
			zmaxVisible=true;
		}
		else{
			zmaxVisible=false;
		}
		
		boolean xzminVisible;
		if(this.sutherland_hodgman_polygon_xz_clip(4, true, ntandata_xz) > 0){ 
			xzminVisible=true;
		}
		else{
			xzminVisible=false;
		}
		
		boolean xzmaxVisible;
		if(this.sutherland_hodgman_polygon_xz_clip(4, false, ptandata_xz) > 0){
			xzmaxVisible=true;
		}
		else{
			xzmaxVisible=false;
		}
		
		boolean yzminVisible;
		if(this.sutherland_hodgman_polygon_yz_clip(4, true, ntandata_yz)>0){
			yzminVisible=true;
		}
		else{
			yzminVisible=false;
		}
		
		boolean yzmaxVisible;
		if(this.sutherland_hodgman_polygon_yz_clip(4, false, ptandata_yz)>0){
			yzmaxVisible=true;
		}
		else{
			yzmaxVisible=false;
		}

		// A tile counts as visible only if some corner lies inside each of the six planes. Tiles
		// near a frustum corner may pass although none of their area is in view.
		return zminVisible && zmaxVisible && xzminVisible && xzmaxVisible && yzminVisible && yzmaxVisible;
	}

	/**
	 * Convert a position in mercator projection coordinates to a position in 3D coordinates
	 * in the camera view direction (comprised of rotations in x and y and a translation of
	 * (0, ctx.height, ctx.hDist)
	 * 
	 */
	private final void mercator_to_3d(double mx, double my)
	{
		double dx, dy, dz;
		double rcz_ryx;
		double dx_merc, dy_merc;

		dx_merc = mx - pcfg.m_mappos_x;
		dy_merc = my - pcfg.m_mappos_y;

		// Offsets are relative to the map centre, not the user position.
		dx = (ctx.cosLatRadius * dx_merc) + ctx.rysd;
		dy = -ctx.height;
		dz = (ctx.cosLatRadius * dy_merc) + ctx.rycd;

		// Translate the mercator coordinates into world coordinates
		rcz_ryx = ctx.rotYcos * dz + ctx.rotYsin * dx;

		// ctx.rotYCos and ctx.rotYSin compute a rotation about the y-axis.
		// ctx.rotXCos and ctx.rotXSin compute a rotation about the x-axis.
		// Both ctx.rotXCos and ctx.rotYCos must be on to view the scroller perspective properly
		
		xPtristrip[ptristripSize] = ctx.rotYcos * dx - ctx.rotYsin * dz;
		// Rotation about y, then about x, matching the OpenGL view rotations set in ctx.
		yPtristrip[ptristripSize] = ctx.rotXsin * rcz_ryx + ctx.rotXcos * dy;
		zPtristrip[ptristripSize] = ctx.rotXcos * rcz_ryx - ctx.rotXsin * dy;

		ptristripSize++;

	}
}
