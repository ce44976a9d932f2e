/*
 * Keyed registry of instruction sets with a two-phase life. add registers proxies, and load
 * finalizes the container and loads each proxy, after which add and a second load throw
 * IllegalStateException. get returns a set's InstructionSet object even before load has run.
 * cleanUp cleans every set and drops the table.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.IConfigData;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A container for InstructionSet's.  This class manages
 * the loading and lifetime of InstructionSet's.
 */
public class InstructionSets {

	private Hashtable isets;
	private boolean isetsfinal;

	public InstructionSets() {
		isets = new Hashtable();
		isetsfinal = false;
	}

	/**
	 * Add an InstructionSet, but do not load it.
	 */
	public void add(String key, String name, IConfigData navConfig) {
		if (isetsfinal) {
			throw new IllegalStateException("isets is final");
		}
		// Duplicate keys are rejected, so each key maps to exactly one proxy.
		if (isets.containsKey(key)) {
			throw new IllegalArgumentException("dup iset key, " + key);
		}
		isets.put(key, new IsetProxy(name, navConfig));
	}

	public void load() {
		if (isetsfinal) {
			throw new IllegalStateException("isets is final");
		}
		// Set before any proxy loads, so if one load throws, the container stays final and load
		// cannot be retried.
		isetsfinal = true;  // finalize
		Enumeration e = isets.elements();
		while (e.hasMoreElements()) {
			IsetProxy ip = (IsetProxy)e.nextElement();
			ip.load();
		}
	}

	public InstructionSet get(String key) {
		IsetProxy ip = (IsetProxy)isets.get(key);
		if (ip == null) {
			throw new IllegalArgumentException("no such iset, " + key);
		}
		return ip.iset;
	}

	public void cleanUp() {
		Enumeration e = isets.elements();
		while (e.hasMoreElements()) {
			IsetProxy ip = (IsetProxy)e.nextElement();
			ip.iset.cleanUp();
       }
       // isetsfinal goes back to false, but isets is null. After this, add or load throws
       // NullPointerException instead of reopening the container.
       isets.clear();
       isets = null;
       isetsfinal = false;
	}
}
