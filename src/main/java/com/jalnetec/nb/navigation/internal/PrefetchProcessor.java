/*
 * Abstract base for vector-map prefetch steps: each subclass implements process(Trip), working in
 * static triangle-strip buffers (input and clipped output) and a static TransCtx that setupTransRc
 * fills from a latitude. The constructor takes the tile store and map properties from the handler,
 * reset zeroes the used part of the buffers, and destroy drops the instance references.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.nb.vectormap.internal.VectorMapHandlerImpl;
import com.jalnetec.nb.vectormap.internal.VectorTilesImpl;
import com.jalnetec.util.MathUtil;
import com.jalnetec.util.Spatial;

public abstract class PrefetchProcessor{
	private static final int MAX_TRISTRIP_LENGTH = 500;
	protected static final int ORTHO_CLIP_X=1; //! clipped on left and right
	protected static final int ORTHO_CLIP_Y=2; //! clipped on bottom and top
	protected static final int ORTHO_CLIP_Z=4; //! clipped on near and far
	protected static final int ORTHO_CLIP_MIN=8;
	protected static final int ORTHO_CLIP_MAX=16;
	/**
	 * Each buffer holds up to 500 points; the matching size field counts how many entries are in
	 * use.
	 */
	protected static double[] xPtristrip = new double[MAX_TRISTRIP_LENGTH];
	protected static double[] yPtristrip = new double[MAX_TRISTRIP_LENGTH];
	protected static double[] zPtristrip = new double[MAX_TRISTRIP_LENGTH];
	protected static int ptristripSize;
	protected static double[] xPtristripOut=new double[MAX_TRISTRIP_LENGTH];
	protected static double[] yPtristripOut=new double[MAX_TRISTRIP_LENGTH];
	protected static double[] zPtristripOut=new double[MAX_TRISTRIP_LENGTH];
	protected static int ptristripOutSize;
	/**
	 * Static, so every instance and subclass shares one context; setupTransRc on any instance
	 * changes it for all.
	 */
	protected static TransCtx ctx = new TransCtx();
	protected double[] x={0,0,0,0};
	protected double[] y={0,0,0,0};
	protected NavContext context;
	protected VectorMapHandlerImpl vectorMapHandler;
	protected VectorTilesImpl impl;
	protected VectorMapProperty props;
	protected Trip trip;
	public PrefetchProcessor(NavContext context,VectorMapHandlerImpl vectorMapHandler){
		this.context=context;
		this.vectorMapHandler=vectorMapHandler;
		impl=(VectorTilesImpl)vectorMapHandler.getVectorMap();
		props=vectorMapHandler.getVectorMapProperty();	
	}
	
	/**
	 * Zeroes only the first ptristripSize and ptristripOutSize entries; the size counters keep
	 * their values.
	 */
	public static void reset(){
		for(int i=0;i<ptristripSize;i++){
			xPtristrip[i]=0;
			yPtristrip[i]=0;
			zPtristrip[i]=0;
		}
		for(int i=0;i<ptristripOutSize;i++){
			xPtristripOut[i]=0;
			yPtristripOut[i]=0;
			zPtristripOut[i]=0;
		}
	}
	
	public final void setupTransRc(double latitude){
		ctx.cosLat=Math.cos(Math.toRadians(latitude));
		// earth radius in meters scaled by the latitude cosine
		ctx.cosLatRadius=ctx.cosLat*6.3661977236758135E06;
		// Vertical field of view in degrees, 2*atan(aspectRatio*tan(hfov/2)); with aspectRatio 1
		// and tanhhfov 1 this gives 90. It needs ctx.aspectRatio set first and props non-null, so
		// it must run before destroy.
		ctx.vfov=Math.toDegrees(2*MathUtil.atan(ctx.aspectRatio*props.getTanhhfov()));
	}

	public abstract void process(Trip trip);
	
    static protected void qalog_prefetch_point( double x, double y )
    {
        double[] lon = {0};
        double[] lat = {0};
        // The one-element arrays act as output parameters for the reverse Mercator conversion.
        Spatial.mercatorReverse(x, y, lat, lon);
        NBQALogger.logPrefetchArea(lat[0], lon[0]);
    }

    public void destroy(){
    	context = null;
    	impl = null;
    	props = null;
    	trip = null;
    	vectorMapHandler = null;
    	x = null;
    	y = null;
    }
}
