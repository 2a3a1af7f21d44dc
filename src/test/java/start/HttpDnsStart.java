package start;

import com.netease.httpdns.MainActivity;
import com.netease.httpdns.MainActivityTest;
import com.netease.httpdns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.httpdns.HttpDnsServer;

/**
 * Starts the HTTP-DNS stand-in and the demo screen MainActivity, presses btn2 (init), btn3 (one
 * domain, the dialog's default), btn5, btn6 and btn7 (the batches), prints the answers and shows
 * the screen: mvn -B -q test -Dtest=start.HttpDnsStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpDnsStart {
    @Test
    public void start() throws Exception {
        HttpDnsServer server = new HttpDnsServer("stubs/httpdns-hosts");
        System.setProperty("httpdns.url", "http://127.0.0.1:" + server.startHttp(0) + "/v2/");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn2).performClick();
        MainActivityTest.pressBtn3(activity);
        activity.findViewById(R.id.btn5).performClick();
        activity.findViewById(R.id.btn6).performClick();
        activity.findViewById(R.id.btn7).performClick();
        Thread.sleep(3000);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpDNS")) {
            if (item.msg.contains("code=")) {
                System.out.println("[MainActivity] " + item.msg);
            }
        }
        Screen.show(activity, "httpdns");
        server.stop();
    }
}
