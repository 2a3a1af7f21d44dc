/*
 * Connects the CC recording library to the SdkBase channel interface. init sets feature flags,
 * mirrors the recorder's floating-window visibility into CC_WINDOW_STATE, stores device support in
 * CC_PERFORMANCE, and then always finishes with code 0. login stores fixed UIN and SESSION strings
 * and reports success; gameLoginSuccess later passes the manager's UIN to the recorder.
 * ccStartService reads APPID and the FPS and size properties, so those must be set before it is
 * called.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.cc.CCRecordManager;
import com.netease.cc.record.listener.FloatWindowStateListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class SdkCCRecord extends SdkBase {
	private static final String TAG = "UniSDK cc_record";
	private static final String VER = "4.0.3";
	private static final String CHANNEL = "cc_record";

	public SdkCCRecord(Context ctx) {
		super(ctx);
	}

	@Override
	public void init(OnFinishInitListener initListner) {
		setPropInt("FEATURE_HAS_CCRECORD", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
		CCRecordManager.setFloatWindowStateListener(new FloatWindowStateListener(){
		
			@Override
			public void onStateChange(boolean isShowing) {
				UniSdkUtils.i(TAG, "setFloatWindowStateListener onStateChange isShowing: "+isShowing);
				// CC_WINDOW_STATE is 1 while the floating window is shown and 0 once it is hidden.
				if(isShowing){
        			SdkMgr.getInst().setPropInt("CC_WINDOW_STATE", 1);
        		}else {
        			SdkMgr.getInst().setPropInt("CC_WINDOW_STATE", 0);
            	}
			}
		});
		boolean isSupport = CCRecordManager.isCCRecordSupport();
		// CC_PERFORMANCE is 0 when recording is supported and -1 when it is not.
		if(isSupport) {
			SdkMgr.getInst().setPropInt("CC_PERFORMANCE", 0);
		}else{
			SdkMgr.getInst().setPropInt("CC_PERFORMANCE", -1);
		}
		UniSdkUtils.i(TAG, "try cc_record init, isSupport: " + isSupport);
		// Init reports 0 even when recording is unsupported.
		initListner.finishInit(0);			
	}

	@Override
	public void upLoadUserInfo() {
	}

	@Override
	public void login() {
		// These are fixed strings, so every login yields the same UIN and SESSION.
		setPropStr("UIN", "CCRecordUid");
		setPropStr("SESSION", "CCRecordSession");
		setPropInt("LOGIN_STAT", 1);
		loginDone(0);
	}

	@Override
	public void checkOrder(OrderInfo orderinfo) {
	}

	@Override
	public void logout() {
	}

	@Override
	public void openManager() {
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	protected String getUniSDKVersion() {
		return getSDKVersion();
	}

	@Override
	public String getLoginSession() {
		// Before login this returns "not_login", while getLoginUid returns an empty string.
		return hasLogin() ? getPropStr("SESSION") : "not_login";
	}
	public String getLoginUid(){
		return hasLogin() ? getPropStr("UIN") : "";
	}
	@Override
	public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}

	@Override
	protected void gameLoginSuccess() {
		// The recorder login runs only when the manager's channel is "netease", and it uses the
		// manager's UIN rather than this instance's.
		if("netease".equals(SdkMgr.getInst().getChannel())) {
			UniSdkUtils.i(TAG, "try cc_record login, uid=" + SdkMgr.getInst().getPropStr("UIN"));
			CCRecordManager.login(myCtx, SdkMgr.getInst().getPropStr("UIN"), "");
		}
	}

	@Override
	public void ccStartService() {
		// A non-numeric APPID makes parseInt throw NumberFormatException before the service
		// starts.
		int gameId = Integer.parseInt(getPropStr("APPID"));
		// Any nonzero value turns the FPS setting on, e.g. 2 gives true.
		boolean isShowFPSSetting = getPropInt("CC_SHOW_FPS_SETTING", 0) == 0 ? false:true;
		int defaultFps = getPropInt("CC_DEFAULT_FPS", 0);
		UniSdkUtils.i(TAG, "try cc_record startService, gameId=" + gameId + ", isShowFPSSetting=" + isShowFPSSetting + ", defaultfps=" + defaultFps);
		CCRecordManager.setVideoFPS(myCtx, isShowFPSSetting, defaultFps);
		CCRecordManager.startService(myCtx, gameId);
		int width = SdkMgr.getInst().getPropInt("UNISDK_WIDTH",0);
		int height = SdkMgr.getInst().getPropInt("UNISDK_HEIGHT",0);
		// The size is applied only when both values are nonzero; width 1280 with height 0 skips
		// it.
		if(width != 0 && height != 0) {
			UniSdkUtils.d(TAG, "UNISDK_WIDTH:" + width + ", UNISDK_HEIGHT" + height);
			CCRecordManager.setVideoSize(myCtx, width, height);
		}
	}

	@Override
	public void ccStopService() {
		UniSdkUtils.i(TAG, "try cc_record stopService");
		CCRecordManager.stopService(myCtx);
	}

	@Override
	public boolean isCCRecording() {
		return CCRecordManager.isRecording();
	}

	@Override
	public boolean isCCRecordMic() {
		// A null context returns false without calling the library.
		return (myCtx != null && CCRecordManager.isRecordMic(myCtx));
	}
}
