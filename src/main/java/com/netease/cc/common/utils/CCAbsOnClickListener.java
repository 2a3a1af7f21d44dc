/*
 * Splits clicks into single and double by comparing each click's uptime with the previous one.
 * onClick records the time on every click and sends the view to onDoubleClick when the gap is at
 * most MIN_CLICK_INTERVAL milliseconds.
 */
package com.netease.cc.common.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止快速点击
 */
public abstract class CCAbsOnClickListener implements View.OnClickListener {

    private long mLastClickTime;
    public static final long MIN_CLICK_INTERVAL = 600;

    public abstract void onSingleClick(View view);
    public void onDoubleClick(View view) {}

    @Override
    public void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        boolean isDoubleClick = isDoubleClick(mLastClickTime, currentClickTime, MIN_CLICK_INTERVAL);
        // Updated on double clicks too, so three clicks 400ms apart give single, double, double.
        mLastClickTime = currentClickTime;
        if (isDoubleClick) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
    }

    /**
     * 是否为双击
     */
    public static boolean isDoubleClick(long lastClickTime, long currentClickTime, long minClickInterval) {
        long elapsedTime = currentClickTime - lastClickTime;
        // The bound is inclusive: a gap of exactly 600ms counts as a double click.
        return elapsedTime <= minClickInterval;
    }
}
