/*
 * Movie filter keyed by movie-id that defaults to now-showing, most-popular and all genres;
 * setting explicit times removes the showing pair.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.data.Pair;

public class MovieSearchFilter extends EventFilter {

	public MovieSearchFilter() {
		setShowingType("NowInTheater");
		setSorting("MostPopular");
		addGenre("All");
	}

	protected String getSearchIdKey() {
		return "movie-id";
	}

	public void addGenre(String genreType) {
		// Drops the default All genre so that the given genre replaces it.
		removePair(new Pair("genre","All"));
		addSearchPair(new Pair("genre", genreType));
	}

	public void clearAllGenres() {
		while (removePair("genre"));
	}

	public void setSorting(String sortingType) {
		updateSearchPair(new Pair("sort-by", sortingType));
	}

	public void setShowingType(String showingType) {
		updateSearchPair(new Pair("showing", showingType));
	}

	public void clearShowingType() {
		while (removePair("showing"));
	}

	public void setStartTime(long startTime) {
		clearShowingType();
		super.setStartTime(startTime);
		// If no end time exists yet, it is set to the start time; that call finds start-time
		// already set, so the recursion stops.
		if (indexOf(END_TIME_KEY) == -1)
			setEndTime(startTime);
	}

	public void setEndTime(long endTime) {
		clearShowingType();
		super.setEndTime(endTime);
		if (indexOf(START_TIME_KEY) == -1)
			setStartTime(endTime);
	}
}
