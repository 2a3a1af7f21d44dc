/*
 * Writes debug messages under one fixed tag, only while isDebug is true.
 */
package jp.co.zenvanex.nativetask;

import android.util.Log;

public class LogHelper {
    public static boolean isDebug = false;
    public static void log(String message) {
        if (isDebug) {
        Log.d("OtherAudioChecker", message);
        }
    }
}
