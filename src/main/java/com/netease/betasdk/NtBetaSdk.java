/*
 * Holds static flags for developer mode, logging and native dialogs, all true by default; the
 * setters change the last two.
 */
package com.netease.betasdk;

public class NtBetaSdk {

	public static boolean DEV_MODE = true;	//开发者模式
	public static boolean ENABLE_LOG = true;	//日志开关
	public static boolean USE_SYSTEM_UI = true; //使用原生对话框

	public static void SetEnableLog(Boolean enable_log){
		ENABLE_LOG = enable_log;
	}

	public static void SetUseSystemUI(Boolean use_system_ui){
		USE_SYSTEM_UI = use_system_ui;
	}
}
