package com.jalnetec.pal.android.network;

import android.content.Context;

import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A TCP socket to the configured host name and port. The socket is opened by the first stream
 * request, so a failed connect surfaces as an IOException from openOutputStream/openInputStream.
 */
public class SocketConnection implements IConnection {
	private IConnectionConfig config;
	private Socket socket;

	public SocketConnection(IConnectionConfig config) {
		this.config = config;
	}

	public SocketConnection(IConnectionConfig config, Context context) {
		this(config);
	}

	private synchronized Socket socket() throws IOException {
		if (socket == null) {
			socket = new Socket(config.getHostName(), config.getHostPort());
		}
		return socket;
	}

	public InputStream openInputStream() throws IOException {
		return socket().getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return socket().getOutputStream();
	}

	public synchronized void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}
}
