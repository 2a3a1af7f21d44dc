/*
 * Drives a floating recording bar through one shared manager, which builds the bar on first show,
 * wires its buttons to itself and switches between stopped and recording. Starting a recording
 * builds a timestamped .mp4 path and opens a preparation activity. A stop from the recorder's
 * callback, or a failed stop, ends in onStopRecord, which keeps or deletes the record entry. The
 * public OnFinished supplies the RecordInfo that lets a clip be kept. A shared Timer sends shrink
 * and clock-tick messages to a main-looper handler, and the state, window, timer and current
 * record are static, so they outlive any one use.
 */
package com.netease.cc.record.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.CCRecordManager;
import com.netease.cc.record.activity.RecordManageActivity;
import com.netease.cc.record.activity.RecordPrepareActivity;
import com.netease.cc.record.activity.SettingActivity;
import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.FileUtil;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.LogUtils;
import com.netease.cc.record.util.UIHelper;
import com.netease.cc.screen_record.CCRecorder;
import com.netease.cc.screen_record.codec.IStopRecordCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"SdCardPath", "SimpleDateFormat"})
public class RecordFloatWindowManager implements View.OnClickListener {
	private static RecordFloatWindowManager mInstance = null;
	// Null until showFloatWindow builds the bar and again after removeFloatWindow, so view work
	// checks it first.
	private static RecordFloatBarWindow mFloatBarWindow = null;

	private RelativeLayout mRecordTitle = null;
	private ImageButton mUploadBtn = null;
	private ImageButton mStopBtn = null;
	private ImageButton mRecordBtn = null;
	private ImageButton mSettingBtn = null;
	private ImageButton mRemoveBtn = null;
	private TextView 	mRecordTimeText = null;

	private Handler 	mHandler = null;
	private Context 	mContext = null;

	// Counts remove-button taps in a row; every other button sets it back to 0, so only two remove
	// taps with nothing between stop the service.
	public static int 	CancelClickCount = 0;
	public static enum STATE {STOPPED, PAUSED, RECORDING};
	private static STATE mRecordState = STATE.STOPPED;
	// Seconds counted by tick; onStopRecord keeps a clip only when this is at least 3.
	private static int recordSeconds = 0;
	private static UpdateRecordTimeTask mUpdateRecordTimeTask = null;
	// Shared by the shrink and clock tasks; removeFloatWindow cancels and nulls it, and
	// getInstance makes a new one, because a cancelled Timer takes no more tasks.
	private static Timer mTimer = null;
	// True from opening the preparation activity until OnFinished or stopRecord5, blocking a
	// second launch while one is pending.
	private boolean isRecord5Prepareing = false;
	private boolean isRecord5Failed = false;
	private static ShrinkTask mShrinkTask = null;
	private static final int mShrinkWaitTime = 5000;
	// Start time set by initFileName and reused by OnFinished for the record's date and title.
	private String mRecordTime = "";
	// Set by OnFinished; non-null means the recorder produced a file that can be kept.
	private static RecordInfo mCurRecordInfo = null;

	private PowerManager.WakeLock mWakeLock	= null;
	private static final String WAKE_LOCK_TAG = "RecordFloatWindowManger";
	
	private RecordFloatWindowManager() {
	}
	
	// Made on first call; also replaces a timer discarded by removeFloatWindow, so getInstance
	// must run again before anything schedules on mTimer after a removal.
	public static RecordFloatWindowManager getInstance() {
		if (mInstance == null) {
			mInstance = new RecordFloatWindowManager();
		}
		if (mTimer == null) {
			mTimer = new Timer();
		}
		return mInstance;
	}

	private void initVariables() {
		// TimerTasks run on the timer's own thread, so they post here and the views are touched
		// only on the main looper.
		mHandler = new FloatWindowManagerHandler(mContext.getMainLooper());
	}

	private void initView() {
		if (mFloatBarWindow != null) {
			// View ids are looked up by resource name through IdentifierUtil rather than through R
			// constants.
			mRecordTitle = (RelativeLayout) mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_float_record_title"));
			mUploadBtn = (ImageButton) mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__uploadBtn"));
			mStopBtn = (ImageButton) mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__stopBtn"));
			mRecordBtn = (ImageButton) mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__recordBtn"));
			mRemoveBtn = (ImageButton) mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__removeBtn"));
			mSettingBtn = (ImageButton) mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__settingBtn"));
			mRecordTimeText = (TextView) mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__record_time_text"));
		
			mRecordTitle.setOnClickListener(this);
			mUploadBtn.setOnClickListener(this);
			mStopBtn.setOnClickListener(this);
			mRecordBtn.setOnClickListener(this);
			mSettingBtn.setOnClickListener(this);
			mRemoveBtn.setOnClickListener(this);
		}
	}

	// Only the first call, or the first after removal, builds the bar, keeps the application
	// context and creates the wake lock; every call shows the bar and restarts the 5-second shrink
	// countdown.
	public void showFloatWindow(Context context) {
		if (mFloatBarWindow == null) {
			this.mContext = context.getApplicationContext();
			initVariables();
			mFloatBarWindow = new RecordFloatBarWindow(mContext);
			initView();
			
			mWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, WAKE_LOCK_TAG);
		}

		mFloatBarWindow.show();
		startScheduleShrink();
	}
	
	public void hideFloatWindow() {
		if (isFloatWindowShowing()) {
			// Hiding during a recording ends it as a normal stop, not a failure.
			if (mRecordState == STATE.RECORDING) {
				stopRecord(false);
			}
			mFloatBarWindow.setVisibility(View.GONE);
		}
	}
	
	public void removeFloatWindow() {
		if (mFloatBarWindow != null) {
			// Cancelling the Timer also drops any pending shrink or tick task; the singleton
			// itself stays.
			mTimer.cancel();
			mTimer = null;
			mFloatBarWindow.remove();
			mFloatBarWindow = null;
			CancelClickCount = 0;
		}
	}
	
	public boolean isFloatWindowShowing() {
		return mFloatBarWindow != null && mFloatBarWindow.getVisibility() == View.VISIBLE;
	}

	private void startRecord() {
		
		if (!CCRecordManager.isCCRecordSupport()) {
			UIHelper.makeToast(mContext, mContext.getResources().getString(
					IdentifierUtil.getStringId(mContext, "ccrecord__toast_record_no_support")), Toast.LENGTH_LONG);
			return;
		}
		
		// Cleared first so a RecordInfo from an earlier recording can't make a new one be kept.
		mCurRecordInfo = null;
		if (FileUtil.isSDCardExist()) {
			if (mRecordState == STATE.STOPPED) {
				keepScreenOn();

				if (mFloatBarWindow != null) {
					mRecordBtn.setVisibility(View.GONE);
					mStopBtn.setVisibility(View.VISIBLE);
					// 录制中，设置、上传、移除按钮不能点击
					mSettingBtn.setEnabled(false);
					mUploadBtn.setEnabled(false);
					mRemoveBtn.setEnabled(false);
					mRecordTitle.setBackgroundResource(IdentifierUtil.getDrawableId(mContext, "ccrecord__icon_float_recording"));
					// 录制时间框可见
					mRecordTimeText.setVisibility(View.VISIBLE);
					// Resets the shown clock only; ticking begins when startUpdateTime is called,
					// and stopUpdateTime below cancels any tick still running.
					recordSeconds = 0;
					mRecordTimeText.setText("00:00");
				}

				String fileName = initFileName();
				String path = initFilePath();

	            // Stays disabled until OnFinished or stopRecord5 enables the stop button again, so
	            // a stop can't land before the recorder is ready.
	            if (isRecord5Prepareing == false) {
	            	stopUpdateTime();
					isRecord5Prepareing = true;
					mStopBtn.setEnabled(false);
					startNewRecord(path + "/" + fileName + ".mp4");
				}
			}
			// Set after the STOPPED check, so a call while already recording only leaves the state
			// as it was.
			mRecordState = STATE.RECORDING;
		} else {
			UIHelper.makeToast(mContext, mContext.getResources().getString(
					IdentifierUtil.getStringId(mContext, "ccrecord__toast_no_sd_card")), Toast.LENGTH_LONG);
		}
	}
	
	private String initFilePath() {
		String path = AppConstants.getDirectory(mContext) + "/sdkrecord";
		File dir = new File(path);

		//判断文件路径是否存在
		if (!dir.isDirectory() || !dir.exists()) {
			dir.mkdirs(); // 创建文件夹
		}

		return dir.getAbsolutePath();
	}
	
	private String initFileName() {
		// The "yyyy-MM-dd HH:mm:ss" text becomes a file name by turning the space into "_" and
		// colons into "-", e.g. a time part of 09:05:30 becomes 09-05-30.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mRecordTime = sdf.format(new Date());

		// 录制文件临时名称
		return mRecordTime.replace(" ", "_").replace(":", "-");
	}

	private void startNewRecord(String moviePath) {
		// The callback goes through mHandler, so stopRecord5 and its view changes run on the main
		// looper whichever thread the recorder calls from.
		CCRecorder.SharedCCRecorder().SetStopRecordCallBack(new IStopRecordCallback() {
			
			@Override
			public void notifyStopRecording() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						RecordFloatWindowManager.this.stopRecord5();
					}
				});
			}
		});
		
		Intent intent = new Intent();
		intent.setClass(mContext, RecordPrepareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AppConstants.INTENT_KEY_MOVIE_PATH, moviePath);
		mContext.startActivity(intent);
	}
	
	// Acts only while RECORDING, so a second call does nothing; the wake lock taken in startRecord
	// is released here. After a normal stop the UI waits for the recorder's stop callback, while a
	// failure runs stopRecord5 right away.
	public void stopRecord(boolean isRecord5Failed) {
		if (mRecordState == STATE.RECORDING) {
			mRecordState = STATE.STOPPED;
			stopUpdateTime();
			recoverScreenSetting();
			this.isRecord5Failed = isRecord5Failed;
			CCRecorder.SharedCCRecorder().Stop();
			if (isRecord5Failed)
				stopRecord5();
		}
	}

	// Ends the pending state and reports the stop using the failure flag stored by stopRecord.
	private void stopRecord5() {
		isRecord5Prepareing = false;
		mStopBtn.setEnabled(true);
		onStopRecord(isRecord5Failed);
	}

	/* 停止录制后，录屏框显示为未录制状态 */
	private void onStopRecord(boolean isRecord5Failed) {
		if (mFloatBarWindow != null) {
			mRecordTitle.setBackgroundResource(IdentifierUtil.getDrawableId(mContext, "ccrecord__icon_float_record"));
			mStopBtn.setVisibility(View.GONE);
			mRecordBtn.setVisibility(View.VISIBLE);
			mSettingBtn.setEnabled(true);
			mUploadBtn.setEnabled(true);
			mRemoveBtn.setEnabled(true);
			// 停止录制后时间框不可见
			mRecordTimeText.setVisibility(View.GONE);
		}

		// A clip is kept only if it ran at least 3 seconds and OnFinished supplied its info. For
		// example, 2 seconds with no failure shows the cancel toast and deletes any entry, while 5
		// seconds with null info shows the failure toast.
		if (recordSeconds >= 3 && mCurRecordInfo != null) {
			Toast.makeText(mContext, mContext.getResources().getString(
					IdentifierUtil.getStringId(mContext, "ccrecord__toast_stop_record")), Toast.LENGTH_SHORT).show();
			RecordFloatWindowService.updater(mContext).updateSize(mContext, mCurRecordInfo);
		} else {
			if (isRecord5Failed) {
				Toast.makeText(mContext, mContext.getResources().getString(
						IdentifierUtil.getStringId(mContext, "ccrecord__record_fail")), Toast.LENGTH_SHORT).show();
			} else {
				if (recordSeconds < 3) {
					Toast.makeText(mContext, mContext.getResources().getString(
							IdentifierUtil.getStringId(mContext, "ccrecord__cancel_record")), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(
							IdentifierUtil.getStringId(mContext, "ccrecord__record_fail")), Toast.LENGTH_SHORT).show();
				}
			}
			if (mShrinkTask != null) {
				mShrinkTask.cancel();
			}
			if (mCurRecordInfo != null)
				RecordFloatWindowService.updater(mContext).deleteRecord(mContext, mCurRecordInfo);
		}
		
		// Cleared so the next stop can't reuse this record.
		mCurRecordInfo = null;
	}

	// Needs the bar's views and a live mTimer; the first tick comes after 1000 ms and then every
	// 1000 ms, and any earlier clock task is cancelled first so only one runs.
	public void startUpdateTime() {
		recordSeconds = 0;
		mRecordTimeText.setText("00:00");
		stopUpdateTime();
		mUpdateRecordTimeTask = new UpdateRecordTimeTask();
		mTimer.schedule(mUpdateRecordTimeTask, 1000, 1000);
	}

	private void stopUpdateTime() {
		if (mUpdateRecordTimeTask != null && mTimer != null) {
			mUpdateRecordTimeTask.cancel();
			mUpdateRecordTimeTask = null;
		}
	}

	public void tick() {
		++recordSeconds;
		int min = recordSeconds / 60;
		// For example 125 seconds gives min 2 and sec 5, shown as "02:05".
		int sec = recordSeconds - min * 60;
		mRecordTimeText.setText(String.format("%02d:%02d", min, sec));
		
		// Below Lollipop, if more than 10 seconds pass with no info from OnFinished, the recording
		// ends as a normal stop; at 11 seconds with null info onStopRecord takes the failure-toast
		// path.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && recordSeconds > 10 && mCurRecordInfo == null) {
			stopRecord(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Buttons are matched by looking up each id by name, in order.
		if (id == IdentifierUtil.getViewId(mContext, "ccrecord__uploadBtn")) 
		{
			// The activity opens only while the service's flag allows it; clearing the flag first
			// stops repeated taps from opening more activities.
			if (RecordFloatWindowService.getNeedFloatWindowFlag()) {
				RecordFloatWindowService.setNeedFloatWindowFlag(false);
				Intent intent = new Intent();
				intent.setClass(mContext, RecordManageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
			
			CancelClickCount = 0;
		} else if (id == IdentifierUtil.getViewId(mContext, "ccrecord__settingBtn")) {
			
			if (CCRecordManager.isCCRecordSupport()) {
				if (RecordFloatWindowService.getNeedFloatWindowFlag()) {
					RecordFloatWindowService.setNeedFloatWindowFlag(false);
					Intent intent = new Intent();
					intent.setClass(mContext, SettingActivity.class);
					intent.putExtra(SettingActivity.INTENT_KEY_FROM, SettingActivity.INTENT_FROM_BAR);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			} else {
				UIHelper.makeToast(mContext, mContext.getResources().getString(
						IdentifierUtil.getStringId(mContext, "ccrecord__toast_record_setting_no_support")), Toast.LENGTH_LONG);
			}
			
			CancelClickCount = 0;
		} else if (id == IdentifierUtil.getViewId(mContext, "ccrecord__stopBtn")) {
			stopRecord(false);
			CancelClickCount = 0;
		} else if (id == IdentifierUtil.getViewId(mContext, "ccrecord__recordBtn")) {
			startRecord();
			CancelClickCount = 0;
		} else if (id == IdentifierUtil.getViewId(mContext, "ccrecord__layout_float_record_title")) {
			// A tap on the title cancels the pending auto-shrink before toggling, so the timer
			// can't shrink the bar just after the user's choice.
			if (mShrinkTask != null) {
				mShrinkTask.cancel();
				mShrinkTask = null;
			}
			if (mFloatBarWindow != null)
				mFloatBarWindow.toggleShape();
			CancelClickCount = 0;
		} else if (id == IdentifierUtil.getViewId(mContext, "ccrecord__removeBtn")) {
			++CancelClickCount;
			// The first tap only warns with a toast; a second tap in a row stops the service.
			if (CancelClickCount > 1) {
				mContext.stopService(new Intent(mContext, RecordFloatWindowService.class));
			} else {
				UIHelper.makeToast(mContext, mContext.getResources().getString(
						IdentifierUtil.getStringId(mContext, "ccrecord__toast_cancel_float_window")), Toast.LENGTH_SHORT);
			}
		} 
	}
	
	// Replaces any pending shrink, so the bar shrinks 5000 ms after the latest call.
	public void startScheduleShrink() {
		stopScheduleShrink();
		mShrinkTask = new ShrinkTask();
		mTimer.schedule(mShrinkTask, mShrinkWaitTime);
	}

	public void stopScheduleShrink() {
		if (mShrinkTask != null) {
			mShrinkTask.cancel();
			mShrinkTask = null;
		}
	}

	private class ShrinkTask extends TimerTask {
		public void run() {
			// Runs on the timer's thread, so it only sends a message for the handler to act on.
			mHandler.obtainMessage(FloatWindowManagerHandler.SHRINK).sendToTarget();
		}
	}
	
	private class UpdateRecordTimeTask extends TimerTask {
		public void run() {
			mHandler.obtainMessage(FloatWindowManagerHandler.TIMER_TICK).sendToTarget();
		}
	}

	public class FloatWindowManagerHandler extends Handler {
		/**
		 * Message codes shared by the two TimerTasks and handleMessage.
		 */
		public static final int SHRINK = 1001;
		public static final int TIMER_TICK = 1000;
		
		public FloatWindowManagerHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIMER_TICK:
					tick();
					break;
				case SHRINK:
					if (mFloatBarWindow != null) {
						mFloatBarWindow.shrink();
					}
					break;
			}
			super.handleMessage(msg);
		};
	}
	
	@SuppressLint("SimpleDateFormat")
	public void OnFinished(String moviePath) {
		LogUtils.fastLog("OnFinished: " + moviePath);

		RecordInfo recordInfo = new RecordInfo();

		recordInfo.date = this.mRecordTime;
		recordInfo.title = this.mRecordTime + "录制";
		recordInfo.url = "";
		recordInfo.savePath = moviePath;
		recordInfo.captruePath = "";
		
		isRecord5Prepareing = false;
		mStopBtn.setEnabled(true);
		mCurRecordInfo = recordInfo;
		RecordFloatWindowService.updater(mContext).addNewRecord(mContext, recordInfo);

	}
	
	// Acquired when a recording starts and released in stopRecord through recoverScreenSetting.
	private void keepScreenOn() {
		if (mWakeLock != null)
			mWakeLock.acquire();
	}
	
	private void recoverScreenSetting() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}
	
	public static STATE getRecordState() {
		return mRecordState;
	}

	// Changes only the state field; buttons, clock and wake lock are left as they are.
	public static void setRecordState(STATE recordState) {
		mRecordState = recordState;
	}

}
