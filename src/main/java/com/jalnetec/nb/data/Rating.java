package com.jalnetec.nb.data;

/**
 * An event's rating: star count and, where given, the MPAA rating.
 */
public class Rating {

	private int star;

	private String mpaaRating;

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getMpaaRating() {
		return mpaaRating;
	}

	public void setMpaaRating(String mpaaRating) {
		this.mpaaRating = mpaaRating;
	}
}
