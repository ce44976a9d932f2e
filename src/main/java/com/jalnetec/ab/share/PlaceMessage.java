package com.jalnetec.ab.share;

import com.jalnetec.nb.data.Place;

/**
 * This data structure represents the place message to be send to a recipient.
 * It also holds a banner ID 
 */

public class PlaceMessage extends ShareMessage {

    private Place place;
    /**
     * Null means no banner element is written to the request.
     */
    private String bannerID;
    /**
     * Defaults to an empty string rather than null, so requests that write the signature always
     * have a value to send unless a caller sets null.
     */
    private String signature = "";

    /**
     * Create a place message
     * @param place Place to be sent to the users like full place, rev geo place etc
     * @param messageText The message text
     */
    public PlaceMessage(Place place, String messageText) {
        // The text goes to ShareMessage; the place may be null here and is only read when the
        // request is built.
        super(messageText);
        setPlace(place);
    }


    /**
     * Get the place
     * @return Place
     */
    public Place getPlace() {
        return place;
    }

    /**
     * Set the place
     * @param place Place
     */
    public void setPlace(Place place) {
        this.place = place;
    }

    /**
     * Get the banner id sent by the client
     * @return bannerID 
     */
    public String getBannerID() {
        return bannerID;
    }

    /**
     * Set the Banner ID. It is sent along with the message when set.
     * @param id Banner id.
     */
    public void setBannerID(String id) {
        this.bannerID = id;
    }

    /**
     * User signature
     * @return User signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Set user Signature
     * @param s string
     */
    public void setSignature(String s) {
        this.signature = s;
    }
}
