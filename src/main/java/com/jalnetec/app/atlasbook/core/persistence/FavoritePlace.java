package com.jalnetec.app.atlasbook.core.persistence;

import com.jalnetec.nb.data.Place;

/**
 * A place saved as a favorite: its row id in the Favorites table and the phone number the user
 * typed for it.
 */
public class FavoritePlace extends Place {
	private int storeID;
	private String phoneNum;

	public FavoritePlace() {
	}

	public FavoritePlace(Place place) {
		copy(place);
	}

	public FavoritePlace(FavoritePlace place) {
		copy(place);
		storeID = place.storeID;
		phoneNum = place.phoneNum;
	}

	public int getStoreID() {
		return storeID;
	}

	public void setStoreID(int storeID) {
		this.storeID = storeID;
	}

	public String getPhoneNumber() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
