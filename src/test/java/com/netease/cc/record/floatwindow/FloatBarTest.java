/*
 * Checks RecordFloatWindowService and the floating bar it shows, through a CcHost that grants
 * permissions, starts the host and runs the service. Helpers find bar views and strings by
 * resource name; record presses the record button, answers RecordPrepareActivity's capture request
 * with a chosen result and returns the movie path. Tests then check the recorder's settings, the
 * bar's timer and buttons, toasts, and the record list the service's updater holds.
 */
package com.netease.cc.record.floatwindow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.netease.cc.CCRecordManager;
import com.netease.cc.CcHost;
import com.netease.cc.record.activity.RecordManageActivity;
import com.netease.cc.record.activity.RecordPrepareActivity;
import com.netease.cc.record.activity.SettingActivity;
import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.screen_record.CCRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service that shows the floating bar, and the bar's buttons. */
@RunWith(RobolectricTestRunner.class)
public class FloatBarTest {
    private final CcHost host = new CcHost();
    private View bar;

    @Before
    public void setUp() {
        // runService returns the bar's root view, which view() searches.
        bar = host.grant().hostStart().runService();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private View view(String name) {
        return bar.findViewById(IdentifierUtil.getViewId(host.app, name));
    }

    private String text(String name) {
        return IdentifierUtil.getString(host.app, name);
    }

    private String time() {
        return ((android.widget.TextView) view("ccrecord__record_time_text")).getText().toString();
    }

    /** Presses record and answers the capture request; answers the movie path. */
    private String record(int captureResult) {
        // host.click presses the named view on the bar.
        host.click("ccrecord__recordBtn");
        Intent prepare = shadowOf(host.app).getNextStartedActivity();
        assertEquals(RecordPrepareActivity.class.getName(), prepare.getComponent().getClassName());
        // The prepare activity asks for screen capture for a result; captureResult is the answer
        // given back to it.
        Activity activity = Robolectric.buildActivity(RecordPrepareActivity.class, prepare).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, captureResult, new Intent());
        CcHost.idle(0);
        // The prepare activity finishes once it has the answer, whatever the result.
        assertTrue(activity.isFinishing());
        // The movie path travels as an extra of the prepare intent.
        return prepare.getStringExtra(AppConstants.INTENT_KEY_MOVIE_PATH);
    }

    private List<RecordInfo> records() {
        return RecordFloatWindowService.updater(host.app).getRecords();
    }

    @Test
    public void barShowsInTheForegroundOnlyAndGoesWithTheService() {
        assertTrue(RecordFloatWindowManager.getInstance().isFloatWindowShowing());
        // The host's CC_WINDOW_STATE property is 1 while the bar shows and 0 after the service is
        // destroyed.
        assertEquals(1, host.main.getPropInt("CC_WINDOW_STATE", 0));
        assertEquals(View.VISIBLE, view("ccrecord__layout_float_buttons").getVisibility());
        // The expanded buttons collapse on their own after a while.
        CcHost.until(() -> view("ccrecord__layout_float_buttons").getVisibility() == View.GONE);

        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                host.app.getPackageName(), 1, new String[0]);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // A process list marking the app as in the background hides the bar; the same info object
        // is changed in place to bring it back.
        shadowOf(am).setProcesses(Collections.singletonList(info));
        CcHost.until(() -> !RecordFloatWindowManager.getInstance().isFloatWindowShowing());
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        CcHost.until(() -> RecordFloatWindowManager.getInstance().isFloatWindowShowing());

        // Destroying the service removes the bar and resets the window state property.
        host.service.destroy();
        host.service = null;
        assertNull(host.bar());
        assertEquals(0, host.main.getPropInt("CC_WINDOW_STATE", 1));
    }

    @Test
    public void recordTakesTheSavedSettingsTimesAndKeepsATakeOfThreeSeconds() throws Exception {
        // Settings saved before recording are read when the take starts and applied to the shared
        // recorder.
        CCRecordManager.setVideoSize(host.app, 1280, 720);
        CCRecordManager.setVideoFPS(host.app, true, 24);
        CCRecordConfig.saveSharpness(host.app, CCRecordConfig.CCVIDEO_QUALITY_SUPER);
        CCRecordConfig.saveRecordAudioSrc(host.app, CCRecordConfig.CCVIDEO_AUDIO_SRC_MIC);
        String path = record(Activity.RESULT_OK);
        assertTrue(host.sdk.isCCRecording());
        assertTrue(host.sdk.isCCRecordMic());
        CCRecorder recorder = CCRecorder.SharedCCRecorder();
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(24, recorder.getFps());
        assertEquals(CCRecordConfig.CCVIDEO_QUALITY_SUPER, recorder.getQuanlity());
        assertEquals(CCRecordConfig.CCVIDEO_AUDIO_SRC_MIC, recorder.getAudioSource());
        assertEquals("00:00", time());
        // The timer starts at 00:00 and its first tick shows 00:01.
        CcHost.until(() -> !time().equals("00:00"));
        assertEquals("00:01", time());
        // A plain string compare works here because the mm:ss text is zero-padded.
        CcHost.until(() -> time().compareTo("00:03") >= 0);

        // Stopping after three seconds or more keeps the take in the list with the file's size.
        host.click("ccrecord__stopBtn");
        assertFalse(CCRecordManager.isRecording());
        assertEquals(text("ccrecord__toast_stop_record"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, records().size());
        assertEquals(path, records().get(0).savePath);
        assertEquals(new File(path).length(), records().get(0).size);
        // The file written in this setup has a first line naming the size and frame rate it was
        // recorded with.
        assertTrue(Files.readAllLines(new File(path).toPath()).get(0).contains("1280x720 fps=24"));
    }

    @Test
    public void takeUnderThreeSecondsIsDropped() {
        String path = record(Activity.RESULT_OK);
        // The take is listed as soon as recording starts and is removed, file and all, when
        // stopped under three seconds.
        assertEquals(1, records().size());
        host.click("ccrecord__stopBtn");
        assertEquals(text("ccrecord__cancel_record"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, records().size());
        assertFalse(new File(path).exists());
    }

    @Test
    public void refusedCaptureEndsTheTake() {
        // A cancelled capture gives the fail toast, shows the record button again and lists
        // nothing.
        record(Activity.RESULT_CANCELED);
        assertFalse(CCRecordManager.isRecording());
        assertEquals(text("ccrecord__record_fail"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view("ccrecord__recordBtn").getVisibility());
        assertEquals(0, records().size());
    }

    @Test
    public void buttonsOpenTheScreensToggleAndRemove() {
        host.click("ccrecord__uploadBtn");
        assertEquals(RecordManageActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.click("ccrecord__settingBtn");
        // While the float window flag is false the settings button opens nothing.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        RecordFloatWindowService.setNeedFloatWindowFlag(true);
        host.click("ccrecord__settingBtn");
        Intent setting = shadowOf(host.app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals(SettingActivity.INTENT_FROM_BAR, setting.getStringExtra(SettingActivity.INTENT_KEY_FROM));

        // Each tap on the title toggles the buttons between hidden and shown.
        host.click("ccrecord__layout_float_record_title");
        assertEquals(View.GONE, view("ccrecord__layout_float_buttons").getVisibility());
        host.click("ccrecord__layout_float_record_title");
        assertEquals(View.VISIBLE, view("ccrecord__layout_float_buttons").getVisibility());

        shadowOf(host.app).getNextStoppedService(); // startService stops any service first
        // The first remove press only shows a toast; the second stops the service.
        host.click("ccrecord__removeBtn");
        assertEquals(text("ccrecord__toast_cancel_float_window"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.app).getNextStoppedService());
        host.click("ccrecord__removeBtn");
        assertEquals(RecordFloatWindowService.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }
}
