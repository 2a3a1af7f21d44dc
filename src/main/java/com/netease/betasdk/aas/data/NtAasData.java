/*
 * Process-wide static slots for the server URL and the current user's IDs, readable from anywhere
 * in the SDK.
 */
package com.netease.betasdk.aas.data;

public class NtAasData {
	public static String strServerUrl;//提供防沉迷服务的服务器地址
	public static String strSelfUserID;//用户id
	public static String strSelfSessionID;//用户的sessionid（用来与sdk相关联用户的一个凭证数据）
	public static String strSelfSignID;//用于校验用户是否登录的参数
}
