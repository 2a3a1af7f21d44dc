/*
 * Declares no members of its own; implementers take on the server-list delegate's methods
 * unchanged.
 */
package com.netease.betasdk.api;

import com.netease.betasdk.serverlist.NtServerListDelegate;

public interface INtBetaSdkDelegate extends NtServerListDelegate{

}
