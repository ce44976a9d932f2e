/*
 * Server stand-in: auth, license, profile, server messages (message, message-status,
 * message-confirm), analytics-events and qalog-upload. Auth answers unpaid (status 0, no feature,
 * a subscription message) unless test code set the server paid; the license service always
 * refuses. Profiles, message confirmations and uploaded QA log chunks are kept per user; the
 * analytics events received are counted.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class Accounts {
	private final NavServer server;
	private final long started = Search.now(0);
	private final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
	private final Set<String> confirmed = new HashSet<String>();
	private final Map<String, ByteArrayOutputStream> logs = new HashMap<String, ByteArrayOutputStream>();
	private int analyticsEvents;

	Accounts(NavServer server) {
		this.server = server;
	}

	synchronized boolean answer(String type, TPSElement q, MutableTPSElement r, String user) {
		if (type.equals("auth"))
			auth(q, r);
		else if (type.equals("license"))
			license(q, r);
		else if (type.equals("profile"))
			profile(q, r, user);
		else if (type.equals("message") || type.equals("message-status"))
			messages(type, q, r, user);
		else if (type.equals("message-confirm"))
			confirmed.add(user + "/" + Tps.str(Tps.child(q, "message-confirm"), "id"));
		else if (type.equals("analytics-events")) {
			analyticsEvents += Tps.children(q, "analytics-event").size();
			r.setAttr("result", Tps.bytes(0));
			if (Tps.child(q, "want-analytics-config") != null)
				analyticsConfig(Tps.child(Tps.child(q, "want-analytics-config"), "event-categories"), r);
		} else if (type.equals("qalog-upload")) {
			// the first chunk comes without an id: the server names the log
			String id = Tps.str(q, "log-id").length() > 0 ? Tps.str(q, "log-id") : "qalog-" + user + "-" + (logs.size() + 1);
			if (!logs.containsKey(id))
				logs.put(id, new ByteArrayOutputStream());
			logs.get(id).write(q.getAttr("data"), 0, q.getAttr("data").length);
			r.setAttr("log-id", Tps.bytes(id));
		} else
			return false;
		return true;
	}

	/** Upload limits, and a priority (the category's position) for each event category asked for. */
	private static void analyticsConfig(TPSElement categories, MutableTPSElement r) {
		MutableTPSElement c = Tps.el(r, "analytics-config", "max-hold-time", 60, "max-data-age", 1440, "max-request-size", 512);
		int priority = 0;
		for (TPSElement asked : Tps.children(categories, null)) {
			String name = asked.getName().replaceFirst("-category$", "");
			priority++;
			if (name.equals("gps-probes"))
				Tps.el(c, "gps-probes-config", "priority", priority, "sample-rate", 5);
			else
				Tps.el(c, name + (name.equals("route-tracking") ? "-config" : "-events-config"), "priority", priority);
		}
	}

	private void auth(TPSElement q, MutableTPSElement r) {
		boolean paid = server.isPaid();
		r.setAttr("status-code", Tps.bytes(paid ? 10 : 0));
		if (paid) {
			Tps.el(r, "feature", "name", "navigation", "enddate", (int) Search.now(365L * 86400), "type", "r");
		} else if (Tps.child(q, "bind-license") != null) {
			message(r, "license-1", "license", Tps.str(q, "language"), "Purchase failed",
				"The licence " + Tps.str(Tps.child(q, "bind-license"), "key") + " was not accepted.");
		} else {
			message(r, "subscription-1", "subscription", Tps.str(q, "language"), "Subscription",
				"A subscription is needed to use this application. Subscribe for <OT>$9.99</OT> a month.");
		}
	}

	private static MutableTPSElement message(MutableTPSElement r, String id, String type, String language, String title, String text) {
		MutableTPSElement m = Tps.el(r, "message", "id", id, "title", title, "type", type, "language", language,
			"accept-text", "Accept", "center-text", "", "decline-text", "Decline");
		Tps.el(Tps.el(m, "formatted-text"), "text", "data", text);
		return m;
	}

	/**
	 * Refuses every licence: an error for the request and for each licence asked for. A licence
	 * asked for without a key is listed under the transaction's id, which auth never accepts.
	 */
	private static void license(TPSElement q, MutableTPSElement r) {
		TPSElement request = Tps.child(q, "request");
		TPSElement asked = Tps.child(request, "license-request");
		MutableTPSElement resp = Tps.el(Tps.el(r, "response", "requestid", Tps.str(request, "requestid")),
			"license-response", "transactionid", Tps.str(asked, "transactionid"));
		Tps.el(resp, "error", "code", "1", "description", "licence refused");
		for (TPSElement l : Tps.children(asked, "license")) {
			String key = Tps.str(l, "key").length() > 0 ? Tps.str(l, "key") : "refused-" + Tps.str(asked, "transactionid");
			MutableTPSElement lic = Tps.el(resp, "license", "key", key, "licrequestid", Tps.str(l, "licrequestid"),
				"productid", Tps.str(l, "productid"));
			Tps.el(lic, "error-code", "error", "-1");
		}
	}

	private void profile(TPSElement q, MutableTPSElement r, String user) {
		TPSElement target = Tps.child(q, "target-user");
		String who = target != null ? Tps.str(target, "user-str") : user;
		Map<String, String> values = profiles.get(who);
		if (values == null || Tps.child(q, "default") != null) {
			values = new LinkedHashMap<String, String>();
			values.put("privacy", "allow");
			profiles.put(who, values);
		}
		MutableTPSElement set = null;
		for (TPSElement p : Tps.children(Tps.child(q, "set-value"), "pair")) {
			values.put(Tps.str(p, "key"), Tps.str(p, "value"));
			if (set == null)
				set = Tps.el(r, "set-value");
			Tps.el(set, "pair", "key", Tps.str(p, "key"), "value", Tps.str(p, "value"));
		}
		if (Tps.child(q, "get-value") != null) {
			MutableTPSElement get = Tps.el(r, "get-value");
			for (TPSElement p : Tps.children(Tps.child(q, "get-value"), "pair")) {
				String v = values.get(Tps.str(p, "key"));
				Tps.el(get, "pair", "key", Tps.str(p, "key"), "value", v == null ? "" : v);
			}
		}
		if (Tps.child(q, "default") != null)
			Tps.el(r, "default");
		if (target != null)
			Tps.el(r, "target-user", "user-str", who);
	}

	synchronized int analyticsEvents() {
		return analyticsEvents;
	}

	synchronized String profileValue(String user, String key) {
		return profiles.containsKey(user) ? profiles.get(user).get(key) : null;
	}

	/**
	 * One end-user licence agreement, published when the server started: a request from before
	 * then gets it, and the status reports it pending until the user confirms it.
	 */
	private void messages(String type, TPSElement q, MutableTPSElement r, String user) {
		boolean current = Tps.num(q, "ts") < started;
		boolean waiting = current && !confirmed.contains(user + "/eula-1");
		if (type.equals("message")) {
			r.setAttr("ts", Tps.bytes((int) started));
			if (current)
				Tps.el(message(r, "eula-1", "eula", Tps.str(q, "language"), "License agreement", "Use this application with care."), "confirm");
			return;
		}
		if (waiting)
			Tps.el(r, "pending");
		for (TPSElement id : Tps.children(q, "message-id"))
			if (!Tps.str(id, "id").equals("eula-1"))
				Tps.el(r, "message-id", "id", Tps.str(id, "id"));
	}
}
