/*
 * Drives both plug-ins as Unity would, inside a Robolectric activity, and prints their results
 * along with every message collected in UnityPlayer.messages. Setup comes first: the activity
 * becomes UnityPlayer.currentActivity, the SDK manager gets a main channel built on that activity,
 * and the record-audio permission is granted. The audio checker is then initialised, given a
 * callback target and sent a music play-state broadcast. The web view interface is then loaded
 * with a local URL, and its JavaScript bridge is sent a series of func messages.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.cc.CcHost;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.utls.uniWebView.UniWebView;
import com.netease.utls.uniWebView.UniWebViewInterface;
import com.unity3d.player.UnityPlayer;

import jp.co.zenvanex.nativetask.OtherAudioChecker;
import jp.co.zenvanex.nativetask.OtherAudioCheckerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * Does Unity's part with the two plug-ins and prints what Unity received:
 * mvn -B -q test -Dtest=start.UnityPluginsStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtherAudioCheckerTest.DeviceVisualizer.class)
public class UnityPluginsStart {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        SdkMgr.setInst(new CcHost.MainChannel(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        OtherAudioChecker.initialize(true);
        OtherAudioChecker.setCallback("AudioChecker", "OnMusicPlaying");
        // Robolectric queues broadcast delivery on the main looper, so receivers only see it when
        // the looper is idled on the next line.
        activity.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getIsPlayingMusic with a -47 dB bin: " + OtherAudioCheckerTest.measure(100));
        System.out.println("getIsPlayingMusic with a -67 dB bin: " + OtherAudioCheckerTest.measure(10));

        UniWebViewInterface webView = new UniWebViewInterface();
        webView.Init();
        webView.SetCallback("WebViewManager");
        webView.LoadURL("http://127.0.0.1:8000/activity.html");
        webView.SetVisibility(true);
        // wv is the static web view set up by Init; its shadow exposes the last loaded URL, the
        // evaluated JavaScript and the registered JavaScript interfaces that the checks below
        // read.
        ShadowWebView page = shadowOf(UniWebViewInterface.wv);
        System.out.println("user agent: " + UniWebViewInterface.wv.getSettings().getUserAgentString());
        System.out.println("loaded: " + page.getLastLoadedUrl());
        UniWebView.Bridge bridge = (UniWebView.Bridge) page.getJavascriptInterface("UniWebView");
        for (String func : new String[] {"goBack", "playGameMusic", "stopGameMusic", "refreshToken", "closeWebView"}) {
            // Each message is a JSON object holding only a func name, with "onToken" as the second
            // argument. The looper is idled after every message, so posted effects land before the
            // next one. closeWebView is sent last, so the visibility printed below reflects it.
            bridge.postMessage("{\"func\":\"" + func + "\"}", "onToken");
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("page answered: " + page.getLastEvaluatedJavascript());
        System.out.println("web view visible after closeWebView: " + UniWebViewInterface.wv.isShown());
        System.out.println("Unity received:");
        for (String message : UnityPlayer.messages) {
            System.out.println("  " + message);
        }
    }
}
