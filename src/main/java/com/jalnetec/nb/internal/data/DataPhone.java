/*
 * Maps a phone element's kind, country, area and number attributes to a PhoneNumber, turning the
 * kind text into an integer type, and writes a PhoneNumber back as a phone element with the same
 * four attribute names.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

public class DataPhone {


    public static PhoneNumber getPhoneNumber(TPSElement phoneElement) {
        String kind = tpsstr.getsafe(phoneElement, "kind");
        String country = tpsstr.getsafe(phoneElement, "country");
        String area = tpsstr.getsafe(phoneElement, "area");
        String number = tpsstr.getsafe(phoneElement, "number");
        // The match is exact and case-sensitive: secondary 1, national 2, mobile 3, fax 4, and any
        // other text, including "Mobile" or an empty string, gives 0.
        int type = 0;
        if(kind.equals("secondary"))
            type = 1;
        else if(kind.equals("national"))
            type = 2;
        else if(kind.equals("mobile"))
            type = 3;
        else if(kind.equals("fax"))
            type = 4;
        return new PhoneNumber(type, country, area, number);
    }

    public static MutableTPSElement toTPS(PhoneNumber phoneNumber){
        MutableTPSElement phone = new MutableTPSElement("phone");
        tpsstr.set(phone, "kind", phoneNumber.getKind());
        tpsstr.set(phone, "country", phoneNumber.getCountryCode());
        tpsstr.set(phone, "area", phoneNumber.getAreaCode());
        tpsstr.set(phone, "number", phoneNumber.getNumber());
        return phone;
    }


}
