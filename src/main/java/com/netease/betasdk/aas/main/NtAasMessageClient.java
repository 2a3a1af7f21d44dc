/*
 * Sends one request per new thread: builds the parameter string once and posts it to
 * NtAasData.strServerUrl. Time-out results are retried, for at most three attempts, and then the
 * callback gets the last code and response on that same thread.
 */
package com.netease.betasdk.aas.main;

import com.netease.betasdk.aas.NtAasCommonCodeRet;
import com.netease.betasdk.aas.data.NtAasData;
import com.netease.betasdk.aas.http.NtAasHttpHelp;
import com.netease.betasdk.aas.http.NtAasOutString;
import com.netease.betasdk.aas.protocol.INtAasHttpRequestCallBack;
import com.netease.betasdk.aas.protocol.NtAasRequestBase;

public class NtAasMessageClient {

	public static void SendMessage(final NtAasRequestBase pMessage,final INtAasHttpRequestCallBack pCallBack){
		
		Thread newThread = new Thread(new Runnable() {
			
			@Override
			public void run() {

				String strSendContent = pMessage.MakeUrlParam();
				NtAasOutString strResponse = new NtAasOutString();
				NtAasCommonCodeRet pRetCode = new NtAasCommonCodeRet(NtAasCommonCodeRet.SUCCESS, "OK");
				
				//如果http请求返回错误码10002，最多再重发两次，若仍然失败则放弃此次发送
				for(int i = 0; i <= 2; i++){
					pRetCode = NtAasHttpHelp.SendHttpRequest(NtAasData.strServerUrl, strSendContent, strResponse);
					if(pRetCode.mCode != NtAasCommonCodeRet.HTTP_REQUEST_TIME_OUT){
						break;
					}
				}
	
				// After three time-outs, the time-out code is what the callback receives.
				pCallBack.Process(pMessage, pRetCode, strResponse.str);
			}
		});
		newThread.start();
	}
}
