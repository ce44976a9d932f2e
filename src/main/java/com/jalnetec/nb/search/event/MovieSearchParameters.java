package com.jalnetec.nb.search.event;

import com.jalnetec.nb.search.event.internal.MovieSearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * This class defines the different search parameters used for performing a location search with movie venue search parameters.
 * A location search can be performed only if both event type and proximity location parameters are provided.
 * 
 */
public class MovieSearchParameters extends EventVenueSearchParameters {

	/**
	 * Any movie genre.
	 */
	public static final String MOVIE_GENRE_ALL = "All";

	/**
	 * Movie genre is action and adventure.
	 */
	public static final String MOVIE_GENRE_ACTION_ADVENTURE = "GAA";

	/**
	 * Movie genre is comedy.
	 */
	public static final String MOVIE_GENRE_COMEDY = "GCO";

	/**
	 * Movie genre is drama and romance.
	 */
	public static final String MOVIE_GENRE_DRAMA_ROMANCE = "GDR";

	/**
	 * Movie genre is foreign and documentary.
	 */
	public static final String MOVIE_GENRE_FOREIGN_DOCUMENTARY = "GFD";

	/**
	 * Movie genre is family.
	 */
	public static final String MOVIE_GENRE_FAMILY = "GFA";

	/**
	 * Movie genre is horror and science fiction.
	 */
	public static final String MOVIE_GENRE_HORROR_SCIENCE_FICTION = "GHS";

	/**
	 * Sorting is alphabetical.
	 */
	public static final String MOVIE_SORT_ALPHABETICAL = "Alphabetical";

	/**
	 * Sorting is most recent release.
	 */
	public static final String MOVIE_SORT_MOST_RECENT = "MostRecent";

	/**
	 * Sorting is most popular.
	 */
	public static final String MOVIE_SORT_MOST_POPULAR = "MostPopular";

	/**
	 * The showing type is now in theater.
	 */
	public static final String MOVIE_SHOWING_NOW_IN_THEATER = "NowInTheater";

	/**
	 * The showing type is opening this week.
	 */
	public static final String MOVIE_SHOWING_OPENING_THIS_WEEK = "OpeningThisWeek";

	/**
	 * The showing type is coming soon.
	 */
	public static final String MOVIE_SHOWING_COMING_SOON = "ComingSoon";

	/**
	 * The showing type is top box office.
	 */
	public static final String MOVIE_SHOWING_TOP_BOX_OFFICE = "TopBoxOffice";

	/**
	 * Creates an movie proximity search parameters object with a given position.
	 * @param position proximity search location.
	 */
	public MovieSearchParameters(Position position) {
		// A MovieSearchFilter is required here, since getSearchFilter_m casts back to it.
		super(position, new MovieSearchFilter());
		// Set after super because the base constructor leaves scheme unset.
		scheme = "movie";
	}

	/**
	 * Adds a genre to the search parameters
	 * @param genreType the genre to be added.
	 */
	public void addGenre(String genreType) {
		// Genre codes are the MOVIE_GENRE_ constants; this class does not check the value.
		getSearchFilter_m().addGenre(genreType);
	}

	/**
	 * Removes all genres from the search parameters.
	 *
	 */
	public void clearAllGenres() {
		getSearchFilter_m().clearAllGenres();
	}

	/**
	 * Sets the sorting to the search parameters
	 * 
	 * @param sortingType the sorting to be set.
	 */
	public void setSorting(String sortingType) {
		// Expects one of the MOVIE_SORT_ constants; this class does not check the value.
		getSearchFilter_m().setSorting(sortingType);
	}

	/**
	 * Sets the showing type to the search parameters
	 * @param showingType the showing type to be set
	 */
	public void setShowingType(String showingType) {
		// Expects one of the MOVIE_SHOWING_ constants; this class does not check the value.
		getSearchFilter_m().setShowingType(showingType);
	}

	/**
	 * Gets the search filter for movie search.
	 * 
	 * @return search filter for movie venue search.
	 */
	protected MovieSearchFilter getSearchFilter_m() {
		// Throws ClassCastException if searchFilter no longer holds a MovieSearchFilter.
		return (MovieSearchFilter)super.getSearchFilter();
	}

}
