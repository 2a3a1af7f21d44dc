package com.netease.cc.permission.joker.api;

import android.app.Activity;

import com.netease.cc.permission.joker.api.wrapper.Wrapper;

import java.util.ArrayList;
import java.util.List;

/** Entry to the permission requests: each request made since release hears the platform's answers. */
public class Permissions4M {
	private static final List<Wrapper> sWrappers = new ArrayList<Wrapper>();

	public static Wrapper get(Activity activity) {
		Wrapper earlier = null;
		for (Wrapper w : sWrappers) {
			if (w.getActivity() == activity) {
				earlier = w;
			}
		}
		Wrapper wrapper = new Wrapper(activity, earlier);
		sWrappers.add(wrapper);
		return wrapper;
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
		for (Wrapper wrapper : new ArrayList<Wrapper>(sWrappers)) {
			wrapper.onRequestPermissionsResult(requestCode, grantResults);
		}
	}

	/** Drops the requests and with them their activity. */
	public static void release() {
		sWrappers.clear();
	}
}
