package com.jalnetec.app.atlasbook.commonui;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

/**
 * What the location wizard chose for one slot type: list position, label icon and text, the
 * place and its location. One backup can be taken and restored.
 */
public class LocWizardResult {

	public interface OnLocationChangedListener {
		void onLocationChanged(Location newLoc, Location oldLoc);
	}

	private byte mType;
	private int mPosition;
	private int mImageRes;
	private String mText;
	private Place mPlace;
	private Location mLocation;
	private OnLocationChangedListener mListener;
	private LocWizardResult mBackup;

	public LocWizardResult(byte type) {
		mType = type;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setLayout(int img, String text) {
		mImageRes = img;
		mText = text;
	}

	public int getImgageRes() {
		return mImageRes;
	}

	public String getResultText() {
		return mText;
	}

	public void setPlaceResult(Place place) {
		mPlace = place;
	}

	public Place getPlaceResult() {
		return mPlace;
	}

	/**
	 * Tells the listener the new and the previous location; the first location set has no
	 * previous one and is not told.
	 */
	public void setLocationResult(Location location) {
		Location old = mLocation;
		mLocation = location;
		if (mListener != null && old != null && location != null) {
			mListener.onLocationChanged(location, old);
		}
	}

	public void setOnLocationChangeListener(OnLocationChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Takes this result's values (not its listener or backup).
	 */
	public void Copy(LocWizardResult other) {
		mType = other.mType;
		mPosition = other.mPosition;
		mImageRes = other.mImageRes;
		mText = other.mText;
		mPlace = other.mPlace;
		mLocation = other.mLocation;
	}

	public LocWizardResult Clone() {
		LocWizardResult result = new LocWizardResult(mType);
		result.Copy(this);
		return result;
	}

	public void backUpResult() {
		mBackup = Clone();
	}

	/**
	 * Goes back to the values of the last backUpResult, if one was taken.
	 */
	public void resoteLastResult() {
		if (mBackup != null) {
			Copy(mBackup);
		}
	}
}
