package com.jalnetec.ab.fileset.internal;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * A dead simple wrapper around a <code>TPSElement</code> returned by
 * {@link com.jalnetec.ab.fileset.Fileset#getConfigData} This is a one-level TPS accessor. If you
 * need something deeper, you'll have to manage the <code>TPSElement</code> on your own.
 * 
 */
public class ConfigElementImpl implements ConfigElement {

	private TPSElement root;
	private String encoding;

	/**
	 * Create an instance for use by Fileset
	 */
	ConfigElementImpl(TPSElement root, String encoding) {
		this.root = root;
		this.encoding = encoding;
	}

	/**
	 * Get the TPS tag name
	 */
	public String getName() {
		return root.getName();
	}

	/**
	 * Get an integer attribute
	 */
	public int getInt(String attName) throws ConfigException {
		long l;
		try {
			// Any failure, including a missing attribute, becomes a ConfigException carrying only
			// the original message.
			l = tpsuint.get(root, attName);
		} catch (Exception ex) {
			throw new ConfigException(ex.getMessage());
		}
		// The narrowing cast keeps the low 32 bits, so an unsigned value above Integer.MAX_VALUE
		// comes back negative. For example, 4294967295 becomes -1.
		return (int) l;
	}

	/**
	 * Get a long attribute
	 */
	public long getLong(String attName) throws ConfigException {
		try {
			return (long) tpsuint.get(root, attName);
		} catch (Exception ex) {
			throw new ConfigException(ex.getMessage());
		}
	}

	/**
	 * Get a floating point attribute
	 */
	public float getFloat(String attName) throws ConfigException {
		try {
			// The value is narrowed to float, so it may lose precision compared with getDouble.
			return (float) tpsfloat.get(root, attName);
		} catch (Exception ex) {
			throw new ConfigException(ex.getMessage());
		}
	}

	/**
	 * Get a double attribute
	 */
	public double getDouble(String attName) throws ConfigException {
		try {
			return tpsdouble.get(root, attName);
		} catch (Exception ex) {
			throw new ConfigException(ex.getMessage());
		}
	}

	/**
	 * Get a string attribute
	 */
	public String getString(String attName) throws ConfigException {
		try {
			// Strings are decoded with the encoding given when this element was created.
			return tpsstr.get(root, attName, encoding);
		} catch (Exception ex) {
			throw new ConfigException(ex.getMessage());
		}
	}

	public ConfigElement getElement(int index) throws IndexOutOfBoundsException {
		// The child element shares this element's encoding.
		return new ConfigElementImpl(root.getChild(index), encoding);
	}
	

	public ConfigElement getElement(String name) throws ConfigException {
		try {
			// A null result and any exception from the lookup both end in the same ConfigException
			// below.
			TPSElement child = tpschild.getone(root, name);
			if (child != null) {
				return new ConfigElementImpl(child, encoding);
			} 
		} catch(Exception ex) {
		}
		throw new ConfigException("Child doesnt exist or more than one child exist");
	}


	/**
	 * Return the number of sub-elements.
	 */
	public int getElementCount() {
		return root.getChildCount();
	}

	/**
	 * Check whether or not an attribute exists.
	 */
	public boolean hasAttribute(String attName) {
		return root.hasAttr(attName);
	}

	/**
	 * Get the <code>TPSElement</code> for future manipulation
	 */
	public Object getNative() {
		// This returns the wrapped TPSElement itself, so changes made through it affect this
		// element.
		return root;
	}

}
