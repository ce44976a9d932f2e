/*
 * Builds an EventSummary from a TPS element. The count, time and UTC offset go to the constructor.
 * The category, the search filter and each event-content child, in document order, are then
 * attached to it.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.tps.attrio.tpsulong;

import java.util.Enumeration;

public class DataProxMatchSummary {
	public static EventSummary getEventSummary(TPSElement sElement) {
		int count = (int) tpsuint.get(sElement, "count");
		long time = tpsulong.get(sElement, "time");
		// The offset arrives as a string attribute, so Long.parseLong throws NumberFormatException
		// if it is not a whole number.
		long utcOffset = Long.parseLong(tpsstr.get(sElement, "utc-offset"));
		EventSummary summary = new EventSummary(count, time, utcOffset);
		summary.setCategory(DataCategory.getCategory(tpschild.getone(
				sElement, "category")));
		summary.setSearchFilter(new SimpleSearchFilter(tpschild.getone(
				sElement, "search-filter")));
		Enumeration eContents = sElement.enumChildren("event-content");
		if (eContents != null) {
			while (eContents.hasMoreElements()) {
				summary.addEventContent(DataEvent
						.getEventContent((TPSElement) eContents.nextElement()));
			}
		}
		return summary;
	}
}
