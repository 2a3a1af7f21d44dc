package com.netease.httpdns.net;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the HTTP-DNS server. The hostname-verifier text is the domain that the Host header
 * names and that an HTTPS certificate is checked against; empty for none.
 */
public class NetHttpdnsResquest extends NetRequest {
    public NetHttpdnsResquest(String url, String hostnameVerifier, String method, HashMap<String, Object> headerMap,
            Map<String, Object> params) {
        mUrl = url;
        mHost = hostnameVerifier;
        mMethod = method;
        mHeaderMap = headerMap;
        mParams = params;
    }
}
