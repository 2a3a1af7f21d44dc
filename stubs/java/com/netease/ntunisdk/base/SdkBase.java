// Stand-in for the UniSDK base (a host framework): a channel SDK with its props, the calls a host
// makes on a plug-in, and the login result the plug-in reports.
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {
    protected Context myCtx;
    final Map<String, String> props = new HashMap<String, String>();
    /** The last code loginDone reported, or null. */
    public Integer loginCode;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setPropInt(String key, int value) { props.put(key, String.valueOf(value)); }

    public int getPropInt(String key, int def) {
        String v = props.get(key);
        return v == null ? def : Integer.parseInt(v);
    }

    public void setPropStr(String key, String value) { props.put(key, value); }

    public String getPropStr(String key) { return props.get(key); }

    public boolean hasLogin() { return getPropInt("LOGIN_STAT", 0) == 1; }

    protected void loginDone(int code) { loginCode = code; }

    public abstract void init(OnFinishInitListener listener);
    public abstract void login();
    public abstract void logout();
    public abstract void upLoadUserInfo();
    public abstract void checkOrder(OrderInfo order);
    public abstract void openManager();
    public abstract String getChannel();
    public abstract String getSDKVersion();
    protected abstract String getUniSDKVersion();
    public abstract String getLoginSession();
    public abstract void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    protected abstract void gameLoginSuccess();

    /** The host tells the plug-in that the game's account has logged in. */
    public void notifyGameLoginSuccess() { gameLoginSuccess(); }
    public void ccStartService() { }
    public void ccStopService() { }
    public boolean isCCRecording() { return false; }
    public boolean isCCRecordMic() { return false; }
}
