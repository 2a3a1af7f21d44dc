/*
 * Thin wrappers over android.util.Log: fastLog logs at debug level under a fixed tag, while info
 * and error use the caller's tag.
 */
package com.netease.cc.record.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "ccRecordSDK";

	public static void fastLog(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String tag, String msg) {
		// String.valueOf passes a null message as the text "null".
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
