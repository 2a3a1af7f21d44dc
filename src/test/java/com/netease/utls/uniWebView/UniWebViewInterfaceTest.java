/*
 * Tests the Unity-facing web view wrapper. `setUp` makes a bare `Activity` Unity's current
 * activity, installs a `CcHost` main channel as the `SdkMgr` instance, clears the recorded Unity
 * messages, and calls `Init` and `SetCallback("WebView")` so the static `wv` exists. The tests
 * cover direct calls on the view, messages a page posts through the "UniWebView" JavaScript
 * bridge, and calls made after `Destroy`. Unity callbacks are checked as strings of the form
 * "WebView.OnWebViewCallback(...)".
 */
package com.netease.utls.uniWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.CcHost;
import com.netease.ntunisdk.base.SdkMgr;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UniWebViewInterfaceTest {
    UniWebViewInterface unity;
    UniWebView view;
    ShadowWebView page;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        SdkMgr.setInst(new CcHost.MainChannel(activity));
        UnityPlayer.messages.clear();
        unity = new UniWebViewInterface();
        unity.Init();
        unity.SetCallback("WebView");
        // The view and its shadow are kept in fields so `callsAfterDestroy` can still inspect them
        // after `wv` is set to null.
        view = UniWebViewInterface.wv;
        page = shadowOf(view);
    }

    @Test
    public void initShowsTheHiddenViewThatLoadsAndShows() {
        // `Init` leaves the view GONE until `SetVisibility(true)`.
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(view.getSettings().getUserAgentString(), view.getSettings().getUserAgentString().endsWith(" ma68/4.5.20/4.5.20/netease"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((View) view.getParent()).getLayoutParams().height);
        unity.LoadURL("http://127.0.0.1:8000/news.html");
        assertEquals("http://127.0.0.1:8000/news.html", page.getLastLoadedUrl());
        unity.SetMargins(10, 20, 30, 40);
        // The second argument of `SetMargins` ends up as the top margin.
        assertEquals(20, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin);
        unity.SetVisibility(true);
        assertEquals(View.VISIBLE, view.getVisibility());
        unity.SetVisibility(false);
        assertEquals(View.GONE, view.getVisibility());
        // Hiding the view also clears its history and cache.
        assertTrue(page.wasClearHistoryCalled() && page.wasClearCacheCalled());
        unity.EvaluateJS("show()");
        // `EvaluateJS` loads a "javascript:" URL rather than calling `evaluateJavascript`.
        assertEquals("javascript:show()", page.getLastLoadedUrl());
        page.setCanGoBack(true);
        // `canGoBack` is set to true first, so `GoBackView` actually goes back once.
        unity.GoBackView();
        assertEquals(1, page.getGoBackInvocations());
    }

    @Test
    public void pageMessagesReachUnityOrThePage() {
        unity.SetVisibility(true);
        // Each goBack request reports whether the page could go back: this one gives "false", and
        // the next, after `setCanGoBack(true)`, gives "true".
        post("{\"func\":\"goBack\"}", null);
        page.setCanGoBack(true);
        post("{\"func\":\"goBack\"}", null);
        post("{\"func\":\"playGameMusic\"}", null);
        post("{\"func\":\"stopGameMusic\"}", null);
        // Neither refreshToken nor the non-JSON message adds a Unity message; the expected list
        // has only four entries. The final refreshToken with "onToken" is what the page's last
        // evaluated script comes from.
        post("{\"func\":\"refreshToken\"}", "");
        post("not json", "onToken");
        post("{\"func\":\"refreshToken\"}", "onToken");
        assertEquals("onToken({\"errno\": \"0\", \"message\": \"\"})", page.getLastEvaluatedJavascript());
        // `closeWebView` hides the view and adds no Unity message.
        post("{\"func\":\"closeWebView\"}", null);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(Arrays.asList(
                "WebView.OnWebViewCallback({\"callbackType\":\"BackButton_CallbackType\",\"data\":\"false\"})",
                "WebView.OnWebViewCallback({\"callbackType\":\"BackButton_CallbackType\",\"data\":\"true\"})",
                "WebView.OnWebViewCallback({\"callbackType\":\"MusicReload_CallbackType\",\"data\":\"播放背景音乐\"})",
                "WebView.OnWebViewCallback({\"callbackType\":\"MusicPause_CallbackType\",\"data\":\"暂停背景音乐\"})"),
                UnityPlayer.messages);
    }

    @Test
    public void callsAfterDestroyDoNothing() {
        // After `Destroy`, `wv` is null and the view is detached. The later calls load nothing and
        // leave the view GONE.
        unity.Destroy();
        assertNull(UniWebViewInterface.wv);
        assertNull(view.getParent());
        unity.LoadURL("http://127.0.0.1:8000/news.html");
        unity.EvaluateJS("show()");
        unity.SetMargins(10, 20, 30, 40);
        unity.SetVisibility(true);
        unity.GoBackView();
        assertNull(page.getLastLoadedUrl());
        assertEquals(View.GONE, view.getVisibility());
    }

    /** What a page does: window.UniWebView.postMessage(message, token). */
    void post(String message, String token) {
        ((UniWebView.Bridge) page.getJavascriptInterface("UniWebView")).postMessage(message, token);
        // Runs whatever the bridge posted to the main looper, so the assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
