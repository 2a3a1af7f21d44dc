package com.netease.httpdns.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.httpdns.Filter;
import com.netease.httpdns.utils.LogUtil;

/** On a connectivity change the answers held may no longer fit the network: drops them. */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("HttpDNSProxy", "ConnectionChangeReceiver [onReceive] " + intent.getAction());
        Filter.getInstance().clear();
    }
}
