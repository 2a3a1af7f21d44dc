/*
 * Holds only static native method declarations, with no Java code. Each call runs the native
 * implementation bound to it. The parameter lists match the instance natives in
 * NativeBetaSdkDelegate one for one.
 */
package com.netease.betasdk.api;

/**
 * Beta SDK 接口
 */
public class NativeCallBack {

    // JNI interface
    public static native void PatchSystemCheckHandler(boolean isUpdate, long patchTotalSize, int valid_type);
    public static native void PatchSystemUpdateProcessHandler(long curSize, long allSize, float bytePerSecond);
    public static native void PatchSystemUpdateFinishHandler(boolean success, int errorType, String errorMessage, String errorContent);
    public static native void PatchSystemCleanHandler(boolean success);
    public static native void SelectServerHandler(String str);
    public static native void GetServerResultHandler(int ret, String errmsg);
    public static native void EnvSdkHandler(boolean isSuccess, int cmdId, String param);
}
