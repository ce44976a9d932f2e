package com.jalnetec.nb.data;

import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.data.DataCountryInfo;
import com.jalnetec.tps.TPSAttributeNotFound;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

 /**
  * This class implements the format of road information.
  */
public class DataRoadInfo {

    /** The  primary. */
    private String  primary;

    /** The  secondary. */
    private String  secondary;

    /** The  pronun. */
    private String  pronun;

    /** The  unnamed. */
    private boolean unnamed;

    /** The  trans. */
    private long    trans;

    /** The  unpaved. */
    private boolean unpaved;

    /** The  toward. */
    private boolean toward;

    /** The  country info. */
    private DataCountryInfo countryInfo;

    /**
     * Sets the primary.
     * 
     * @param s
     *           the new primary
     */
    public void setPrimary(String s) {
        primary = s;
    }

    /**
     * Gets the primary.
     * 
     * @return the primary
     */
    public String getPrimary() {
        // Null is returned as an empty string here and in getSecondary, unlike getPronun.
        return (primary == null ? "" : primary);
    }

    /**
     * Sets the secondary.
     * 
     * @param s
     *           the new secondary
     */
    public void setSecondary(String s) {
        secondary = s;
    }

    /**
     * Gets the secondary.
     * 
     * @return the secondary
     */
    public String getSecondary() {
        return (secondary == null ? "" : secondary);
    }

    /**
     * Sets the pronun.
     * 
     * @param s
     *           the new pronun
     */
    public void setPronun(String s) {
        pronun = s;
    }

    /**
     * Gets the pronun.
     * 
     * @return the pronun
     */
    public String getPronun() {
        // May return null.
        return pronun;
    }

    /**
     * Gets the unnamed.
     * 
     * @return the unnamed
     */
    public boolean getUnnamed() {
        return unnamed;
    }

    /**
     * Gets the unpaved.
     * 
     * @return the unpaved
     */
    public boolean getUnpaved() {
        return unpaved;
    }

    /**
     * Gets the unnamed trans.
     * 
     * @return the unnamed trans
     */
    public long getUnnamedTrans() {
        return trans;
    }

    /**
     * Gets the toward.
     * 
     * @return the toward
     */
    public boolean getToward() {
        return toward;
    }

    /**
     * Instantiates a new data road info.
     * 
     * @param rie
     *           the rie
     */
    public DataRoadInfo(TPSElement rie) {
        // A null element leaves the defaults in place: empty primary and secondary, null pronun,
        // false flags, trans 0 and right-side traffic.
        if (rie == null) {
            return;
        }

        unnamed = tpschild.exists(rie, "unnamed");

        // trans is read only when the build flag is set and an unnamed child exists; otherwise it
        // stays 0.
        if ((BuildConfig.NEED_TOWARDS_ROAD_INFO == true) && unnamed) {
            TPSElement element = tpschild.getone(rie, "unnamed");

            try {
                trans = tpsuint.get(element, "trans");
            } catch (TPSAttributeNotFound e) {
                // trans keeps its default value
            }
        }

        toward = tpschild.exists(rie, "toward");

        primary = tpsstr.get(rie, "primary");
        secondary = tpsstr.getsafe(rie, "secondary");
        pronun = tpsstr.getsafe(rie, "pronun");
        unpaved = tpschild.exists(rie, "unpaved");

        TPSElement child = tpschild.getone(rie, "country-info");

        // Without a country-info child, countryInfo stays null and the getters below fall back to
        // their defaults.
        if (child != null) {
            countryInfo = new DataCountryInfo(child);
        }
    }

    /**
     * Gets the country info.
     * 
     * @return the country info
     */
    public DataCountryInfo getCountryInfo() {
        return countryInfo;
    }

    /**
     * Checks if is right side traffic.
     * 
     * @return true, if is right side traffic
     */
    public boolean isRightSideTraffic() {
        // Without country info, right-side traffic is assumed.
        return (countryInfo == null ? true : countryInfo.isRightSideTraffic());
    }

    /**
     * Gets the country code.
     * 
     * @return the country code
     */
    public String getCountryCode() {
        // Returns null when there is no country info.
        return (countryInfo == null ? null : countryInfo.getCountryCode());
    }

    /**
     * Dump.
     * 
     * @param indent
     *           the indent
     */
    public void dump(String indent) {
        // Prints the raw fields, so a null primary shows as "null" rather than the empty string
        // the getters give.
        System.out.println(indent + getClass().getName());
        System.out.println(indent + "  primary: " + primary);
        System.out.println(indent + "  secondary: " + secondary);
        System.out.println(indent + "  pronun:" + pronun);
        System.out.println(indent + "  unnamed: " + unnamed);
        System.out.println(indent + "  unpaved: " + unpaved);
        System.out.println(indent + "  trans: " + trans);
        System.out.println(indent + "  toward: " + toward);
        System.out.println(indent + "  countryInfo: " + countryInfo);
    }
}
