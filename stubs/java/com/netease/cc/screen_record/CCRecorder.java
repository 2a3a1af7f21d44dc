// Stand-in for the screen recorder (a device library that encodes the captured screen): it keeps
// the settings, writes a take to the movie path (a header line with the settings, then one line
// per frame at the frame rate on its own thread) and calls the stop callback when stopped.
package com.netease.cc.screen_record;

import android.content.Context;
import android.content.Intent;

import com.netease.cc.screen_record.codec.IStopRecordCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CCRecorder {
    private static CCRecorder sRecorder;
    private static final int[] QUALITY_KBPS = {800, 1500, 2500, 4000};

    private int fps = 15;
    private int quality = 1;
    private int width;
    private int height;
    private int audioSource;
    private IStopRecordCallback stopCallback;
    private Thread writer;
    private volatile boolean recording;

    public static synchronized CCRecorder SharedCCRecorder() {
        if (sRecorder == null) {
            sRecorder = new CCRecorder();
        }
        return sRecorder;
    }

    public int getFps() { return fps; }

    public void setFps(int fps) { this.fps = fps; }

    public int getQuanlity() { return quality; }

    /** 0 low … 3 super: the bit rate of the take. */
    public void setQuanlity(int quality) { this.quality = Math.max(0, Math.min(3, quality)); }

    /** 0 for either keeps the screen's own size. */
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getVideoWidth() { return width; }

    public int getVideoHeight() { return height; }

    /** 0 none, 1 the microphone. */
    public void setAudioSource(int audioSource) { this.audioSource = audioSource; }

    public int getAudioSource() { return audioSource; }

    public void SetStopRecordCallBack(IStopRecordCallback callback) { stopCallback = callback; }

    /** Starts a take from the screen-capture grant; false when there is none or the file can't be written. */
    public synchronized boolean Start(Context context, int resultCode, Intent captureData, String moviePath) {
        if (recording || captureData == null || moviePath == null) {
            return false;
        }
        final OutputStream out;
        try {
            out = new FileOutputStream(moviePath);
            out.write(("CCRecorder take " + width + "x" + height + " fps=" + fps + " kbps=" + QUALITY_KBPS[quality]
                    + " audio=" + audioSource + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            return false;
        }
        recording = true;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                long frame = 0;
                try {
                    while (recording) {
                        out.write(("frame " + frame++ + "\n").getBytes("UTF-8"));
                        Thread.sleep(1000 / Math.max(1, fps));
                    }
                } catch (Exception ignored) {
                    // stopped
                }
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing left to write
                }
            }
        }, "CCRecorder");
        writer.start();
        return true;
    }

    /** Ends the take, closes the file and tells the stop callback. */
    public void Stop() {
        Thread t;
        synchronized (this) {
            if (!recording) {
                return;
            }
            recording = false;
            t = writer;
            writer = null;
        }
        try {
            t.join(2000);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        if (stopCallback != null) {
            stopCallback.notifyStopRecording();
        }
    }
}
