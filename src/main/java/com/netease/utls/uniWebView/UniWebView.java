package com.netease.utls.uniWebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The web view that UniWebViewInterface shows over the game. A page sends its message to the app
 * with UniWebView.postMessage(message, token) (JavaScript enabled, interface named "UniWebView");
 * the message and token reach the callback on the UI thread.
 */
public class UniWebView extends WebView {
    public interface UniWebViewCallback {
        void callback(String message, String token);
    }

    private UniWebViewCallback uniWebViewCallback;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public UniWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "UniWebView");
    }

    /** Adds the game, its versions and channel to the default user agent. */
    public void setUserAgent(String product, String version, String version2, String channel) {
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " " + product + "/" + version
                + "/" + version2 + "/" + channel);
    }

    public void setUniWebViewCallback(UniWebViewCallback callback) {
        uniWebViewCallback = callback;
    }

    /** Calls the page's function named by token with data, a JSON text. */
    public void evaluateJavascript(String token, String data) {
        evaluateJavascript(token + "(" + data + ")", (ValueCallback<String>) null);
    }

    /** What the page sees as window.UniWebView. */
    public class Bridge {
        @JavascriptInterface
        public void postMessage(final String message, final String token) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (uniWebViewCallback != null) {
                        uniWebViewCallback.callback(message, token);
                    }
                }
            });
        }
    }
}
