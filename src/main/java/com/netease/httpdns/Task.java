/*
 * Holds the settings for one resolution, filled in through setters before the task is queued. run
 * executes on a Dispatcher worker. It sends a GET with the token and project headers and the
 * domains joined by commas. It keeps the JSON only when it has a non-empty "ips" array, then
 * reports it to Filter.finish under mDoamin. Filter then calls answer on each waiting task. answer
 * calls back with code 0, or with code 2 when the task is HTTP-DNS only, or hands the task to
 * FallBackProxy, which calls back with code 1 or 2.
 */
package com.netease.httpdns;

import android.text.TextUtils;

import com.netease.httpdns.fallback.FallBackProxy;
import com.netease.httpdns.net.NetHttpdnsResquest;
import com.netease.httpdns.net.NetProxy;
import com.netease.httpdns.net.NetRequest;
import com.netease.httpdns.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One resolution: GET the HTTP-DNS server's URL with the param "domain" and the headers
 * AUTH-TOKEN and AUTH-PROJECT. The server answers {"domain", "ips": [...], "ttl"} (seconds).
 */
public class Task implements Runnable {
    private static final String TAG = "Task";
    private String mProjectCode = null;
    private String mToken = null;
    /**
     * Compared as text: only exactly "true" blocks the fallback to the system resolver.
     */
    private String mHttpDnsOnly = "false";
    private int mTimeout = 10;
    /**
     * The key for Filter's cache and waiting list, and the name the fallback resolves; the
     * server's domain param is built from mDomains instead.
     */
    private String mDoamin = null;
    private final ArrayList<String> mDomains = new ArrayList<String>();
    private String mServerUrl = null;
    private HttpDnsCallBack mCallBack = null;

    public void setmProjectCode(String mProjectCode) {
        this.mProjectCode = mProjectCode;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public void setmHttpDnsOnly(String mHttpDnsOnly) {
        this.mHttpDnsOnly = mHttpDnsOnly;
    }

    /** In seconds. */
    public void setmTimeout(int mTimeout) {
        this.mTimeout = mTimeout;
    }

    public String getmDoamin() {
        return mDoamin;
    }

    public void setmDoamin(String mDoamin) {
        this.mDoamin = mDoamin;
    }

    public void addDomain(String domain) {
        mDomains.add(domain);
    }

    public void setmServerUrl(String mServerUrl) {
        this.mServerUrl = mServerUrl;
    }

    public void setmCallBack(HttpDnsCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /** Asks the server and hands its answer, or null when it gives none, to the Filter. */
    @Override
    public void run() {
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("AUTH-TOKEN", mToken);
        headers.put("AUTH-PROJECT", mProjectCode);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("domain", TextUtils.join(",", mDomains));
        NetRequest request = new NetHttpdnsResquest(mServerUrl, "", "GET", headers, params);
        // Converts seconds to milliseconds for both the connect and read timeouts; the default of
        // 10 becomes 10000 ms.
        request.setmTimeOut(mTimeout * 1000);
        // This is null when NetCenter gives no response or reading the body fails.
        String body = NetProxy.getInstance().sendRequest(request);
        JSONObject result = null;
        try {
            if (body != null) {
                JSONObject json = new JSONObject(body);
                JSONArray ips = json.optJSONArray("ips");
                // A null body, unparsable JSON, a missing "ips" or an empty "ips" all leave result
                // null; Filter does not store a null result and passes it on as no answer.
                if (ips != null && ips.length() > 0) {
                    result = json;
                }
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "Task [run] Exception=" + e);
        }
        // The answer is reported under mDoamin rather than the joined list, so it is cached and
        // delivered under this task's own domain.
        Filter.getInstance().finish(mDoamin, result);
    }

    /** Code 0 with the server's answer; without one, the system resolver unless httpdnsonly is "true" (code 2). */
    void answer(JSONObject result) {
        if (result != null) {
            callBack(0, result);
        } else if ("true".equals(mHttpDnsOnly)) {
            // Code 2 comes with an empty object, not null.
            callBack(2, new JSONObject());
        } else {
            FallBackProxy.getInstance().add(this);
        }
    }

    public void callBack(int code, JSONObject result) {
        LogUtil.i(TAG, "Task [callBack] domain=" + mDoamin + ", code=" + code + ", result=" + result);
        if (mCallBack != null) {
            // When no callback is set, the result is only logged.
            mCallBack.onResult(code, result);
        }
    }
}
