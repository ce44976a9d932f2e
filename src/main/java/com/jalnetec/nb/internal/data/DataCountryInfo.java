/*
 * Reads a country's code and driving side from a TPS element.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

public class DataCountryInfo {
    public final static String LEFT_SIDE = "L";
    public final static String RIGHT_SIDE = "R";
    private String  code;
    private String  drivingSide;

    public DataCountryInfo(TPSElement te) {
        code = tpsstr.getsafe(te, "code");
        drivingSide = tpsstr.getsafe(te, "driving-side");
    }

    /**
     * A case-insensitive match against "R", so "r" gives true, and "L" or any other value gives
     * false.
     */
    public boolean isRightSideTraffic() {
        return drivingSide.equalsIgnoreCase(RIGHT_SIDE);
    }

    public String getCountryCode() {
        return code;
    }
    
    
  
}
