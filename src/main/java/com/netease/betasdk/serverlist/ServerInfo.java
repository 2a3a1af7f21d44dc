/*
 * Holds one server entry from the list: every JSON field is copied as a string into configs, and
 * the constructor derives name, dev flag, platform, channel and version from it, with defaults
 * when a key is absent. The enable methods test whether this entry accepts a client's platform,
 * channel and version, with platform 0 and "all" acting as wildcards; NtServerList uses them to
 * rank entries.
 */
package com.netease.betasdk.serverlist;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo {
    // key-value
    public Map<String, String> configs = new HashMap<String, String>();

    public String serverName;
    public int serverId;

    public boolean isDevelopMode;
    public int platform;
    public String channel;
    public String clientVer;

    public boolean isFullPlatformEnabled() {
        return platform == 0;
    }
    
    public boolean isFullChannelEnabled() {
        return channel != null && channel.equalsIgnoreCase("all");
    }

    public boolean isFullVersionEnabled() {
        return clientVer != null && clientVer.equalsIgnoreCase("all");
    }

    public boolean enablePlatform(int plat) {
        return (isFullPlatformEnabled() || platform == plat);
    }

    public boolean enableChannel(String channelPostfix) {
        // A substring test, so a server channel "abc_huawei" accepts the client channel "huawei".
        return (isFullChannelEnabled() || this.channel.contains(channelPostfix));
    }

    public boolean enableVersion(String ver) {
        // Requires exact string equality with the client version; there is no range or prefix
        // match.
        return (isFullVersionEnabled() || this.clientVer.equals(ver));
    }

    public String toShowString() {
        return serverId + ":" + getServerConfig("name", null);
    }

    public ServerInfo(int id, JSONObject json) throws JSONException {
        super();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object json_value = json.get(key);
            if (json_value != null) {
                // Each value must be a JSON string; a number such as "platform": 2 fails this
                // cast, which NtServerList catches as a RuntimeException.
                this.configs.put(key, (String) json_value);
            }
        }

        this.serverId = id;
        this.serverName = getServerConfig("name", "default");

        String isDev = getServerConfig("dev", "false");
        // Only "true", in any letter case, marks the entry as a dev server; any other text means
        // false.
        isDevelopMode = Boolean.parseBoolean(isDev);

        String strPlatform = getServerConfig("platform", "0");
        // A non-numeric platform string throws NumberFormatException, which makes the whole list
        // fail to parse.
        this.platform = Integer.parseInt(strPlatform);

        // channel
        this.channel = getServerConfig("channel", "all");

        // version
        this.clientVer = getServerConfig("version", "all");
    }

    @Override
    public String toString() {
        return platform + "," + channel + "," + clientVer + ",full channel=" + ((isFullChannelEnabled()) ? "true" : "false") + ",full platform:" + ((isFullPlatformEnabled()) ? "true" : "false") + ",full version:" + ((isFullVersionEnabled()) ? "true" : "false");
    }

    public String getServerConfig(String key, String def) {
        if (configs == null) {
            return def;
        }

        return configs.containsKey(key) ? configs.get(key) : def;
    }
}
