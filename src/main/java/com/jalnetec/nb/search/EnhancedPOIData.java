package com.jalnetec.nb.search;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Pair;

/**
 * EnhancedPOIData provides access to Premium POI specific properties.
 * To retrieve the information, cast an NB data POI to this interface and call the methods.
 * 
 * <br></br><b>Note:</b> If a getXXX() method returns null, the service did not return a value for
 * this property. 
 * 
 * 
 */
public interface EnhancedPOIData {
	/**
	 * Hours of operation
	 */
	public static final String KEY_HOURS_OF_OPERATION = "hours-of-operation";
	/**
	 * Parking
	 */
	public static final String KEY_PARKING = "parking";
	/**
	 * Offer description
	 */
	public static final String KEY_OFFER_DESCRIPTION = "offer-description";
	/**
	 * Offer expiration date
	 */
	public static final String KEY_OFFER_EXPIRATION_TIME  = "offer-expiration-date";
	/**
	 * Offer name
	 */
	public static final String KEY_OFFER_NAME = "offer-name";
	/**
	 * Offer text
	 */
	public static final String KEY_OFFER_TEXT = "offer-text";
	/**
	 * Offer URL
	 */
	public static final String KEY_OFFER_URL = "offer-url";
	/**
	 * Description.
	 */
	public static final String KEY_DESCRIPTION = "description";

	/**
	 * Whether the POI is a premium POI.
	 * 
	 * @return True if the POI is a premium POI.
	 */
	boolean isPremiumPOI();


	/**
	 * Return average rating.
	 * 
	 * @return the average rating for this POI
	 */
	float getAverageRating();

	/**
	 * @return The number of ratings
	 */
	int getRatingsCount();

	/**
	 * @return {@code true} if the feature has a rating
	 */
	boolean hasRating();

	/**
	 * Retrieves the tagline (or one-line description) of the POI.
	 * 
	 * @return The POI tagline (a one-line description).
	 */
	String getTagline();

	/**
	 * Determines if this POI is premium, enhanced, or neither.
	 * 
	 * @return
	 *         Returns <code>true</code> if this POI can be cast to an 
	 *         <code>EnhancedPOIData</code> which means the
	 *         POI is either an enhanced POI or a premium POI; otherwise,
	 *         returns <code>false</code>.
	 * 
	 */
	boolean isEnhancedPOI();

	/**
	 * Retrieves an enhanced POI's formatted content object. Returns null if no
	 * content.
	 * 
	 * @return Formatted content object.
	 */
	FormattedTextBlock getFormattedContent();

	/**
	 * Gets the data pair with the given index.
	 * 
	 * @param index The index of the data pair. 
	 * @return The data pair at the given index.
	 * @throws IndexOutOfBoundsException When index is greater than the largest
	 *         index of existing data pairs.
	 */
	Pair getDataPair(int index) throws IndexOutOfBoundsException;

	/**
	 * Gets the number of data pairs inside a SearchResult
	 * 
	 * @return The size of the data pair vector.
	 */
	int getDataPairCount();

	/**
	 * Gets the String value of the pair with the given key, returns null if the
	 * pair does not exist.
	 * 
	 * @param key the key of the desired pair
	 * @return the value of the pair with the given key
	 * @see #KEY_OFFER_DESCRIPTION
	 */
	String getDataValue(String key);

	/**
	 * Retrieves an object containing the internal state of a POI for future
	 * iteration requests.
	 * 
	 * @return Object representing the internal search state.
	 */
	Object getCookie();

	/**
	 * Returns the POI id.
	 * 
	 * @return the POI id.
	 */
	String getID();

}
