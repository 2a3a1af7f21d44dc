// Stand-in for the UniSDK base (a host framework): the logging and app-info helpers called.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.util.Log;

public class UniSdkUtils {
    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
