/*
 * Singleton front end for the anti-addiction service: InitServerInfo picks the callback delegate
 * and sets up HTTP, and InitRoleInfo stores the player identity in the static NtAasData fields.
 * Each SendMessage overload sends nothing until both init flags are true. Each hands its request
 * to NtAasMessageClient, whose callback runs on a worker thread and checks the transport code,
 * then the server code via CommonDeal, then forwards JSON to the delegate through SendResponse.
 * The get-info reply decides whether a heartbeat Timer runs and at what period.
 * Foreground/background switches and Logout start or stop that timer.
 */
package com.netease.betasdk.aas.main;

import com.netease.betasdk.aas.NtAasCommonCodeRet;
import com.netease.betasdk.aas.NtAasDelegate;
import com.netease.betasdk.aas.NtAasDelegateType;
import com.netease.betasdk.aas.NtAasNativeDelegate;
import com.netease.betasdk.aas.NtAasTestDelegate;
import com.netease.betasdk.aas.NtAasUnityDelegate;
import com.netease.betasdk.aas.data.NtAasData;
import com.netease.betasdk.aas.http.NtAasHttpHelp;
import com.netease.betasdk.aas.protocol.INtAasHttpRequestCallBack;
import com.netease.betasdk.aas.protocol.NtAasRequestBase;
import com.netease.betasdk.aas.protocol.NtAasRequestGetInfo;
import com.netease.betasdk.aas.protocol.NtAasRequestHeartBeat;
import com.netease.betasdk.aas.protocol.NtAasRequestKickRole;
import com.netease.betasdk.aas.utility.NtAasLogHelp;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NtAasMain {

	private static NtAasMain pInstance = null;
	private Timer mTimer;//循环发送心跳包的Timer
	private int nSendHeartBeatCycleTime;//心跳包循环发送的时间间隔
	private boolean bNeedRoleEnter;//在发送"获取防沉迷信息"协议时会获得的标志,该标志位为true,表明需要进行心跳包操作;否则,不需要
	private boolean bServerInfoInit;//SDK初始化之后第一次要调用的接口是:InitServerInfo,在调用之前,其他接口不允许被调用,否则会出现SDK未正确初始化的错误信息
	private boolean bRoleInfoInit;//SDK初始化之后第二次要调用的接口是:InitRoleInfo,在调用之前,其他接口不允许被调用,否则会出现SDK未正确初始化的错误信息
	
	/*
	 * 回调代理类,传数据给客户端使用SDK的代码
	 */
	private static NtAasDelegate mDelegate = null;
	
	private NtAasMain(){
	}
	/*
	 * 返回单例
	 */
	public static NtAasMain getInstance(){
		if(pInstance == null){
			pInstance = new NtAasMain();
		}
		return pInstance;
	}
	
	/*
	 * 设置服务器信息
	 */
	public void InitServerInfo(int nDelegateType,String strServerUrl,boolean ShowLog){

		NtAasLogHelp.bShowLog = ShowLog;//这里可以设置是否打开Log模式

		switch(nDelegateType){
		case NtAasDelegateType.TEST_DELEGATE:
			mDelegate = new NtAasTestDelegate();
			break;
		case NtAasDelegateType.NATIVE_DELEGATE:
			mDelegate = new NtAasNativeDelegate();
			break;
		case NtAasDelegateType.UNITY_DELEGATE:
			mDelegate = new NtAasUnityDelegate();
			break;
		// An unknown type returns before the flag is set, so every send stays blocked; a delegate
		// from an earlier successful call is kept.
		default:
			if(NtAasLogHelp.bShowLog){
				NtAasLogHelp.ShowErrorLog("非法的DelegateType值,值为:" + nDelegateType);
			}
			return;
		}
		
		// True when the lower-cased URL's scheme is https. A null URL throws here.
		boolean bUseHttps = strServerUrl.toLowerCase().startsWith("https:");
		NtAasHttpHelp.Init("POST", bUseHttps, "UTF-8", 5000, 5000);
		NtAasData.strServerUrl = strServerUrl;
		// Set only after the URL is read and HTTP is initialised, so a throw above leaves the SDK
		// uninitialised.
		bServerInfoInit = true;
		
		if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("服务器信息初始化完成,参数值分别是:");
			NtAasLogHelp.ShowInfoLog("nDelegateType:" + nDelegateType);
			NtAasLogHelp.ShowInfoLog("strServerUrl:" + strServerUrl);
			NtAasLogHelp.ShowInfoLog("bUseHttps:" + bUseHttps);
			NtAasLogHelp.ShowInfoLog("ShowLog:" + ShowLog);
		}
	}
	
	/*
	 * 设置角色信息
	 */
	public void InitRoleInfo(String strSelfSessionID,String strSelfUserID,String strSelfSignID){

		NtAasData.strSelfSessionID = strSelfSessionID;
		NtAasData.strSelfUserID = strSelfUserID;
		NtAasData.strSelfSignID = strSelfSignID;
		// InitServerInfo is not checked here, so the two init calls may come in either order. The
		// timer and every send still need both flags.
		bRoleInfoInit = true;
		
		if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("个人信息初始化完成,参数值分别是:");
			//会话ID和签名属于凭据,日志中只显示是否已设置
			NtAasLogHelp.ShowInfoLog("strSelfSessionID:" + (strSelfSessionID == null || strSelfSessionID.isEmpty() ? strSelfSessionID : "******"));
			NtAasLogHelp.ShowInfoLog("strSelfUserID:" + strSelfUserID);
			NtAasLogHelp.ShowInfoLog("strSelfSignID:" + (strSelfSignID == null || strSelfSignID.isEmpty() ? strSelfSignID : "******"));
		}
		
	}
	
	/*
	 * 开启循环发送心跳包的定时器
	 */
	public synchronized void StartHeartBeatTick(){
		
		//在服务器信息和角色信息都配置好之前,不允许开启该定时器
		if(!bServerInfoInit || !bRoleInfoInit){
			return;
		}
		// The period stays 0 until a get-info reply with need_role_enter true supplies
		// heartbeat_interval, so earlier calls start nothing.
		if(nSendHeartBeatCycleTime <= 0){
			return;
		}
		// Cancels any running timer first, so repeated starts never leave two timers sending
		// heartbeats.
		StopHeartBeatTick();
        
        mTimer = new Timer();  
        // The first heartbeat goes out at once (delay 0), then once per period. An interval of 60
        // seconds gives 60 * 1000 = 60000 ms. Each tick runs on the Timer's thread, and each send
        // there starts one more thread.
        mTimer.schedule(new TimerTask() {  
            
            @Override  
            public void run() {

            	NtAasMain.this.SendMessage(new NtAasRequestHeartBeat());
            	
            }  
        }, 0, nSendHeartBeatCycleTime * 1000);
        
        if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("心跳包Tick已开启,发送周期是:" + (nSendHeartBeatCycleTime * 1000) + "ms");
		}
        
	}
	
	/*
	 * 停止循环发送心跳包的定时器
	 */
	public synchronized void StopHeartBeatTick(){
		
		if(mTimer != null){
			
			// cancel stops later runs; a heartbeat already being sent still finishes.
			mTimer.cancel();
			mTimer = null;
			
			if(NtAasLogHelp.bShowLog){
				NtAasLogHelp.ShowInfoLog("心跳包Tick已停止");
			}
		}
		
	}
	
	/*
	 * 玩家下线时需要调用该接口
	 */
	public void Logout(String strUserID){
		//除非调用InitRoleInfo进行重新初始化角色信息,否则该下线用户将不再响应任何消息
		if(!strUserID.equals(NtAasData.strSelfUserID)){
			return;
		}
		// Clearing this flag makes every send and foreground/background call a no-op until
		// InitRoleInfo runs again. bNeedRoleEnter and the period are kept, so a later foreground
		// switch restarts the timer with the old period.
		bRoleInfoInit = false;
		StopHeartBeatTick();
		
		if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("玩家已下线");
		}
	}
	
	/*
	 * 前台时需要调用该接口
	 */
	public void AppChangeToFront(){

		if(!bServerInfoInit || !bRoleInfoInit){
			return;
		}
		
		if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("程序切换为前台");
		}
		
		// bNeedRoleEnter is set only by a get-info reply, so before that reply a foreground switch
		// starts no timer.
		if(bNeedRoleEnter){
			StartHeartBeatTick();
		}
	}
	
	/*
	 * 后台时需要调用该接口
	 */
	public void AppChangeToBack(){

		if(!bServerInfoInit || !bRoleInfoInit){
			return;
		}
		
		if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("程序切换为后台");
		}
		
		StopHeartBeatTick();
		
	}
	/*
	 * 对象回收时停止心跳包定时器
	 */
	@Override
	protected void finalize(){
		
		if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("SDK 析构");
		}
		
		StopHeartBeatTick();
	}
	
	/*
	 * 一些协议返回时无论成功失败都会有的处理
	 * 如果返回Code码出现问题则对外通知,否则无需处理
	 */
	private NtAasCommonCodeRet CommonDeal(String strResponse) {
		
		// Starts as SUCCESS; the server's code and msg replace it once the JSON parses.
		NtAasCommonCodeRet pRetCode = new NtAasCommonCodeRet(NtAasCommonCodeRet.SUCCESS, "OK");
		
		try {
			
			JSONObject jsonObject = new JSONObject(strResponse);
			
			// A missing code or msg key also throws JSONException and takes the parse-failure
			// path.
			pRetCode.mCode = jsonObject.getInt("code");
	    	pRetCode.mMsg = jsonObject.getString("msg");
	    	
	    	//服务器返回的错误码
	    	if(pRetCode.mCode == NtAasCommonCodeRet.RESULT_CODE_IP_ERROR || 
	    	   pRetCode.mCode == NtAasCommonCodeRet.RESULT_CODE_NOT_COMMAND || 
	    	   pRetCode.mCode == NtAasCommonCodeRet.RESULT_CODE_NOT_PARAM || 
	    	   pRetCode.mCode == NtAasCommonCodeRet.RESULT_CODE_SIGN_ERROR){

	    		if(NtAasLogHelp.bShowLog){
					NtAasLogHelp.ShowErrorLog("协议出错,错误码是:" + pRetCode.mCode + " 错误提示信息是:" + pRetCode.mMsg);
				}
	    		return pRetCode;
	    	}
	    	
	    	//玩家已经下线
	    	if(pRetCode.mCode == NtAasCommonCodeRet.RESULT_CODE_NOT_LOGIN){
	    		if(NtAasLogHelp.bShowLog){
					NtAasLogHelp.ShowErrorLog("协议返回,玩家已经下线");
				}
	    		// Logs out the stored user, which always matches, so the flag clears and the
	    		// heartbeat stops. The code is still returned, so the game is told.
	    		NtAasMain.getInstance().Logout(NtAasData.strSelfUserID);
	    		return pRetCode;
	    	}
	    	
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			pRetCode.mCode = NtAasCommonCodeRet.RESPONSE_PARSE_JSON_FAIL;
			pRetCode.mMsg = "协议返回时,解析Json失败";
			
			if(NtAasLogHelp.bShowLog){
				NtAasLogHelp.ShowErrorLog("协议返回时,解析Json失败");
			}
			
			return pRetCode;
		}
		
		// Any code not matched above, including other non-success codes, is reported as SUCCESS,
		// and the caller then forwards the raw server response.
		return new NtAasCommonCodeRet(NtAasCommonCodeRet.SUCCESS, "OK");
	}
	
	/*
	 * 发送消息(请求获取防沉迷信息)
	 */
	public void SendMessage(NtAasRequestGetInfo pMessage){

		if(!bServerInfoInit || !bRoleInfoInit){	
			if(NtAasLogHelp.bShowLog){
				NtAasLogHelp.ShowErrorLog("发送协议之前没有进行过初始化");
			}
			return;
		}
		
		if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("准备发送获取防沉迷信息协议,协议内容是:" + pMessage.MakeUrlParam());
		}
		
		// The callback runs on the worker thread that NtAasMessageClient starts, not on the
		// caller's thread.
		NtAasMessageClient.SendMessage(pMessage, new INtAasHttpRequestCallBack() {
			
			@Override
			public void Process(NtAasRequestBase pMessage,NtAasCommonCodeRet pRetCode, String strResponse) {

				if(pRetCode.mCode != NtAasCommonCodeRet.SUCCESS){
					
					SendResponse(pMessage, pRetCode, strResponse);
					
					if(NtAasLogHelp.bShowLog){
						NtAasLogHelp.ShowErrorLog("获取防沉迷信息协议发生错误,错误码是:" + pRetCode.mCode + "错误信息是:" + pRetCode.mMsg);
					}
					return;
				}
				
				// The transport succeeded; now the server-level code decides whether the reply is
				// forwarded as an error.
				pRetCode = CommonDeal(strResponse);
				
				if(pRetCode.mCode != NtAasCommonCodeRet.SUCCESS){

					SendResponse(pMessage, pRetCode, strResponse);
					
					return;
				}
				
				try {
					
					JSONObject jsonObject = new JSONObject(strResponse);
					
					// Parsed a second time after CommonDeal because the anti-addiction fields live
					// in the same response body.
					bNeedRoleEnter = jsonObject.getBoolean("need_role_enter");
					
					if(bNeedRoleEnter){
						
						nSendHeartBeatCycleTime = jsonObject.getInt("heartbeat_interval");
						
						/*
						 * 这里就启动心跳包发送的Tick
						 */
						if(NtAasLogHelp.bShowLog){
							NtAasLogHelp.ShowInfoLog("获取防沉迷信息协议返回,玩家被纳入防沉迷,心跳包周期是:" + nSendHeartBeatCycleTime);
						}
						// Starts the timer from the worker thread; StartHeartBeatTick and
						// StopHeartBeatTick synchronise on this singleton, so they cannot run at
						// the same time.
						StartHeartBeatTick();
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					
					// Safe to change, because CommonDeal returned a new object for this call.
					pRetCode.mCode = NtAasCommonCodeRet.RESPONSE_PARSE_JSON_FAIL;
					pRetCode.mMsg = "协议返回时,解析Json失败";

					SendResponse(pMessage, pRetCode, strResponse);
					
					if(NtAasLogHelp.bShowLog){
						NtAasLogHelp.ShowErrorLog("获取防沉迷信息协议返回时,解析Json失败");
					}
					return;
				}
				
				// On success the game gets the whole server reply with an event name added, in
				// SendResponse.
				SendResponse(pMessage, pRetCode, strResponse);
				
				if(NtAasLogHelp.bShowLog){
					NtAasLogHelp.ShowInfoLog("获取防沉迷信息协议返回成功,服务器返回的信息是:" + strResponse);
				}
			}
		});
	}
	
	/*
	 * 发送消息(顶号)
	 */
	public void SendMessage(NtAasRequestKickRole pMessage){

		if(!bServerInfoInit || !bRoleInfoInit){	
			if(NtAasLogHelp.bShowLog){
				NtAasLogHelp.ShowErrorLog("发送协议之前没有进行过初始化");
			}
			return;
		}
		
		if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("准备发送顶号协议,协议内容是:" + pMessage.MakeUrlParam());
		}
		
		// Same three stages as get-info (transport code, CommonDeal, forward); a kick-role reply
		// changes no local state.
		NtAasMessageClient.SendMessage(pMessage, new INtAasHttpRequestCallBack() {
			
			@Override
			public void Process(NtAasRequestBase pMessage,NtAasCommonCodeRet pRetCode, String strResponse) {

				if(pRetCode.mCode != NtAasCommonCodeRet.SUCCESS){

					SendResponse(pMessage, pRetCode, strResponse);
					
					if(NtAasLogHelp.bShowLog){
						NtAasLogHelp.ShowErrorLog("顶号协议发生错误,错误码是:" + pRetCode.mCode + "错误信息是:" + pRetCode.mMsg);
					}
					return;
				}
				
				pRetCode = CommonDeal(strResponse);
				
				if(pRetCode.mCode != NtAasCommonCodeRet.SUCCESS){

					SendResponse(pMessage, pRetCode, strResponse);
					
					return;
				}
				
				SendResponse(pMessage, pRetCode, strResponse);
				
				if(NtAasLogHelp.bShowLog){
					NtAasLogHelp.ShowInfoLog("顶号协议返回成功,服务器返回的信息是:" + strResponse);
				}
			}
		});
	}
	
	/*
	 * 发送消息(发送心跳)
	 */
	public void SendMessage(NtAasRequestHeartBeat pMessage){
		
		if(!bServerInfoInit || !bRoleInfoInit){	
			if(NtAasLogHelp.bShowLog){
				NtAasLogHelp.ShowErrorLog("发送协议之前没有进行过初始化");
			}
			return;
		}
		
		if(NtAasLogHelp.bShowLog){
			NtAasLogHelp.ShowInfoLog("准备发送心跳包协议,协议内容是:" + pMessage.MakeUrlParam());
		}
		
		// Called from the heartbeat Timer. A NOT_LOGIN reply passes through CommonDeal, which logs
		// out and stops that timer.
		NtAasMessageClient.SendMessage(pMessage, new INtAasHttpRequestCallBack() {
			
			@Override
			public void Process(NtAasRequestBase pMessage,NtAasCommonCodeRet pRetCode, String strResponse) {

				if(pRetCode.mCode != NtAasCommonCodeRet.SUCCESS){

					SendResponse(pMessage, pRetCode, strResponse);
					
					if(NtAasLogHelp.bShowLog){
						NtAasLogHelp.ShowErrorLog("心跳包协议发生错误,错误码是:" + pRetCode.mCode + "错误信息是:" + pRetCode.mMsg);
					}
					return;
				}
				
				pRetCode = CommonDeal(strResponse);
				
				if(pRetCode.mCode != NtAasCommonCodeRet.SUCCESS){

					SendResponse(pMessage, pRetCode, strResponse);
					
					return;
				}
				
				SendResponse(pMessage, pRetCode, strResponse);
				
				if(NtAasLogHelp.bShowLog){
					NtAasLogHelp.ShowInfoLog("心跳包协议返回成功,服务器返回的信息是:" + strResponse);
				}
			}
		});
		
	}
	
	/*
	 * 向游戏内回调处理结果
	 */
	private void SendResponse(NtAasRequestBase pMessage,NtAasCommonCodeRet pRetCode, String strResponse){

		if(mDelegate == null){
			return;
		}
		
		try {
			
			// Errors become a new object with only event, code and msg. On success the server JSON
			// is kept and an event key is added, replacing any event key the server sent.
			if(pRetCode.mCode != NtAasCommonCodeRet.SUCCESS){
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("event", pMessage.GetEventName());
				jsonObject.put("code", pRetCode.mCode);
				jsonObject.put("msg", pRetCode.mMsg);
				
				mDelegate.HandlerMessage(jsonObject.toString());
				
				if(NtAasLogHelp.bShowLog){
					NtAasLogHelp.ShowInfoLog("协议出错,信息是:" + jsonObject.toString());
				}
				
			} else {
				
				// If the success body is not valid JSON, the delegate is not called; only a log
				// line notes the failure.
				JSONObject jsonObject = new JSONObject(strResponse);
				jsonObject.put("event", pMessage.GetEventName());
				
				mDelegate.HandlerMessage(jsonObject.toString());
				
				if(NtAasLogHelp.bShowLog){
					NtAasLogHelp.ShowInfoLog("给游戏的回调包内容是是:" + jsonObject.toString());
				}
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			if(NtAasLogHelp.bShowLog){
				NtAasLogHelp.ShowErrorLog("向游戏内回调时,解析Json失败");
			}
			
			return;
		}
	}
}
