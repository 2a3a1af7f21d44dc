// Stand-in for the screen recorder's codec callback (a device library): told when a take ends.
package com.netease.cc.screen_record.codec;

public interface IStopRecordCallback {
    void notifyStopRecording();
}
