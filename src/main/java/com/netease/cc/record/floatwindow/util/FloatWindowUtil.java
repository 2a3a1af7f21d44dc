/*
 * Supplies the window manager, the default display's size and the layout parameters used to add
 * the floating window: a non-focusable overlay anchored at the top-left corner that wraps its
 * content, with a window type picked by platform level.
 */
package com.netease.cc.record.floatwindow.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatWindowUtil {

	private static int mScreenWidth = -1;
	private static int mScreenHeight = -1;

	public static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static int getScreenWidth(Context context) {
		// Either getter measures and caches both dimensions on first use, so later calls return
		// those first measured values.
		if (mScreenWidth < 0) {
			WindowManager wm = getWindowManager(context);
			mScreenWidth = wm.getDefaultDisplay().getWidth();
			mScreenHeight = wm.getDefaultDisplay().getHeight();
		}
		return mScreenWidth;
	}

	public static int getScreenHeight(Context context) {
		if (mScreenHeight < 0) {
			WindowManager wm = getWindowManager(context);
			mScreenWidth = wm.getDefaultDisplay().getWidth();
			mScreenHeight = wm.getDefaultDisplay().getHeight();
		}
		return mScreenHeight;
	}

	public static LayoutParams getParams() {
		LayoutParams params = new LayoutParams();
		params.type = getFloatWindowType();
		params.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so key input and touches outside the window still
		// reach whatever lies beneath it.
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.x = 0;
		params.y = 0;
		return params;
	}

	public static int getFloatWindowType() {
		// Level O and above get TYPE_APPLICATION_OVERLAY, levels 19 through 24 get TYPE_TOAST, and
		// level 25 or 18 and below get TYPE_SYSTEM_ALERT.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
			return WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
	}
}
