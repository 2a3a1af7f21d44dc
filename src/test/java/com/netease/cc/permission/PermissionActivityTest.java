/*
 * Runs CCRecordManager.startService under Robolectric with a chosen overlay setting and chosen
 * runtime grants, then acts as the platform toward the PermissionActivity that startService
 * launches. start applies the grants and either builds that page or returns null when the service
 * started directly. answer checks which permission the page asked for, updates the grant and
 * delivers the result. assertServiceStarted checks the started service or the failure toast, and
 * that the page is finishing. Grants live on the application shadow, so within one test a later
 * start still sees earlier grants unless they are denied again.
 */
package com.netease.cc.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.netease.cc.CCRecordManager;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CCRecordManager.startService and the permission page's branches. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * Short aliases for the two runtime permissions the page requests and the two result codes
     * that answer hands back.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private final Application app = RuntimeEnvironment.getApplication();

    /** startService with what is held; answers the permission page it opened, or null when the service started. */
    private Activity start(boolean overlay, String... held) {
        // Sets what Settings.canDrawOverlays reports, which decides whether the page must first
        // send the user to the overlay settings screen.
        ShadowSettings.setCanDrawOverlays(overlay);
        // Grants only add to what is held; with no arguments nothing new is granted and earlier
        // grants stay.
        shadowOf(app).grantPermissions(held);
        CCRecordManager.startService(app, 7);
        // startService either starts the service or starts an activity, and only the next started
        // activity is inspected here.
        Intent next = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start and resume, so the page has already issued its first request
        // or settings intent when it is returned.
        return next == null ? null : Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
    }

    private void answer(Activity page, String permission, int code, int result) {
        // Checks the first requested permission, so a change in the order the page asks in fails
        // here.
        assertEquals(permission, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        if (result == GRANTED) {
            // The grant is made before the callback so that the page's own permission check sees
            // the new state; a denial leaves it ungranted.
            shadowOf(app).grantPermissions(permission);
        }
        // as the platform does before it answers, so the page may ask again
        ReflectionHelpers.setField(page, "mHasCurrentPermissionsRequest", false);
        page.onRequestPermissionsResult(code, new String[]{permission}, new int[]{result});
        // Runs main-looper work posted within the next 300 ms, such as a follow-up request or a
        // finish scheduled after the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void assertServiceStarted(boolean started, Activity page) {
        // getNextStartedService consumes the queue, so each check sees only services started since
        // the previous call.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(started, service != null
                && service.getComponent().getClassName().equals(RecordFloatWindowService.class.getName()));
        if (!started) {
            assertEquals(IdentifierUtil.getString(app, "ccrecord__text_apply_permission_failed"), ShadowToast.getTextOfLatestToast());
        }
        // page is null when startService started the service without opening the permission page.
        assertTrue(page == null || page.isFinishing());
    }

    @Test
    public void everythingHeldStartsTheServiceAtOnce() {
        assertNull(start(true, PHONE, AUDIO));
        assertServiceStarted(true, null);
    }

    @Test
    public void overlayFirstFromTheSettingsScreen() {
        Activity page = start(false, PHONE, AUDIO);
        // With overlay off but both permissions held, the page first asks for the overlay through
        // the settings screen, started for a result.
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED, yet the service starts: the page goes by
        // canDrawOverlays, not by the code returned.
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertServiceStarted(true, page);
    }

    @Test
    public void overlayRefusedFails() {
        Activity page = start(false, PHONE, AUDIO);
        // Overlay is still off, so the same cancelled result counts as a refusal.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertServiceStarted(false, page);
    }

    @Test
    public void oneMissingGrantedOrDenied() {
        // Phone state is held, so audio is the only permission asked for.
        Activity page = start(true, PHONE);
        answer(page, AUDIO, PermissionConstant.REQUEST_CODE_RECORD_AUDIO, GRANTED);
        assertServiceStarted(true, page);

        // With a rationale pending, a denial ends in the failure toast rather than in the app
        // settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        // Takes back the audio grant made earlier in this test, since the same application carries
        // over.
        shadowOf(app).denyPermissions(AUDIO);
        // Phone state is still granted from the first half, so only audio is missing again.
        page = start(true);
        answer(page, AUDIO, PermissionConstant.REQUEST_CODE_RECORD_AUDIO, DENIED);
        assertServiceStarted(false, page);
    }

    @Test
    public void deniedForGoodOffersTheAppSettings() {
        // Phone state is denied with no rationale pending, so the page keeps itself open and shows
        // a dialog instead of finishing.
        Activity page = start(true, AUDIO);
        answer(page, PHONE, PermissionConstant.REQUEST_CODE_PHONE_STATE, DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!page.isFinishing());
        // On this dialog the negative button opens the app's details settings screen.
        dialog.findViewById(IdentifierUtil.getViewId(app, "ccrecord__btn_dialog_negative")).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        assertServiceStarted(false, page);
    }

    @Test
    public void bothMissingAskedOneAfterTheOther() {
        // With nothing held, phone state is asked first and the page stays open until audio is
        // answered.
        Activity page = start(true);
        answer(page, PHONE, PermissionConstant.REQUEST_CODE_PHONE_STATE, GRANTED);
        assertTrue(!page.isFinishing());
        answer(page, AUDIO, PermissionConstant.REQUEST_CODE_RECORD_AUDIO, GRANTED);
        assertServiceStarted(true, page);
    }

    @Test
    public void bothMissingWithRationaleAskedAgain() {
        // A rationale pending for phone state reverses the order: audio is asked first and phone
        // state second.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        Activity page = start(true);
        answer(page, AUDIO, PermissionConstant.REQUEST_CODE_RECORD_AUDIO, GRANTED);
        answer(page, PHONE, PermissionConstant.REQUEST_CODE_PHONE_STATE, GRANTED);
        assertServiceStarted(true, page);
    }
}
