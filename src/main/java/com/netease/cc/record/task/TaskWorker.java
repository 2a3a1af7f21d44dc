package com.netease.cc.record.task;

import android.os.Handler;
import android.os.HandlerThread;

/** One background thread for short jobs that must stay off the main thread. */
public class TaskWorker {
	private static Handler sHandler;

	public static synchronized Handler getHandler() {
		if (sHandler == null) {
			HandlerThread thread = new HandlerThread("ccrecord-worker");
			thread.start();
			sHandler = new Handler(thread.getLooper());
		}
		return sHandler;
	}
}
