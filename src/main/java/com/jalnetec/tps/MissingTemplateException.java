/*
 * Thrown by Packer when the library has no template for an element.
 */
package com.jalnetec.tps;

class MissingTemplateException extends TPSPackingException {

	public MissingTemplateException(TPSElement te) {
		super("missing template for " + te.getName());
	}
}
