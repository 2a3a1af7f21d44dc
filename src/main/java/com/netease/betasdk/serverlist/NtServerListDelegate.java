package com.netease.betasdk.serverlist;

/**
 * Receives the server list's result: the chosen server's id, then the result code (200, or the
 * HTTP code of a failed download with its message).
 */
public interface NtServerListDelegate {
    void ServerListMatchData(String strData);

    void ServerListMatchResult(int code, String strErrorMsg);
}
