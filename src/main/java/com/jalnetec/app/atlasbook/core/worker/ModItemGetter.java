/*
 * Defines access to pending place changes: deleted identifiers, inserted places, updated places
 * keyed by string, their counts, and a reset.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.HashMap;

public interface ModItemGetter {
	public ArrayList<String> getDeletedItems();
	public ArrayList<Place> getInsertedItems();
	public HashMap<String, Place> getUpdatedItems();
	public void clearAll();
	public int getInsertedCount();
	public int getUpdatedCount();
	public int getDeletedCount();
}
