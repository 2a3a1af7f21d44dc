/*
 * Reads the screen's width or height in pixels from the display metrics of the context's
 * resources.
 */
package com.netease.cc.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {

	public static int getDeviceWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getDeviceHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
