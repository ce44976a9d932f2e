/*
 * Stores place messages in the PlaceMsg table, with inbox rows (box 0) and sent rows (box 1). Each
 * row holds the place columns written by DBOpenHelper.placeValues, plus sender, recipient, send
 * time, text, banner, signature and read flag. The inbox sync inserts and removes rows by server
 * id. The user's deletes of inbox rows first save those rows' server ids through PreferenceEngine,
 * so the next sync can remove them on the server too. Reads rebuild PlaceMessage objects newest
 * first.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.sync.SyncPlaceMessageInfo;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;

/**
 * The PlaceMsg table: the inbox (box 0), filled by the inbox sync, and the sent box (box 1),
 * filled as messages go out. Deleting inbox messages records their server ids, so that the next
 * sync deletes them on the server too.
 */
public class PlaceMessageMgr {
	/**
	 * Selections that split the table into inbox and sent box, and are reused in queries, counts
	 * and deletes.
	 */
	private static final String INBOX = "box = 0";
	private static final String SENTBOX = "box = 1";

	private Context context;
	private DBOpenHelper helper;

	public PlaceMessageMgr(Context context) {
		this.context = context;
		helper = new DBOpenHelper(context);
	}

	/**
	 * Each call asks the helper for the writable database, which SQLiteOpenHelper opens once and
	 * reuses.
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/**
	 * The place columns come from the message's place, and the message fields are added on top.
	 * insertOrThrow raises SQLException on failure, which is rethrown as NimAppException with
	 * DB_ERROR.
	 */
	private long insert(int box, String serverId, ShareMessageSender sender, String recipient, long sendTime,
			PlaceMessage message, boolean read) throws NimAppException {
		ContentValues v = DBOpenHelper.placeValues(message.getPlace());
		v.put("box", box);
		v.put("serverId", serverId);
		v.put("senderNumber", sender.getSenderNumber());
		v.put("senderName", sender.getSenderName());
		v.put("recipient", recipient);
		v.put("sendTime", sendTime);
		v.put("message", message.getMessage());
		v.put("bannerId", message.getBannerID());
		v.put("signature", message.getSignature());
		v.put("isRead", read ? 1 : 0);
		try {
			return db().insertOrThrow("PlaceMsg", null, v);
		} catch (SQLException e) {
			throw new NimAppException(PlaceTableMgr.DB_ERROR, this, e);
		}
	}

	/**
	 * Stores a message sent to one recipient, timed now.
	 */
	public void insertSendPlaceMsg(ShareMessageSender sender, ShareInformation info) throws NimAppException {
		// Sent rows get no server id and are stored as read. Their time is
		// System.currentTimeMillis() at the moment of storing.
		insert(1, null, sender, info.getRecipient().getRecipient(), System.currentTimeMillis(),
				(PlaceMessage) info.getMessage(), true);
	}

	/**
	 * Stores a message the inbox sync brought, unread.
	 */
	public long insertInboxPlaceMsg(String serverId, SyncPlaceMessageInfo info) throws NimAppException {
		// Inbox rows keep the server id and the send time given by the sync, and start unread.
		return insert(0, serverId, info.getSender(), info.getRecipient().getRecipient(), info.getSendTime(),
				info.getPlaceMessage(), false);
	}

	/**
	 * Removes an inbox message the server deleted; nothing is recorded for the next sync.
	 */
	public void deleteInboxByServerId(String serverId) {
		// Matching on INBOX as well keeps sent rows untouched, though those rows have no server id
		// anyway.
		db().delete("PlaceMsg", INBOX + " AND serverId = ?", new String[] { serverId });
	}

	public int getTotalReceivePlaceMsg() {
		return (int) DatabaseUtils.queryNumEntries(db(), "PlaceMsg", INBOX);
	}

	public int getUnReadPlaceMsg() {
		return (int) DatabaseUtils.queryNumEntries(db(), "PlaceMsg", INBOX + " AND isRead = 0");
	}

	public int getSentMessageCount() {
		return (int) DatabaseUtils.queryNumEntries(db(), "PlaceMsg", SENTBOX);
	}

	/**
	 * Marks the row read by its id. An item whose row is gone updates nothing.
	 */
	public void setPlaceMessageRead(PlaceMessageDAOItem item) {
		ContentValues v = new ContentValues();
		v.put("isRead", 1);
		db().update("PlaceMsg", v, "_id = ?", new String[] { String.valueOf(item.id) });
	}

	public boolean getIsUnreadPlaceMsg(PlaceMessageDAOItem item) {
		// The row counts as unread only if it still exists with isRead = 0, so a deleted row gives
		// false.
		return DatabaseUtils.queryNumEntries(db(), "PlaceMsg", "_id = ? AND isRead = 0",
				new String[] { String.valueOf(item.id) }) > 0;
	}

	/**
	 * Newest first.
	 */
	public ArrayList<PlaceMessageDAOItem> getInboxMessages() {
		return fetch(INBOX);
	}

	public ArrayList<PlaceMessageDAOItem> getSentMessages() {
		return fetch(SENTBOX);
	}

	public void deleteInboxPlaceMsg(PlaceMessageDAOItem item) {
		String[] args = new String[] { String.valueOf(item.id) };
		// The server ids must be read before the delete, because afterwards the rows are gone and
		// no ids would be recorded.
		recordDeleted("_id = ?", args);
		db().delete("PlaceMsg", "_id = ?", args);
	}

	public void deleteSentPlaceMsg(PlaceMessageDAOItem item) {
		db().delete("PlaceMsg", "_id = ?", new String[] { String.valueOf(item.id) });
	}

	/**
	 * Returns the number of messages deleted.
	 */
	public int deleteInbox() {
		// For example, with three inbox rows, two of them holding server ids, two ids are saved
		// and 3 is returned.
		recordDeleted(INBOX, null);
		return db().delete("PlaceMsg", INBOX, null);
	}

	public int deleteSentbox() {
		// Nothing is recorded here, since sent rows are stored without a server id.
		return db().delete("PlaceMsg", SENTBOX, null);
	}

	private void recordDeleted(String selection, String[] args) {
		// Rows without a server id, such as sent rows, are skipped. args may be null when the
		// selection has no placeholders.
		Cursor c = db().query("PlaceMsg", new String[] { "serverId" }, selection + " AND serverId IS NOT NULL",
				args, null, null, null);
		try {
			String[] ids = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				ids[i] = c.getString(0);
			}
			// The preference is written only when at least one server id was found.
			if (ids.length > 0) {
				PreferenceEngine.getInstance(context).saveDeletePlaceMessageIds(ids);
			}
		} finally {
			c.close();
		}
	}

	private ArrayList<PlaceMessageDAOItem> fetch(String selection) {
		ArrayList<PlaceMessageDAOItem> list = new ArrayList<PlaceMessageDAOItem>();
		// Ordering by sendTime DESC puts the newest message first. Rows with equal times fall back
		// to the later-inserted row first.
		Cursor c = db().query("PlaceMsg", null, selection, null, null, null, "sendTime DESC, _id DESC");
		try {
			while (c.moveToNext()) {
				// The place is rebuilt from the row's place columns. The message text is passed as
				// stored and may be null.
				PlaceMessage message = new PlaceMessage(DBOpenHelper.readPlace(c, new Place()),
						c.getString(c.getColumnIndex("message")));
				// bannerId is kept null when none was stored, and PlaceMessageDAOItem.getBannerID
				// turns that into "".
				message.setBannerID(c.getString(c.getColumnIndex("bannerId")));
				message.setSignature(DBOpenHelper.text(c, "signature"));
				// Sender and recipient are read with text(), so missing values become "" rather
				// than null.
				list.add(new PlaceMessageDAOItem(c.getInt(c.getColumnIndex("_id")), message,
						new ShareMessageSender(DBOpenHelper.text(c, "senderNumber"), DBOpenHelper.text(c, "senderName")),
						new ShareMessageRecipient(DBOpenHelper.text(c, "recipient")),
						c.getLong(c.getColumnIndex("sendTime"))));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
