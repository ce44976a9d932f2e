/*
 * Serializes a TPS element to bytes with a Packer built on the given template library.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.tps.Packer;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.TemplateLibrary;

public class PackerUtil {
	public static byte[] pack(TemplateLibrary templaetLibrary, TPSElement element) {
		Packer p = new Packer(templaetLibrary);
		p.start(element);
		try {
			return p.value();
		} finally {
			// Runs whether value() returns or throws, so the packer is always closed.
			p.close();
		}
	}
}
