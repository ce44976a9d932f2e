/*
 * Event of type SMS_EVENT carrying a message and the handler whose processSMSInternal the
 * dispatcher thread calls with that message.
 */
package com.jalnetec.nb.internal.dispatch;

import com.jalnetec.nb.sms.internal.SMSHandlerImpl;

public class SmsEvent extends Event {
    public String message;
    public SMSHandlerImpl smsHandlerImpl;

    SmsEvent(String msg, SMSHandlerImpl smsHandlerImpl) {
        super(SMS_EVENT);
        this.message = msg;
        this.smsHandlerImpl = smsHandlerImpl;
    }
}
