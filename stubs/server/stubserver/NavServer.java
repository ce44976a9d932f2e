/*
 * Server stand-in for the navigation server: a TCP server on this machine (loopback) speaking the
 * client's protocol. Mux frames [L][name][bodylen][body]; the first frame "iden!" carries the
 * template library id and the packed iden (its mdn names the user); each request frame carries
 * [qflags][qid] + a packed query{<type>-query}, and gets reply{<type>-reply} (or error{code,
 * description}) under the same frame name and qid. Every answer is computed from the query by
 * the service classes beside this one. Threads are daemons: the server ends with the JVM.
 * Auth answers unpaid unless test code calls setPaid(true); the licence service always refuses.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.Packer;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.TemplateLibrary;
import com.jalnetec.tps.Unpacker;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

public class NavServer {
	/** A query the server turns down: answered as error{code, description}. */
	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	private final ServerSocket socket;
	private final TemplateLibrary net;
	private volatile boolean paid;
	private final Accounts accounts = new Accounts(this);
	private final Sharing sharing = new Sharing();
	private final Search search = new Search();
	private final Routes routes = new Routes();
	private final Filesets filesets;

	/** Listens on 127.0.0.1 at port (0: an ephemeral port, see getPort). */
	public NavServer(int port) throws IOException {
		net = Templates.library("n1");
		filesets = new Filesets(Templates.library("n2"));
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "stand-in server");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Only test code calls this: auth then answers as licensed. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	boolean isPaid() {
		return paid;
	}

	/** Only test code calls this: how many analytics events the clients have sent. */
	public int analyticsEvents() {
		return accounts.analyticsEvents();
	}

	/** Only test code calls this: the value the user's profile holds under key, or null. */
	public String profileValue(String user, String key) {
		return accounts.profileValue(user, key);
	}

	/**
	 * The start command: port from args[0] (default 8128); runs until the process is stopped.
	 * "hosts FILE TOKEN HOST" instead writes the hosts file (see writeHostsFile) and ends.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 4 && args[0].equals("hosts")) {
			writeHostsFile(new File(args[1]), args[2], args[3]);
			return;
		}
		NavServer server = new NavServer(args.length > 0 ? Integer.parseInt(args[0]) : 8128);
		System.out.println("stand-in server on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	/**
	 * Writes a hosts file (for -Djdk.net.hosts.file) naming this machine for the client's host
	 * sha1hex(token) + "." + host, and for the bare host (QA log uploads).
	 */
	public static void writeHostsFile(File file, String token, String host) throws Exception {
		byte[] sha = MessageDigest.getInstance("SHA-1").digest(token.getBytes());
		StringBuilder hex = new StringBuilder();
		for (byte b : sha)
			hex.append(String.format("%02x", b & 0xff));
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), ("127.0.0.1 " + hex + "." + host + "\n127.0.0.1 " + host + "\n").getBytes());
	}

	private void accept() {
		while (true) {
			try {
				final Socket s = socket.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "stand-in connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		String user = "";
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int l;
			while ((l = in.read()) >= 0) {
				byte[] name = new byte[(l & 0x3f) + 1];
				in.readFully(name);
				int len = 0;
				for (int i = (l & 0xff) >>> 6; i >= 0; i--)
					len = (len << 8) | in.readUnsignedByte();
				byte[] body = new byte[len];
				in.readFully(body);
				if (new String(name, StandardCharsets.ISO_8859_1).equals("iden!")) {
					if (!Arrays.equals(net.getID(), Arrays.copyOf(body, 20)))
						System.err.println("stand-in server: the client's data/n1 is not the one templates.txt makes");
					user = String.valueOf(Tps.num(unpack(body, 20), "mdn"));
					continue;
				}
				byte[] doc = Packer.pack(net, answer(unpack(body, 2), user));
				byte[] reply = new byte[doc.length + 2];
				reply[1] = body[1];
				System.arraycopy(doc, 0, reply, 2, doc.length);
				frame(out, name, reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private TPSElement unpack(byte[] body, int from) throws Exception {
		return Unpacker.unpack(net, Arrays.copyOfRange(body, from, body.length));
	}

	private MutableTPSElement answer(TPSElement document, String user) {
		TPSElement query = document.getChild(0);
		String type = query.getName().replaceFirst("-query$", "");
		MutableTPSElement reply = Tps.el(null, type + "-reply");
		try {
			if (!accounts.answer(type, query, reply, user) && !sharing.answer(type, query, reply, user)
					&& !search.answer(type, query, reply) && !routes.answer(type, query, reply)
					&& !filesets.answer(type, query, reply))
				throw new Refusal(99, "unknown request " + type);
		} catch (Refusal r) {
			return Tps.el(null, "error", "code", String.valueOf(r.code), "description", r.getMessage());
		}
		MutableTPSElement root = Tps.el(null, "reply");
		root.attach(reply);
		return root;
	}

	private static void frame(OutputStream out, byte[] name, byte[] body) throws IOException {
		int lenlen = body.length > 0xffffff ? 4 : body.length > 0xffff ? 3 : body.length > 0xff ? 2 : 1;
		byte[] f = new byte[1 + name.length + lenlen + body.length];
		f[0] = (byte) (((lenlen - 1) << 6) | (name.length - 1));
		System.arraycopy(name, 0, f, 1, name.length);
		for (int i = 0; i < lenlen; i++)
			f[1 + name.length + i] = (byte) (body.length >>> (8 * (lenlen - 1 - i)));
		System.arraycopy(body, 0, f, 1 + name.length + lenlen, body.length);
		out.write(f);
		out.flush();
	}
}
