/*
 * Opens the system screen-capture prompt once and, when it is accepted, configures the shared
 * CCRecorder from CCRecordConfig and starts it on the movie path. Accepted or not, it then
 * broadcasts the outcome and the path within the app and closes.
 */
package com.netease.cc.record.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.screen_record.CCRecorder;

/**
 * Asks the user for the screen capture, starts the recorder on the movie path with the saved
 * settings, and tells the float window the outcome by the newRecord broadcast.
 */
public class RecordPrepareActivity extends Activity {
	private static final int REQUEST_CAPTURE = 1;
	private String mMoviePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMoviePath = getIntent().getStringExtra(AppConstants.INTENT_KEY_MOVIE_PATH);
		// A recreated activity skips the prompt, since the first request's result still comes to
		// onActivityResult.
		if (savedInstanceState == null) {
			MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// started stays false when the user declines or the result is for another request, and the
		// broadcast is still sent.
		boolean started = false;
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
			CCRecorder recorder = CCRecorder.SharedCCRecorder();
			recorder.setVideoSize(CCRecordConfig.getVideoWidth(this), CCRecordConfig.getVideoHeight(this));
			recorder.setQuanlity(CCRecordConfig.getSharpness(this));
			// The FPS is set only when it differs from the default value; otherwise the recorder
			// keeps its own rate.
			if (CCRecordConfig.getVideoFPS(this) != AppConstants.VALUE_DEFAULT_FPS) {
				recorder.setFps(CCRecordConfig.getVideoFPS(this));
			}
			recorder.setAudioSource(CCRecordConfig.getRecordAudioSrc(this));
			// The boolean Start returns becomes the broadcast result.
			started = recorder.Start(this, resultCode, data, mMoviePath);
		}
		Intent result = new Intent(AppConstants.INTENT_NEW_RECORD);
		// setPackage limits the broadcast to receivers in this app.
		result.setPackage(getPackageName());
		result.putExtra(AppConstants.INTENT_KEY_NEW_RECORD_RESULT, started);
		// The path tells the receiver which file the result is for.
		result.putExtra(AppConstants.INTENT_KEY_MOVIE_PATH, mMoviePath);
		sendBroadcast(result);
		// The activity closes on every path, since it has no screen of its own.
		finish();
	}
}
