/*
 * Drives the CC record channel through `CcHost`, whose `main` and `sdk` objects hold the game's
 * main channel and this SDK. The first test walks through init, login, game login, service start
 * and service stop, checking the props and the `CCRecordConfig` values each step leaves behind.
 * The second test shows that a game login reported by the CC channel itself stores no account.
 * `tearDown` stops the host after each test.
 */
package com.netease.ntunisdk;

import android.content.Intent;

import com.netease.cc.CCRecordManager;
import com.netease.cc.CcHost;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkCCRecordTest {
    private final CcHost host = new CcHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void hostCallsInitLoginGameLoginAndStartService() {
        // The main channel's screen size is set before init and reappears as the video width and
        // height after `ccStartService`.
        host.main.setPropInt("UNISDK_WIDTH", 1280);
        host.main.setPropInt("UNISDK_HEIGHT", 720);
        host.sdk.setPropInt("CC_SHOW_FPS_SETTING", 1);
        host.sdk.setPropInt("CC_DEFAULT_FPS", 24);
        // A one-element array lets the lambda store the init code; -1 remains if the callback
        // never runs.
        final int[] initCode = {-1};
        host.grant();
        host.main.setPropStr("UIN", "player1");
        // `SdkMgr` points at the main channel, whose UIN "player1" becomes the game account at the
        // game-login step. The second test points it at `sdk` instead, and the account stays
        // empty.
        SdkMgr.setInst(host.main);
        host.sdk.setPropStr("APPID", "7");
        host.sdk.init(code -> initCode[0] = code);
        assertEquals(0, initCode[0]);
        assertEquals(1, host.sdk.getPropInt("FEATURE_HAS_CCRECORD", 0));
        assertEquals(1, host.sdk.getPropInt("INNER_MODE_NO_PAY", 0));
        assertEquals(0, host.main.getPropInt("CC_PERFORMANCE", 9));

        host.sdk.login();
        assertEquals("CCRecordUid", host.sdk.getPropStr("UIN"));
        assertEquals("CCRecordSession", host.sdk.getLoginSession());
        assertEquals(Integer.valueOf(0), host.sdk.loginCode);

        host.sdk.notifyGameLoginSuccess();
        assertEquals("player1", CCRecordConfig.getGameAccount(host.app));

        host.sdk.ccStartService();
        // The APPID prop "7", set as a string, is read back as game id 7.
        assertEquals(7, CCRecordConfig.getGameId(host.app));
        assertTrue(CCRecordConfig.isShowVideoFPSSetting(host.app));
        assertEquals(24, CCRecordConfig.getVideoFPS(host.app));
        assertEquals(1280, CCRecordConfig.getVideoWidth(host.app));
        assertEquals(720, CCRecordConfig.getVideoHeight(host.app));
        host.runService();
        assertEquals(1, host.main.getPropInt("CC_WINDOW_STATE", 0));
        assertFalse(host.sdk.isCCRecording());
        assertFalse(host.sdk.isCCRecordMic());

        // Drains the stop that `startService` recorded, so the next `getNextStoppedService`
        // returns the one caused by `ccStopService`.
        shadowOf(host.app).getNextStoppedService(); // startService stops any service first
        host.sdk.ccStopService();
        Intent stopped = shadowOf(host.app).getNextStoppedService();
        assertEquals(RecordFloatWindowService.class.getName(), stopped.getComponent().getClassName());
        assertEquals("4.0.0", CCRecordManager.getSDKVersion(host.app));
    }

    @Test
    public void gameLoginOnAnotherChannelLogsNoCcAccountIn() {
        host.sdk.setPropStr("UIN", "other");
        SdkMgr.setInst(host.sdk);
        host.sdk.notifyGameLoginSuccess();
        // When `SdkMgr`'s instance is the CC channel itself, the stored game account is the empty
        // string.
        assertEquals("", CCRecordConfig.getGameAccount(host.app));
    }
}
