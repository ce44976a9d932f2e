/*
 * Accessor contract giving navigation code the shared status, guidance information, vector map
 * handler and processor, and display flags for 3D perspective, metric units and dashboard view.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.VectorMapHandler;
import com.jalnetec.nb.navigation.VectorMapProcessor;

public interface NavContext {
	
	NavStatus getNavStatus();
	
	GuidanceInformation getGuidanceInformation();
	
	VectorMapHandler getVectorMapHandler();
	
	VectorMapProcessor getVectorMapProcessor();
	
	boolean is3DPerspective();
	
	boolean isMetric();

	boolean isDashboardView();
}
