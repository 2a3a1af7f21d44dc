/*
 * Holds a status code, the request that produced it and the unread body stream; its fields are
 * final, and NetProxy reads the stream and closes it.
 */
package com.netease.httpdns.net;

import java.io.InputStream;

public class NetResponse {
    private final int mCode;
    private final NetRequest mRequest;
    private final InputStream mBody;

    public NetResponse(int code, NetRequest request, InputStream body) {
        mCode = code;
        mRequest = request;
        mBody = body;
    }

    public int getmCode() {
        return mCode;
    }

    public NetRequest getmRequest() {
        return mRequest;
    }

    public InputStream getmBody() {
        return mBody;
    }
}
