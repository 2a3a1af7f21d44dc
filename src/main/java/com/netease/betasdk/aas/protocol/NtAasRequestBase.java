/*
 * Builds the signed JSON parameter string for one command. A subclass fixes the command name
 * through the constructor and supplies an event name. MakeUrlParam reads the session and user IDs
 * from static NtAasData fields when it is called, so those fields must already be set. It adds
 * them to the JSON with the command and an MD5 signature over the same values plus the sign key.
 */
package com.netease.betasdk.aas.protocol;

import com.netease.betasdk.aas.data.NtAasData;
import com.netease.betasdk.aas.utility.NtAasUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class NtAasRequestBase
{
    /**
     * Package-private, so only classes in this package can create requests.
     */
    NtAasRequestBase(String strCmdName)
    {
        this.strCmdName = strCmdName;
    }

    private String strCmdName;

    abstract public String GetEventName();

    public String GetCmdName()
    {
        return this.strCmdName;
    }

    public String MakeUrlParam()
    {
        Map<String,Object> oMapData = new HashMap<String,Object>();
        oMapData.put("cmd", this.strCmdName);
        oMapData.put("sesid", NtAasData.strSelfSessionID);
        oMapData.put("user_id", NtAasData.strSelfUserID);
        oMapData.put("sign", this.MakeSign(strCmdName));
        return (new JSONObject(oMapData).toString());
    }

    private String MakeSign(String strCmdName)
    {
        // The key goes only into the hashed string, never into the JSON, and the field order here
        // must match what the receiver hashes.
        String strSign = "cmd=" + strCmdName + "&sesid=" + NtAasData.strSelfSessionID + "&user_id="
                + NtAasData.strSelfUserID + "&key=" + NtAasData.strSelfSignID;
        return NtAasUtility.MD5(strSign);
    }
}
