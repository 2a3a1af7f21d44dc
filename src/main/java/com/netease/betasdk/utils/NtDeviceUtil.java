/*
 * GetAppActivity always returns null instead of an activity.
 */
package com.netease.betasdk.utils;

import android.app.Activity;

public class NtDeviceUtil {

	public static Activity GetAppActivity() {
		return null;
	}
	
}
