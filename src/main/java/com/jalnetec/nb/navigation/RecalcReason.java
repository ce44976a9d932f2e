/*
 * Integer codes for why a route was requested, with a lookup that turns a code into a short text
 * label. RouteParameters starts its recalculation reason at 0, which equals NAV_UPDATE_NONE here.
 */
package com.jalnetec.nb.navigation;

public class RecalcReason {
    /**
     * Initial route request
     */
    public static final int NAV_UPDATE_INITIAL = 1;

    /**
     * Restarted route request
     */
    public static final int NAV_UPDATE_RESTART = 2;

    /**
     * Reloading the active route
     */
    public static final int NAV_UPDATE_RELOAD = 3;

    /**
     * Off-route re-calculation
     */
    public static final int NAV_UPDATE_OFF_ROUTE = 4;

    /**
     * Wrong-way recalculation
     */
    public static final int NAV_UPDATE_WRONG_WAY = 5;

    /**
     * User-directed route re-calculation
     */
    public static final int NAV_UPDATE_USER = 6;

    /**
     * detour Route request
     */
    public static final int NAV_DETOUR = 7;
    
    /**
     * No recalculation reason
     */
    public static final int NAV_UPDATE_NONE = 0;
    
    /**
     * Maps a reason code to its label by switching on the constants. For example, 4 gives
     * "off-route" and 7 gives "detour".
     */
    public static String getReasonAsString(int reason) {
        String ret = "";
        switch (reason) {
            case NAV_UPDATE_OFF_ROUTE:
                ret = "off-route";
                break;
            case NAV_UPDATE_INITIAL:
                ret = "initial";
                break;
            case NAV_UPDATE_RELOAD:
                ret = "reload";
                break;
            case NAV_UPDATE_USER:
                ret = "user";
                break;
            case NAV_UPDATE_WRONG_WAY:
                ret = "wrong-way";
                break;
            case NAV_DETOUR:
                ret = "detour";
                break;
            // Codes with no case fall through to here and return the empty string. This covers
            // restart (2), none (0) and any value outside 0 to 7.
            default:
        }
        return ret;
    }
}
