/*
 * Each call opens its own thread and connection, and nothing is shared between calls except the
 * activity used to reach the UI thread. The tag given to startRequestNetwork comes back unchanged
 * in whichever callback fires, so one listener can route the answers of several requests.
 */
package com.rendalia.infivid;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Sends one HTTP request off the UI thread and hands the answer to the listener on the UI thread.
 * Any HTTP answer counts as a response; a failure to connect is an error response.
 */
public class RequestNetwork {
	
	private Activity activity;
	
	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}
	
	public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener requestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					// A status below 400 reads the normal stream and 400 or above reads the error
					// stream. getErrorStream may return null when the server sent no body, which
					// is why the read below checks for null and then yields an empty string.
					InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1; ) {
							body.write(buffer, 0, n);
						}
						in.close();
					}
					// The body is decoded as UTF-8 whatever charset the response declares.
					final String response = body.toString("UTF-8");
					final HashMap<String, Object> headers = new HashMap<>();
					for (String key : connection.getHeaderFields().keySet()) {
						// getHeaderFields stores the status line under a null key, which is
						// skipped here. For a repeated header, getHeaderField keeps only its last
						// value.
						if (key != null) {
							headers.put(key, connection.getHeaderField(key));
						}
					}
					connection.disconnect();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestListener.onResponse(tag, response, headers);
						}
					});
				} catch (final IOException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestListener.onErrorResponse(tag, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
	
	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		
		void onErrorResponse(String tag, String message);
	}
}
