package com.jalnetec.app.atlasbook.core.worker;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.service.SDKService;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.sms.PlaceMessageInfo;
import com.jalnetec.nb.sms.SMSHandler;
import com.jalnetec.nb.sms.SMSListener;

/**
 * Handles the server's SMS. An observer on the phone's SMS inbox hands every new message that
 * starts with "//ABNAV_AND" to SDKService (extras sms_receive and smsbody), which passes its body
 * to handleSMS; a new place message then shows the notification.
 */
public class SmsWorker implements SMSListener {
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	private static final String SMS_PREFIX = "//ABNAV_AND";

	private NBContext nbContext;
	private Context context;
	private ContentObserver inboxObserver;
	/**
	 * The newest inbox SMS already looked at; older ones are never handed on again.
	 */
	private long lastSmsId;

	public SmsWorker(NBContext nbContext) {
		this.nbContext = nbContext;
		context = UiEngine.getInstance().getAppContenxt().getApplicationContext();
		lastSmsId = checkInbox(false);
		inboxObserver = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				synchronized (SmsWorker.this) {
					lastSmsId = checkInbox(true);
				}
			}
		};
		context.getContentResolver().registerContentObserver(SMS_INBOX, true, inboxObserver);
	}

	/**
	 * Looks at the SMS newer than lastSmsId, sends those from the server on when send is true, and
	 * returns the newest id seen.
	 */
	private synchronized long checkInbox(boolean send) {
		long newest = lastSmsId;
		Cursor c = context.getContentResolver().query(SMS_INBOX, new String[] { "_id", "body" }, "_id > ?",
				new String[] { String.valueOf(lastSmsId) }, "_id");
		if (c == null) {
			return newest;
		}
		try {
			while (c.moveToNext()) {
				newest = c.getLong(0);
				String body = c.getString(1);
				if (send && body != null && body.startsWith(SMS_PREFIX)) {
					Intent intent = new Intent(context, SDKService.class);
					intent.putExtra("sms_receive", true);
					intent.putExtra("smsbody", body);
					context.startService(intent);
				}
			}
		} finally {
			c.close();
		}
		return newest;
	}

	public void unregisterInboxObserver() {
		context.getContentResolver().unregisterContentObserver(inboxObserver);
	}

	public void handleSMS(String body) {
		SMSHandler.getSMSHandler(this, nbContext).processSMS(body);
	}

	/**
	 * Shows the sender, the send time and the number of messages on the server.
	 */
	public void onNewPlaceMessage(PlaceMessageInfo info) {
		UiUtilities.showSMSNotification(new String[] { info.getSenderPhoneNumber(),
				Utilities.formatDate(info.getTime(), 9),
				String.valueOf(info.getSize()) }, 0);
	}

	public void onPlaceMessageDeliveryError(String from, boolean result, String messageID) {
		Nimlog.i(this, "place message delivery error from " + from);
	}

	public void onPOIUpdate(boolean isInsert, String poiCategoryId) {
		Nimlog.i(this, "POI update " + poiCategoryId);
	}

	public void onSyncMessage(String[] dbNames) {
		Nimlog.i(this, "sync message");
	}

	public void onUnKnownSMS(String smsMessage) {
		Nimlog.w(this, "unknown SMS");
	}
}
