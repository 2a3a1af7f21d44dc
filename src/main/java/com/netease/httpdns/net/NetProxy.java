/*
 * A single shared instance hands a NetRequest to NetCenter.excute and turns the NetResponse into
 * text. It reads the body stream with Utils.readString and logs the URL, code and body. It returns
 * null both when no response comes back and when reading throws.
 */
package com.netease.httpdns.net;

import com.netease.httpdns.utils.LogUtil;
import com.netease.httpdns.utils.Utils;

import java.io.InputStream;

public class NetProxy {
    private static final String TAG = "Net";
    private static final NetProxy sNetProxy = new NetProxy();

    private NetProxy() {
    }

    public static NetProxy getInstance() {
        return sNetProxy;
    }

    /** Sends the request through NetCenter and returns the body read as UTF-8, or null on failure. */
    public String sendRequest(NetRequest request) {
        NetResponse response = NetCenter.excute(request);
        if (response == null) {
            LogUtil.w(TAG, "NetProxy [sendRequest] no response");
            return null;
        }
        // try-with-resources closes the body stream after reading, whether reading succeeds or
        // fails.
        try (InputStream in = response.getmBody()) {
            String body = Utils.readString(in);
            // The status code is only logged; an error status still returns its body, which Task
            // then tries to parse.
            LogUtil.i(TAG, "NetProxy [sendRequest] url=" + response.getmRequest().getmUrl() + ", code="
                    + response.getmCode() + ", body=" + body);
            return body;
        } catch (Exception e) {
            LogUtil.w(TAG, "NetProxy [sendRequest] Exception=" + e);
            return null;
        }
    }
}
