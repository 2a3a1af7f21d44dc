/*
 * A single shared holder, created on first request, with public game, user, server and URL fields.
 * DctoolBase.setConfig copies most of these fields into the dctool configuration, so they should
 * be filled before a record starts. serverPort stays 0 until set.
 */
package com.netease.betasdk.data;

public class NtBetaGameData {

    // static instance
    static NtBetaGameData _instance;

    public static NtBetaGameData Instance(){
        if(_instance == null){
            _instance = new NtBetaGameData();
        }
        return _instance;
    }

    public String product;
    public String platform;
    public String channel;
    public String userName;
    public String userId;
    public String patchVer;
    public String groupId;

    public String serverName;
    public String serverAddress;
    public int serverPort;

    public String patchListUrl;
    public String patchUrl;
    public String serverListUrl;


}
