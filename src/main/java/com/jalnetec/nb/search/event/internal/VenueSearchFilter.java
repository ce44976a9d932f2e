package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

/**
 * Base for the venue and event filters. Each subclass chooses the key under which its search ID is
 * stored.
 */
public abstract class VenueSearchFilter extends SearchFilter {

	private static final String ALL_RESULT_STYLE = "all";
	protected static final String START_TIME_KEY = "start-time";
	protected static final String END_TIME_KEY = "end-time";

	public VenueSearchFilter() {
		// by default there is no start time and no end time,
		// and result style is all.
		resultStyle = ALL_RESULT_STYLE;
	}

	/**
	 * Returns the filter key under which the search ID is stored.
	 *
	 * @return the search ID key
	 */
	protected abstract String getSearchIdKey();

	public void setSearchID(String searchID) {
		updateSearchPair(new Pair(getSearchIdKey(), searchID));
	}

	/**
	 * Tries, in order: this filter's key, then the source's own key, then venue-id, movie-id,
	 * theater-id and event-content-id. If none is present, nothing changes.
	 */
	public void setSearchID(SearchFilter searchFilter) {
		String idKey = getSearchIdKey();
		String venueID = searchFilter.getValue(idKey);
		if (venueID != null) {
			setSearchID(venueID);
		} else {
			boolean set = false;
			if (searchFilter instanceof VenueSearchFilter) {
				VenueSearchFilter vFilter = (VenueSearchFilter) searchFilter;
				venueID = vFilter.getValue(vFilter.getSearchIdKey());
				if (venueID != null) {
					setSearchID(venueID);
					set = true;
				}
			}
			if (!set) {
				venueID = searchFilter.getValue("venue-id");
				if (venueID != null)
					setSearchID(venueID);
				else {
					venueID = searchFilter.getValue("movie-id");
					if (venueID != null)
						setSearchID(venueID);
					else {
						venueID = searchFilter.getValue("theater-id");
						if (venueID != null)
							setSearchID(venueID);
						else {
							venueID = searchFilter.getValue("event-content-id");
							if (venueID != null)
								setSearchID(venueID);
						}
					}
				}
			}

		}
	}

	/**
	 * @param startTime -
	 *            venue start time local time
	 */
	public void setStartTime(long startTime) {
		// startTime is a local time.
		updateSearchPair(new Pair(START_TIME_KEY, String.valueOf(startTime)));
	}

	/**
	 * @param endTime -
	 *            venue end time local time
	 */
	public void setEndTime(long endTime) {
		// endTime is a local time.
		updateSearchPair(new Pair(END_TIME_KEY, String.valueOf(endTime)));
	}

	public String getSearchID() {
		return getValue(getSearchIdKey());
	}

	public long getStartTime() {
		String startTime = getValue(START_TIME_KEY);
		// Returns -1 when unset. Values written by setStartTime are always numeric, so they parse
		// back.
		return startTime != null ? Long.parseLong(startTime) : -1;
	}

	public long getEndTime() {
		String endTime = getValue(END_TIME_KEY);
		return endTime != null ? Long.parseLong(endTime) : -1;
	}
}
