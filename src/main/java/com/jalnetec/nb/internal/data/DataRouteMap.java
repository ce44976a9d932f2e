/*
 * Collects a window of vector-tile children into vectorTiles: the first start tiles are skipped
 * and at most max are kept; e.g. start 2, max 3 over six tiles keeps tiles 2, 3 and 4.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;
import java.util.Vector;

public class DataRouteMap {

	public Vector vectorTiles;

	public DataRouteMap(TPSElement element, int start, int max) {
		
		Enumeration e;
		int current, total;
		
		vectorTiles = new Vector();
		
		e = element.enumChildren("vector-tile");
		
		for (current = 0, total = 0; e.hasMoreElements(); ) {
			
			if (current < start) {
				// skip tiles before the requested start
				e.nextElement();
				current ++;
				continue;
			}
			
			// The limit is checked only after skipping, so max 0 yields an empty vector.
			if (total >= max) {
				break;
			}
			
			vectorTiles.addElement(new DataVectorTile((TPSElement) e.nextElement()));
			
			current ++;
			total ++;
		}
	}
}
