package com.netease.cc.record.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.cc.record.floatwindow.util.FloatWindowUtil;
import com.netease.cc.record.util.IdentifierUtil;

/**
 * The floating bar: its title (the record state, and the time while recording) and the buttons,
 * added to the window manager over the app. Shrunk, only the title shows.
 */
public class RecordFloatBarWindow extends LinearLayout {
	private final View mButtons;
	private boolean mAdded = false;

	public RecordFloatBarWindow(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(IdentifierUtil.getLayoutId(context, "ccrecord__layout_float_bar"), this);
		mButtons = findViewById(IdentifierUtil.getViewId(context, "ccrecord__layout_float_buttons"));
	}

	public void show() {
		if (!mAdded) {
			FloatWindowUtil.getWindowManager(getContext()).addView(this, FloatWindowUtil.getParams());
			mAdded = true;
		}
		mButtons.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void remove() {
		if (mAdded) {
			FloatWindowUtil.getWindowManager(getContext()).removeView(this);
			mAdded = false;
		}
	}

	public void shrink() {
		mButtons.setVisibility(View.GONE);
	}

	public void toggleShape() {
		mButtons.setVisibility(mButtons.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
