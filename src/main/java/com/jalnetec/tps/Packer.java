/*
 * Encodes an element tree into one byte array. A depth-first walk writes each element's tree
 * flags, its template and its attribute values into three separate streams. The result is the
 * packed element count followed by those streams in that order. Call start once, then value or
 * valueinto, then close; pack does all three.
 */
package com.jalnetec.tps;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

public class Packer {
	private TemplateLibrary tl;
	private TreeOutputStream tree;
	private TemplatesOutputStream tids;
	private AttrsOutputStream attrs;

	public static byte[] pack(TemplateLibrary tl, TPSElement te) {
		final Packer p = new Packer(tl);
		p.start(te);
		try {
			return p.value();
		} finally {
			p.close();
		}
	}

	public Packer(TemplateLibrary tl) {
		this.tl = tl;

		tree = new TreeOutputStream();
		tids = new TemplatesOutputStream();

		// Only attribute bytes are transformed, and only when the library's obsecurity capability
		// is true.
		if (wantObsecurity()) {
			attrs = new ObsecureAttrsOutputStream();
		} else {
			attrs = new AttrsOutputStream();
		}
	}

	public void close() {
		tree.close();
		tids.close();
		attrs.close();
	}

	public void start(TPSElement te) {
		packrec(te);
	}

	public byte[] value() {
		final byte[] bs = new byte[valuelen()];
		valueinto(bs, 0);
		return bs;
	}

	public void valueinto(byte[] bs, int off) {
		final ByteArrayWriter baw = new ByteArrayWriter(bs, off);

		// A short array fails with IllegalArgumentException before any bytes are copied.
		if (bs.length - off < valuelen())
			throw new IllegalArgumentException("array too short");

		baw.append(intpack.uintpack(tids.nelts));
		baw.append(tree.baosvalue());
		baw.append(tids.baosvalue());
		baw.append(attrs.baosvalue());
	}

	public int valuelen() {
		// Counts up to 127 are taken as one packed byte, so 100 gives 1; larger counts are packed
		// just to measure their length.
		final int i = tids.nelts <= 127 ? 1 : intpack.uintpack(tids.nelts).length;

		return tree.baoslen() + i + tids.baoslen() + attrs.baoslen();
	}

	private void baosappend(ByteArrayOutputStream s, ByteArrayOutputStream p) {
		baosappend(s, p.toByteArray());
	}

	private void baosappend(ByteArrayOutputStream s, byte[] bs) {
		s.write(bs, 0, bs.length);
	}

	private boolean wantObsecurity() {
		return tl.getCapBoolean("obsecurity");
	}

	private void packrec(TPSElement te) {
		packrec(te, true);
	}

	private void packrec(TPSElement te, boolean lsib) {
		final Template tpl = getTemplate(te);

		tree.submit(lsib, !hasChildren(te));
		tids.submit(tpl);

		packAttrs(te, tpl);

		Enumeration e = te.enumChildren();
		while (e.hasMoreElements()) {
			final TPSElement ce = (TPSElement) e.nextElement();
			// The last child gets true because hasMoreElements is false once that child has been
			// taken.
			packrec(ce, !e.hasMoreElements());
		}
	}

	private void packAttrs(TPSElement te, Template tpl) {
		// Values follow template order, which matches the slot Element.getAttr computes from a
		// name's position.
		final Enumeration e = tpl.attrs.elements();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			byte[] value = te.getAttr(name);
			if (value == null)
				throw new MalformedTemplateException(te, tpl);
			attrs.submit(value);
		}
	}

	private boolean hasChildren(TPSElement te) {
		return te.enumChildren().hasMoreElements();
	}

	private Template getTemplate(TPSElement te) {
		final Template tpl = tl.byelt(te);
		if (tpl == null)
			throw new MissingTemplateException(te);
		return tpl;
	}
}
