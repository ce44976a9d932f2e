package com.jalnetec.nb.search.event;

import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.nb.search.SearchInformation;

/**
 * This class contains information about an event search.
 * It includes a set of event summaries, POIs and menu, plus  internal state information.
 * <p>
 * To get the information returned by an search operation, call getSummary(), or getPOI(), or getEventContent() method.
 * <p>
 * To get the state of the seart operation, call getResultState() to get the previous returns on next/previous search operation.
 * hasMoreResults() will be true if the search operation is going to return more results on next search operation.
 * 
 */
public interface EventSearchInformation extends SearchInformation {

	/**
	 * Gets the event summary object at a given index.
	 * @param index the index of the event summary object.
	 * @return the event summary object at a given index.
	 * @throws IndexOutOfBoundsException if index is out of bounds.
	 */
	public EventSummary getSummary(int index) throws IndexOutOfBoundsException;
	
	/**
	 * Gets the number of event summary objects in this POI.
	 * @return the number of event summary objects.
	 */
	public int getEventSummaryCount();
	
	/**
	 * Gets the POI object at a given index.
	 * @param index the index of the POI object.
	 * @return the POI object at a given index.
	 * @throws IndexOutOfBoundsException if index is out of bounds.
	 */
	public EventPOI getPOI(int index) throws IndexOutOfBoundsException;
	
	/**
	 * Gets the number of event POI objects in this POI.
	 * @return the number of event POI objects.
	 */
	public int getPOICount();

	/**
	 * Gets the event content object menu at a given index.
	 * @param index the index of the content object.
	 * @return the event content object menu at a given index.
	 * @throws IndexOutOfBoundsException if index is out of bounds.
	 */
	public EventContent getEventContent(int index) throws IndexOutOfBoundsException;
	
	/**
	 * Gets the number of event content objects in this POI.
	 * @return the the number of event content objects.
	 */
	public int getEventCount();
}
