package com.jalnetec.nb.data;

/**
 * A price with its currency code and the time (GPS seconds) it was last updated.
 */
public class Price {

	private double value;

	private String currency;

	private long updatedTime;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}
}
