package com.jalnetec.nb.sms;

/**
 * This class represents all the info this received place message contains.
 * 
 *
 */
public abstract class PlaceMessageInfo {
    protected long time;
    protected String senderPhoneNumber;
    protected String senderName;
    protected int totalNumber;
    protected long generation;
    protected String databaseName;

    protected PlaceMessageInfo() {
	// do nothing
    }

    /**
     * Returns the time this place message was sent.
     * 
     * @return The time this place message was sent, converted to Java time.
     */
    public long getTime() {
	return time;
    }

    /**
     * Returns the phone number of the sender of this place message.
     * 
     * @return The phone number of the sender of this place message.
     */
    public String getSenderPhoneNumber() {
	return senderPhoneNumber;
    }

    /**
     * Returns the name of the sender of this place message.
     * 
     * @return The name of the sender of the place message.
     */
    public String getSenderName() {
	return senderName;
    }

    /**
     * Returns the total number of places in this place message.
     * 
     * @return The total number of places in this place message.
     */
    public int getSize() {
	return totalNumber;
    }

    /**
     * Returns the database generation of the place message included in this
     * place message.
     * 
     * @return The database generation.
     */
    public long getDatabaseGeneration() {
	return generation;
    }

    /**
     * Returns the name of the places database associated with this place
     * message.
     * 
     * @return The name of the places database.
     */
    public String getDatabaseName() {
	return databaseName;
    }
}
