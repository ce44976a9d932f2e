package com.jalnetec.tps;

import com.jalnetec.util.NullEnumeration;
import com.jalnetec.util.StringUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Editable in-memory element tree whose attribute table and child list are created on first use,
 * so an untouched node reports zero counts and empty enumerations. attach and unlink keep the
 * child's parent link and the parent's child list in step, and a node can belong to only one
 * parent at a time.
 */
public class MutableTPSElement extends TPSElement {
	private String name;
	private MutableTPSElement parent;
	private Hashtable attrs;
	private Vector children;

	public String getName() {
		return name;
	}

	public TPSElement getParent() {
		return parent;
	}

	public byte[] getAttr(String key) {
		// An absent table or key throws TPSAttributeNotFound instead of returning null; call
		// hasAttr to test first.
		byte[] bs = (attrs == null) ? null : (byte[]) attrs.get(key);
		if (bs == null)
			throw new TPSAttributeNotFound(key);
		return bs;
	}

	public boolean hasAttr(String key) {
		return (attrs == null) ? false : attrs.containsKey(key);
	}

	public int getAttrCount() {
		return attrs == null ? 0 : attrs.size();
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	public Enumeration enumAttrs() {
		// Names come back in Hashtable order, not in insertion order.
		return attrs == null ? new NullEnumeration() : attrs.keys();
	}

	public Enumeration enumChildren() {
		return children == null ? new NullEnumeration() : children.elements();
	}

	public TPSElement getChild(int index) throws IndexOutOfBoundsException {
		if (children == null)
			throw new IndexOutOfBoundsException();

		return (TPSElement) children.elementAt(index);
	}

	/**
	 * Trims spare list capacity here and in every descendant.
	 */
	public void optimizeMemoryUsage() {
		if (children != null) {
			children.trimToSize();
		}

		final Enumeration en = enumChildren();
		while (en.hasMoreElements()) {
			((TPSElement) en.nextElement()).optimizeMemoryUsage();
		}
	}

	public MutableTPSElement(String name, MutableTPSElement parent) {
		this.name = name;

		// A given parent appends this node as its last child.
		if (parent != null)
			parent.attach(this);
	}

	public MutableTPSElement(String name) {
		this(name, null);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAttr(String name, byte[] value) {
		if (attrs == null) {
			attrs = new Hashtable(3);
		}
		attrs.put(name, value);
	}

	public void setAttr(String name, String value) {
		// Text values pass through StringUtil.safeString and are encoded with the default charset.
		setAttr(name, StringUtil.safeString(value).getBytes());
	}

	public void attach(MutableTPSElement ce) {
		if (ce.parent != null) {
			throw new IllegalStateException("attaching a child with a parent");
		}

		if (children == null)
			children = new Vector();

		children.addElement(ce);
		ce.parent = this;
	}

	public void unlink() {
		if (parent == null)
			throw new IllegalStateException("unlink element without a parent");

		// Removes the first matching entry; the parent link is cleared either way.
		if (parent.children != null)
			parent.children.removeElement(this);
		parent = null;
	}
}
