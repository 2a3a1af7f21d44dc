/*
 * Runs system DNS lookups, on a four-thread pool, for tasks the HTTP-DNS server left unanswered.
 * start creates the pool, and add needs it, since mExecutor stays null until start is called. Each
 * lookup builds {"domain", "ips"} from InetAddress.getAllByName and calls back with code 1. It
 * calls back with code 2 and an empty object when the lookup or the JSON building throws.
 */
package com.netease.httpdns.fallback;

import com.netease.httpdns.Task;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Resolves through the system resolver when the HTTP-DNS server gives no answer. */
public class FallBackProxy {
    private static final FallBackProxy sFallBackProxy = new FallBackProxy();
    private ExecutorService mExecutor = null;

    public static FallBackProxy getInstance() {
        return sFallBackProxy;
    }

    public synchronized void start() {
        if (mExecutor == null) {
            // Created once; later start calls keep the same pool.
            mExecutor = Executors.newFixedThreadPool(4);
        }
    }

    /** Answers the task with code 1 and {"domain", "ips": [...]}, or code 2 when nothing resolves. */
    public synchronized void add(final Task task) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray ips = new JSONArray();
                    // An unresolvable name makes getAllByName throw UnknownHostException, which
                    // leads to the code 2 branch.
                    for (InetAddress address : InetAddress.getAllByName(task.getmDoamin())) {
                        ips.put(address.getHostAddress());
                    }
                    JSONObject result = new JSONObject();
                    result.put("domain", task.getmDoamin());
                    result.put("ips", ips);
                    // Unlike server answers, this result has no ttl and goes straight to the
                    // task's callback, bypassing Filter, so it is not cached.
                    task.callBack(1, result);
                } catch (Exception e) {
                    task.callBack(2, new JSONObject());
                }
            }
        });
    }
}
