// Stand-in for the UniSDK base (a host framework): the manager that hands out the main channel's
// SDK, whose props plug-ins read and write.
package com.netease.ntunisdk.base;

public class SdkMgr {
    static SdkBase inst;

    /** The main channel's SDK, as the host set it with setInst. */
    public static SdkBase getInst() { return inst; }

    public static void setInst(SdkBase sdk) { inst = sdk; }
}
