package com.jalnetec.pal.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One open connection to the server, as returned by IConnectionHandler.
 */
public interface IConnection
{
	public InputStream openInputStream() throws IOException;
	public OutputStream openOutputStream() throws IOException;
	public void close() throws IOException;
}
