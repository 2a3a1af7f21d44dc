package com.netease.cc.permission.joker.api;

import android.app.Activity;

import com.netease.cc.permission.joker.api.wrapper.Wrapper;

/** Entry to the permission requests: the request made last gets the platform's answers. */
public class Permissions4M {
	private static Wrapper sWrapper;

	public static Wrapper get(Activity activity) {
		sWrapper = new Wrapper(activity);
		return sWrapper;
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
		if (sWrapper != null) {
			sWrapper.onRequestPermissionsResult(requestCode, grantResults);
		}
	}

	/** Drops the last request and with it its activity. */
	public static void release() {
		sWrapper = null;
	}
}
