/*
 * Result of a request, as a code and a message: 200 and 410 to 414 are codes the server reports,
 * while 5000 and 10000 to 10002 are failures found on the client.
 */
package com.netease.betasdk.aas;

public class NtAasCommonCodeRet {
	public int mCode;
	public String mMsg;
	
	//防沉迷错误码
	public static final int SUCCESS = 200; //成功
	public static final int RESULT_CODE_IP_ERROR = 410; //IP参数错误
	public static final int RESULT_CODE_SIGN_ERROR = 411; //签名校验错误
	public static final int RESULT_CODE_NOT_COMMAND = 412; //非法的命令字
	public static final int RESULT_CODE_NOT_PARAM = 413; //缺少有效的请求参数
	public static final int RESULT_CODE_NOT_LOGIN = 414; //该用户尚未登录防沉迷系统
	//客户端自定义错误码
	public static final int RESPONSE_PARSE_JSON_FAIL = 5000; //请求返回的JSON序列化出错
	public static final int HTTP_EXCEPTION = 10000; //Http请求发生异常
	public static final int HTTP_ERROR = 10001; //HTTP请求Rsp错误
	public static final int HTTP_REQUEST_TIME_OUT = 10002; //请求超时
	
	public NtAasCommonCodeRet(int nCode, String strMsg) {
		mCode = nCode;
		mMsg = strMsg;
	}
	
	/**
	 * Overwrites both fields in place, so the HTTP helper can start from 200/"OK" and change the
	 * same object on failure.
	 */
	public void Reset(int nCode, String strMsg) {
		mCode = nCode;
		mMsg = strMsg;
	}
}
