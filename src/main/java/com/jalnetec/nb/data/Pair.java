package com.jalnetec.nb.data;

/**
 * A key/value pair as the server sends it in search filters and POI content. Section, type and
 * the transient mark are written for v5 clients only.
 */
public class Pair {

	protected String key;

	protected String value;

	protected String section;

	protected String type;

	protected boolean transientValue;

	public Pair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isTransientValue() {
		return transientValue;
	}

	public void setTransientValue(boolean transientValue) {
		this.transientValue = transientValue;
	}
}
