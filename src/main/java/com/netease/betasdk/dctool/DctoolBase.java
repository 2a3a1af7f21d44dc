/*
 * Reports scenes to the unisdkdctool data-collection library. startRecord resets the library's
 * document and loads settings from NtBetaGameData through setConfig. It then applies the caller's
 * properties, sets the start type and scene code, optionally overrides the patch URL, and finally
 * calls ntStart. The StartType_ strings and NtScene ints are the values callers pass for those two
 * arguments. In NtBetaSdk.DEV_MODE nothing is recorded.
 */
package com.netease.betasdk.dctool;

import android.util.Log;

import com.netease.betasdk.NtBetaSdk;
import com.netease.betasdk.data.NtBetaGameData;
import com.netease.unisdk.dctool.unisdkdctool;

import java.util.HashMap;
import java.util.Iterator;

public class DctoolBase {
	
	/*----------------------------------------------------------------------*
	 * Dctool scene's start type: configuration                            *
	 *----------------------------------------------------------------------*/
	public static final String StartType_Connecting_Server = "3";
	/**
	 * Start types are numeric strings passed unchanged to ntSetStartType; their order here is not
	 * numeric.
	 */
	public static final String StartType_DisConnected = "4";
	public static final String StartType_DownLoading_PatchList = "9";
	public static final String StartType_DownLoading_ServerList = "10";
	public static final String StartType_Playing = "11";
	public static final String StartType_Network_Init = "12";
	public static final String StartType_Login = "13";
	public static final String StartType_Pay = "14";
	public static final String StartType_DownLoading_Patch = "2";

	
	/**
	 * Scene codes go to ntSetScene unchanged; the numbering is not contiguous, e.g. success codes
	 * such as 32 to 39 sit apart from the failure codes 2 to 6.
	 */
	public static final int NtSceneNone =   0;
    public static final int NtSceneDelay =   1;
    public static final int NtSceneDownloadPatchListFailed = 2;
    public static final int NtSceneDownloadServerListFailed = 3;
    public static final int NtSceneConnectToServerFailed = 4;
    public static final int NtSceneUnexpextOffline = 5;
    public static final int NtSceneDownloadPatchFailed = 6;
    public static final int NtSceneInitial   = 7;
    public static final int NtSceneSigin = 8;
    public static final int NtScenePayment = 9;
    public static final int NtSceneLostPackets = 10;
    public static final int NtSceneCollectionNormal = 11;
    public static final int NtSceneDownloadPatchListCanceled = 12;
    public static final int NtSceneDownloadServerListCanceled = 13;
    public static final int NtSceneDownloadPatchCanceled = 14;
    public static final int NtSceneGameSlowness = 15;
    public static final int NtSceneAppVisitFailed = 52;
    public static final int NtSceneAppVisitSuccessed = 51;
    public static final int NtSceneDownloadPatchNoChange = 66;
    public static final int NtSceneDownloadPatchSuccessed = 36;
    /** 下载服务器列表 */
    public static final int NtSceneDownloadServerListSuccessed = 33;
    /** 连接服务器 */
    public static final int NtSceneConnectToServerSuccessed = 34;
    /** 下载patch */
    public static final int NtSceneDownloadPatchStart = 46;
    /** 下载patch列表*/
    public static final int NtSceneDownloadPatchListSuccessed = 32;
    /** 初始化 */
    public static final int NtSceneInitialSuccessed = 37;
    /** 登陆Sdk */
    public static final int NtSceneSiginSuccessed = 38;
    /** 支付*/
    public static final int NtScenePaymentSuccessed = 39;
	
	
	
	/**
	 * Resets the library document, then copies the current NtBetaGameData values into it.
	 * startRecord calls this for every record, so later edits to the shared data show up in the
	 * next record.
	 */
	public static void setConfig() {
		unisdkdctool.ntResetDocument();
		NtBetaGameData oData = NtBetaGameData.Instance();

		/** 设置调试模式开关 */
		unisdkdctool.ntSetLogOpen(true);
		/** 设置游戏代码 */
		unisdkdctool.ntSetProduct(oData.product);
		/** 设置渠道号 */
		unisdkdctool.ntSetGroupId(oData.groupId);
		/** 设置合作商渠道,渠道id */
		unisdkdctool.ntSetChannelName(oData.channel);
		/** 设置用户名 */
		unisdkdctool.ntSetUserName(oData.userName);
		/** 设置用户ID */
		unisdkdctool.ntSetUserId(oData.userId);

		/** 设置服务器名 */
		unisdkdctool.ntSetServerName(oData.serverName);
		// Address and port come straight from serverAddress and serverPort; an unset port is sent
		// as 0.
		unisdkdctool.ntSetServerIP(oData.serverAddress);
		unisdkdctool.ntSetServerPort(oData.serverPort);
		/** 设置服务器列表地址 */
		unisdkdctool.ntSetServerListURL(oData.serverListUrl);
		/** 设置PatchList地址 */
		unisdkdctool.ntSetPatchListURL(oData.patchListUrl);
		/** 设置patch地址 */
		unisdkdctool.ntSetPatchURL(oData.patchUrl);
	}

   /**
    * The map must be non-null. A null map throws inside the try and is only logged, and no record
    * starts. Null values are skipped, and a null patchUrl keeps the URL from setConfig.
    */
   public static void startRecord(int scene,String startType,HashMap<String,String> map,String patchUrl){
       // Checked before taking the lock, so development builds never touch the library.
       if(NtBetaSdk.DEV_MODE){
           return;
       }

        // The reset, the setters and ntStart work through the library's static calls, so the lock
        // keeps two threads' records from interleaving.
        synchronized (DctoolBase.class) {
            try {
                Log.e("ddddd", startType);
                setConfig();
                Iterator<String> it = map.keySet().iterator();
                String key;

                while (it.hasNext()) {
                    key = it.next();

                    // Entries whose value is null are skipped rather than sent.
                    if (map.get(key) != null) {
                        unisdkdctool.ntSetProp(key, map.get(key));
                    }
                }

                unisdkdctool.ntSetStartType(startType);
                unisdkdctool.ntSetScene(scene);
                // The second pass writes the same map entries again, this time after the start
                // type and scene are set.
                it = map.keySet().iterator();

                while (it.hasNext()) {
                    key = it.next();
                    String value = map.get(key);
                    if (value != null)
                        unisdkdctool.ntSetProp(key, value);
                }
                // A non-null patchUrl replaces the one setConfig copied from NtBetaGameData, for
                // this record only.
                if(patchUrl!=null)
                    unisdkdctool.ntSetPatchURL(patchUrl);

                // Runs last, once every value for this record is in place.
                unisdkdctool.ntStart();
            } catch (Exception e) {
                // Any exception thrown before ntStart means this record is not started, and the
                // caller is not told.
                Log.e("dc", "---dctool excelption");
                e.printStackTrace();
            }
        }
    }
	
}
