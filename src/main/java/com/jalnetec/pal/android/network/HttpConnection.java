/*
 * Opens an HTTP POST connection to the configured host as soon as it is built, then hands out its
 * input and output streams. The constructor sets the method and headers before connect(), since
 * HttpURLConnection rejects those changes once connected. Each stream is fetched once and cached,
 * and openInputStream checks for status 200 first. close() disconnects and only prints errors.
 */
package com.jalnetec.pal.android.network;

import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnection implements IConnection {
	private String serverURL;

	private HttpPost httpost;
	private InputStream inStream;
	private OutputStream outStream;
	private HttpURLConnection conn;

	private DefaultHttpClient httpclient;
	
	/**
	 * @param cfg
	 * @throws IOException
	 * @throws SecurityException
	 */
	public HttpConnection(IConnectionConfig cfg)
			throws IOException, SecurityException {
		serverURL = cfg.getHostName();
		if(!serverURL.startsWith("http")) {
			serverURL = "http://" + cfg.getHostName();
		}
		System.out.println(serverURL);

		final boolean HTTP_PROXY = false;
		// set up an http connection
		URL url = new URL(serverURL);

		if (HTTP_PROXY) {
			int port = 80;

			InetSocketAddress sockAddr = new InetSocketAddress(InetAddress.getByAddress(new byte[]{74,49,0,18}), port);
			Proxy proxyServer = new Proxy(Proxy.Type.HTTP, sockAddr);
			conn = (HttpURLConnection) url.openConnection(proxyServer);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setRequestMethod("POST"); // send the request in POST

		boolean fakegwsid = (HTTP_PROXY) ? false : true;
		// A non-empty x-up-subno property from the config is passed on as a header; otherwise,
		// while fakegwsid is true, a fixed default value is sent.
		String gwsubid = cfg.getProperty("x-up-subno");
		if (gwsubid != null && gwsubid.length() > 0) {
			conn.setRequestProperty("x-up-subno", gwsubid);
		} else if (fakegwsid)
			conn.setRequestProperty("x-up-subno", "MMS-10000001_wap2.telusmobility.com");
		
		conn.setRequestProperty("Replies", "1");
		conn.setRequestProperty("Accept", "*/*");

		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.connect();

	}

	/**
	 * @return InputStream
	 * @throws IOException
	 */
	public InputStream openInputStream() throws IOException {
		if (inStream == null) {
			try {
				// Reading the response code completes the request, so any body must be written to
				// the output stream before this call; a status other than 200 becomes an
				// IOException.
				int responseCode = conn.getResponseCode();
				if (responseCode != 200)
					throw new IOException("Http response code:" + responseCode);
				inStream = conn.getInputStream();
			} catch (Exception ex) {
				ex.printStackTrace();
				// Every failure, the status check above included, is rethrown as an IOException
				// carrying only the message.
				throw new IOException(ex.getMessage());
			}
		}
		return inStream;
	}

	/**
	 * @return OutputStream
	 * @throws IOException
	 */
	public OutputStream openOutputStream() throws IOException {
		if (outStream == null) {
			outStream = conn.getOutputStream();
		}
		return outStream;
	}

	/**
	 * @throws IOException
	 */
	public void close() throws IOException {
		try {
			if (conn != null)
				conn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
