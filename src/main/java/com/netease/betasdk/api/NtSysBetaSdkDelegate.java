/*
 * Shows patch download progress in a horizontal ProgressDialog on the activity from
 * NtBetaUtil.getActivity(). Each progress report posts to the UI thread, which creates the dialog
 * on first use and then updates its percentage and speed text. patchListUpdateFinish cancels the
 * dialog on success or, on failure, keeps it open with a retry message. The per-item and
 * server-list callbacks have empty bodies. One shared instance comes from Instance.
 */
package com.netease.betasdk.api;

import android.app.ProgressDialog;

import com.netease.betasdk.utils.NtBetaUtil;
import com.netease.betasdk.utils.NtStringUtil;

/**
 * Beta SDK 接口
 *
 * for android
 */
public class NtSysBetaSdkDelegate implements INtBetaSdkDelegate {

    // static instance
    public static NtSysBetaSdkDelegate instance;

    // Created on the main activity when the first progress arrives.
    ProgressDialog progressDialog;

    public static NtSysBetaSdkDelegate Instance(){
        if(instance == null){
            instance = new NtSysBetaSdkDelegate();
        }
        return instance;
    }

    public void patchListDidDownload(final long oCurSize, final long oAllSize, final float fBytePerSecond){
        showDownloadProcess(oCurSize,oAllSize,fBytePerSecond);
    }

    public void patchListUpdateFinish(final boolean isFinish, final String strErrorInfo, final int nErrorCode,final String strErrorDetailInfo){

        // The success branch cancels and clears the dialog on the calling thread, while the
        // failure branch posts its change to the UI thread.
        if(isFinish){
            if(progressDialog!=null){
                progressDialog.cancel();
                progressDialog = null;
            }
        }else{
            NtBetaUtil.getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The dialog may never have been created if no progress arrived, hence the
                    // null check.
                    if(progressDialog!=null){
                        progressDialog.setMessage("下载失败，是否重试？");
                    }
                }
            });
        }
    }

    private void showDownloadProcess(final long oCurSize, final long oAllSize, final float fBytePerSecond)
    {
        NtBetaUtil.getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Creation happens inside the posted runnable, so the null check and the new
                // dialog both run on the UI thread.
                if(progressDialog==null){
                    progressDialog = new ProgressDialog(NtBetaUtil.getActivity());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.show();
                }
                if(progressDialog!=null){
                    // E.g. 300 of 1200 bytes gives 25. An oAllSize of 0 gives Infinity or NaN,
                    // which the int cast maps to Integer.MAX_VALUE or 0.
                    float fProcess = (float)oCurSize * 1.0f / (float)oAllSize * 100.0f;
                    progressDialog.setProgress((int)fProcess);
                    // The speed is truncated to whole bytes per second before formatting.
                    progressDialog.setMessage("资源更新中（" + NtStringUtil.calculationDataWithBytes((long)fBytePerSecond)+ "/s）");
                }
            }
        });
    }

    public void itemDownload(final String strName, final long oCurSize, final long oAllSize, final float fBytePerSecond, final float fProcess)
    {

    }

    public void itemDownloadFinish(final String strName, final Boolean isFinish, int nErrorCode, final String strErrorInfo)
    {


    }


    @Override
    public void ServerListMatchData(String strData) {

    }

    @Override
    public void ServerListMatchResult(int code, String strErrorMsg) {

    }

}
