package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * This object represents a Place.
 * <p>
 * A Place has a name, a phone, a location and a category.
 * 
 * 
 * @see java.lang.Object
 */
public class Place {
	/**
	 * Place Name
	 */
	protected String name;

	/**
	 * Place Location
	 */
	protected Location location;

	/**
	 * Place Categories
	 */
	protected Vector categories;

	/**
	 * Place phone numbers (Vector of PhoneNumber).
	 */
	protected Vector phoneNumbers;

	/**
	 * The modification time and date on the server.
	 */
	protected long serverModTime;

	/**
	 * The modification time and date on the client.
	 */
	protected long clientModTime;

	/**
	 * Place id
	 */
	protected int id;

	/**
	 * Place server id
	 */
	protected int serverID;

	/**
	 * Place details (Vector of Pair).
	 */
	protected Vector placeDetails;

	/**
	 * Construct a new, empty place.
	 */
	public Place() {
		// Both name and location start as null.
		this(null, null);
	}

	/**
	 * Construct a new place with the given name and the given location.
	 * 
	 * @param name
	 *            The name to use.
	 * @param location
	 *            The location to use.
	 */

	public Place(String name, Location location) {
		// Each list starts with room for one element and grows as needed. serverModTime, id and
		// serverID stay 0. clientModTime is set to the creation time in milliseconds since the
		// epoch.
		this.phoneNumbers = new Vector(1);
		this.categories = new Vector(1);
		this.placeDetails = new Vector(1);
		this.clientModTime = System.currentTimeMillis();
		this.name = name;
		this.location = location;
	}

	/**
	 * Answer the place's location.
	 * 
	 * @return A reference to the internal location of this place object.
	 * 
	 * @see #setLocation
	 */
	public Location getLocation() {
		// The returned object is the one this place holds. Changing it changes this place.
		return this.location;
	}

	/**
	 * Replace the place's location with the location provided. If location is
	 * null then the place's location becomes null and getLocation with return
	 * null.
	 * 
	 * @param location
	 *            The object to use as this place's location.
	 * 
	 * @see #getLocation
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Answer the number of phone numbers this place holds.
	 * 
	 * @return the number of phone numbers this place holds.
	 * 
	 * @see #getPhoneNumber
	 * @see #addPhoneNumber
	 */
	public int getPhoneNumberCount() {
		return this.phoneNumbers.size();
	}

	/**
	 * Remove all of the phone numbers from this place.
	 * <p>
	 * 
	 * <pre>
	 * public static void clearPlace(Place p) {
	 * 	p.clearPhoneNumbers();
	 * 	// place p no longer has any phone numbers, but may still have a name
	 * 	// and category associated with it.
	 * }
	 * </pre>
	 * 
	 * @see #getPhoneNumberCount
	 * @see #addPhoneNumber
	 */
	public void clearPhoneNumbers() {
		this.phoneNumbers.removeAllElements();
	}

	/**
	 * Retrieve the specified phone number if it exists.
	 * 
	 * @param index
	 *            The position, relative to zero, in this place's list of phone
	 *            numbers of the phone number to be retrieved. A value of zero
	 *            retrieves the first phone number, a value of 1 retrieves the
	 *            second phone number, etc.
	 * @return An object representing the phone number requested.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if index is either less than 0 or equal to or larger than
	 *             {@link #getPhoneNumberCount}
	 * @see #getPhoneNumberCount
	 * @see #clearPhoneNumbers
	 * @see #updatePhoneNumber
	 * @see #addPhoneNumber
	 */
	public PhoneNumber getPhoneNumber(int index) throws IndexOutOfBoundsException {
		// Checking the index here throws IndexOutOfBoundsException with its own message for an
		// index below 0 or at or past the count.
		if (index < 0 || index >= this.getPhoneNumberCount()) {
			throw new IndexOutOfBoundsException("Index out of range");
		}
		// addPhoneNumber accepts null, so this can return null.
		return (PhoneNumber) this.phoneNumbers.elementAt(index);
	}

	/**
	 * Update an existing phone number in this place.
	 * 
	 * @param index
	 *            The position, relative to zero, in this place's list of phone
	 *            numbers to be updated. A value of zero updates the first phone
	 *            number, a value of 1 updates the second phone number, etc.
	 * @param pn
	 *            A reference to the new phone number that will be placed in the
	 *            given position.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if index is either less than 0 or equal to or larger than
	 *             {@link #getPhoneNumberCount}.
	 * @see #getPhoneNumber
	 * @see #getPhoneNumberCount
	 * @see #clearPhoneNumbers
	 * @see #addPhoneNumber
	 */
	public void updatePhoneNumber(int index, PhoneNumber pn) throws IndexOutOfBoundsException {
		if (index < 0 || index >= this.getPhoneNumberCount()) {
			throw new IndexOutOfBoundsException("Index out of range");
		}
		// The given reference, possibly null, replaces the entry in place. The count does not
		// change.
		this.phoneNumbers.setElementAt(pn, index);
	}

	/**
	 * Append the given phone number to this place.
	 * 
	 * @param pn
	 *            A reference to the new phone number that will be appended to
	 *            the end of this place's phone number list.
	 * 
	 * @see #getPhoneNumber
	 * @see #getPhoneNumberCount
	 * @see #clearPhoneNumbers
	 * @see #updatePhoneNumber
	 */
	public void addPhoneNumber(PhoneNumber pn) {
		// There is no null or duplicate check. The same number can be added twice, and each copy
		// counts separately.
		this.phoneNumbers.addElement(pn);
	}

	/**
	 * Answer the number of categories this place belongs to.
	 * 
	 * @return the number of categories this place belongs to.
	 * 
	 * @see #getCategory
	 * @see #addCategory
	 */
	public int getCategoriesCount() {
		return this.categories.size();
	}

	/**
	 * Remove this place from all of its categories.
	 * 
	 * @see #getCategoriesCount
	 * @see #addCategory
	 */
	public void clearCategories() {
		this.categories.removeAllElements();
	}

	/**
	 * Retrieve the specified category if it exists.
	 * 
	 * @param index
	 *            The position, relative to zero, in this place's list of
	 *            categories of the category to be retrieved. A value of zero
	 *            retrieves the first category, a value of 1 retrieves the
	 *            second category, etc.
	 * @return An object representing the category requested.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if index is either less than 0 or equal to or larger than the
	 *             count of categories.
	 * @see #getCategoriesCount
	 * @see #clearCategories
	 * @see #updateCategory
	 * @see #addCategory
	 */
	public Category getCategory(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= this.getCategoriesCount()) {
			throw new IndexOutOfBoundsException("Index out of range");
		}
		// updateCategory and addCategory accept null, so this can return null.
		return (Category) this.categories.elementAt(index);
	}

	/**
	 * Update an existing category in this place.
	 * 
	 * @param index
	 *            The position, relative to zero, in this place's list of
	 *            categories of the category to be updated. A value of zero
	 *            updates the first category, a value of 1 updates the second
	 *            category, etc.
	 * @param cat
	 *            A reference to the new category that will be referenced by
	 *            this place.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if index is either less than 0 or equal to or larger than the
	 *             count of categories.
	 * @see #getCategoriesCount
	 * @see #clearCategories
	 * @see #getCategory
	 * @see #addCategory
	 */
	public void updateCategory(int index, Category cat) throws IndexOutOfBoundsException {
		if (index < 0 || index >= this.getCategoriesCount()) {
			throw new IndexOutOfBoundsException("Index out of range");
		}
		// The given reference, possibly null, replaces the entry in place. The count does not
		// change.
		this.categories.setElementAt(cat, index);
	}

	/**
	 * Append the given category to this place as another category.
	 * 
	 * @param cat
	 *            A reference to the new category that will be appended to the
	 *            end of this place's category list.
	 * 
	 * @see #getCategoriesCount
	 * @see #clearCategories
	 * @see #getCategory
	 * @see #updateCategory
	 */
	public void addCategory(Category cat) {
		// There is no null or duplicate check. The same category can be added twice.
		this.categories.addElement(cat);
	}

	/**
	 * Answer the place's name.
	 * 
	 * @return A reference to the string naming this place.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Set the place name.
	 * 
	 * @param name
	 *            The string name this place will reference.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Answer the time and date this place was last modified on the server.
	 * 
	 * @return The place's last modification time and date on the server.
	 */
	public long getServerModTime() {
		return this.serverModTime;
	}

	/**
	 * Set the server modification time and date.
	 * 
	 * @param mod
	 *            the time and date of last modification, measured in
	 *            milliseconds since (0).
	 */
	public void setServerModTime(long mod) {
		this.serverModTime = mod;
	}

	/**
	 * Answer the time and date this place was last modified on the client.
	 * 
	 * @return The place's last modification time and date as measured in
	 *         milliseconds since the epoch. No adjustment is made for time zone
	 *         or Daylight Saving Time.
	 * 
	 * @see java.lang.System#currentTimeMillis
	 * @see #setClientModTime
	 */
	public long getClientModTime() {
		return this.clientModTime;
	}

	/**
	 * Set the client modification time.
	 * 
	 * @see java.lang.System#currentTimeMillis
	 * @param time
	 *            The new modification time, expressed in milli seconds since *
	 *            the epoch
	 */
	public void setClientModTime(long time) {
		this.clientModTime = time;
	}

	/**
	 * Answer the place's identifier.
	 * 
	 * @return The place's identifier.
	 * 
	 * @see #setId
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Set the place id.
	 * 
	 * @see #getId
	 * @param id
	 *            the place identifer.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Answer the number of place details this place holds.
	 * 
	 * @return the number of place details this place holds.
	 * 
	 * @see #getPlaceDetail
	 * @see #addPlaceDetail
	 */
	public int getPlaceDetailsCount() {
		return this.placeDetails.size();
	}

	/**
	 * Retrieve the specified place detail if it exists.
	 * 
	 * @param index
	 *            The position, relative to zero, in this place's list of place
	 *            details of the place detail to be retrieved. A value of zero
	 *            retrieves the first place detail, a value of 1 retrieves the
	 *            second place detail, etc.
	 * @return An object representing the place detail requested.
	 * 
	 * @see #getPlaceDetailsCount
	 * @see #addPlaceDetail
	 */
	public Pair getPlaceDetail(int index) throws IndexOutOfBoundsException {
		// There is no explicit range check here. Vector.elementAt throws
		// ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, for a bad
		// index.
		return (Pair) this.placeDetails.elementAt(index);
	}

	/**
	 * Append the given place detail to this place.
	 * 
	 * @param placeDetail
	 *            A reference to the new place detail that will be appended to
	 *            the end of this place's place detail list.
	 * 
	 * @see #getPlaceDetailsCount
	 * @see #getPlaceDetail
	 */
	public void addPlaceDetail(Pair placeDetail) {
		this.placeDetails.addElement(placeDetail);
	}

	/**
	 * Copies the contents of a place.
	 * 
	 * @param other
	 *            The place to be copied.
	 */
	public void copy(Place other) {
		// This copies references, not contents. Afterwards both places share the same Location and
		// the same category, phone and detail Vectors, so adding to one also adds to the other.
		this.location = other.location;
		this.categories = other.categories;
		this.clientModTime = other.clientModTime;
		this.id = other.id;
		this.serverID = other.serverID;
		this.name = other.name;
		this.phoneNumbers = other.phoneNumbers;
		this.serverModTime = other.serverModTime;
		this.placeDetails = other.placeDetails;
	}

	/**
	 * Answer the server ID of this place.
	 * 
	 * @return This place's server ID.
	 * 
	 * @see #setServerID
	 */
	public int getServerID() {
		return this.serverID;
	}

	/**
	 * Set the server ID value of this place.
	 * 
	 * @param serverID
	 *            The new server ID value.
	 * @see #getServerID
	 */
	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

}
