/*
 * Attribute reader that runs each value through strutil.obsecureInPlace, altering the array it has
 * just read; lengths are left untouched.
 */
package com.jalnetec.tps;

import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.UtilityInputStream;

class ObsecureAttrsInputStream extends AttrsInputStream {

	ObsecureAttrsInputStream(UtilityInputStream in) {
		super(in);
	}

	protected byte[] readValue(long len) throws StreamException {
		final byte[] b = super.readValue(len);
		strutil.obsecureInPlace(b);
		return b;
	}
}
