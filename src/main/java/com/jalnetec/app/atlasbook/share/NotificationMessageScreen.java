/*
 * Shows a notice for an incoming place message, built from the intent extras
 * "notification_total_number", "notification_text" and "notification_data". onCreate parses the
 * server inbox count and fills one layout in one of two ways: above 100 the erase prompt from
 * createFullDialog, otherwise a new-message prompt with the sender looked up in the contacts
 * provider. Both confirm buttons reset the unread state and sync flag in PreferenceEngine and
 * cancel the SMS notification. They then bring a running app's screen forward or start
 * StartupScreen, and finish. The locale is reapplied on create, on configuration change and on
 * every resource lookup.
 */
package com.jalnetec.app.atlasbook.share;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

import java.text.DecimalFormat;

public class NotificationMessageScreen extends Activity {

	/**
	 * Inbox total sent by the server, parsed once in onCreate and read later by
	 * runStartupScreenActivity and calculate.
	 */
	private double inboxCount;
	/**
	 * Lower bound of the near-full range: counts from 90 to 100 show the fill hint, while counts
	 * above 100 get the full prompt instead.
	 */
	private final int INBOX_HINT_COUNT = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LanguageUtil.updateLocaleInfo(this);
		setContentView(R.layout.notification_msg);
		// The extra is trimmed before parsing, so " 95 " still parses to 95.0.
		inboxCount = Double.valueOf(getIntent().getStringExtra("notification_total_number").trim());
		
		Nimlog.v(this, "server count=" + inboxCount);

		if (inboxCount > 100) {
			createFullDialog();
		} else {

			if (inboxCount >= INBOX_HINT_COUNT) {
				TextView hintText = (TextView) findViewById(R.id.msg_sms_hint);
				hintText.setVisibility(View.VISIBLE);
				// The count is read as a share of 100 slots: 95 becomes 0.95, the "##%" pattern
				// gives "95%", and the sign is stripped so the string resource receives just "95".
				DecimalFormat df = new DecimalFormat("##%");
				double val = inboxCount / 100;
				hintText.setText(Utilities.formatString(this, R.string.IDS_INBOX_IS_FULL, new Object[] {
						df.format(val).replace("%", "") }));
			}
			TextView title = (TextView) findViewById(R.id.msg_header_title);
			title.setText(R.string.IDS_NEW_MESSAGE);
			TextView tv = (TextView) findViewById(R.id.message_text);
			// The notification text holds the sender's number or mail address, shown as a contact
			// name when one matches.
			String contactName = this.getContactNameByNumberOrMail(getIntent().getStringExtra(
					"notification_text"));

			tv.setText(contactName);

			TextView dataTv = (TextView) findViewById(R.id.msg_sms_data);
			dataTv.setText(getIntent().getStringExtra("notification_data"));

			Button yesBtn = (Button) findViewById(R.id.yes_btn);
			yesBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// Resets the stored unread content to zero and the sync flag to false before
					// navigating; the back key in onKeyDown stores true instead.
					PreferenceEngine.getInstance(NotificationMessageScreen.this).saveUnReadSmsContent(0, 0);

					UiUtilities.cancelSmsNotification(getApplicationContext());

					PreferenceEngine.getInstance(NotificationMessageScreen.this).savePlaceMsgSyncState(false);
					// A running app gets its place message screen reordered to the front with
					// sync_new_message set, started from the application context; otherwise the
					// app is launched through StartupScreen.
					if (UiUtilities.isAppRunning(NotificationMessageScreen.this)) {
						Intent intent = new Intent();
						intent.setClass(NotificationMessageScreen.this, PlaceMsgShareActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("sync_new_message", true);
						UiEngine.getInstance().getAppContenxt().startActivity(intent);

					} else {
						runStartupScreenActivity();

					}

					finish();
				}
			});

			Button noBtn = (Button) findViewById(R.id.no_btn);
			noBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					finish();

				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is still passed to the superclass, so back closes the screen as usual after the
		// flag is saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PreferenceEngine.getInstance(NotificationMessageScreen.this).savePlaceMsgSyncState(true);

		}
		return super.onKeyDown(keyCode, event);
	}

	private void runStartupScreenActivity() {
		// REORDER_TO_FRONT with SINGLE_TOP brings an existing StartupScreen forward rather than
		// stacking another; the count is cut to int, so 95.0 is sent as 95.
		Intent i = new Intent(this, StartupScreen.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("sms_start_startupscreen", true);
		i.putExtra("sms_count_startupscreen", (int) inboxCount);
		startActivity(i);
	}

	/**
	 * Queries the argument as a phone number in Contacts.Phones and as an e-mail in
	 * ContactMethods, and returns the first column of the first merged row. With no row, an empty
	 * value or a NullPointerException it returns the argument unchanged.
	 */
	private String getContactNameByNumberOrMail(String NumberOrMail) {

		String s1 = Contacts.Phones.NUMBER_KEY + "=?";
		String fullNumber = PhoneNumberUtils.formatNumber(NumberOrMail.toString());
		// A dash within the first three characters marks a short prefix, which is dropped:
		// "1-555-0100" becomes "-555-0100", and the leading dash goes in the stripping below.
		if (fullNumber.indexOf('-') <= 2 && fullNumber.indexOf('-') != -1) {
			fullNumber = fullNumber.substring(fullNumber.indexOf('-'));
		}
		// NUMBER_KEY holds numbers stripped and reversed, so the lookup value is converted the
		// same way to match.
		String stripped = PhoneNumberUtils.getStrippedReversed(fullNumber);
		StringBuilder sb = new StringBuilder(stripped);
		String[] phone = { sb.toString().trim() };

		String[] mail = { NumberOrMail.toString().trim() };

		Cursor c1 = getContentResolver().query(Contacts.Phones.CONTENT_URI, Utilities.PHONE_PROJECTION, s1, phone, Contacts.People.DEFAULT_SORT_ORDER);
		String s2 = Contacts.ContactMethods.KIND + "=" + Contacts.KIND_EMAIL + " AND " + Contacts.ContactMethods.DATA + "=?";
		Cursor c2 = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, Utilities.EMAIL_PROJECTION, s2, mail, Contacts.People.DEFAULT_SORT_ORDER);

		// Phone rows come before mail rows, so a number match wins over a mail match.
		MergeCursor cursor = new MergeCursor(new Cursor[] { c1, c2 });
		try {
			if (cursor.moveToFirst()) {
				if (cursor.getString(0).length() != 0) {
					if (cursor.getString(0) == null) {
						return NumberOrMail;
					} else {
						return cursor.getString(0);
					}
				}
			}

		} catch (NullPointerException ex) {
			// no name stored: fall back to the number or mail
		} finally {
			// Closing the merged cursor also closes both underlying queries.
			cursor.close();
		}
		return NumberOrMail;
	}

	// server inbox count minus locally received and locally deleted messages
	private int calculate() {
		int mReceivedPlaceMsg = UiEngine.getInstance(this).getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg();
		String[] mDeleteId = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getDeletePlaceMessageIds();
		int mRecal = 0;
		if (mDeleteId != null && mDeleteId.length > 0) {
			mRecal = mDeleteId.length;
		}
		// For example a count of 95 with 80 received and 5 deleted ids gives 10; nothing stops the
		// result going negative.
		return (int) inboxCount - mReceivedPlaceMsg - mRecal;
	}

	private void createFullDialog() {
		// Reuses the new-message layout, replacing its text and button labels with the erase
		// prompt; confirming opens MsgBoxActivity with the inbox title and type 0 when the app is
		// running.
		TextView tv = (TextView) findViewById(R.id.message_text);
		tv.setText(R.string.IDS_ERASE_MESSAGES_FROM_INBOX_TO);
		Button yesBtn = (Button) findViewById(R.id.yes_btn);
		yesBtn.setText(R.string.IDS_ERASE_NOW);
		yesBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				PreferenceEngine.getInstance(NotificationMessageScreen.this).saveUnReadSmsContent(0, 0);
				PreferenceEngine.getInstance(NotificationMessageScreen.this).savePlaceMsgSyncState(false);

				UiUtilities.cancelSmsNotification(getApplicationContext());

				if (UiUtilities.isAppRunning(NotificationMessageScreen.this)) {
					Intent intent = new Intent();
					intent.setClass(NotificationMessageScreen.this, MsgBoxActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("box_title", NotificationMessageScreen.this.getString(R.string.IDS_INBOX));
					intent.putExtra("type", 0);
					UiEngine.getInstance().getAppContenxt().startActivity(intent);

				} else {
					runStartupScreenActivity();

				}

				finish();
			}
		});
		Button noBtn = (Button) findViewById(R.id.no_btn);
		noBtn.setText(R.string.IDS_ERASE_LATER);
		noBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();

			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);

	}

	@Override
	public Resources getResources() {
		// Every resource lookup passes through here, including those made by setContentView, so
		// the app's chosen locale is applied before any string is read.
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();

	}

}
