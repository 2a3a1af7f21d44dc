/*
 * Copies the given fields into a LinkedHashMap, keeping the source map's iteration order.
 * toFormString joins them as key=value pairs separated by &, with each key and value URL-encoded
 * as UTF-8.
 */
package com.netease.cc.record.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request's form fields. */
public class RequestParams {
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public RequestParams(Map<String, String> params) {
		mParams.putAll(params);
	}

	/** The fields as an application/x-www-form-urlencoded body. */
	public String toFormString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as empty; for example {"a": null, "b": "x y"} gives
				// "a=&b=x+y".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not reached in
			// practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
