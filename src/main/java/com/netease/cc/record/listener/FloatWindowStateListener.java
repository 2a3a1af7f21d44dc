package com.netease.cc.record.listener;

/** Told when the floating bar shows (true) or goes away (false). */
public interface FloatWindowStateListener {
	void onStateChange(boolean isShowing);
}
