package com.netease.httpdns;

import org.json.JSONObject;

/**
 * Receives the answer of one HttpDNSProxy.httpdns call. Codes: 0 the HTTP-DNS server's answer,
 * 1 the system resolver's answer, 2 no answer, 4 the config file was not parsed, 5 bad params.
 */
public interface HttpDnsCallBack {
    void onResult(int code, JSONObject result);
}
