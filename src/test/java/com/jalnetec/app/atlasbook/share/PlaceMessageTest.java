/*
 * Exercises place messages from the main screen's Share button: sending with recipient checks, the
 * Sent and Inbox boxes, clearing the Sent box, inbox sync with the main-screen badge, and
 * re-notifying unread messages after boot. share reaches the share screen, send fills the
 * new-message form, presses send, supplies a position fix and returns the text of the answer
 * dialog, and box checks a row label before opening that box's list. The server side is expected
 * to deliver to the inbox the messages sent to ME.
 */
package com.jalnetec.app.atlasbook.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.receiver.BootupReceiver;
import com.jalnetec.app.util.UiUtilities;

import testsupport.AppHost;

/** Place messages (J13, J18) from the main screen's Share button against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaceMessageTest {
	/**
	 * The number treated as this user's own; messages sent to it come back on inbox sync.
	 */
	private static final String ME = "6666666666";
	private final AppHost host = new AppHost();

	/** Main screen → Share: the screen with New message, Inbox and Sent. */
	private PlaceMsgShareActivity share() {
		host.startPaid();
		if (host.dialog() != null)
			host.clickDialog(DialogInterface.BUTTON_NEGATIVE); // the startup sync prompt
		host.click(R.id.btn2);
		assertTrue(host.waitFor(PlaceMsgShareActivity.class, 10000));
		return (PlaceMsgShareActivity) host.top();
	}

	/** New message to the recipients, from the current location; the answer dialog's message. */
	private String send(String recipients, String text) {
		// New message is opened only when that screen is not already on top.
		if (!(host.top() instanceof PlaceMsgNewActivity))
			row(R.id.share_listview, 0);
		PlaceMsgNewActivity screen = (PlaceMsgNewActivity) host.top();
		((EditText) screen.findViewById(R.id.phone_num_edit)).setText(recipients);
		((EditText) screen.findViewById(R.id.message_text)).setText(text);
		host.click(R.id.send_msg_btn);
		// The message carries the current location, so the position fix is supplied after pressing
		// send.
		host.setLocation(37.39, -122.05);
		assertTrue(host.describe(), host.waitFor(new AppHost.Until() {
			public boolean done() {
				return host.dialog() instanceof AlertDialog && !(host.dialog() instanceof ProgressDialog);
			}
		}, 60000));
		// The answer is read from the alert's android.R.id.message view.
		return String.valueOf(((TextView) host.dialog().findViewById(android.R.id.message)).getText());
	}

	/** The back key's way out of the top screen. */
	private void back() {
		host.top().finish();
		host.settle();
	}

	/** Taps a row of a list on the top screen. */
	private void row(int listId, int position) {
		ListView list = (ListView) host.top().findViewById(listId);
		// getChildAt indexes laid-out rows, not adapter positions.
		host.click(list.getChildAt(position));
	}

	/** The share screen's Inbox (1) or Sent (2) row: its text, once tapped the box's list. */
	private ListView box(int position, String text) {
		// The row label carries the box's count, such as "Sent (2)".
		assertTrue(host.describe(), host.describe().contains(text));
		row(R.id.share_listview, position);
		assertTrue(host.waitFor(MsgBoxActivity.class, 10000));
		return (ListView) host.top().findViewById(R.id.loc_wizard_list);
	}

	@Test
	public void sentMessageIsKeptAndListedInTheSentBox() {
		share();
		// Two recipients are expected to give two Sent entries, shown both in the label and as two
		// list rows.
		assertEquals("Message sent.", send(ME + ", 5550001", "meet here"));
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.waitFor(PlaceMsgShareActivity.class, 10000));
		assertEquals(2, box(2, "Sent (2)").getAdapter().getCount());
	}

	@Test
	public void recipientChecksRefuseEmptyAndMalformedInput() {
		share();
		assertEquals("Specify at least one recipient.", send("", "x"));
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		back();
		assertEquals("Enter a phone number or an email address.", send("not a number", "x"));
	}

	@Test
	public void boxesOpenDetailsAndClear() {
		share();
		send("5550002", "box test");
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		box(2, "Sent (1)");
		row(R.id.loc_wizard_list, 0);
		assertTrue(host.describe(), host.waitFor(MsgDetailActivity.class, 10000));
		assertTrue(host.describe(), host.describe().contains("box test"));
		back();
		back();
		assertTrue(host.waitFor(PlaceMsgShareActivity.class, 10000));
		// Clearing the Sent box asks for confirmation, and only after it does the label read "Sent
		// (0)".
		shadowOf(host.top()).clickMenuItem(R.id.clear_sentbox);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.describe(), host.describe().contains("Sent (0)"));
	}

	@Test
	public void inboxSyncBringsMessagesKeptForThisUserAndTheBadgeCountsThem() {
		share();
		send(ME + ", " + ME, "to myself");
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		shadowOf(host.top()).clickMenuItem(R.id.sync_inbox);
		// the newest message opens, and is read
		assertTrue(host.describe(), host.waitFor(MsgDetailActivity.class, 60000));
		assertTrue(host.describe(), host.describe().contains("to myself"));
		back();
		ListView inbox = box(1, "Inbox");
		int count = inbox.getAdapter().getCount();
		assertTrue(count >= 2);
		back();
		back();
		assertTrue(host.waitFor(com.jalnetec.app.atlasbook.mainmenu.MainViewActivity.class, 10000));
		// The newest message was opened and so read; with two inbox messages the badge shows "1".
		assertEquals(String.valueOf(count - 1), String.valueOf(((TextView) host.top()
				.findViewById(R.id.msgNumber)).getText()));
	}

	@Test
	public void bootRenotifiesUnreadMessagesAndTheNotificationOpensTheMessages() throws Exception {
		share();
		Context app = RuntimeEnvironment.getApplication();
		// The unread record is saved before the boot broadcast so the receiver has messages to
		// announce; the ticker then reports three.
		PreferenceEngine.getInstance(app).saveUnReadSmsContent(3, 3);
		new BootupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(UiUtilities.NOTIFICATION_ID);
		assertEquals("You have 3 unread messages", String.valueOf(n.tickerText));
		// Firing the notification's PendingIntent is expected to open either the share screen or a
		// message box.
		n.contentIntent.send();
		assertTrue(host.describe(), host.waitFor(new AppHost.Until() {
			public boolean done() {
				return host.top() instanceof PlaceMsgShareActivity || host.top() instanceof MsgBoxActivity;
			}
		}, 60000));
	}
}
