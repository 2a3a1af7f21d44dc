/*
 * A settings screen for screen recording. It loads the saved sharpness, frame rate, mobile-network
 * upload and playback choices and the microphone choice from CCRecordConfig, and shows them on
 * radio and toggle buttons. Each user change is written back to the config; sharpness and frame
 * rate are also pushed into the shared CCRecorder. Because the code clears the other buttons in
 * each set itself, every handler reacts only to the button being checked. A launch marked as
 * coming from the bar sets the floating-window flag again when the screen is destroyed.
 */
package com.netease.cc.record.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.screen_record.CCRecorder;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Intent extra key and the value that marks a launch from the bar. Only an exact match of the
	 * value sets mIsFromBar.
	 */
	public static String INTENT_KEY_FROM = "from";
	public static String INTENT_FROM_BAR = "bar";
	private RadioButton mLowSharpnessBtn;
	private RadioButton mStandardSharpnessBtn;
	private RadioButton mHighSharpnessBtn;
	private RadioButton mSuperSharpnessBtn;

	private RadioButton m8VideoFPSBtn;
	private RadioButton m10VideoFPSBtn;
	private RadioButton m12VideoFPSBtn;
	private RadioButton m15VideoFPSBtn;
	private RadioButton m24VideoFPSBtn;
	private RadioButton m30VideoFPSBtn;

	private ToggleButton mUploadToggle;
	private ToggleButton mPlayToggle;
	private ToggleButton mMicToggle;
	/**
	 * The shared recorder that quality and frame-rate changes are pushed into. Every use is
	 * guarded by a null check.
	 */
	private final CCRecorder mCCRecorder5 = CCRecorder.SharedCCRecorder(); 
	/**
	 * Set once in onCreate and read in onDestroy.
	 */
	private boolean mIsFromBar;
	private RelativeLayout mVideoFPSLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(IdentifierUtil.getLayoutId(this, "ccrecord__activity_setting"));
		this.initTitle(getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__title_setting")));
		// initView already pushes the saved quality and frame rate into the recorder, so the
		// screen's first render matches the recorder state.
		this.initView();
		this.mIsFromBar = false;
        Intent intent = getIntent();
        // The hasExtra check keeps getStringExtra from being called for a key that is absent.
        if (intent != null && intent.hasExtra(INTENT_KEY_FROM)
                && intent.getStringExtra(INTENT_KEY_FROM).equals(INTENT_FROM_BAR)) {
            this.mIsFromBar = true;
        }
	}

	private void initView() {
		this.mLowSharpnessBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__low_sharpness"));
		this.mStandardSharpnessBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__standard_sharpness"));
		this.mHighSharpnessBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__high_sharpness"));
		this.mSuperSharpnessBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__super_sharpness"));
		this.mUploadToggle = (ToggleButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__upload_toggle"));
		this.mPlayToggle = (ToggleButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__play_toggle"));
		this.mMicToggle = (ToggleButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__record_mic_toggle"));

		// Order matters. initSharpness applies the saved quality and then the saved frame rate to
		// the recorder before initVideoFPSLayout reads getFps to pick the checked FPS button.
		this.initSharpness();
		this.initVideoFPSLayout();
		this.initRecordMicView();
		this.mUploadToggle.setChecked(CCRecordConfig.getUploadUsingMobileNetwork(this));
		this.mPlayToggle.setChecked(CCRecordConfig.getPlayUsingMobileNetwork(this));
		
		// Listeners are attached only after the initial setChecked calls, so loading the saved
		// state does not fire onCheckedChanged and re-save the same values.
		this.mLowSharpnessBtn.setOnCheckedChangeListener(this);
		this.mStandardSharpnessBtn.setOnCheckedChangeListener(this);
		this.mHighSharpnessBtn.setOnCheckedChangeListener(this);
		this.mSuperSharpnessBtn.setOnCheckedChangeListener(this);
		this.mUploadToggle.setOnCheckedChangeListener(this);
		this.mPlayToggle.setOnCheckedChangeListener(this);
		
	}
	
	private void initVideoFPSLayout() {
		this.mVideoFPSLayout = (RelativeLayout) findViewById(IdentifierUtil.getViewId(this, "ccrecord__layout_video_FPS_group"));
		// When the setting is hidden, the FPS buttons are never looked up and stay null.
		// refreshVideoFPSView repeats this check for that reason before touching them.
		if(CCRecordConfig.isShowVideoFPSSetting(this)) {
			this.mVideoFPSLayout.setVisibility(View.VISIBLE);
			
			m8VideoFPSBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__8_video_FPS"));
			m10VideoFPSBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__10_video_FPS"));
			m12VideoFPSBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__12_video_FPS"));
			m15VideoFPSBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__15_video_FPS"));
			m24VideoFPSBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__24_video_FPS"));
			m30VideoFPSBtn = (RadioButton) this.findViewById(IdentifierUtil.getViewId(this, "ccrecord__30_video_FPS"));
			
			this.refreshVideoFPSView();
			
			m8VideoFPSBtn.setOnCheckedChangeListener(this);
			m10VideoFPSBtn.setOnCheckedChangeListener(this);
			m12VideoFPSBtn.setOnCheckedChangeListener(this);
			m15VideoFPSBtn.setOnCheckedChangeListener(this);
			m24VideoFPSBtn.setOnCheckedChangeListener(this);
			m30VideoFPSBtn.setOnCheckedChangeListener(this);
			
		}
		else {
			this.mVideoFPSLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Selects the FPS button from the recorder's current getFps value rather than the saved
	 * config. The screen therefore shows the rate actually in use after a quality change.
	 */
	private void refreshVideoFPSView() {
		if(CCRecordConfig.isShowVideoFPSSetting(this)) {
			if(mCCRecorder5 != null) {
				int defaultFPS = mCCRecorder5.getFps();
				// For example, getFps returning AppConstants.VALUE_15_FPS checks only the 15
				// button and clears the other five. A value outside the six cases leaves all
				// buttons as they were.
				switch (defaultFPS) {
				case AppConstants.VALUE_8_FPS:
					m8VideoFPSBtn.setChecked(true);
					m10VideoFPSBtn.setChecked(false);
					m12VideoFPSBtn.setChecked(false);
					m15VideoFPSBtn.setChecked(false);
					m24VideoFPSBtn.setChecked(false);
					m30VideoFPSBtn.setChecked(false);
					break;
				case AppConstants.VALUE_10_FPS:
					m10VideoFPSBtn.setChecked(true);
					m8VideoFPSBtn.setChecked(false);
					m12VideoFPSBtn.setChecked(false);
					m15VideoFPSBtn.setChecked(false);
					m24VideoFPSBtn.setChecked(false);
					m30VideoFPSBtn.setChecked(false);
					break;
				case AppConstants.VALUE_12_FPS:
					m12VideoFPSBtn.setChecked(true);
					m8VideoFPSBtn.setChecked(false);
					m10VideoFPSBtn.setChecked(false);
					m15VideoFPSBtn.setChecked(false);
					m24VideoFPSBtn.setChecked(false);
					m30VideoFPSBtn.setChecked(false);
					break;
				case AppConstants.VALUE_15_FPS:
					m15VideoFPSBtn.setChecked(true);
					m8VideoFPSBtn.setChecked(false);
					m10VideoFPSBtn.setChecked(false);
					m12VideoFPSBtn.setChecked(false);
					m24VideoFPSBtn.setChecked(false);
					m30VideoFPSBtn.setChecked(false);
					break;
				case AppConstants.VALUE_24_FPS:
					m24VideoFPSBtn.setChecked(true);
					m8VideoFPSBtn.setChecked(false);
					m10VideoFPSBtn.setChecked(false);
					m12VideoFPSBtn.setChecked(false);
					m15VideoFPSBtn.setChecked(false);
					m30VideoFPSBtn.setChecked(false);
					break;
				case AppConstants.VALUE_30_FPS:
					m30VideoFPSBtn.setChecked(true);
					m8VideoFPSBtn.setChecked(false);
					m10VideoFPSBtn.setChecked(false);
					m12VideoFPSBtn.setChecked(false);
					m15VideoFPSBtn.setChecked(false);
					m24VideoFPSBtn.setChecked(false);
					break;
				default:
					break;
				}
			}
		}
	}
	
	private void initRecordMicView() {
		// Any value other than the microphone source, including CCVIDEO_AUDIO_SRC_NONE, leaves the
		// toggle unchecked.
		int recordAudioSrc = CCRecordConfig.getRecordAudioSrc(this);
		// 1 = record from the microphone
		if(recordAudioSrc == CCRecordConfig.CCVIDEO_AUDIO_SRC_MIC) {
			this.mMicToggle.setChecked(true);
		}
		else{
			this.mMicToggle.setChecked(false);
		}
		
		this.mMicToggle.setOnCheckedChangeListener(this);
	}

	/**
	 * Re-applies the saved frame rate to the recorder, but only when it differs from
	 * VALUE_DEFAULT_FPS. With the default, the recorder keeps whatever rate it already has.
	 */
	private void refreshVideoFPSData() {
		int videoFPS = CCRecordConfig.getVideoFPS(this);
		if(videoFPS != AppConstants.VALUE_DEFAULT_FPS) {
			setVideoFPS(videoFPS);
		}
	}
	
	private void initSharpness() {
		int sharpness = CCRecordConfig.getSharpness(this);
		// Quality is set before the frame rate, so that a frame rate saved by the user is the last
		// value applied.
		setVideoQuality(sharpness);
		refreshVideoFPSData();
		// 0 = low, 1 = standard, 2 = high, 3 = super
		switch (sharpness) {
		case CCRecordConfig.CCVIDEO_QUALITY_LOW:
			this.mLowSharpnessBtn.setChecked(true);
			this.mStandardSharpnessBtn.setChecked(false);
			this.mHighSharpnessBtn.setChecked(false);
			this.mSuperSharpnessBtn.setChecked(false);
			break;
		case CCRecordConfig.CCVIDEO_QUALITY_MEDIUM:
			this.mLowSharpnessBtn.setChecked(false);
			this.mStandardSharpnessBtn.setChecked(true);
			this.mHighSharpnessBtn.setChecked(false);
			this.mSuperSharpnessBtn.setChecked(false);
			break;
		case CCRecordConfig.CCVIDEO_QUALITY_HIGH:
			this.mLowSharpnessBtn.setChecked(false);
			this.mStandardSharpnessBtn.setChecked(false);
			this.mHighSharpnessBtn.setChecked(true);
			this.mSuperSharpnessBtn.setChecked(false);
			break;
		case CCRecordConfig.CCVIDEO_QUALITY_SUPER:
			this.mLowSharpnessBtn.setChecked(false);
			this.mStandardSharpnessBtn.setChecked(false);
			this.mHighSharpnessBtn.setChecked(false);
			this.mSuperSharpnessBtn.setChecked(true);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ids are resolved by resource name on each comparison, so each branch is tied to a view
		// name rather than a generated constant.
		int vid = buttonView.getId();
		// The sharpness branches act only when isChecked is true. Unchecking a sibling below calls
		// back here with false; that call matches no branch and does nothing.
		if (vid == IdentifierUtil.getViewId(this, "ccrecord__low_sharpness") && isChecked) {
			CCRecordConfig.saveSharpness(this, CCRecordConfig.CCVIDEO_QUALITY_LOW);
			this.setVideoQuality(CCRecordConfig.CCVIDEO_QUALITY_LOW);
			// The quality is applied before the saved frame rate, the same order as initSharpness,
			// so the saved frame rate is the one left on the recorder.
			this.refreshVideoFPSData();
			// Clearing the other sharpness buttons keeps exactly one checked. refreshVideoFPSView
			// then resynchronises the FPS buttons with the recorder's current rate.
			this.mStandardSharpnessBtn.setChecked(false);
			this.mHighSharpnessBtn.setChecked(false);
			this.mSuperSharpnessBtn.setChecked(false);
			this.refreshVideoFPSView();
		} else if (vid == IdentifierUtil.getViewId(this, "ccrecord__standard_sharpness") && isChecked) {
			CCRecordConfig.saveSharpness(this, CCRecordConfig.CCVIDEO_QUALITY_MEDIUM);
			this.setVideoQuality(CCRecordConfig.CCVIDEO_QUALITY_MEDIUM);
			this.refreshVideoFPSData();
			this.mLowSharpnessBtn.setChecked(false);
			this.mHighSharpnessBtn.setChecked(false);
			this.mSuperSharpnessBtn.setChecked(false);
			this.refreshVideoFPSView();
		} else if (vid == IdentifierUtil.getViewId(this, "ccrecord__high_sharpness") && isChecked) {
			CCRecordConfig.saveSharpness(this, CCRecordConfig.CCVIDEO_QUALITY_HIGH);
			this.setVideoQuality(CCRecordConfig.CCVIDEO_QUALITY_HIGH);
			this.refreshVideoFPSData();
			this.mLowSharpnessBtn.setChecked(false);
			this.mStandardSharpnessBtn.setChecked(false);
			this.mSuperSharpnessBtn.setChecked(false);
			this.refreshVideoFPSView();
		} else if (vid == IdentifierUtil.getViewId(this, "ccrecord__super_sharpness") && isChecked) {
			CCRecordConfig.saveSharpness(this, CCRecordConfig.CCVIDEO_QUALITY_SUPER);
			this.setVideoQuality(CCRecordConfig.CCVIDEO_QUALITY_SUPER);
			this.refreshVideoFPSData();
			this.mLowSharpnessBtn.setChecked(false);
			this.mStandardSharpnessBtn.setChecked(false);
			this.mHighSharpnessBtn.setChecked(false);
			this.refreshVideoFPSView();
		} 
		else if (vid == IdentifierUtil.getViewId(this, "ccrecord__upload_toggle")) {
			CCRecordConfig.saveUploadUsingMobileNetwork(this, isChecked);
		} 
		else if (vid == IdentifierUtil.getViewId(this, "ccrecord__play_toggle")) {
			CCRecordConfig.savePlayUsingMobileNetwork(this, isChecked);
		} 
		else if (vid == IdentifierUtil.getViewId(this, "ccrecord__record_mic_toggle")) {
			// Checked maps to CCVIDEO_AUDIO_SRC_MIC and unchecked to CCVIDEO_AUDIO_SRC_NONE. The
			// value is only saved here.
			CCRecordConfig.saveRecordAudioSrc(this,
					isChecked ? CCRecordConfig.CCVIDEO_AUDIO_SRC_MIC : CCRecordConfig.CCVIDEO_AUDIO_SRC_NONE);
		}
		
		else if (vid == IdentifierUtil.getViewId(this, "ccrecord__8_video_FPS") && isChecked) {
			CCRecordConfig.saveVideoFPS(this, AppConstants.VALUE_8_FPS);
			this.setVideoFPS(AppConstants.VALUE_8_FPS);
			this.refreshVideoFPSView();
		} 
		else if (vid == IdentifierUtil.getViewId(this, "ccrecord__10_video_FPS") && isChecked) {
			CCRecordConfig.saveVideoFPS(this, AppConstants.VALUE_10_FPS);
			this.setVideoFPS(AppConstants.VALUE_10_FPS);
			this.refreshVideoFPSView();
		} 
		else if (vid == IdentifierUtil.getViewId(this, "ccrecord__12_video_FPS") && isChecked) {
			CCRecordConfig.saveVideoFPS(this, AppConstants.VALUE_12_FPS);
			this.setVideoFPS(AppConstants.VALUE_12_FPS);
			this.refreshVideoFPSView();
		} 
		else if (vid == IdentifierUtil.getViewId(this, "ccrecord__15_video_FPS") && isChecked) {
			CCRecordConfig.saveVideoFPS(this, AppConstants.VALUE_15_FPS);
			this.setVideoFPS(AppConstants.VALUE_15_FPS);
			this.refreshVideoFPSView();
		} 
		else if (vid == IdentifierUtil.getViewId(this, "ccrecord__24_video_FPS") && isChecked) {
			CCRecordConfig.saveVideoFPS(this, AppConstants.VALUE_24_FPS);
			this.setVideoFPS(AppConstants.VALUE_24_FPS);
			this.refreshVideoFPSView();
		} 
		else if (vid == IdentifierUtil.getViewId(this, "ccrecord__30_video_FPS") && isChecked) {
			CCRecordConfig.saveVideoFPS(this, AppConstants.VALUE_30_FPS);
			this.setVideoFPS(AppConstants.VALUE_30_FPS);
			this.refreshVideoFPSView();
		}
		
	}

	/**
	 * Forwards the quality constant unchanged to the recorder's setQuanlity. It is skipped when
	 * there is no recorder.
	 */
	private void setVideoQuality(int vqConfig) {
		if(this.mCCRecorder5 != null) {
			this.mCCRecorder5.setQuanlity(vqConfig);
		}
	}

	/**
	 * Forwards the frame rate to the recorder. It is skipped when there is no recorder.
	 */
	private void setVideoFPS(int fps) {
		if(this.mCCRecorder5 != null) {
			this.mCCRecorder5.setFps(fps);
		}
	}

	@Override
	protected void onDestroy() {
		// Only a screen opened from the bar sets the floating-window flag back to true when it
		// closes.
		if (this.mIsFromBar) {
			RecordFloatWindowService.setNeedFloatWindowFlag(true);
		}
		super.onDestroy();
	}
	
}
