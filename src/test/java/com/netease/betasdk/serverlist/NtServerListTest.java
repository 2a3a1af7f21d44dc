/*
 * Tests server-list matching through NtBetaSdkAPI against a local HTTP server that serves the JSON
 * held in body at /list and counts downloads. setUp resets the NtServerList and ServerListDialog
 * singletons and gives the SDK a fresh activity. Each test then edits body, calls init and
 * MatchServer, and waits in awaitReports for the lines the recording delegate appends. Publish
 * mode reports the match directly. Develop mode shows a selector dialog, which awaitSelector waits
 * for by running the main looper. The chosen server id is remembered in shared preferences under
 * key_ntserverlist.
 */
package com.netease.betasdk.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.netease.betasdk.NtBetaSdkAPI;
import com.netease.betasdk.utils.NtBetaUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NtServerListTest {
    HttpServer server;
    String body;
    final AtomicInteger downloads = new AtomicInteger();
    final List<String> reports = new ArrayList<String>();
    String url;

    @Before
    public void setUp() throws Exception {
        // Read fresh for each test, because serve and some tests overwrite body.
        body = new String(Files.readAllBytes(Paths.get("stubs/serverlist.json")), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads body on each request, so changing body before a download changes the
        // list the client receives.
        server.createContext("/list", exchange -> {
            downloads.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
        // Both singletons are static; nulling them makes each test build a new list and wait for
        // its own dialog.
        NtServerList.instance = null;
        ServerListDialog.dialog = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NtBetaSdkAPI.SetMainActivity(activity);
        NtBetaSdkAPI.InitSdk(false, "ma88");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** InitServerList as the game calls it, with a delegate that records what it is told. */
    void init(String listUrl, int cacheSeconds, boolean develop) {
        NtBetaSdkAPI.InitServerList(cacheSeconds, listUrl, listUrl);
        // Set after InitServerList, on the instance it configured. With develop true, MatchServer
        // shows the selector, and the reports only come after a pick.
        NtServerList.getInstance().isDevelopMode = develop;
        NtServerList.getInstance().delegate = new NtServerListDelegate() {
            // The lines read like data:2 followed by result:200 for a matched server.
            public void ServerListMatchData(String strData) { report("data:" + strData); }
            public void ServerListMatchResult(int code, String msg) { report("result:" + code); }
        };
    }

    void report(String line) {
        synchronized (reports) {
            reports.add(line);
            // notifyAll wakes awaitReports as soon as a line lands.
            reports.notifyAll();
        }
    }

    List<String> awaitReports(int count) throws InterruptedException {
        synchronized (reports) {
            long end = System.currentTimeMillis() + 10000;
            // Waits in 100 ms slices for up to 10 s. On timeout it still returns what arrived, so
            // the assertion shows the partial list.
            while (reports.size() < count && System.currentTimeMillis() < end) {
                reports.wait(100);
            }
            // Returns a copy, so later reports cannot change what the caller compares.
            return new ArrayList<String>(reports);
        }
    }

    /** Keeps only the servers with the given ids. */
    void serve(String... ids) throws Exception {
        JSONObject all = new JSONObject(body);
        JSONObject kept = new JSONObject();
        for (String id : ids) {
            // JSONObject.get throws if an id is missing from the current body, so serve can only
            // narrow the list it holds.
            kept.put(id, all.get(id));
        }
        body = kept.toString();
    }

    AlertDialog awaitSelector() throws InterruptedException {
        // Up to 200 turns of 50 ms, about 10 s, idling the main looper each turn so the dialog
        // posted there gets created.
        for (int i = 0; i < 200 && ServerListDialog.dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the selector shows", ServerListDialog.dialog);
        return ServerListDialog.dialog;
    }

    @Test
    public void publishModeMatchesReportsAndRemembersThePlatformServer() throws Exception {
        init(url, 300, false);
        NtBetaSdkAPI.MatchServer();
        assertEquals("[data:2, result:200]", awaitReports(2).toString());
        assertEquals("Android 4.5.20", NtBetaSdkAPI.GetServerConfig("name"));
        assertEquals("4002", NtBetaSdkAPI.GetServerConfig("port"));
        // An unknown key reads as an empty string, not null.
        assertEquals("", NtBetaSdkAPI.GetServerConfig("missing"));
        // The matched server's id is saved, here 2.
        assertEquals(2, NtBetaUtil.GetSharedPreferences().getInt("key_ntserverlist", 0));
    }

    @Test
    public void matchPrioritiesSkipDevelopServersInPublishMode() throws Exception {
        serve("1", "3", "4");
        init(url, 300, false);
        NtBetaSdkAPI.MatchServer();
        assertEquals("channel server over the common one; develop-only skipped", "[data:3, result:200]", awaitReports(2).toString());

        // Restores the full list, since serve only filters whatever body currently holds.
        body = new String(Files.readAllBytes(Paths.get("stubs/serverlist.json")), StandardCharsets.UTF_8);
        serve("1", "4");
        // Cleared so that awaitReports counts only this second match.
        reports.clear();
        init(url, 300, false);
        NtBetaSdkAPI.MatchServer();
        assertEquals("[data:1, result:200]", awaitReports(2).toString());
    }

    @Test
    public void listWithoutAMatchOrThatDoesNotParseReportsMinusOne() throws Exception {
        serve("4");
        init(url, 300, false);
        NtBetaSdkAPI.MatchServer();
        assertEquals("only a develop server, skipped in publish mode", "[result:-1]", awaitReports(1).toString());

        // A list that fails to parse gives the same -1 as a list with no match.
        body = "{\"1\": {\"name\": \"Common\", \"platform\": 0}}";
        reports.clear();
        init(url, 300, false);
        NtBetaSdkAPI.MatchServer();
        assertEquals("a number where a string belongs", "[result:-1]", awaitReports(1).toString());
    }

    @Test
    public void listIsKeptForTheCacheTime() throws Exception {
        init(url, 300, false);
        NtBetaSdkAPI.MatchServer();
        awaitReports(2);
        NtBetaSdkAPI.MatchServer();
        // The second match adds two more lines without a second download.
        assertEquals(4, awaitReports(4).size());
        assertEquals(1, downloads.get());

        // Ages the list past the 300 s cache given to init: moving it back 301000 ms exceeds the
        // 300000 ms limit.
        NtServerList.getInstance().updateTime -= 301 * 1000;
        NtBetaSdkAPI.MatchServer();
        awaitReports(6);
        assertEquals("expired list is downloaded again", 2, downloads.get());
    }

    @Test
    public void failedDownloadIsReportedToTheDelegate() throws Exception {
        // Stopping the server first makes the download fail: the delegate gets code 0 with no data
        // line, and config lookups stay empty.
        server.stop(0);
        init(url, 300, false);
        NtBetaSdkAPI.MatchServer();
        assertEquals("[result:0]", awaitReports(1).toString());
        assertEquals("", NtBetaSdkAPI.GetServerConfig("name"));
    }

    @Test
    public void developModeSelectorMarksTheRememberedServerAndReportsThePick() throws Exception {
        // Preset so the selector should check server 3 before any match has run.
        NtBetaUtil.GetSharedPreferencesEditor().putInt("key_ntserverlist", 3).commit();
        init(url, 300, true);
        NtBetaSdkAPI.MatchServer();
        AlertDialog dialog = awaitSelector();
        ListView list = dialog.getListView();
        List<ServerInfo> servers = NtServerList.getInstance().serverList;
        assertEquals(4, list.getCount());
        int marked = list.getCheckedItemPosition();
        assertEquals(3, servers.get(marked).serverId);

        // The order of serverList need not follow the ids, so the row for server 4 is found by
        // scanning.
        int pick = 0;
        while (servers.get(pick).serverId != 4) {
            pick++;
        }
        shadowOf(list).performItemClick(pick);
        // The click's work is posted to the main looper; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[data:4, result:200]", awaitReports(2).toString());
        assertEquals(4, NtBetaUtil.GetSharedPreferences().getInt("key_ntserverlist", 0));
        assertTrue(!dialog.isShowing());

        // Cleared so that awaitSelector waits for the new dialog rather than returning the
        // dismissed one.
        ServerListDialog.dialog = null;
        NtBetaSdkAPI.ShowServerListDialog();
        ListView again = awaitSelector().getListView();
        // The reopened selector now checks server 4, the pick saved above.
        assertEquals(4, servers.get(again.getCheckedItemPosition()).serverId);
    }
}
