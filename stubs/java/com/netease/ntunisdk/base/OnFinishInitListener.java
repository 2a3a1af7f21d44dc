// Stand-in for the UniSDK base (a host framework): the init listener a plug-in answers.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
