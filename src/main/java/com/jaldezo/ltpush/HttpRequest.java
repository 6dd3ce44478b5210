/*
 * Sends a UTF-8 body by POST with the headers set so far, then keeps the status code and body for
 * the getters. A call blocks its thread until the reply is read or a 15-second connect or read
 * timeout hits.
 */
package com.jaldezo.ltpush;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP POST: set its headers, send it, then read its status code and body. */
public class HttpRequest {
	private static final int TIMEOUT = 15000;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int responseCode = -1;
	private String responseBody = "";

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/** tag names the request in the log. */
	public void doPost(String url, String body, String tag) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			for (Map.Entry<String, String> header : headers.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			responseCode = connection.getResponseCode();
			// Status 400 and above is read from the error stream. That stream can be null, and the
			// body then stays empty.
			InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				// Copies 4 KB chunks until read reports the end of the stream.
				for (int n; (n = in.read(buffer)) > 0;)
					data.write(buffer, 0, n);
				in.close();
			}
			responseBody = data.toString("UTF-8");
			android.util.Log.i(tag, url + " -> " + responseCode);
		} finally {
			// Disconnects even when writing or reading throws; the IOException still reaches the
			// caller.
			connection.disconnect();
		}
	}

	/** -1 until a response arrived. */
	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
