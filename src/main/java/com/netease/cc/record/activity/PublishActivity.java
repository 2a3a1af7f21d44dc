/*
 * Fills the title field with the record time. Publish returns RESULT_OK with the trimmed title and
 * description. Leaving through the back button in the title bar sets no result, so the caller gets
 * RESULT_CANCELED.
 */
package com.netease.cc.record.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.util.IdentifierUtil;

/** Asks the title and description of the record taken at RECORD_TIME; answers them to the caller. */
public class PublishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(IdentifierUtil.getLayoutId(this, "ccrecord__activity_publish"));
		initTitle(IdentifierUtil.getString(this, "ccrecord__title_publish"));
		final String time = getIntent().getStringExtra(AppConstants.RECORD_TIME);
		final EditText title = (EditText) IdentifierUtil.getView(this, "ccrecord__edit_title");
		final EditText desc = (EditText) IdentifierUtil.getView(this, "ccrecord__edit_desc");
		// The time is the starting title, which the user may replace.
		title.setText(time);
		IdentifierUtil.getView(this, "ccrecord__btn_publish").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String t = title.getText().toString().trim();
				Intent data = new Intent();
				// A title that is empty after trimming falls back to the time; "   " becomes the
				// time.
				data.putExtra(AppConstants.RECORD_TITLE, t.isEmpty() ? time : t);
				data.putExtra(AppConstants.RECORD_DESC, desc.getText().toString().trim());
				// The result carries both extras to the caller of startActivityForResult.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
