/*
 * Server stand-in: small helpers to build and read TPS elements with the project's own
 * com.jalnetec.tps classes (strings ISO-8859-1, numbers big-endian).
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

final class Tps {
	private Tps() {
	}

	/** A new element under parent (when not null); attrs are name, value pairs. */
	static MutableTPSElement el(MutableTPSElement parent, String name, Object... attrs) {
		MutableTPSElement e = new MutableTPSElement(name, parent);
		for (int i = 0; i < attrs.length; i += 2) {
			e.setAttr((String) attrs[i], bytes(attrs[i + 1]));
		}
		return e;
	}

	/** Integer 4 bytes, Long 8, Float 4, Double 8 (all big-endian), byte[] as is, else text. */
	static byte[] bytes(Object v) {
		if (v instanceof byte[])
			return (byte[]) v;
		if (v instanceof Integer)
			return ByteBuffer.allocate(4).putInt((Integer) v).array();
		if (v instanceof Long)
			return ByteBuffer.allocate(8).putLong((Long) v).array();
		if (v instanceof Float)
			return ByteBuffer.allocate(4).putFloat((Float) v).array();
		if (v instanceof Double)
			return ByteBuffer.allocate(8).putDouble((Double) v).array();
		return String.valueOf(v).getBytes(StandardCharsets.ISO_8859_1);
	}

	static String str(TPSElement te, String name) {
		return te != null && te.hasAttr(name) ? new String(te.getAttr(name), StandardCharsets.ISO_8859_1) : "";
	}

	/** A big-endian number of any length; 0 when missing. */
	static long num(TPSElement te, String name) {
		long x = 0;
		if (te != null && te.hasAttr(name)) {
			for (byte b : te.getAttr(name))
				x = (x << 8) | (b & 0xff);
		}
		return x;
	}

	/** A double (8 bytes) or float (4 bytes). */
	static double dbl(TPSElement te, String name) {
		byte[] b = te.getAttr(name);
		return b.length == 4 ? ByteBuffer.wrap(b).getFloat() : ByteBuffer.wrap(b).getDouble();
	}

	/** A buildable copy of an element and its children. */
	static MutableTPSElement copy(MutableTPSElement parent, TPSElement te) {
		MutableTPSElement c = new MutableTPSElement(te.getName(), parent);
		for (Enumeration e = te.enumAttrs(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			c.setAttr(name, te.getAttr(name));
		}
		for (TPSElement ce : children(te, null))
			copy(c, ce);
		return c;
	}

	static TPSElement child(TPSElement te, String name) {
		List<TPSElement> l = children(te, name);
		return l.isEmpty() ? null : l.get(0);
	}

	static List<TPSElement> children(TPSElement te, String name) {
		List<TPSElement> l = new ArrayList<TPSElement>();
		if (te == null)
			return l;
		for (Enumeration e = te.enumChildren(); e.hasMoreElements();) {
			TPSElement c = (TPSElement) e.nextElement();
			if (name == null || c.getName().equals(name))
				l.add(c);
		}
		return l;
	}
}
