/*
 * Bridges server-list callbacks into native code. The two server-list overrides pass their
 * arguments straight to native handlers. The other native methods are declared here but not called
 * from this class. Instance creates one shared object the first time it is called and returns that
 * object afterwards.
 */
package com.netease.betasdk.api;

import android.content.Context;

public class NativeBetaSdkDelegate implements INtBetaSdkDelegate {

    // JNI interface
    native void nativePatchSystemCheckHandler(boolean isUpdate, long patchTotalSize, int valid_type);
    native void nativePatchSystemUpdateProcessHandler(long curSize, long allSize, float bytePerSecond);
    native void nativePatchSystemUpdateFinishHandler(boolean success, int errorType, String errorMessage, String errorContent);
    native void nativePatchSystemCleanHandler(boolean success);
    native void nativeSelectServerHandler(String str);
    native void nativeGetServerResultHandler(int ret, String errmsg);
    native void EnvSdkHandler(boolean isSuccess, int cmdId, String param);
    public static native void nativeSetJniClassLoader(Context context);

    // static instance
    public static NativeBetaSdkDelegate instance;

    public static NativeBetaSdkDelegate Instance(){
        if(instance == null){
            instance = new NativeBetaSdkDelegate();
        }
        return instance;
    }

    @Override
    public void ServerListMatchData(String strData) {
        // The data string is forwarded unchanged, with no parsing on the Java side.
        nativeSelectServerHandler(strData);
    }

    @Override
    public void ServerListMatchResult(int code, String strErrorMsg) {
        // Code and message are passed through as-is.
        nativeGetServerResultHandler(code, strErrorMsg);
    }
}
