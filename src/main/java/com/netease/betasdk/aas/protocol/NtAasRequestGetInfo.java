/*
 * Request for the "aas_info" command, whose event name equals its command name.
 */
package com.netease.betasdk.aas.protocol;

public class NtAasRequestGetInfo extends NtAasRequestBase
{
    public NtAasRequestGetInfo() {
        super("aas_info");
    }

    @Override
    public String GetEventName() {
        return "aas_info";
    }
}
