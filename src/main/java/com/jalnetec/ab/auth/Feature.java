package com.jalnetec.ab.auth;

/**
 * An authorized feature of the account.
 */
public class Feature {

    /**
     * The feature that will be re-subscribed periodically.
     */
    public static final String RECURRING = "r";

    /**
     * The feature that will not recur.
     */
    public static final String NON_RECURRING = "n";

    private String name;

    /**
     * Raw "enddate" integer from the reply, and its unit is not interpreted here.
     */
    private int endDate;

    /**
     * Holds whatever string the reply's "type" attribute carried. Compare it with equals against
     * RECURRING or NON_RECURRING.
     */
    private String type;

    public Feature(String name, int endDate, String type) {
        this.name = name;
        this.endDate = endDate;
        this.type = type;
    }

    /**
     * Return feature name
     * 
     * @return feature name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns feature end date.
     * 
     * @return feature end date.
     */
    public int getEndDate() {
        return endDate;
    }

    /**
     * Returns feature type, whether it is recurring or non-recurring feature
     * 
     * @return feature type
     * @see #NON_RECURRING
     * @see #RECURRING
     */
    public String getType() {
        return type;
    }
}
