/*
 * Both methods write to the Android log under Tag every time they are called, and neither reads
 * bShowLog.
 */
package com.netease.betasdk.aas.utility;

import android.util.Log;

public class NtAasLogHelp
{
    public static String Tag = "[NtBetaAasSDK] ";
    public static boolean bShowLog = false;

    public static void ShowInfoLog(String strLog)
    {
        Log.i(Tag, strLog);
    }

    public static void ShowErrorLog(String strLog)
    {
        Log.e(Tag, strLog);
    }
}
