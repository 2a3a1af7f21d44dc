/*
 * Checks HttpDNSProxy against a local HTTP DNS server. freshStart resets the proxy's static
 * instance, its receiver and the Filter's held answers, then starts the server on a free port and
 * puts its URL in the httpdns.url property. send issues a request and returns a queue the callback
 * fills with {code, result}; next waits up to 10 s for one answer; resolve turns an answer into
 * the code and the ips array. Tests cover server answers, the fallback to the system resolver,
 * codes for bad input and for no config, joining of concurrent requests, and dropping held answers
 * on a connectivity change.
 */
package com.netease.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.httpdns.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDNSProxyTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpDnsServer server;

    /**
     * Starts the stand-in on a free port and points the config at it; drops the proxy and its
     * receiver from an earlier test (each test has a new application) and the answers held.
     */
    static HttpDnsServer freshStart() throws Exception {
        // Reflection clears both statics so each test builds a new proxy bound to its own
        // application.
        for (String name : new String[] {"sHttpDNSProxy", "mReceiver"}) {
            Field field = HttpDNSProxy.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clears held answers so an earlier test's results cannot stand in for a server query.
        Filter.getInstance().clear();
        HttpDnsServer server = new HttpDnsServer("stubs/httpdns-hosts");
        // Port 0 lets startHttp pick a free port, which it returns for the URL.
        System.setProperty("httpdns.url", "http://127.0.0.1:" + server.startHttp(0) + "/v2/");
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = freshStart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the params (null for none) and returns the queue that gets the answers as {code, result}. */
    private static LinkedBlockingQueue<Object[]> send(JSONObject params) {
        // The callback may run on another thread, so a blocking queue carries answers to the test
        // thread.
        final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
        HttpDNSProxy.getInstance().httpdns(params, new HttpDnsCallBack() {
            @Override
            public void onResult(int code, JSONObject result) {
                answers.add(new Object[] {code, result});
            }
        });
        return answers;
    }

    private static LinkedBlockingQueue<Object[]> send(String domain, String httpdnsOnly) throws Exception {
        return send(new JSONObject().put("domain", domain).put("timeout", "5").put("oversea", "1")
                .put("httpdnsonly", httpdnsOnly));
    }

    private static Object[] next(LinkedBlockingQueue<Object[]> answers) throws InterruptedException {
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        if (answer == null) {
            // Failing after 10 s keeps a missing callback from hanging the test.
            throw new AssertionError("no answer");
        }
        return answer;
    }

    private String resolve(String domain, String httpdnsOnly) throws Exception {
        Object[] answer = next(send(domain, httpdnsOnly));
        // optJSONArray gives null when ips is absent, which prints as "null".
        return answer[0] + " " + ((JSONObject) answer[1]).optJSONArray("ips");
    }

    @Test
    public void resolvesNameAndUrlThroughServer() throws Exception {
        HttpDNSProxy.getInstance().init(app);
        // Code 0 is a server answer; a full URL is cut down to its host before the lookup.
        assertEquals("0 [\"203.0.113.1\",\"203.0.113.2\"]", resolve("dl.update.example", "false"));
        assertEquals("0 [\"203.0.113.2\"]", resolve("https://www.baidu.com/index.html", "true"));
        // Code 2: no address, and with httpdnsonly true no fallback; the server was asked once.
        assertEquals("2 null", resolve("httpdns.example", "true"));
        assertEquals(1, server.asked("httpdns.example"));
    }

    @Test
    public void fallsBackToSystemResolverUnlessHttpdnsOnly() throws Exception {
        HttpDNSProxy.getInstance().init(app);
        // Code 1 is the system resolver's answer, used only when httpdnsonly is false.
        assertEquals("1 [\"127.0.0.1\"]", resolve("localhost", "false"));
        assertEquals("2 null", resolve("localhost", "true"));
    }

    @Test
    public void answers5ForBadParamsAnd4BeforeConfig() throws Exception {
        // Before init the request is answered with code 4; null params give code 5.
        LinkedBlockingQueue<Object[]> noConfig = send("dl.update.example", "true");
        assertEquals(4, next(noConfig)[0]);
        assertEquals(5, next(send(null))[0]);
        HttpDNSProxy.getInstance().init(app);
        LinkedBlockingQueue<Object[]> noDomain = send("", "false");
        assertEquals(5, next(noDomain)[0]);
        // Each request gets exactly one answer.
        assertNull(noDomain.poll(1, TimeUnit.SECONDS));
        assertEquals(5, next(send("http://", "false"))[0]);
        // The request made before init gets no second answer after init.
        assertNull(noConfig.poll(1, TimeUnit.SECONDS));
        // No bad input ever reaches the server.
        assertEquals(0, server.asked(""));
    }

    @Test
    public void joinsConcurrentRequestsHoldsAnswerAndDropsItOnConnectivityChange() throws Exception {
        HttpDNSProxy.getInstance().init(app);
        final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
        // Twenty threads ask for the same name at once; the server must see one query.
        Thread[] threads = new Thread[20];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        answers.add(next(send("www.baidu.com", "true")));
                    } catch (Exception e) {
                        // An exception goes into the queue in place of the code, so the assertion
                        // fails instead of waiting.
                        answers.add(new Object[] {e, null});
                    }
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            assertEquals(0, next(answers)[0]);
        }
        assertEquals(1, server.asked("www.baidu.com"));
        // A repeat request is answered from the held answer without a new query.
        assertEquals("0 [\"203.0.113.2\"]", resolve("www.baidu.com", "true"));
        assertEquals(1, server.asked("www.baidu.com"));

        // The connectivity broadcast, delivered by idling the main looper, drops held answers, so
        // the next request queries the server again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("0 [\"203.0.113.2\"]", resolve("www.baidu.com", "true"));
        assertEquals(2, server.asked("www.baidu.com"));
    }
}
