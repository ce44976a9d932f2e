package com.jalnetec.nb.sms;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.sms.internal.SMSHandlerImpl;

/**
 * The interface of SMS handler. It is responsible to process SMS messages
 * received from NSE. If the SMS message belongs to places component, it will
 * first parse the SMS message and then call listener's corresponding method
 * with the parsed information contained in the SMS message.
 * 
 *
 */
public abstract class SMSHandler {
    public static SMSHandler getSMSHandler(SMSListener smsListener, NBContext nbContext) {
	if (nbContext == null || !nbContext.isValid()) {
	    throw new IllegalArgumentException("Invalid Context");
	}

	SMSHandlerImpl smsHandler = SMSHandlerImpl.getInstance();
	smsHandler.setSMSListener(smsListener);
	return smsHandler;
    }

    /**
     * Hide constructor.
     */
    protected SMSHandler() {
	// do nothing
    }

    /**
     * Processes a SMS message received from NSE. If it is a place related
     * message, it will notify a corresponding event. Otherwise, it will notify
     * an unknown sms event.
     * 
     * @param smsMessage
     *            the received SMS message
     */
    public abstract void processSMS(String smsMessage);
}
