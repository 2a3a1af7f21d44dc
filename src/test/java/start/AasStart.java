package start;

import com.netease.betasdk.aas.NtAasApi;
import com.netease.betasdk.aas.NtAasDelegateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.aas.AasServer;

/**
 * Does the game's part with the anti-addiction client, its test delegate printing what it receives:
 * mvn -B -q test -Dtest=start.AasStart [-Daas.url=http://127.0.0.1:8990/aas -Daas.key=aas-key]
 * Without aas.url it starts the stand-in server itself on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class AasStart {
    @Test
    public void start() throws Exception {
        String url = System.getProperty("aas.url");
        String key = System.getProperty("aas.key", "aas-key");
        AasServer server = url == null ? new AasServer(0, key, 2) : null;
        NtAasApi.InitServerInfo(NtAasDelegateType.TEST_DELEGATE, url == null ? server.url() : url, false);
        say("get info, then heartbeats");
        NtAasApi.SendGetInfoMsg("player1", "session1", key);
        Thread.sleep(5000);
        say("to the back");
        NtAasApi.AppChangeToBack();
        Thread.sleep(3000);
        say("to the front");
        NtAasApi.AppChangeToFront();
        Thread.sleep(1000);
        say("kick");
        NtAasApi.SendKickRoleMsg();
        Thread.sleep(3000);
        say("log out");
        NtAasApi.Logout("session1");
        say("done");
        if (server != null) {
            server.stop();
        }
    }

    static void say(String step) {
        System.out.println("\n=== " + step);
    }
}
