package com.netease.httpdns;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.httpdns.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpDnsServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpDNSProxyTest.freshStart();
        activity = Robolectric.setupActivity(MainActivity.class);
        // Both tests run with `btn2` already pressed; `HttpDnsStart` describes it as init.
        activity.findViewById(R.id.btn2).performClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Presses btn3 and the dialog's OK (its default params) and returns textview1 once it shows an answer. */
    public static TextView pressBtn3(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn3).performClick();
        // The dialog that `btn3` opens is taken as the latest `AlertDialog` shown, and pressing
        // its positive button accepts the default params.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView textview1 = activity.findViewById(R.id.textview1);
        // Polls at most 100 times, 100 ms apart, which is about 10 seconds. Each pass runs pending
        // main-looper tasks so that a result posted to the main thread can reach the view. If the
        // text is still empty after that, it is returned empty and the caller's assertion fails.
        for (int i = 0; i < 100 && textview1.getText().length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return textview1;
    }

    @Test
    public void btn3ShowsTheAnswer() throws Exception {
        String shown = pressBtn3(activity).getText().toString();
        // The shown text is also the assertion message, so a failure prints what actually
        // appeared.
        assertTrue(shown, shown.startsWith("code=0, result={\"domain\":\"dl.update.example\",\"ips\":[\"203.0.113.1\""));
    }

    @Test
    public void btn6RepeatsItsBatch() throws Exception {
        activity.findViewById(R.id.btn6).performClick();
        int asked = 0;
        // `getLogsForTag` returns every line logged so far, so `asked` is recounted from zero on
        // each pass. The loop stops at two sightings or after about 10 seconds.
        for (int i = 0; i < 100 && asked < 2; i++) {
            Thread.sleep(100);
            asked = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpDNSProxy")) {
                asked += "HttpDNSProxy [httpdns] domain=www.qq.com".equals(item.msg) ? 1 : 0;
            }
        }
        assertTrue("www.qq.com asked " + asked + " times", asked >= 2);
    }
}
