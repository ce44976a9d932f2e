/*
 * Lets SMSHandlerImpl fill a PlaceMessageInfo from a parsed place message. The setters are
 * package-private, so code outside this package sees only the getters.
 */
package com.jalnetec.nb.sms.internal;

import com.jalnetec.nb.sms.PlaceMessageInfo;
import com.jalnetec.util.DateTimeUtil;

class PlaceMessageInfoImpl extends PlaceMessageInfo {
    PlaceMessageInfoImpl() {
	// do nothing
    }

    /**
     * Stores the message's raw time after DateTimeUtil converts it from GPS time to Java time.
     */
    void setTime(long timeJulian1Over10 /* second */) {
	this.time = DateTimeUtil.getJavaTimeFromGPSTime(timeJulian1Over10);
    }

    void setSenderPhoneNumber(String number) {
	this.senderPhoneNumber = number;
    }

    void setSenderName(String name) {
	this.senderName = name;
    }

    void setTotalNumber(int total) {
	this.totalNumber = total;
    }

    void setGeneration(long gen) {
	this.generation = gen;
    }

    void setDatabaseName(String name) {
	this.databaseName = name;
    }
}
