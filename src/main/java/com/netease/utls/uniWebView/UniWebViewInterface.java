/*
 * Connects a Unity game to one Android web view. Init builds the view on the UI thread and places
 * it in a full-screen container added to the activity. Every other public method posts a UI-thread
 * task that returns early while the view is absent. Messages from the page are parsed as JSON,
 * routed by their "func" field, and several of them are answered with JSON sent to the Unity
 * object named by SetCallback. Init must run before the other methods have any effect, and
 * SetCallback must run before a page message triggers a send to Unity.
 */
package com.netease.utls.uniWebView;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UniWebViewInterface {
    /**
     * Static, so every instance shares it; Destroy on any instance leaves it null until Init runs
     * again.
     */
    public static UniWebView wv;
    /**
     * Created by the first Init on an instance and left attached by Destroy, so a later Init on
     * the same instance adds the new view to this container.
     */
    private FrameLayout wvLL;
    private String callbackModule;
    /**
     * Set when a URL loads or the view is hidden; the next "goBack" message clears history once
     * more and resets it before testing canGoBack.
     */
    private boolean isClearHistory;

    public void Init() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wv = new UniWebView(activity);
                wv.setUserAgent("ma68", UniSdkUtils.getAppVersionName(activity), UniSdkUtils.getAppVersionName(activity), SdkMgr.getInst().getChannel());
                wv.setVisibility(View.GONE);
                wv.setBackgroundColor(Color.TRANSPARENT);
                // The page-message handler is installed before the view is attached, so no message
                // arrives unhandled.
                handleWebView();
                // Enable WebView remote debugging only for debuggable builds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                        UniWebView.setWebContentsDebuggingEnabled(true);
                    }
                }
                // Only the first Init per instance creates and attaches a container; repeated
                // calls skip this block.
                if (wvLL == null) {
                    wvLL = new FrameLayout(activity);
                    activity.addContentView(wvLL, new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    wvLL.setFocusable(true);
                    wvLL.setFocusableInTouchMode(true);
                }
                wvLL.addView(wv, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        });
    }

    private static String MUSICPAUSE_CALLBACKTYPE = "MusicPause_CallbackType";
    private static String MUSICRELOAD_CALLBACKTYPE = "MusicReload_CallbackType";
    private static String BACKBUTTON_CALLBACKTYPE = "BackButton_CallbackType";

    /**
     * Example: BACKBUTTON_CALLBACKTYPE with "true" yields
     * {"callbackType":"BackButton_CallbackType","data":"true"}; if put fails, the trace is printed
     * and whatever keys were set are still returned.
     */
    private String PackJsonData(String callbackType, String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callbackType", callbackType);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void unity3dSendMessage(String str) {
        // Every callback reaches Unity through the method OnWebViewCallback on the object named by
        // callbackModule.
        UnityPlayer.UnitySendMessage(callbackModule, "OnWebViewCallback", str);
        Log.d("UniSDK UniWebView", "UniWebView unity3dSendMessage:" + str);
    }

    public void SetCallback(String callbackModule) {
        this.callbackModule = callbackModule;
    }

    private void handleWebView() {
        wv.setUniWebViewCallback(new UniWebView.UniWebViewCallback() {
            @Override
            public void callback(String message, String token) {
                // A malformed message throws JSONException, which is printed and otherwise
                // ignored; a missing "func" makes optString return "", which matches no branch, so
                // the message is dropped.
                try {
                    Log.d("UniSDK UniWebView", "UniWebView url callback:" + message);
                    JSONObject messageObject = new JSONObject(message);
                    if ("goBack".equalsIgnoreCase(messageObject.optString("func"))) {
                        if (isClearHistory) {
                            isClearHistory = false;
                            wv.clearHistory();
                        }
                        // Only reports whether back navigation is possible; the actual step back
                        // happens when Unity calls GoBackView.
                        if (wv.canGoBack()) {
                            unity3dSendMessage(PackJsonData(BACKBUTTON_CALLBACKTYPE, "true"));
                        } else {
                            unity3dSendMessage(PackJsonData(BACKBUTTON_CALLBACKTYPE, "false"));
                        }
                    } else if ("closeWebView".equalsIgnoreCase(messageObject.optString("func"))) {
                        // Unlike SetVisibility(false), this hides the view without clearing
                        // history or cache and without setting isClearHistory.
                        wv.setVisibility(View.GONE);
                    } else if ("playGameMusic".equalsIgnoreCase(messageObject.optString("func"))) {
                        unity3dSendMessage(PackJsonData(MUSICRELOAD_CALLBACKTYPE, "播放背景音乐"));
                    } else if ("stopGameMusic".equalsIgnoreCase(messageObject.optString("func"))) {
                        unity3dSendMessage(PackJsonData(MUSICPAUSE_CALLBACKTYPE, "暂停背景音乐"));
                    } else if ("refreshToken".equalsIgnoreCase(messageObject.optString("func"))) {
                        // The token passed to the callback is forwarded with a fixed success JSON,
                        // and only when it is non-empty.
                        if (!TextUtils.isEmpty(token)) {
                            wv.evaluateJavascript(token, "{\"errno\": \"0\", \"message\": \"\"}");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void Destroy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns if the view was never created or is already destroyed, so a repeated
                // Destroy does nothing.
                if (wv == null) {
                    return;
                }
                // The web view is removed and destroyed. The container stays attached to the activity.
                wvLL.removeView(wv);
                wv.destroy();
                wv = null;
            }
        });
    }

    public void LoadURL(final String url) {
        Log.i("UniSDK UniWebView", "LoadURL url = " + url);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wv == null) {
                    Log.i("UniSDK UniWebView", "wv == null");
                    return;
                }
                Log.i("UniSDK UniWebView", "url = " + url);
                // The flag is set so the next "goBack" message clears history again after this
                // load starts.
                isClearHistory = true;
                wv.clearHistory();
                wv.loadUrl(url);
            }
        });
    }


    public void EvaluateJS(final String js) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wv == null) {
                    return;
                }
                // The script runs through a javascript: URL, so no result comes back to the
                // caller.
                wv.loadUrl("javascript:" + js);
            }
        });
    }

    public void SetMargins(final int left, final int top, final int right, final int bottom) {
        // The params are built on the calling thread and applied later on the UI thread. The
        // margins are in pixels, so SetMargins(0, 100, 0, 0) leaves a 100-pixel strip at the top
        // of the container uncovered.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wv == null) {
                    return;
                }
                wv.setLayoutParams(params);
            }
        });
    }

    public void SetVisibility(final boolean visibility) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wv == null) {
                    return;
                }
                if (visibility) {
                    wv.setVisibility(View.VISIBLE);
                    wvLL.requestFocus();
                    wv.requestFocus();
                } else {
                    // Hiding clears history and cache and sets the flag, so a reopened page starts
                    // with no back history.
                    isClearHistory = true;
                    wv.clearHistory();
                    wv.clearCache(true);
                    wv.setVisibility(View.GONE);
                }
            }
        });
    }

    public void GoBackView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wv == null) {
                    return;
                }
                // With no history this is a no-op, and Unity gets no reply.
                if (wv.canGoBack()) {
                    wv.goBack();
                }
            }
        });
    }

}
