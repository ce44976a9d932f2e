package com.jalnetec.ab.share;

import com.jalnetec.nb.data.Place;

/**
 * A message sharing content: its text and, optionally, a place.
 */
public class ContentMessage extends ShareMessage {

	private Place place;

	public ContentMessage(Place place, String message) {
		super(message);
		this.place = place;
	}

	/**
	 * @return the place shared, or null
	 */
	public Place getPlace() {
		return place;
	}
}
