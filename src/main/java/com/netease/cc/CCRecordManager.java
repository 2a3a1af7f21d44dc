/*
 * Static entry points for the recording SDK, which write settings through CCRecordConfig and start
 * or stop RecordFloatWindowService. startService stops any running instance, stores the game id
 * and starts the service only if PermissionUtil.checkPermission passes. login, setVideoFPS,
 * setVideoSize and setShareByGame only write values into CCRecordConfig. Recording state is read
 * from RecordFloatWindowManager. A single float-window listener is kept in a static slot.
 */
package com.netease.cc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.netease.cc.permission.PermissionUtil;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.RecordFloatWindowManager;
import com.netease.cc.record.listener.FloatWindowStateListener;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.Md5;
import com.netease.cc.record.util.StringUtil;

/**
 * @desc 管理Service以及SDK版本号等信息的类
 */
@SuppressLint({"SimpleDateFormat", "SdCardPath"})
public class CCRecordManager {
	private static final String TAG = "CCRecordManager";
	/** 版本号 */
	private static final String VERSION = "4.0.0";
	// Created on the first getInstance call; every other member here is static and does not use
	// it.
	private static CCRecordManager mInstance = null;

	//游戏附带分享碎片，关于分享时，intent携带的参数key
	public static final String INTENT_ACTION_SHARE_BY_GAME = "com.netease.cc.recordsdk.share";
	public static final String KEY_SHARE_GAME_ID = "gameId";
	public static final String KEY_SHARE_TITLE = "shareTitle";
	public static final String KEY_SHARE_CONTENT = "shareContent";
	public static final String KEY_SHARE_IMG_PATH = "imgPath";
	public static final String KEY_SHARE_URL = "shareURL";

	public static CCRecordManager getInstance(){
		if (mInstance == null){
			mInstance = new CCRecordManager();
		}

		return mInstance;
	}


	private CCRecordManager(){

	}

	/**
	 * 启动service
	 * @param context 上下文
	 * @param gameId 游戏id
	 */
	public static void startService(Context context, int gameId) {
		//启动service前，先尝试关闭上次的
		stopService(context);
		// Saved before the permission check, so the id is stored even when the service is not
		// started.
		CCRecordConfig.setGameId(context, gameId);

		//有权限时才启动悬浮窗服务
		if (PermissionUtil.checkPermission(context)) {
			// Without permission nothing is started and no error is reported to the caller.
			context.startService(new Intent(context, RecordFloatWindowService.class));
		}
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, RecordFloatWindowService.class));
	}

	// Resets the stored login state to false before saving the new credentials.
	public static void login(Context context, String gameAccount, String gamePwd) {
		//登陆状态初始化
		CCRecordConfig.saveLoginState(context, false);
		CCRecordConfig.saveGameAccount(context, gameAccount);
		// A non-empty password is stored as its Md5.encode result; a null or empty password is
		// stored unchanged.
		CCRecordConfig.saveGamePwd(context, (!StringUtil.isNullOrEmpty(gamePwd)) ? Md5.encode(gamePwd) : gamePwd);
		Log.i(TAG, "cc sdk version: " + getSDKVersion(context));
	}

	/**
	 * 设置视频帧相关信息
	 * @param context 上下文
	 * @param isShowFPSSetting 是否显示fps设置
	 * @param defaultfps 默认帧数
	 */
	public static void setVideoFPS(Context context, boolean isShowFPSSetting, int defaultfps){
		CCRecordConfig.setShowVideoFPSSetting(context, isShowFPSSetting);
		CCRecordConfig.saveVideoFPS(context, defaultfps);
	}

	public static void setVideoSize(Context context, int width, int height) {
		CCRecordConfig.saveVideoWidth(context, width);
		CCRecordConfig.saveVideoHeight(context, height);
	}
	
	//悬浮窗状态改变监听回调对象
	private static FloatWindowStateListener mFloatWindowStateListener = null;
	public static FloatWindowStateListener getFloatWindowStateListener(){
		return mFloatWindowStateListener;
	}

	public static void setFloatWindowStateListener(FloatWindowStateListener listener){
		mFloatWindowStateListener = listener;
	}

	/**
	 * 设置分享是否走游戏分享通路
	 * @param context 上下文
	 * @param isShareByGame 分享是否走游戏通路
	 */
	public static void setShareByGame(Context context, boolean isShareByGame) {
		CCRecordConfig.saveShareByGame(context, isShareByGame);
	}

	// True on API level 21 (Lollipop) and above, otherwise false.
	public static boolean isCCRecordSupport() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return true;
		return false;
	}

	/**
	 * 判断当前是否正在录制
	 *
	 * @return true正在录制，false未录制
	 */
	public static boolean isRecording() {
		return RecordFloatWindowManager.getRecordState() == RecordFloatWindowManager.STATE.RECORDING;
	}

	/**
	 * 判断当前是否可以录制外部声音
	 *
	 * @return true表示可录制外部，false表示不可录制
	 */
	public static boolean isRecordMic(Context context) {
		// Short-circuit means the audio source is read only while recording; when not recording
		// the result is false whatever source is stored.
		if (isRecording() && CCRecordConfig.getRecordAudioSrc(context) == CCRecordConfig.CCVIDEO_AUDIO_SRC_MIC) {
			return true;
		}
		return false;
	}

	/**
	 * 获取SDK版本
	 *
	 * @return 版本
	 */
	public static String getSDKVersion(Context ctx) {
		// The context argument is ignored; the result is always the VERSION constant.
		return VERSION;
	}
}
