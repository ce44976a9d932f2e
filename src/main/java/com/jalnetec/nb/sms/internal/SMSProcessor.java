package com.jalnetec.nb.sms.internal;

/**
 * The interface a SMS processor should implement. If a new message format is
 * introduced, the feature can be implemented as a new SMS processor. To make
 * the new SMS processor work, the new SMS processor should be registered to
 * SMSHandlerImpl through call
 * SMSHandlerImpl.registerSMSProcessor(SMSProcessor smsprocessor) and
 * SMSHandlerImpl will call the processSMS method of SMSProcessor for each
 * received SMS.
 * 
 * 
 * 
 */
public interface SMSProcessor {
    /**
     * This method processes a sms message if it belongs to places component and
     * returns true upon successful processing. Otherwise, it returns false.
     * 
     * @param smsPayload
     *            The splitted payload in a sms message
     * 
     * @return true if the payload is successfully processed; false otherwise.
     */
    public abstract boolean processSMS(SmsPayload smsPayload);

}
