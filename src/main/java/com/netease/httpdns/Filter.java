/*
 * Tasks enter through add. A domain with an unexpired held answer is answered at once. Otherwise
 * the task joins that domain's waiting list, and only the first waiter is sent to the Dispatcher.
 * When that task runs, finish stores a non-null answer with an expiry of now plus ttl seconds,
 * then answers every waiter. clear drops held answers but leaves the waiting lists alone.
 */
package com.netease.httpdns;

import android.text.TextUtils;

import com.netease.httpdns.dispatcher.Dispatcher;
import com.netease.httpdns.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the server's answers while their TTL lasts and joins concurrent requests for one domain
 * into one server request.
 */
public class Filter {
    private static final String TAG = "Filter";
    private static final Filter sFilter = new Filter();
    private final HashMap<String, JSONObject> mResults = new HashMap<String, JSONObject>();
    private final HashMap<String, Long> mExpires = new HashMap<String, Long>();
    private final HashMap<String, ArrayList<Task>> mWaiting = new HashMap<String, ArrayList<Task>>();

    public static Filter getInstance() {
        return sFilter;
    }

    public void add(Task task) {
        String domain = task.getmDoamin();
        if (TextUtils.isEmpty(domain)) {
            LogUtil.w(TAG, "Filter [add] no domain");
            return;
        }
        JSONObject held;
        synchronized (this) {
            held = mResults.get(domain);
            // finish always puts into mResults and mExpires together, and clear empties both, so a
            // held result always has an expiry to unbox. An expired entry is not removed, only
            // bypassed and later overwritten.
            if (held == null || mExpires.get(domain) < System.currentTimeMillis()) {
                held = null;
                ArrayList<Task> waiting = mWaiting.get(domain);
                if (waiting != null) {
                    waiting.add(task);
                    // A request for this domain is already in flight; this task is answered when
                    // it finishes, with no second server request.
                    return;
                }
                waiting = new ArrayList<Task>();
                waiting.add(task);
                mWaiting.put(domain, waiting);
            }
        }
        // Answering and dispatching happen outside the lock, so callbacks and queueing never run
        // while the Filter's monitor is held.
        if (held != null) {
            task.answer(held);
        } else {
            Dispatcher.getInstance().add(task);
        }
    }

    /** Keeps the server's answer (null for none) for its TTL and answers every task waiting for it. */
    void finish(String domain, JSONObject result) {
        ArrayList<Task> waiting;
        synchronized (this) {
            if (result != null) {
                mResults.put(domain, result);
                // A missing ttl reads as 0, so the answer expires at once and the next add asks
                // the server again; a ttl of 60 holds it for 60000 ms.
                mExpires.put(domain, System.currentTimeMillis() + result.optLong("ttl") * 1000);
            }
            // The list is removed under the lock, so a task added after this point starts a new
            // request instead of joining a list that has already been answered.
            waiting = mWaiting.remove(domain);
        }
        if (waiting != null) {
            for (Task task : waiting) {
                // With a null result, each waiter takes its own path in answer; for example, each
                // one goes to the fallback resolver.
                task.answer(result);
            }
        }
    }

    public synchronized void clear() {
        LogUtil.i(TAG, "Filter [clear]");
        mResults.clear();
        mExpires.clear();
    }
}
