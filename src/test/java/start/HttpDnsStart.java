package start;

import android.app.AlertDialog;
import android.widget.TextView;

import com.netease.httpdns.MainActivity;
import com.netease.httpdns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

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
        activity.findViewById(R.id.btn3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView textview1 = activity.findViewById(R.id.textview1);
        for (int i = 0; i < 100 && textview1.getText().length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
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
