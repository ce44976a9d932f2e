/*
 * Supplies a connection's host name, port, keyed string properties and on/off flags.
 */
package com.jalnetec.pal.network;

public interface IConnectionConfig
{
	public String getHostName();
	public int getHostPort();
	public String getProperty( String key);
	public boolean isEnabled( String key );
}
