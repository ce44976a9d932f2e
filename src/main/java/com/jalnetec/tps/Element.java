/*
 * Read-only node backed by a Document's preorder array: its parent and next-sibling links are
 * indices into doc.elts, and its attribute values are a slice of doc.attrs starting at offset
 * attrs.
 */
package com.jalnetec.tps;

import com.jalnetec.util.internal.VecUtil;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

class Element extends TPSElement {

	Document doc;
	Template tpl;
	int attrs;
	/**
	 * child caches the child count and is -1 until the children are first counted.
	 */
	int self, child;
	/**
	 * sib is the next sibling's index or -1; the root's parent is -1.
	 */
	int sib, parent;
	Vector childrens;

	Element(Document doc, Template tpl, int self) {
		child = -1;

		this.doc = doc;
		this.tpl = tpl;
		this.self = self;
	}

	public String getName() {
		return tpl.name;
	}

	public TPSElement getParent() {
		return (parent == -1) ? null : doc.elts[parent];
	}

	public int getAttrCount() {
		return tpl.attrs.size();
	}

	public void clean() {
		super.clean();
		try {
			for (final Enumeration e = enumChildren(); e.hasMoreElements();)
				((Element) e.nextElement()).clean();
			// Children are cleaned first because they still enumerate through doc.elts; only after
			// that does the root drop the shared arrays.
			if (parent == -1) {
				doc.elts = null;
				doc.attrs = (byte[][]) null;
			}
		} catch (Exception e) {
		}

		doc = null;
		tpl = null;
	}

	public byte[] getAttr(String key) {
		for (int i = 0; i < tpl.attrs.size(); i++) {
			// Template position i maps to doc.attrs[attrs + i]; an unknown name throws.
			if (key.equals(tpl.attrs.elementAt(i)))
				return doc.attrs[attrs + i];
		}
		throw new TPSAttributeNotFound(key);
	}

	public Enumeration enumAttrs() {
		return tpl.attrs.elements();
	}

	public Enumeration enumChildren() {
		return new ChildrenEnumeration();
	}

	public int getChildCount() {
		if (child == -1) {
			child = VecUtil.countEnumerationElements(enumChildren());
		}
		return child;
	}

	public TPSElement getChild(int index) throws IndexOutOfBoundsException {
		// Children are collected once on the first call and reused until optimizeMemoryUsage
		// discards them.
		if (null == this.childrens) {
			this.childrens = new Vector();
			final Enumeration cEnum = enumChildren();
			while (cEnum.hasMoreElements()) {
				this.childrens.addElement(cEnum.nextElement());
			}
		}
		return (TPSElement)this.childrens.elementAt(index);      
	}
	
	public void optimizeMemoryUsage() {
		if (null != this.childrens) {
			this.childrens.removeAllElements();
			this.childrens = null;
		}
	}

	class ChildrenEnumeration implements Enumeration {

		private final Element owner = Element.this;

		int next;

		ChildrenEnumeration() {
			next = self + 1;
			// In preorder a first child directly follows its parent; if self+1 has another parent
			// there are no children, otherwise sib links lead on until -1.
			if (next == doc.elts.length || doc.elts[next].parent != self)
				next = -1;
		}

		public boolean hasMoreElements() {
			return (next != -1);
		}

		public Object nextElement() {
			if (!hasMoreElements())
				throw new NoSuchElementException();

			final Element cur = owner.doc.elts[next];
			next = cur.sib;

			return cur;
		}
	}
}
