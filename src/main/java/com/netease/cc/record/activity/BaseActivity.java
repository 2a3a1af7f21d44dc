package com.netease.cc.record.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.record.util.IdentifierUtil;

/** A screen of the SDK with the title bar: back, the title and a right button (ccrecord__btn_topother, hidden until a screen uses it). */
public class BaseActivity extends Activity {

	protected void initTitle(String title) {
		((TextView) IdentifierUtil.getView(this, "ccrecord__text_toptitle")).setText(title);
		IdentifierUtil.getView(this, "ccrecord__btn_topback").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
