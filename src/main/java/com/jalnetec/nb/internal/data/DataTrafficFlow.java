/*
 * Holds one traffic-flow reply as a table of DataTrafficFlowItem objects keyed by location string,
 * with one age and type shared by every item. Flows are ranked by type, then age. add merges in
 * another flow's items without replacing locations already present, so the receiving flow's data
 * wins.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Hashtable;

public class DataTrafficFlow {
	
	public static final int TYPE_HIST = 0;
	public static final int TYPE_REAL = 1;
	public static final int TYPE_LONG = 2;
	public static final int AGE_OLD = 0;
	public static final int AGE_NEW = 1;
	
	
	private int age = AGE_OLD;
	private int type = TYPE_HIST;
	
	private Hashtable trafficFlowItemMap;

	public DataTrafficFlow(TPSElement tfElement) {
		// Type is read only when age is present; otherwise both keep the historic, old defaults.
		if (tfElement.hasAttr("age")) {
			age = (int) tpsuint.get(tfElement, "age");
			type = (int) tpsuint.get(tfElement, "type");
		}
		
		trafficFlowItemMap = new Hashtable();
		
		Enumeration tflowItemsEnumeration = tfElement.enumChildren("traffic-flow-item");
		if (tflowItemsEnumeration != null) {
			while(tflowItemsEnumeration.hasMoreElements()) {
				DataTrafficFlowItem tflowItem = new DataTrafficFlowItem((TPSElement)tflowItemsEnumeration.nextElement(), age, type);
				// A later item with the same location replaces the earlier one in the table.
				trafficFlowItemMap.put(tflowItem.getLocation(), tflowItem);
			}
		}
	}
	
	public DataTrafficFlowItem getTrafficFlowItemFor(String location) {

		return(DataTrafficFlowItem)trafficFlowItemMap.get(location);
	}

	public int compareTo(DataTrafficFlow otherFlow) {
		// Type dominates, so a real-time old flow (type 1, age 0) ranks above a historic new flow
		// (type 0, age 1).
		return (type < otherFlow.type) ? -1: (type > otherFlow.type) ? 1 : 
			(age < otherFlow.age) ? -1 : (age > otherFlow.age) ? 1 : 0; 
	}
	
	public void add(DataTrafficFlow other) {
		
		Enumeration otherKeys = other.trafficFlowItemMap.keys();
		while(otherKeys.hasMoreElements()) {
			Object location =  otherKeys.nextElement();
			if (!this.trafficFlowItemMap.containsKey(location)) {
				this.trafficFlowItemMap.put(location, other.trafficFlowItemMap.get(location));
			}
		}
	}

}
