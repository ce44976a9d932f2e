/*
 * Thrown when an element lacks a value for one of its template's attributes.
 */
package com.jalnetec.tps;

class MalformedTemplateException extends TPSPackingException {
	public MalformedTemplateException(TPSElement te, Template tpl) {
		super("malformed template " + tpl.name);
	}
}
