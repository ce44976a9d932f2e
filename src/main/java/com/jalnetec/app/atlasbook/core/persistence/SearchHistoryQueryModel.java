package com.jalnetec.app.atlasbook.core.persistence;

/**
 * One typed search text and the category it was typed in (0 business, 1 events, 2 movies, 3
 * address).
 */
public class SearchHistoryQueryModel {
	private int id;
	private int type;
	private String text;

	public SearchHistoryQueryModel(int id, int type, String text) {
		this.id = id;
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
