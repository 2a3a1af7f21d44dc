/*
 * Static entry points that write game, user and server details into the NtBetaGameData singleton
 * and forward server-list work to the NtServerList singleton. NtMainActivity calls them in this
 * order: SetMainActivity, then InitSdk, then InitServerList, then MatchServer. InitSdk sets the
 * flags that InitServerList and GetDelegate read, so calling it first decides which delegate and
 * log setting the server list gets.
 */
package com.netease.betasdk;

import android.app.Activity;

import com.netease.betasdk.api.INtBetaSdkDelegate;
import com.netease.betasdk.api.NativeBetaSdkDelegate;
import com.netease.betasdk.api.NtSysBetaSdkDelegate;
import com.netease.betasdk.data.NtBetaGameData;
import com.netease.betasdk.serverlist.NtServerList;
import com.netease.betasdk.utils.NtBetaUtil;

public class NtBetaSdkAPI {

	/**
	 * Kept in a static field on NtBetaUtil and never cleared here, so the reference stays until a
	 * later call replaces it.
	 */
	public static void SetMainActivity(Activity activity){
		NtBetaUtil.mainActivity = activity;
	}

	//初始化SDK参数
	public static void InitSdk(boolean enable_log, String product){
		NtBetaSdk.SetEnableLog(enable_log);
		// Every InitSdk call forces system UI back on, overriding an earlier
		// SetUseSystemUI(false), so GetDelegate returns the system delegate unless the flag is
		// changed after init.
		NtBetaSdk.SetUseSystemUI(true);	//使用系统UI

		NtBetaGameData.Instance().product = product;
		// Platform and channel are fixed values, whatever the arguments.
		NtBetaGameData.Instance().platform = "android";

		NtBetaGameData.Instance().channel = "netease";
	}

	//初始化env sdk，空实现
	public static void InitEnvSdk(String env){

	}

	//获取自定义分包，当前返回空字符串
	public static String GetAppChannel(){
		return "";
	}

	//获取默认分包，当前返回空字符串
	public static String GetChannel(){
		return "";
	}

	//读取内置文件，当前返回空字符串
	public static String GetTextFromFile(String filename){
		return "";
	}

	//同步环境信息和tag，空实现
	public static void ReviewEnvWord(int type, String text){

	}

	public static String GetWritablePath(){
		return NtBetaUtil.getWritablePath();
	}

	public static void InitServerList(int cache_time, String obt_url, String inner_url){
		// The delegate is assigned before initConfig. ENABLE_LOG is read at this moment, so a
		// later SetEnableLog does not reach the server list through this call.
		NtServerList.getInstance().delegate = GetDelegate();
		NtServerList.getInstance().initConfig(obt_url, inner_url, cache_time, NtBetaSdk.ENABLE_LOG);
	}

	public static INtBetaSdkDelegate GetDelegate(){
		return NtBetaSdk.USE_SYSTEM_UI ? NtSysBetaSdkDelegate.Instance() : NativeBetaSdkDelegate.Instance();
	}

	public static void MatchServer(){
		NtServerList.getInstance().matchServer();
	}

	public static void ShowServerListDialog(){
		NtServerList.showServerSelector();
	}

	public static String GetServerConfig(String key){
		String result = NtServerList.getInstance().getServerConfig(key);
		// A null from the server list becomes an empty string, so callers never get null, and a
		// null result cannot be told apart from an empty value.
		if(result == null){
			result = "";
		}
		return result;
	}

	public static void SetUserData(String user_id, String name){
		NtBetaGameData.Instance().userId = user_id;
		NtBetaGameData.Instance().userName = name;
	}

	public static void SetGameGroup(String group_id){
		NtBetaGameData.Instance().groupId = group_id;
	}

	/**
	 * Each call overwrites all four fields together.
	 */
	public static void SetServerInfo(String serverlist_url, String server_name,
									 String server_ip, int server_port){
		NtBetaGameData.Instance().serverListUrl = serverlist_url;
		NtBetaGameData.Instance().serverName = server_name;
		NtBetaGameData.Instance().serverAddress = server_ip;
		NtBetaGameData.Instance().serverPort = server_port;
	}


}
