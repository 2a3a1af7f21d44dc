package com.netease.cc;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.floatwindow.RecordFloatBarWindow;
import com.netease.cc.record.floatwindow.RecordFloatWindowManager;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.ntunisdk.SdkCCRecord;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.cc.CcServer;

import static org.robolectric.Shadows.shadowOf;

/** The game's side under Robolectric: the UniSDK host with SdkCCRecord, and the CC server stand-in. */
public class CcHost {
    /** The game's silent-login secret; AppConstants.SDK_SILENT_LOGIN_KEY is its MD5. */
    public static final String SECRET = "YOUR_SILENT_LOGIN_SECRET";

    public final Application app = RuntimeEnvironment.getApplication();
    public final MainChannel main = new MainChannel(app);
    public final SdkCCRecord sdk = new SdkCCRecord(app);
    public CcServer server;
    public ServiceController<RecordFloatWindowService> service;
    /** The game account the player logs in with on the main channel. */
    public String player = "player1";

    /** The main channel's SDK the player logged in with. */
    public static class MainChannel extends SdkBase {
        public MainChannel(android.content.Context ctx) { super(ctx); }
        @Override public void init(com.netease.ntunisdk.base.OnFinishInitListener l) { l.finishInit(0); }
        @Override public void login() { }
        @Override public void logout() { }
        @Override public void upLoadUserInfo() { }
        @Override public void checkOrder(OrderInfo order) { }
        @Override public void openManager() { }
        @Override public String getChannel() { return "netease"; }
        @Override public String getSDKVersion() { return "1"; }
        @Override protected String getUniSDKVersion() { return "1"; }
        @Override public String getLoginSession() { return ""; }
        @Override public void sdkOnRequestPermissionsResult(int c, String[] p, int[] g) { }
        @Override protected void gameLoginSuccess() { }
    }

    /** Starts the CC server with one account (player1 / secret1) and points the SDK at it. */
    public CcHost serve() throws Exception {
        server = new CcServer(SECRET, Collections.singletonMap("player1", "secret1"));
        String base = server.start(0);
        AppConstants.sdk_silent_login_url = base + "/msdk/silentlogin";
        AppConstants.sdk_login_url = base + "/msdk/login";
        AppConstants.sdk_record_upload_state_url = base + "/progress/upload_state";
        AppConstants.sdk_record_share_url = base + "/game";
        return this;
    }

    /** The overlay, phone-state and microphone permissions held, and storage mounted. */
    public CcHost grant() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState("mounted");
        return this;
    }

    /** The host's calls: init, login, the game's login (player on the "netease" channel), ccStartService. */
    public CcHost hostStart() {
        main.setPropStr("UIN", player);
        SdkMgr.setInst(main);
        sdk.setPropStr("APPID", "7");
        sdk.init(code -> { });
        sdk.login();
        sdk.notifyGameLoginSuccess();
        sdk.ccStartService();
        return this;
    }

    /** Runs the service that ccStartService asked for, until its floating bar shows. */
    public View runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(RecordFloatWindowService.class, intent).create().startCommand(0, 1);
        until(() -> RecordFloatWindowManager.getInstance().isFloatWindowShowing());
        return bar();
    }

    public View bar() {
        WindowManager wm = (WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof RecordFloatBarWindow) {
                return view;
            }
        }
        return null;
    }

    public void click(String name) {
        bar().findViewById(IdentifierUtil.getViewId(app, name)).performClick();
        idle(0);
    }

    /** Lets real time pass while the main looper runs what the other threads post to it. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A saved record whose file holds the bytes, as the bar adds a take. */
    public RecordInfo addRecord(String name, byte[] bytes) throws Exception {
        File dir = new File(AppConstants.getDirectory(app) + "/sdkrecord");
        dir.mkdirs();
        RecordInfo r = new RecordInfo();
        r.savePath = new File(dir, name + ".mp4").getAbsolutePath();
        Files.write(new File(r.savePath).toPath(), bytes);
        r.date = "2026-01-02 03:04:05";
        r.title = name;
        RecordFloatWindowService.updater(app).addNewRecord(app, r);
        RecordFloatWindowService.updater(app).updateSize(app, r);
        return r;
    }

    /** Waits (up to 30 s) until the condition holds. */
    public static void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Stops the service (the bar goes) and the server. */
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }
}
