package com.netease.betasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.netease.betakit.R;
import com.netease.betasdk.api.NativeBetaSdkDelegate;
import com.netease.betasdk.api.NtBetaSdkDefaultDelegate;
import com.netease.betasdk.api.NtSysBetaSdkDelegate;
import com.netease.betasdk.data.NtBetaGameData;
import com.netease.betasdk.dctool.DctoolBase;
import com.netease.betasdk.serverlist.NtServerList;
import com.netease.betasdk.utils.NtBetaUtil;
import com.netease.betasdk.utils.NtStringUtil;
import com.netease.unisdk.dctool.unisdkdctool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BetaSdkTest {

    @Test
    public void mainActivityStartsWithDrawerMenuAndServerList() {
        NtServerList.instance = null;
        NtMainActivity activity = Robolectric.setupActivity(NtMainActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        assertTrue("the drawer toggle sits on the toolbar", toolbar.getNavigationIcon() != null);
        assertEquals("ma88", NtBetaGameData.Instance().product);
        assertSame(NtSysBetaSdkDelegate.Instance(), NtServerList.getInstance().delegate);
        assertEquals("https://serverlist.example/obt_serverlist", NtServerList.getInstance().developUrl);
        assertTrue("develop mode follows the log flag", NtServerList.getInstance().isDevelopMode);

        shadowOf(Looper.getMainLooper()).idle();
        MenuItem settings = toolbar.getMenu().findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(settings));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse("back closes the open drawer", drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_camera)));
        settle(drawer);
        assertFalse("a navigation item closes the drawer", drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        assertTrue("back with the drawer closed leaves", activity.isFinishing());
    }

    /** Runs the drawer's slide to its end: nothing draws under Robolectric, so nothing else does. */
    static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getDelegateFollowsTheSystemUiSetting() {
        NtBetaSdk.SetUseSystemUI(false);
        assertSame(NativeBetaSdkDelegate.Instance(), NtBetaSdkAPI.GetDelegate());
        NtBetaSdk.SetUseSystemUI(true);
        assertSame(NtSysBetaSdkDelegate.Instance(), NtBetaSdkAPI.GetDelegate());
    }

    @Test
    public void gameDataGoesIntoEachDctoolRecord() {
        NtBetaSdkAPI.SetUserData("u1", "Alice");
        NtBetaSdkAPI.SetGameGroup("g7");
        NtBetaSdkAPI.SetServerInfo("http://list", "S1", "127.0.0.1", 4001);
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("reason", "timeout");
        props.put("skipped", null);
        NtBetaSdk.DEV_MODE = true;
        unisdkdctool.lastRecord = null;
        DctoolBase.startRecord(DctoolBase.NtSceneConnectToServerFailed, DctoolBase.StartType_Connecting_Server, props, null);
        assertNull("nothing is sent in DEV_MODE", unisdkdctool.lastRecord);

        NtBetaSdk.DEV_MODE = false;
        DctoolBase.startRecord(DctoolBase.NtSceneConnectToServerFailed, DctoolBase.StartType_Connecting_Server, props, "http://patch");
        NtBetaSdk.DEV_MODE = true;
        assertEquals("{groupId=g7, userName=Alice, userId=u1, serverName=S1, serverIP=127.0.0.1, serverPort=4001, "
                + "serverListURL=http://list, patchListURL=null, patchURL=http://patch, reason=timeout, startType=3, scene=4}",
                unisdkdctool.lastRecord.toString().replaceAll("product=[^,]*, |channel=[^,]*, ", ""));
    }

    @Test
    public void patchProgressDialogShowsClosesAndShowsRetry() {
        Robolectric.setupActivity(NtMainActivity.class);
        NtSysBetaSdkDelegate delegate = NtSysBetaSdkDelegate.Instance();
        delegate.patchListDidDownload(50, 400, 2048);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(12, dialog.getProgress());
        assertEquals("资源更新中（2.00KB/s）", shadowOf(dialog).getMessage().toString());

        delegate.patchListUpdateFinish(false, "err", 1, "detail");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败，是否重试？", shadowOf(dialog).getMessage().toString());
        delegate.patchListUpdateFinish(true, "", 0, "");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void defaultDelegateHandsTheCallbackJsonToSendMessage() throws Exception {
        final String[] sent = new String[1];
        new NtBetaSdkDefaultDelegate() {
            @Override
            public void SendMessage(String strMessage) { sent[0] = strMessage; }
        }.callback("onPatch", 5);
        JSONObject json = new JSONObject(sent[0]);
        assertEquals("onPatch", json.getString("callback"));
        assertEquals(5, json.getInt("data"));
    }

    @Test
    public void utilHelpersWorkOnFilesTextAndPackage() throws Exception {
        NtBetaSdkAPI.SetMainActivity(Robolectric.setupActivity(android.app.Activity.class));
        assertEquals("4.5.20", NtBetaUtil.getVersionName());
        assertEquals("127", NtBetaUtil.getVersionCode());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NtBetaUtil.md5("abc"));

        File dir = Files.createTempDirectory("betakit").toFile();
        String sub = dir + "/a/b/";
        assertTrue(NtBetaUtil.createDir(sub));
        assertTrue(NtStringUtil.writeToFile("abc", sub + "f.txt"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NtBetaUtil.fileMd5(sub + "f.txt"));
        assertEquals(3, NtBetaUtil.getFileSize(sub + "f.txt"));
        assertEquals("abc", NtStringUtil.StringFromFile(NtStringUtil.joinFilePath(sub, "f.txt")));
        assertTrue(NtBetaUtil.moveFile(sub + "f.txt", dir + "/c/g.txt"));
        assertFalse(NtBetaUtil.existFile(sub + "f.txt"));
        assertEquals("g.txt", NtStringUtil.getFileName(dir + "/c/g.txt"));
        String asset = NtBetaUtil.readAssetsText("httpdns_config.json");
        assertTrue(NtBetaUtil.CopyAssets("httpdns_config.json", dir + "/c/cfg.json"));
        assertEquals(asset, NtStringUtil.StringFromFile(dir + "/c/cfg.json"));
        assertFalse("a missing asset fails", NtBetaUtil.CopyAssets("missing.json", dir + "/c/m.json"));
        assertEquals("1.5KB", NtBetaUtil.calculationDataWithBytes(1536));
        assertEquals("2.00MB", NtStringUtil.calculationDataWithBytes(2 * 1024 * 1024));
        assertTrue("a subfolder was removed", NtBetaUtil.delAllFile(dir.getPath()));
        assertTrue(NtBetaUtil.deleteDir(dir.getPath()));
        assertFalse(NtBetaUtil.existDir(dir.getPath()));
    }
}
