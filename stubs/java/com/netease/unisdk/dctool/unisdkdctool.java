// Stand-in for the network-diagnosis tool of an outside SDK (unisdkdctool): only the static
// methods DctoolBase calls. It keeps the record being built and, on ntStart, logs the whole record.
package com.netease.unisdk.dctool;

import java.util.LinkedHashMap;
import java.util.Map;

public class unisdkdctool {
    /** The record being built. */
    public static final Map<String, Object> document = new LinkedHashMap<String, Object>();
    /** The last record that ntStart sent, or null. */
    public static Map<String, Object> lastRecord;
    static boolean logOpen;

    static void set(String key, Object value) {
        document.put(key, value);
    }

    public static void ntResetDocument() { document.clear(); }
    public static void ntSetLogOpen(boolean open) { logOpen = open; }
    public static void ntSetProduct(String v) { set("product", v); }
    public static void ntSetGroupId(String v) { set("groupId", v); }
    public static void ntSetChannelName(String v) { set("channel", v); }
    public static void ntSetUserName(String v) { set("userName", v); }
    public static void ntSetUserId(String v) { set("userId", v); }
    public static void ntSetServerName(String v) { set("serverName", v); }
    public static void ntSetServerIP(String v) { set("serverIP", v); }
    public static void ntSetServerPort(int v) { set("serverPort", v); }
    public static void ntSetServerListURL(String v) { set("serverListURL", v); }
    public static void ntSetPatchListURL(String v) { set("patchListURL", v); }
    public static void ntSetPatchURL(String v) { set("patchURL", v); }
    public static void ntSetProp(String key, String v) { set(key, v); }
    public static void ntSetStartType(String v) { set("startType", v); }
    public static void ntSetScene(int v) { set("scene", v); }

    public static void ntStart() {
        lastRecord = new LinkedHashMap<String, Object>(document);
        if (logOpen) {
            System.out.println("[unisdkdctool] record " + lastRecord);
        }
    }
}
