/*
 * Static entry points for the anti-addiction client, each forwarding to the one NtAasMain instance
 * that getInstance returns. InitServerInfo passes the delegate type (see NtAasDelegateType),
 * server URL and log flag straight through. SendGetInfoMsg first stores the user, session and sign
 * IDs and then sends a GetInfo request. The other methods make a single forwarding call and keep
 * no state here.
 */
package com.netease.betasdk.aas;

import com.netease.betasdk.aas.main.NtAasMain;
import com.netease.betasdk.aas.protocol.NtAasRequestGetInfo;
import com.netease.betasdk.aas.protocol.NtAasRequestKickRole;

/**
 * 网易防沉迷协议-API类
 *
 */
public class NtAasApi {
	/**
	 * 初始化服务器信息
	 * @param nDelegateType（回调代理类型:-1测试,0 Native,1 Unity）
     * @param strServerUrl（提供防沉迷服务的服务器地址）
     * @param bShowLog（是否打开Log）
     */
	public static void InitServerInfo(int nDelegateType, String strServerUrl, boolean bShowLog) {
		NtAasMain.getInstance().InitServerInfo(nDelegateType, strServerUrl, bShowLog);
	}
	
	/**
	 * 发送GetInfo信息
	 * @param strUserID
	 * @param strSessionID
	 * @param strSignID
	 */
	public static void SendGetInfoMsg(String strUserID, String strSessionID, String strSignID) {
		//初始化角色信息，以便后期使用
		NtAasMain.getInstance().InitRoleInfo(strUserID, strSessionID, strSignID);
		//发送GetInfo协议
		NtAasMain.getInstance().SendMessage(new NtAasRequestGetInfo());
	}
	
	/**
	 * 发送KickRole信息
	 */
	public static void SendKickRoleMsg() {
		NtAasMain.getInstance().SendMessage(new NtAasRequestKickRole());
	}
	
	/**
	 * 游戏切回前台
	 */
	public static void AppChangeToFront() {
		NtAasMain.getInstance().AppChangeToFront();
	}
	
	/**
	 * 游戏切后到后台
	 */
	public static void AppChangeToBack() {
		NtAasMain.getInstance().AppChangeToBack();
	}
	
	/**
	 * 玩家正常退出
	 */
	public static void Logout(String strSessionID) {
		NtAasMain.getInstance().Logout(strSessionID);
	}
}
