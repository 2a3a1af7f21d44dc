package com.netease.httpdns.net;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for NetCenter: URL, method, headers, params, an optional Host header for a URL that
 * addresses an IP, an optional byte range, and timeouts in milliseconds.
 */
public abstract class NetRequest {
    protected String mUrl = null;
    protected String mHost = null;
    protected String mMethod = "GET";
    protected HashMap<String, Object> mHeaderMap = null;
    protected Map<String, Object> mParams = null;
    protected String mStart = null;
    protected String mEnd = null;
    protected int mConnectTimeOut = 10 * 1000;
    protected int mReadTimeOut = 10 * 1000;

    public String getmUrl() {
        return mUrl;
    }

    public String getmHost() {
        return mHost;
    }

    public String getmMethod() {
        return mMethod;
    }

    public HashMap<String, Object> getmHeaders() {
        return mHeaderMap;
    }

    public HashMap<String, Object> getmHeaderMap() {
        return mHeaderMap;
    }

    public Map<String, Object> getmParams() {
        return mParams;
    }

    public void setmParams(Map<String, Object> mParams) {
        this.mParams = mParams;
    }

    public String getmStart() {
        return mStart;
    }

    public String getmEnd() {
        return mEnd;
    }

    public int getmConnectTimeOut() {
        return mConnectTimeOut;
    }

    public int getmReadTimeOut() {
        return mReadTimeOut;
    }

    /** Sets both the connect and the read timeout, in milliseconds. */
    public void setmTimeOut(int timeOut) {
        this.mConnectTimeOut = timeOut;
        this.mReadTimeOut = timeOut;
    }
}
