/*
 * Drives RecordManageActivity against the local server run by CcHost. open starts the host and
 * service, builds the activity and waits for the first toast, which marks the end of the silent
 * login attempt. press clicks a named button on the list's first row; text reads a named label.
 * Tests add a record through the host, then follow each action into the activity it starts, feed
 * results back and check RecordInfo fields, the screen's labels and CCRecordConfig.
 */
package com.netease.cc.record.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cc.CCRecordManager;
import com.netease.cc.CcHost;
import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.Md5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The record list: silent login, login, logout, play, upload, share, comment and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordManageActivityTest {
    private final CcHost host = new CcHost();
    private RecordManageActivity manage;
    /**
     * Kept so a test can recreate the activity and pick up the new instance.
     */
    private ActivityController<RecordManageActivity> controller;

    @After
    public void tearDown() {
        host.stop();
    }

    private void open() throws Exception {
        host.serve().grant().hostStart().runService();
        controller = Robolectric.buildActivity(RecordManageActivity.class).setup();
        manage = controller.get();
        // Any toast ends the wait, so callers then check whether it was the success or failure
        // message.
        CcHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private View find(View parent, String name) {
        // Views are found by resource name through IdentifierUtil rather than by generated ids.
        return parent.findViewById(IdentifierUtil.getViewId(manage, name));
    }

    /** Presses a button of the list's first row. */
    private void press(String name) {
        ListView list = (ListView) find(manage.getWindow().getDecorView(), "ccrecord__recordList");
        // populateItems makes the ListView build its rows so getChildAt(0) is the first record's
        // row.
        shadowOf(list).populateItems();
        find(list.getChildAt(0), name).performClick();
        // Runs the work queued by the click before the test checks what followed.
        CcHost.idle(0);
    }

    private String text(String name) {
        return ((TextView) find(manage.getWindow().getDecorView(), name)).getText().toString();
    }

    @Test
    public void silentLoginThenPlayUploadShareCommentAndDelete() throws Exception {
        open();
        assertEquals(IdentifierUtil.getString(manage, "ccrecord__tip_login_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("player1", text("ccrecord__text_username"));
        assertEquals(View.VISIBLE, find(manage.getWindow().getDecorView(), "ccrecord__text_no_record").getVisibility());

        byte[] bytes = new byte[100000];
        Arrays.fill(bytes, (byte) 7);
        // Adding a record refreshes the list: the empty label hides and the unshared count rises
        // to 1.
        RecordInfo r = host.addRecord("take", bytes);
        assertEquals(View.GONE, find(manage.getWindow().getDecorView(), "ccrecord__text_no_record").getVisibility());
        assertEquals("1", text("ccrecord__text_unshareNum"));

        // Pressing the thumbnail plays the take through a VIEW intent with a file provider content
        // URI.
        press("ccrecord__layout_record_thumbnail");
        Intent play = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content://com.netease.yzs.ccrecord.fileprovider/ccrecord/ccvoice/sdkrecord/take.mp4",
                play.getData().toString());

        press("ccrecord__btn_upload");
        // Upload first opens PublishActivity for a result; it is built from the captured intent to
        // fill in the description.
        Intent publishIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, publishIntent).setup().get();
        ((EditText) publish.findViewById(IdentifierUtil.getViewId(publish, "ccrecord__edit_desc"))).setText("a fight");
        publish.findViewById(IdentifierUtil.getViewId(publish, "ccrecord__btn_publish")).performClick();
        // The returned title is set by the screen, not by the typed text, which goes back as the
        // description.
        assertEquals("2026-01-02 03:04:05", shadowOf(publish).getResultIntent().getStringExtra(AppConstants.RECORD_TITLE));
        // Handing the publish result back to the manage screen is what schedules the upload.
        shadowOf(manage).receiveResult(publishIntent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        CcHost.until(() -> r.state == RecordInfo.FINISHED);
        assertEquals("a fight", r.desc);
        // The record's url is built on the server's base address once the upload finishes.
        assertTrue(r.url.startsWith(host.server.base() + "/video/"));
        assertTrue(Arrays.equals(bytes, host.server.held(Md5.getFileMD5(r.savePath))));
        // A finished upload no longer counts as unshared.
        assertEquals("0", text("ccrecord__text_unshareNum"));

        press("ccrecord__btn_share");
        Intent chooser = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share link is the share base, the record id, and the game type and source
        // parameters; the chooser text must end with it.
        String url = AppConstants.sdk_record_share_url + "/" + r.recordId + "?game_type=7&source=2";
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        // With sharing by game on, the same button sends a broadcast carrying the link and game id
        // instead of opening a chooser.
        CCRecordManager.setShareByGame(manage, true);
        press("ccrecord__btn_share");
        Intent shared = shadowOf(manage.getApplication()).getBroadcastIntents().get(0);
        assertEquals(CCRecordManager.INTENT_ACTION_SHARE_BY_GAME, shared.getAction());
        assertEquals(url, shared.getStringExtra(CCRecordManager.KEY_SHARE_URL));
        assertEquals(7, shared.getIntExtra(CCRecordManager.KEY_SHARE_GAME_ID, 0));

        press("ccrecord__btn_comment");
        assertEquals(Intent.ACTION_VIEW, shadowOf(manage).getNextStartedActivity().getAction());

        press("ccrecord__btn_delete");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // On the delete dialog the negative button confirms; the file is then removed and the
        // empty label shows again.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CcHost.idle(0);
        assertFalse(new File(r.savePath).exists());
        assertEquals(View.VISIBLE, find(manage.getWindow().getDecorView(), "ccrecord__text_no_record").getVisibility());
    }

    @Test
    public void publishResultAfterRecreationKeepsTheScreen() throws Exception {
        open();
        host.addRecord("take", new byte[1000]);
        press("ccrecord__btn_upload");
        Intent publishIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        // recreate destroys the activity and builds a new one; the pending publish result goes to
        // the new instance, which must stay open.
        manage = controller.recreate().get();
        // A hand-built result with only the title and description extras.
        Intent published = new Intent().putExtra(AppConstants.RECORD_TITLE, "t").putExtra(AppConstants.RECORD_DESC, "d");
        shadowOf(manage).receiveResult(publishIntent, Activity.RESULT_OK, published);
        assertFalse(manage.isFinishing());
    }

    @Test
    public void failedSilentLoginThenLoginAndLogout() throws Exception {
        // A player the server does not log in, so the silent login fails and the username label
        // shows the login prompt.
        host.player = "nobody";
        open();
        assertEquals(IdentifierUtil.getString(manage, "ccrecord__tip_login_fail"), ShadowToast.getTextOfLatestToast());
        assertEquals(IdentifierUtil.getString(manage, "ccrecord__login"), text("ccrecord__text_username"));

        find(manage.getWindow().getDecorView(), "ccrecord__layout_login").performClick();
        Intent loginIntent = shadowOf(manage).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(IdentifierUtil.getViewId(login, "ccrecord__edit_account"))).setText("player1");
        ((EditText) login.findViewById(IdentifierUtil.getViewId(login, "ccrecord__edit_password"))).setText("secret1");
        login.findViewById(IdentifierUtil.getViewId(login, "ccrecord__btn_login")).performClick();
        // LoginActivity finishes itself once the login succeeds.
        CcHost.until(login::isFinishing);
        assertTrue(CCRecordConfig.getLoginState(manage));
        assertEquals("player1", CCRecordConfig.getUserNickName(manage));

        // Logged in, the same layout now offers logout; the negative button confirms it.
        find(manage.getWindow().getDecorView(), "ccrecord__layout_login").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CcHost.idle(0);
        assertFalse(CCRecordConfig.getLoginState(manage));
        // Logout empties the token but keeps the game account.
        assertEquals("", CCRecordConfig.getToken(manage));
        assertEquals("nobody", CCRecordConfig.getGameAccount(manage));
        assertEquals(IdentifierUtil.getString(manage, "ccrecord__login"), text("ccrecord__text_username"));
    }
}
