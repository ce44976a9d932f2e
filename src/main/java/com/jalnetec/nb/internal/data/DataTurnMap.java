/*
 * Holds a turn map's center point, vector map, scale and rotation parsed from a TPS element. A
 * null element leaves the point and map null and both numbers zero.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsfloat;

public class DataTurnMap {

	public DataPoint center;
	public DataVectorMap vectorMap;
	public double scale;
	public double rotation;

	public DataTurnMap(TPSElement element) {
		
		if (element != null) {
			
			this.center = new DataPoint(tpschild.require(element, "point"));
			this.vectorMap = new DataVectorMap(tpschild.require(element, "vector-map"));
			this.scale = tpsfloat.get(element, "scale");
			this.rotation = tpsfloat.get(element, "rotation");
		}
		else {
			
			this.center = null;
			this.vectorMap = null;
			this.scale = 0.0;
			this.rotation = 0.0;
		}
	}
}
