package com.jalnetec.nb.sms.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.dispatch.IDispatcher;
import com.jalnetec.nb.internal.network.HashUtil;
import com.jalnetec.nb.sms.SMSHandler;
import com.jalnetec.nb.sms.SMSListener;
import com.jalnetec.util.StringUtil;

import java.util.Vector;

public class SMSHandlerImpl extends SMSHandler implements SMSProcessor {
	private static final String SMS_SECRET_KEY = ""; // used to verify incoming SMS
	
	// Can not have a theorical message smaller than minimum allowed V4
	private static final int MIN_SMS_LENGTH = 36;

	private static SMSHandlerImpl smsHandlerInstance = null;

	private SMSListener smsListener = null;

	private Vector smsProcessors = new Vector(1);

	
	/**
	 * Constructor
	 *  
	 */
	private SMSHandlerImpl() {
		smsProcessors.addElement(this);
		smsHandlerInstance = this;
	}

	/**
	 * Retrieves a single instance of SMSHandler
	 * 
	 * @return the shared SMSHandlerImpl instance
	 */
	public static SMSHandlerImpl getInstance() {
		if (smsHandlerInstance == null) {
			smsHandlerInstance = new SMSHandlerImpl();
		}
		return smsHandlerInstance;
	}

	/**
	 * Hands an incoming SMS to the dispatcher for processing.
	 */
	public void processSMS(String smsMessage) {
		IDispatcher dispatcher = NBInternal.getNBInternal().getDispatcher();
		if (dispatcher != null)
			dispatcher.putSMSEvent(smsMessage, this);
	}

	/**
	 * Processes a place message sms reveived from NSE and route to corresponding listener
	 * depends on the content of the sms message.
	 * 
	 * @param smsMessage
	 *            A sms sent by the NSE
	 */
	public void processSMSInternal(String smsMessage) {
		try {
			String processedMessage;
			if (NBInternal.getNBInternal().isV5Client())
				processedMessage = processSmsMessageV5(smsMessage);
			else
				processedMessage = processSmsMessageV4(smsMessage);

			if (processedMessage == null) {
				smsListener.onUnKnownSMS(smsMessage);
			} else {
				String[] payload = StringUtil.split(processedMessage, '|', false);
				SmsPayload smsPayload = new SmsPayload(payload);
				boolean processed = false;
				SMSProcessor smsProcessor = null;
				for (int i = 0, size = smsProcessors.size(); i < size && !processed; i++) {
					smsProcessor = (SMSProcessor)smsProcessors.elementAt(i);
					processed = smsProcessor.processSMS(smsPayload);
				}
				if (!processed) {
					smsListener.onUnKnownSMS(smsMessage);
				}
			}

		} catch (Exception e) {
			Debug.log(new StringBuffer().append("").append(e.getMessage()).toString(),
				16384L, (byte) 1);
		}

	}

	/**
	 * Set a SMSListener to receive sms response.
	 * 
	 * @param smsListener
	 *            A SMSListener
	 */
	public void setSMSListener(SMSListener smsListener) {
		this.smsListener = smsListener;
	}

	/**
	 * This method processes a sms message if it belongs to places component and
	 * returns true upon successful processing. Otherwise, it returns false.
	 * 
	 * @param smsPayload
	 *            The splitted payload in a sms message
	 * 
	 * @return true if the payload is successfully processed; false otherwise.
	 */
	public boolean processSMS(SmsPayload smsPayload) {
		int smsCommand = smsPayload.getCommand();
		String from, insert, categoryName, result, id;
		boolean processed = true;
		switch (smsCommand) {

		case SmsPayload.WEB_SYNC_COMMAND: {
			String[] dbNames = StringUtil.split(smsPayload.getField(SmsPayload.FIELD_WEB_SYNC_DATABASE), ',', true);
			smsListener.onSyncMessage(dbNames);
			break;
		}

		case SmsPayload.PLACE_MESSAGE_COMMAND: {
			processPlaceMessageSMS(smsPayload);
			break;
		}

		case SmsPayload.POI_UPDATE_COMMAND:

			insert = smsPayload.getField(SmsPayload.FIELD_POI_UPDATE_COMMAND);
			categoryName = smsPayload.getField(SmsPayload.FIELD_POI_UPDATE_CATEGORY); // category
			smsListener.onPOIUpdate(insert.equalsIgnoreCase(""), categoryName);
			break;

		case SmsPayload.PLACE_MESSAGE_ERROR_COMMAND:

			result = smsPayload.getField(SmsPayload.FIELD_DELIVERY_ERROR_RESULT); // message delivery result
			id = smsPayload.getField(SmsPayload.FIELD_DELIVERY_ERROR_MESSAGE_ID); // message ID
			from = smsPayload.getField(SmsPayload.FIELD_DELIVERY_ERROR_FROM); // message from
			smsListener.onPlaceMessageDeliveryError(from, result.equalsIgnoreCase(""), id);
			break;

		default:
			processed = false;
			break;
		}
		return processed;

	}

	public void registerSMSProcessor(SMSProcessor smsProcessor) {
		smsProcessors.addElement(smsProcessor);

	}

	public void unRegisterSMSProcessor(SMSProcessor smsProcessor) {
		smsProcessors.removeElement(smsProcessor);

	}

	private void processPlaceMessageSMS(SmsPayload smsPayload) {
		PlaceMessageInfoImpl pMessageInfo = new PlaceMessageInfoImpl();

		boolean isV5 = NBInternal.getNBInternal().isV5Client();
		pMessageInfo.setSenderPhoneNumber(smsPayload.getField(isV5? SmsPayload.FIELD_PLACE_MESSAGE_V5_FROM: SmsPayload.FIELD_PLACE_MESSAGE_V4_FROM));
		pMessageInfo.setDatabaseName(isV5 ? "" : smsPayload.getField(SmsPayload.FIELD_PLACE_MESSAGE_V4_DATABASE));
		pMessageInfo.setTime(Long.parseLong(smsPayload.getField(isV5 ? SmsPayload.FIELD_PLACE_MESSAGE_V5_TIME: SmsPayload.FIELD_PLACE_MESSAGE_V4_TIME)));
		pMessageInfo.setTotalNumber(Integer.parseInt(smsPayload.getField(isV5 ? SmsPayload.FIELD_PLACE_MESSAGE_V5_NUMBER_OF_MESSAGES: SmsPayload.FIELD_PLACE_MESSAGE_V4_NUMBER_OF_MESSAGES)));
		pMessageInfo.setGeneration(Long.parseLong(smsPayload.getField(isV5 ? SmsPayload.FIELD_PLACE_MESSAGE_V5_DATABASE_GENERATION: SmsPayload.FIELD_PLACE_MESSAGE_V4_DATABASE_GENERATION)));
		pMessageInfo.setSenderName(smsPayload.getField(isV5 ? SmsPayload.FIELD_PLACE_MESSAGE_V5_FROM_NAME: SmsPayload.FIELD_PLACE_MESSAGE_V4_FROM_NAME));

		smsListener.onNewPlaceMessage(pMessageInfo);

	}

	private final String processSmsMessageV4(String txt) {
		try {
			if (txt.length() >= MIN_SMS_LENGTH) {
				String xmit = txt.substring(0, 20);
				String msg = txt.substring(20);

				if (HashUtil.hmac(msg, SMS_SECRET_KEY).startsWith(xmit)) {
					return HashUtil.obfuscateBuffer(HashUtil.decodeBase64(msg), SMS_SECRET_KEY);
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	private final String processSmsMessageV5(String txt) {
		try {
			int hmacStart = txt.lastIndexOf('|');
			String hmac = txt.substring(hmacStart + 1);
			String msg = txt.substring(txt.indexOf('|') + 1, hmacStart);

			// a short signature would match forged messages by chance, so at least the 20
			// characters that a version 4 message carries are asked for
			if (hmac.length() >= 20 && HashUtil.hmac(txt.substring(0, hmacStart), SMS_SECRET_KEY).startsWith(hmac)) {
				return msg;
			}
		} catch (Exception e) {
		}

		return null;
	}

}
