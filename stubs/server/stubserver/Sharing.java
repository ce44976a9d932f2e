/*
 * Server stand-in: send-message, send-place-message, sync-places and sync-places-status. Keeps
 * each user's place databases (items, server ids, generations, deletions); a message with a place
 * sent to a recipient (digits of "to" = the recipient's MDN) lands in that recipient's inbox
 * database (any database name containing "inbox"), where the recipient's next sync finds it.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sharing {
	/** One stored item: its place (and message), modification time, and the generation of its last change. */
	static final class Item {
		MutableTPSElement place;
		MutableTPSElement message;
		int modtime;
		long generation;
		long created;
		boolean deleted;
	}

	static final class Db {
		final int id;
		long generation;
		final Map<String, Item> items = new LinkedHashMap<String, Item>();

		Db(int id) {
			this.id = id;
		}
	}

	/** How many messages an inbox holds; a message to a full inbox is refused ("F"). */
	private static final int INBOX_LIMIT = 200;

	private final Map<String, Db> dbs = new HashMap<String, Db>();
	private final Map<String, List<Item>> inboxes = new HashMap<String, List<Item>>();
	private long ids = 1000;

	synchronized boolean answer(String type, TPSElement q, MutableTPSElement r, String user) {
		if (type.equals("send-message"))
			sendMessage(q, r);
		else if (type.equals("send-place-message"))
			sendPlaceMessage(q, r);
		else if (type.equals("sync-places")) {
			for (TPSElement dq : Tps.children(q, "sync-places-db-query"))
				sync(dq, r, user);
		} else if (type.equals("sync-places-status")) {
			for (TPSElement sq : Tps.children(q, "sync-places-db-status-query"))
				Tps.el(r, "sync-places-db-status-reply", "name", Tps.str(sq, "name"),
					"generation", (int) db(user, Tps.str(sq, "name")).generation);
		} else
			return false;
		return true;
	}

	private void sendMessage(TPSElement q, MutableTPSElement r) {
		TPSElement content = Tps.children(Tps.child(q, "msg-content"), null).get(0);
		TPSElement place = Tps.child(content, "place");
		String text = Tps.str(Tps.child(content, "message-text"), "text");
		for (TPSElement to : Tps.children(q, "msg-recipient")) {
			MutableTPSElement res = Tps.el(r, "send-msg-result", "to", Tps.str(to, "to"));
			String code = refusal(Tps.str(to, "to"));
			if (code != null) {
				Tps.el(res, "error");
				Tps.el(res, "error-msg", "code", code, "description", code.equals("F") ? "inbox full" : "invalid recipient");
			} else {
				Tps.el(res, "message-id", "id", deliver(q, place, text, Tps.str(content, "signature"), Tps.str(to, "to")));
			}
		}
	}

	private void sendPlaceMessage(TPSElement q, MutableTPSElement r) {
		for (TPSElement to : Tps.children(q, "place-msg-recipient")) {
			MutableTPSElement res = Tps.el(r, "place-msg-recipient-result", "to", Tps.str(to, "to"));
			String code = refusal(Tps.str(to, "to"));
			if (code != null)
				Tps.el(res, "place-msg-error", "code", code);
			else
				Tps.el(res, "place-msg-id", "id", deliver(q, Tps.child(q, "place"), Tps.str(q, "message"), Tps.str(q, "signature"), Tps.str(to, "to")));
		}
	}

	/** "I" when "to" is neither a number nor a mail address, "F" when the recipient's inbox is full, else null. */
	private String refusal(String to) {
		String mdn = to.replaceAll("\\D", "");
		if (to.contains("@"))
			return null;
		if (mdn.length() == 0)
			return "I";
		int size = inboxes.containsKey(mdn) ? inboxes.get(mdn).size() : 0;
		for (Map.Entry<String, Db> e : dbs.entrySet())
			if (e.getKey().startsWith(mdn + "/") && e.getKey().toLowerCase().contains("inbox"))
				for (Item item : e.getValue().items.values())
					size += item.deleted ? 0 : 1;
		return size >= INBOX_LIMIT ? "F" : null;
	}

	/** Keeps the message for the recipient (a mail address gets it by mail: nothing is kept); its message id. */
	private String deliver(TPSElement q, TPSElement place, String text, String signature, String to) {
		String mdn = to.replaceAll("\\D", "");
		String id = String.valueOf(++ids);
		if (place != null && !to.contains("@")) {
			Item item = new Item();
			item.place = Tps.copy(null, place);
			item.modtime = (int) Search.now(0);
			item.message = Tps.el(null, "place-msg", "message", text, "from", Tps.str(q, "from"), "from-name", Tps.str(q, "from-name"),
				"to", to, "signature", signature, "stime", item.modtime, "flags", 0);
			if (!inboxes.containsKey(mdn))
				inboxes.put(mdn, new ArrayList<Item>());
			inboxes.get(mdn).add(item);
		}
		return id;
	}

	private Db db(String user, String name) {
		Db db = dbs.get(user + "/" + name);
		if (db == null) {
			db = new Db(Math.abs((user + "/" + name).hashCode()) % 100000 + 1);
			dbs.put(user + "/" + name, db);
		}
		List<Item> inbox = inboxes.remove(user);
		if (inbox != null && name.toLowerCase().contains("inbox")) {
			for (Item item : inbox) {
				item.generation = ++db.generation;
				item.created = item.generation;
				db.items.put(String.valueOf(++ids), item);
			}
		} else if (inbox != null) {
			inboxes.put(user, inbox);
		}
		return db;
	}

	/** Applies the client's changes, then sends what changed on the server since its last sync. */
	private void sync(TPSElement dq, MutableTPSElement r, String user) {
		Db db = db(user, Tps.str(dq, "name"));
		long since = Tps.num(dq, "db-id") == db.id ? Tps.num(dq, "last-sync-generation") : 0;
		List<String> mine = new ArrayList<String>();
		MutableTPSElement reply = Tps.el(null, "sync-places-db-reply", "name", Tps.str(dq, "name"), "db-id", db.id);
		for (TPSElement c : Tps.children(dq, null)) {
			String id = c.getName().equals("sync-add-item") ? String.valueOf(++ids) : String.valueOf(Tps.num(c, "id"));
			Item item = db.items.get(id);
			if (item == null) {
				item = new Item();
				db.items.put(id, item);
			}
			item.generation = ++db.generation;
			item.created = item.created == 0 ? item.generation : item.created;
			item.deleted = c.getName().equals("sync-delete-item");
			if (!item.deleted) {
				item.place = Tps.copy(null, Tps.child(c, "place"));
				item.modtime = (int) Tps.num(c, "modtime");
			}
			if (c.getName().equals("sync-add-item"))
				Tps.el(reply, "sync-assign-item-id", "local-id", Tps.str(c, "id"), "server-id", id);
			mine.add(id);
		}
		int count = 0;
		for (Map.Entry<String, Item> e : db.items.entrySet()) {
			Item item = e.getValue();
			count += item.deleted ? 0 : 1;
			if (mine.contains(e.getKey()) || item.generation <= since || (item.deleted && since == 0))
				continue;
			if (item.deleted) {
				Tps.el(reply, "sync-delete-item", "id", e.getKey());
				continue;
			}
			MutableTPSElement s = Tps.el(reply, item.created > since ? "sync-add-item" : "sync-modify-item",
				"id", e.getKey(), "modtime", item.modtime);
			Tps.copy(s, item.place);
			if (item.message != null)
				Tps.copy(s, item.message);
		}
		reply.setAttr("count", Tps.bytes(count));
		reply.setAttr("new-sync-generation", Tps.bytes((int) db.generation));
		r.attach(reply);
	}
}
