/*
 * Links elements from preorder flag words and templates: bit 1 marks a last sibling, bit 2 a leaf.
 * After a leaf, the next node is the sibling of the latest node still awaiting one; otherwise it
 * is the previous node's first child.
 */
package com.jalnetec.tps;

import com.jalnetec.util.stream.StreamException;

import java.util.Stack;

class Document {

	int nattrs;
	Element[] elts;
	byte[][] attrs;

	Document(int[] tree, Template[] tpls) throws StreamException, UnpackError {
		Stack sibs = new Stack();
		elts = new Element[tree.length];
		boolean upnext = false;
		for (int i = 0; i < elts.length; i++) {
			boolean trmn, lsib;
			if ((tree[i] & 2) != 0) {
				trmn = true;
			} else {
				trmn = false;
			}
			if ((tree[i] & 1) != 0) {
				lsib = true;
			} else {
				lsib = false;
			}

			Template tpl = tpls[i];
			Element elt = elts[i] = new Element(this, tpl, i);
			if (upnext) {
				if (sibs.empty())
					throw new MalformedDocumentError();
				Element sib = (Element) sibs.pop();
				sib.sib = i;
				elt.parent = sib.parent;
				upnext = false;
			} else {
				elt.parent = i - 1;
			}
			if (trmn)
				upnext = true;
			if (lsib)
				elt.sib = -1;
			else
				sibs.push(elt);
			// Attribute values for element i start at the running total of the earlier elements'
			// attribute counts.
			elt.attrs = nattrs;
			nattrs += elt.getAttrCount();
		}
		if (!sibs.empty())
			throw new MalformedDocumentError();
	}

	int totalAttrs() {
		return nattrs;
	}

	void setAttrs(byte[][] attrs) {
		this.attrs = attrs;
	}

	TPSElement getRootElement() {
		return elts[0];
	}
}
