/*
 * Sends a form-encoded POST on a new thread for each call and reports the outcome to the given
 * handler on the main looper. The body comes from RequestParams.toFormString, encoded as UTF-8. A
 * status below 400 goes to onSuccess with the response body. A status of 400 or more goes to
 * onFailure with the error body. Any thrown exception goes to onFailure with null content.
 */
package com.netease.cc.record.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Form POSTs, each sent on a thread of its own; the handler hears the answer on the main thread. */
public class AsyncHttpClient {
	private static final int TIMEOUT = 15000;

	public void post(Context context, final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		// Built on the calling thread but bound to the main looper, so both callbacks run on the
		// UI thread whichever thread called post.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(params.toFormString().getBytes("UTF-8"));
					}
					final int status = conn.getResponseCode();
					// From status 400 up, the response is read through getErrorStream instead of
					// getInputStream; that stream may be null.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					final String body = read(in);
					conn.disconnect();
					main.post(new Runnable() {
						@Override
						public void run() {
							if (status < 400) {
								handler.onSuccess(status, body);
							} else {
								handler.onFailure(new Exception("HTTP " + status), body);
							}
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							handler.onFailure(e, null);
						}
					});
				}
			}
		}, "ccrecord-http").start();
	}

	private static String read(InputStream in) throws Exception {
		// getErrorStream returns null when there is no error body; returning "" keeps the content
		// passed to onFailure non-null for HTTP errors.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
