/*
 * Unchecked exception declared by the IDataSource getters, built with or without a message.
 */
package com.jalnetec.nb.navigation.internal;

public class DataSourceException extends RuntimeException {
	public DataSourceException() {
	}
	public DataSourceException(String msg) {
		super(msg);
    }
}
