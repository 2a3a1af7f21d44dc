/*
 * Drives the anti-addiction client end to end against a local AasServer, with results sent through
 * the Unity delegate into the shared UnityPlayer.messages list. Each test sends requests through
 * NtAasApi, then polls that list with await and count, which match messages by the text of their
 * event and code fields. assertNothingMoreArrives proves a tick has stopped. setUp clears the list
 * and tearDown stops the heartbeat tick and the server, so messages and timers from one test do
 * not leak into the next.
 */
package com.netease.betasdk.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.betasdk.aas.http.NtAasHttpHelp;
import com.netease.betasdk.aas.main.NtAasMain;
import com.netease.betasdk.aas.protocol.NtAasRequestKickRole;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.aas.AasServer;

@RunWith(RobolectricTestRunner.class)
public class NtAasApiTest {
    AasServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets AasServer take a free port; server.url() then gives the address the client
        // is pointed at.
        server = new AasServer(0, "key", 1);
        NtAasApi.InitServerInfo(NtAasDelegateType.UNITY_DELEGATE, server.url(), true);
        synchronized (UnityPlayer.messages) {
            // Cleared while holding the list's lock, as count and await do when they read it.
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void tearDown() {
        // Stopped before the server, so no heartbeat from this test lands in the list after the
        // next test's setUp has cleared it.
        NtAasMain.getInstance().StopHeartBeatTick();
        server.stop();
    }

    @Test
    public void getInfoStartsHeartbeatsThatReachUnity() throws Exception {
        NtAasApi.SendGetInfoMsg("user", "ses", "key");
        String info = await("aas_info", 200, 1);
        assertTrue(info, info.startsWith("NtAasSDK.HandlerMessage(") && info.contains("\"need_role_enter\":true"));
        // A second 200 heartbeat shows that the tick repeats rather than firing once.
        await("aas_heartbeat", 200, 2);
    }

    @Test
    public void getRequestsCarryTheEncodedMessage() throws Exception {
        // Switches the client to GET; the same 200 info reply shows the encoded message still
        // reaches the server that way.
        NtAasHttpHelp.Init("GET", false, "UTF-8", 5000, 5000);
        NtAasApi.SendGetInfoMsg("user", "ses", "key");
        await("aas_info", 200, 1);
    }

    @Test
    public void backStopsHeartbeatsAndFrontRestartsThem() throws Exception {
        NtAasApi.SendGetInfoMsg("user", "ses", "key");
        await("aas_heartbeat", 200, 1);
        NtAasApi.AppChangeToBack();
        assertNothingMoreArrives();
        NtAasApi.AppChangeToFront();
        // The target is read before waiting: with three heartbeats already counted, it waits for a
        // fourth, so only a heartbeat sent after the return to front passes.
        await("aas_heartbeat", 200, count("aas_heartbeat", 200) + 1);
    }

    @Test
    public void logoutStopsHeartbeatsAndBlocksRequests() throws Exception {
        NtAasApi.SendGetInfoMsg("user", "ses", "key");
        await("aas_heartbeat", 200, 1);
        NtAasApi.Logout("ses");
        NtAasApi.SendKickRoleMsg();
        assertNothingMoreArrives();
        // Zero 200 kick replies shows the kick sent after logout got no successful answer.
        assertEquals(0, count("aas_kick_role", 200));
    }

    @Test
    public void kickedSessionGets414AndStops() throws Exception {
        NtAasApi.SendGetInfoMsg("user", "ses", "key");
        await("aas_heartbeat", 200, 1);
        NtAasApi.SendKickRoleMsg();
        await("aas_kick_role", 200, 1);
        // After the kick, the next heartbeat for the same session comes back 414, and after that
        // nothing more arrives.
        await("aas_heartbeat", 414, 1);
        assertNothingMoreArrives();
    }

    @Test
    public void serverAndTransportErrorsReachTheDelegateAsCodes() throws Exception {
        NtAasApi.SendGetInfoMsg("user", "ses", "wrong");
        await("aas_info", 411, 1);
        NtAasApi.SendGetInfoMsg(null, "ses", "key");
        await("aas_info", 413, 1);
        NtAasApi.SendGetInfoMsg("user", "ses", "key");
        // The overridden request names an event the server does not handle; the reply still
        // arrives under aas_kick_role, the request's own event, with code 412.
        NtAasMain.getInstance().SendMessage(new NtAasRequestKickRole() {
            @Override
            public String MakeUrlParam() {
                return super.MakeUrlParam().replace("aas_kick_role", "aas_unknown");
            }
        });
        await("aas_kick_role", 412, 1);
        // The server answers on this path but not as the AAS endpoint, which the client reports as
        // 10001.
        NtAasApi.InitServerInfo(NtAasDelegateType.UNITY_DELEGATE, server.url().replace("/aas", "/none"), false);
        NtAasApi.SendKickRoleMsg();
        await("aas_kick_role", 10001, 1);
        int port;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection itself fails and the client reports 10000.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        NtAasApi.InitServerInfo(NtAasDelegateType.UNITY_DELEGATE, "http://127.0.0.1:" + port + "/aas", false);
        NtAasApi.SendKickRoleMsg();
        await("aas_kick_role", 10000, 1);
    }

    /** Lets replies in flight arrive, then checks that nothing more reaches Unity for 1.5 s. */
    static void assertNothingMoreArrives() throws InterruptedException {
        Thread.sleep(300);
        int sent = UnityPlayer.messages.size();
        Thread.sleep(1500);
        assertEquals(sent, UnityPlayer.messages.size());
    }

    static int count(String event, int code) {
        int n = 0;
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                // Substring match on the message text: event aas_heartbeat with code 414 needs
                // both "event":"aas_heartbeat" and "code":414 in it.
                if (m.contains("\"event\":\"" + event + "\"") && m.contains("\"code\":" + code)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Waits up to 5 s for the n-th message of this event and code to reach Unity; returns the last. */
    static String await(String event, int code, int n) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, and stops as soon as n matching messages have
        // arrived.
        for (int i = 0; i < 100 && count(event, code) < n; i++) {
            Thread.sleep(50);
        }
        assertTrue("no " + event + " " + code + " in " + UnityPlayer.messages, count(event, code) >= n);
        synchronized (UnityPlayer.messages) {
            String last = null;
            for (String m : UnityPlayer.messages) {
                // Only the event is matched here, not the code: after an aas_info 411 and then a
                // 413, awaiting 413 returns the 413 message because it is the latest aas_info.
                if (m.contains("\"event\":\"" + event + "\"")) {
                    last = m;
                }
            }
            return last;
        }
    }
}
