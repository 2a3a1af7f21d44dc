/*
 * Keeps one shared unbounded queue, fed by add and drained by four daemon threads that the first
 * start creates. Each thread blocks on take while the queue is empty, then runs one task at a time
 * on itself.
 */
package com.netease.httpdns.dispatcher;

import com.netease.httpdns.Task;

import java.util.concurrent.LinkedBlockingQueue;

/** Runs the tasks handed to it on its worker threads; tasks added before start() wait for it. */
public class Dispatcher {
    private static final Dispatcher sDispatcher = new Dispatcher();
    private static final int WORKERS = 4;
    private final LinkedBlockingQueue<Task> mQueue = new LinkedBlockingQueue<Task>();
    /**
     * Read and set only inside synchronized start, so concurrent calls create the workers once.
     */
    private boolean mStarted = false;

    public static Dispatcher getInstance() {
        return sDispatcher;
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        for (int i = 0; i < WORKERS; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Only interruption is caught here; an exception thrown out of a
                            // task's run ends that worker thread.
                            mQueue.take().run();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "httpdns-dispatcher-" + i);
            // Daemon threads do not keep the process's JVM from exiting.
            worker.setDaemon(true);
            worker.start();
        }
    }

    public void add(Task task) {
        // The queue is unbounded, so add never blocks; tasks added before start stay queued until
        // workers exist.
        mQueue.add(task);
    }
}
