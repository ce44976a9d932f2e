/*
 * Writes each attribute value through strutil.obsecure; lengths stay unchanged.
 */
package com.jalnetec.tps;

class ObsecureAttrsOutputStream extends AttrsOutputStream {

	protected void writeValue(byte[] value) {
		super.writeValue(strutil.obsecure(value));
	}
}
