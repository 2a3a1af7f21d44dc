/*
 * Heartbeat request: command "aas_heartbeat", with the same string returned as its event name.
 */
package com.netease.betasdk.aas.protocol;

public class NtAasRequestHeartBeat extends NtAasRequestBase
{
    public NtAasRequestHeartBeat()
    {
        super("aas_heartbeat");
    }

    @Override
    public String GetEventName()
    {
        return "aas_heartbeat";
    }
}
