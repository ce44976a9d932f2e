/*
 * Server stand-in: auth, license, profile, server messages (message, message-status,
 * message-confirm), analytics-events and qalog-upload. Auth answers unpaid (status 0, no feature,
 * a subscription message) unless test code set the server paid; the license service always
 * refuses. Profiles, message confirmations and uploaded QA log chunks are kept per user.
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
			r.setAttr("result", Tps.bytes(0));
			if (Tps.child(q, "want-analytics-config") != null)
				Tps.el(r, "analytics-config", "max-hold-time", 3600, "max-data-age", 86400, "max-request-size", 10240);
		} else if (type.equals("qalog-upload")) {
			String id = Tps.str(q, "log-id");
			if (!logs.containsKey(id))
				logs.put(id, new ByteArrayOutputStream());
			logs.get(id).write(q.getAttr("data"), 0, q.getAttr("data").length);
			r.setAttr("log-id", Tps.bytes(id));
		} else
			return false;
		return true;
	}

	private void auth(TPSElement q, MutableTPSElement r) {
		boolean paid = server.isPaid();
		r.setAttr("status-code", Tps.bytes(paid ? 10 : 0));
		if (paid) {
			Tps.el(r, "feature", "name", "navigation", "enddate", (int) Search.now(365L * 86400), "type", "r");
		} else {
			message(r, "subscription-1", "subscription", Tps.str(q, "language"), "Subscription",
				"A subscription is needed to use this application.");
		}
	}

	private static MutableTPSElement message(MutableTPSElement r, String id, String type, String language, String title, String text) {
		MutableTPSElement m = Tps.el(r, "message", "id", id, "title", title, "type", type, "language", language,
			"accept-text", "Accept", "center-text", "", "decline-text", "Decline");
		Tps.el(Tps.el(m, "formatted-text"), "text", "data", text);
		return m;
	}

	/** Refuses every licence: an error for the request and for each licence asked for. */
	private static void license(TPSElement q, MutableTPSElement r) {
		TPSElement request = Tps.child(q, "request");
		TPSElement asked = Tps.child(request, "license-request");
		MutableTPSElement resp = Tps.el(Tps.el(r, "response", "requestid", Tps.str(request, "requestid")),
			"license-response", "transactionid", Tps.str(asked, "transactionid"));
		Tps.el(resp, "error", "code", "1", "description", "licence refused");
		for (TPSElement l : Tps.children(asked, "license")) {
			MutableTPSElement lic = Tps.el(resp, "license", "key", Tps.str(l, "key"), "licrequestid", Tps.str(l, "licrequestid"),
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

	/** One end-user licence agreement, published when the server started, waits until the user confirms it. */
	private void messages(String type, TPSElement q, MutableTPSElement r, String user) {
		boolean waiting = Tps.num(q, "ts") < started && !confirmed.contains(user + "/eula-1");
		if (type.equals("message")) {
			r.setAttr("ts", Tps.bytes((int) started));
			if (waiting)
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
