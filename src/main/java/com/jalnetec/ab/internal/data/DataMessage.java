/*
 * Turns TPS reply elements into message objects. getMessage fills a full server message from its
 * attributes and from the "formatted-text", "url" and "message-nag" children, while
 * getClientStoredMessage fills only type, language, timestamp and formatted text. Both methods are
 * static and keep no state. The private helpers turn an absent child into a null message info or
 * an empty URL.
 */
package com.jalnetec.ab.internal.data;

import com.jalnetec.ab.servermessage.ServerMessageInfo;
import com.jalnetec.ab.servermessage.internal.MessageImpl;
import com.jalnetec.ab.servermessage.internal.MessageInfoImpl;
import com.jalnetec.nb.internal.data.DataEvent;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.DateTimeUtil;

public class DataMessage {

	public static MessageImpl getMessage(TPSElement msg) {
		MessageImpl message = new MessageImpl();
		message.setId(tpsstr.getsafe(msg, "id"));
		message.setTitle(tpsstr.getsafe(msg, "title"));
		message.setType(tpsstr.getsafe(msg, "type"));
		message.setLanguage(tpsstr.getsafe(msg, "language"));
		message.setAcceptText(tpsstr.getsafe(msg, "accept-text"));
		message.setCenterText(tpsstr.getsafe(msg, "center-text"));		
		message.setDeclineText(tpsstr.getsafe(msg, "decline-text"));
		// These two flags come only from whether the child exists: a "confirm" child with no
		// attributes still gives true, and no child gives false.
		message.setConfirmationRequired(tpschild.exists(msg, "confirm"));		
		message.setExitOnDecine(tpschild.exists(msg, "exit-on-decline"));		
		// tpschild.getone can return null, as the helpers below assume, and the formatted-text
		// parser receives that null as it is.
		message.setFormattedTextBlock(DataEvent.getFormattedText(tpschild.getone(msg, "formatted-text")));		
		message.setUrl(parseUrl(tpschild.getone(msg, "url")));		
		message.setMessageInfo(getMessageInfo(tpschild.getone(msg, "message-nag")));		
		return message;
	}
	
	public static MessageImpl getClientStoredMessage(TPSElement msg) {
		MessageImpl message = new MessageImpl();
		message.setType(tpsstr.getsafe(msg, "type"));
		message.setLanguage(tpsstr.getsafe(msg, "language"));
		message.setTs(tpsuint.get(msg, "ts"));
		message.setFormattedTextBlock(DataEvent.getFormattedText(tpschild.getone(msg, "formatted-text")));
		return message;
	}
	
	private static ServerMessageInfo getMessageInfo(TPSElement msgNagElement) {
		// Stays null when the "message-nag" child is missing, so callers must treat the message
		// info as optional.
		MessageInfoImpl msgInfo = null;
		if(msgNagElement == null) {
			msgInfo = null;
		} else {			
			msgInfo = new MessageInfoImpl();
			// Both date attributes go through DateTimeUtil's GPS-time conversion before they are
			// stored; the two counts are narrowed to int by their casts.
			msgInfo.setActivationTime(DateTimeUtil.getJavaTimeFromGPSTime(tpsuint.get(msgNagElement, "active-date")));
			msgInfo.setFreqUnit(tpsstr.getsafe(msgNagElement, "freq-units"));
			msgInfo.setFreqCount((int)tpsuint.get(msgNagElement, "freq-count"));
			msgInfo.setExpiryUnit(tpsstr.getsafe(msgNagElement, "expire-units"));
			msgInfo.setExpiryCount((int)tpsuint.get(msgNagElement, "expire-count"));
			msgInfo.setExpirationTime(DateTimeUtil.getJavaTimeFromGPSTime(tpsuint.get(msgNagElement, "expire-date")));
		}

		return msgInfo;
	}
		
	private static String parseUrl(TPSElement te){
		// Starts empty, so a missing "url" child gives "" rather than null.
		String url = "";
		if(te != null){
			url = tpsstr.getsafe(te, "value");
		}
		return url;
	}
	
}
