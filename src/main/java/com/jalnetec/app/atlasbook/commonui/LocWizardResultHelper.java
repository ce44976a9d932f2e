/*
 * Writes and reads the selection state of a location wizard, kept in one of four static
 * LocWizardResult fields on LocWizardDropDownBtn chosen by a component type byte. getInstance
 * keeps one shared helper and replaces it when a different type is requested. Each store or get
 * call then resolves the result object through fetchDemandObject, which creates it on first use.
 * Store methods return the helper so calls can be chained.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;

import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

public class LocWizardResultHelper {
	/**
	 * Values 1 to 4 select mSearchResult, mMessageResult, mNavStartResult and
	 * mNavDestinationResult in that order.
	 */
	private byte mType;
	private static LocWizardResultHelper INSTANCE;
	
	private LocWizardResultHelper(Context context) {
	}
	
	/**
	 * Creates the slot for mType on first use, so later reads see the same object; any type
	 * outside 1 to 4 gives null.
	 */
	private LocWizardResult fetchDemandObject() {
		LocWizardResult mSearchResult = null;
		switch (mType) {
		case 1:
			if (LocWizardDropDownBtn.mSearchResult == null) {
				LocWizardDropDownBtn.mSearchResult = new LocWizardResult(mType);
			}
			mSearchResult = LocWizardDropDownBtn.mSearchResult;
			break;
		case 2:
			if (LocWizardDropDownBtn.mMessageResult == null) {
				LocWizardDropDownBtn.mMessageResult = new LocWizardResult(mType);
			}
			mSearchResult = LocWizardDropDownBtn.mMessageResult;
			break;
		case 3:
			if (LocWizardDropDownBtn.mNavStartResult == null) {
				LocWizardDropDownBtn.mNavStartResult = new LocWizardResult(mType);
			}
			mSearchResult = LocWizardDropDownBtn.mNavStartResult;
			break;
		case 4:
			if (LocWizardDropDownBtn.mNavDestinationResult == null) {
				LocWizardDropDownBtn.mNavDestinationResult = new LocWizardResult(mType);
			}
			mSearchResult = LocWizardDropDownBtn.mNavDestinationResult;
			break;
		}
		return mSearchResult;
	}
    
	public static LocWizardResultHelper getInstance(Context context, byte componentType) {
		// Asking twice for the same type returns the same object; e.g. getInstance(c, 1), then (c,
		// 3), then (c, 1) yields three separate helpers, though types 1 share one static slot.
		if (INSTANCE == null || INSTANCE.mType != componentType) {
			INSTANCE = new LocWizardResultHelper(context);
			INSTANCE.mType = componentType;
		}
		return INSTANCE;
	}

	public LocWizardResultHelper storeSelectedPos(int position) {
		fetchDemandObject().setPosition(position);
		// The setters return this, so a chain stays on the helper and type it started with,
		// even if another type was requested in between.
		return this;
	}

	public LocWizardResultHelper storeLayout(int img, String text) {
		LocWizardResult result = fetchDemandObject();		
		result.setLayout(img, text);
		return this;
	}

	/**
	 * Wraps the coordinates in a new Location before putting it in the slot.
	 */
	public LocWizardResultHelper storeLocation(double lat, double lon) {
		Location location = new Location();
		location.setLatLon(lat, lon);
		fetchDemandObject().setLocationResult(location);
		return this;
	}

	/**
	 * Stores a new object built from the argument, a FavoritePlace through its constructor and any
	 * other place through Place.copy, so the stored subtype matches the input; the argument itself
	 * is what goes to the recent list.
	 */
	public LocWizardResultHelper storePlace(Place place) {
		if (place instanceof FavoritePlace) {
			FavoritePlace p = new FavoritePlace((FavoritePlace) place);
			fetchDemandObject().setPlaceResult(p);
		} else {
			Place p = new Place();
			p.copy(place);
			fetchDemandObject().setPlaceResult(p);
		}
		MenuHelper.savePlaceToRecent(place);
		return this;
	}

	@Deprecated
	public LocWizardResultHelper stroeLocation(Location location) {
		fetchDemandObject().setLocationResult(location);
		return this;
	}

	int getSelection(int defValue) {
		return fetchDemandObject().getPosition();
	}

	int getLayoutIcon(int defValue) {
		return fetchDemandObject().getImgageRes();
	}

	public String getLayoutString() {
		LocWizardResult result = fetchDemandObject();
		return result.getResultText();
	}

	public Place getResultPlace() {
		return fetchDemandObject().getPlaceResult();
	}
	
	public LocWizardResult getResult() {
        return fetchDemandObject();
	    
	}
}
