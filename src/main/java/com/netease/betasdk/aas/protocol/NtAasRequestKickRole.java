/*
 * Request for the "aas_kick_role" command, whose event name is that same string.
 */
package com.netease.betasdk.aas.protocol;

public class NtAasRequestKickRole extends NtAasRequestBase
{
    public NtAasRequestKickRole()
    {
        super("aas_kick_role");
    }

    @Override
    public String GetEventName()
    {
        return "aas_kick_role";
    }
}
