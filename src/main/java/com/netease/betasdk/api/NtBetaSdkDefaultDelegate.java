/*
 * Wraps a callback name and its payload into a JSON object with "callback" and "data" keys and
 * hands the string to SendMessage. SendMessage has an empty body here, so messages go nowhere
 * unless a subclass overrides it. The private Test helpers drive a ProgressDialog on the
 * activity's UI thread. Instance creates one shared object on first call. Because the constructor
 * is public and the static field protected, other instances or a subclass instance can exist.
 */
package com.netease.betasdk.api;

import android.app.ProgressDialog;

import com.netease.betasdk.utils.NtBetaUtil;
import com.netease.betasdk.utils.NtStringUtil;

import org.json.JSONObject;

/**
 * Beta SDK 接口
 *
 */
public class NtBetaSdkDefaultDelegate {

    // static instance
    protected static NtBetaSdkDefaultDelegate instance;

    public static NtBetaSdkDefaultDelegate Instance(){
        if(instance == null){
            instance = new NtBetaSdkDefaultDelegate();
        }
        return instance;
    }

    public NtBetaSdkDefaultDelegate() {
    }

    public void callback(String callback, Object param)
    {
        try
        {
            JSONObject oJsonData = new JSONObject();
            oJsonData.put("callback", callback);
            // With org.json a null param removes the key, so the message then carries only
            // "callback".
            oJsonData.put("data", param);
            String strJsonData = oJsonData.toString();
            // Serialization and delivery errors are caught below and only printed.
            SendMessage(strJsonData);
        }
        catch(Throwable e){ e.printStackTrace(); }
    }


    //调试用的
    private void TestShowDownloadProcess(final long oCurSize, final long oAllSize, final float fBytePerSecond)
    {
        NtBetaUtil.getActivity().runOnUiThread(new Runnable()
        {
            public void run() {
                // Percentage of bytes done, e.g. 512 of 2048 gives 25. An oAllSize of 0 yields
                // Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
                float fProcess = (float)oCurSize * 1.0f / (float)oAllSize * 100.0f;
                progressDialog.setProgress((int)fProcess);
                progressDialog.setMessage("下载中:" + NtStringUtil.calculationDataWithBytes((long)fBytePerSecond)+ "/s");
            }
        });
    }

    private void TestDownloadError(final String strErrorMsg, final int nErrorCode, final String strErrorDetail)
    {
        NtBetaUtil.getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                progressDialog.setMessage("下载失败，是否重试？");
            }
        });
    }

    private ProgressDialog progressDialog;
    private void TestShowDownloadFinish()
    {
        progressDialog.cancel();
        progressDialog = null;
    }

    public void SendMessage(String strMessage)
    {

    }
}
