/*
 * Builds a road list from every child element whose name begins with road-, ignoring the rest. It
 * then sorts the list with HeapSort, using a blank DataRoad as the comparator.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DataRoad;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.util.HeapSort;

import java.util.Enumeration;
import java.util.Vector;

public class DataVectorMap {

	public Vector roads;

	public DataVectorMap(TPSElement element) {
		
		Enumeration e;
		TPSElement ce;
		
		e = element.enumChildren();
		roads = new Vector();
		
		for (; e.hasMoreElements(); ) {
			
			if ((ce = (TPSElement) e.nextElement()).getName().startsWith("road-")) {
				
				this.roads.addElement(new DataRoad(ce));
			}
		}
		
		HeapSort.sort(this.roads, new DataRoad());
	}
}
