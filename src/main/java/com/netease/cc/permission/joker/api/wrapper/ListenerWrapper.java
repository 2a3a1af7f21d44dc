package com.netease.cc.permission.joker.api.wrapper;

import android.content.Intent;

/** The listeners a permission request reports to. */
public class ListenerWrapper {

	public interface PermissionRequestListener {
		void permissionGranted(int code);

		void permissionDenied(int code);

		/** The permission was denied before; it is asked again after this call. */
		void permissionRationale(int code);
	}

	/** The permission was denied before: the app explains it and asks again with requestOnRationale. */
	public interface PermissionCustomRationaleListener {
		void permissionCustomRationale(int code);
	}

	/** Denied for good ("never ask again"): the intent opens the app's settings page. */
	public interface PermissionPageListener {
		void pageIntent(int code, Intent intent);
	}
}
