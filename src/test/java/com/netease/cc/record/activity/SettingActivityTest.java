/*
 * Checks SettingActivity: each choice is saved through CCRecordConfig and applied to the shared
 * CCRecorder at once, the frame-rate group shows only after setVideoFPS turned it on, and closing
 * a screen opened from the floating bar sets the float window flag back to true.
 */
package com.netease.cc.record.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.netease.cc.CCRecordManager;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.screen_record.CCRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Looks up a toggle or radio button by resource name.
     */
    private static CompoundButton button(SettingActivity a, String name) {
        return (CompoundButton) a.findViewById(IdentifierUtil.getViewId(a, name));
    }

    @Test
    public void choicesAreSavedAndPushedToTheRecorder() {
        // This first instance serves only as a Context for setVideoFPS before the screen under
        // test opens.
        SettingActivity boot = Robolectric.setupActivity(SettingActivity.class);
        CCRecordManager.setVideoFPS(boot, true, 15);
        // Cleared here so the end of the test can see destroy set it back.
        RecordFloatWindowService.setNeedFloatWindowFlag(false);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra(SettingActivity.INTENT_KEY_FROM, SettingActivity.INTENT_FROM_BAR)).setup();
        SettingActivity a = c.get();
        CCRecorder recorder = CCRecorder.SharedCCRecorder();
        assertEquals(View.VISIBLE, a.findViewById(IdentifierUtil.getViewId(a, "ccrecord__layout_video_FPS_group")).getVisibility());
        assertTrue(button(a, "ccrecord__standard_sharpness").isChecked());
        assertTrue(button(a, "ccrecord__15_video_FPS").isChecked());
        // The frame rate saved before opening is already applied to the recorder when the screen
        // starts.
        assertEquals(15, recorder.getFps());

        button(a, "ccrecord__high_sharpness").performClick();
        assertEquals(CCRecordConfig.CCVIDEO_QUALITY_HIGH, CCRecordConfig.getSharpness(a));
        assertEquals(CCRecordConfig.CCVIDEO_QUALITY_HIGH, recorder.getQuanlity());
        assertFalse(button(a, "ccrecord__standard_sharpness").isChecked());

        button(a, "ccrecord__24_video_FPS").performClick();
        assertEquals(24, CCRecordConfig.getVideoFPS(a));
        assertEquals(24, recorder.getFps());
        assertFalse(button(a, "ccrecord__15_video_FPS").isChecked());

        // One click flips each toggle from its default: the mic to no audio source, and both
        // mobile network choices to true.
        button(a, "ccrecord__record_mic_toggle").performClick();
        assertEquals(CCRecordConfig.CCVIDEO_AUDIO_SRC_NONE, CCRecordConfig.getRecordAudioSrc(a));
        button(a, "ccrecord__upload_toggle").performClick();
        assertTrue(CCRecordConfig.getUploadUsingMobileNetwork(a));
        button(a, "ccrecord__play_toggle").performClick();
        assertTrue(CCRecordConfig.getPlayUsingMobileNetwork(a));

        // Destroying a screen opened from the bar sets the float window flag to true.
        c.pause().stop().destroy();
        assertTrue(RecordFloatWindowService.getNeedFloatWindowFlag());
    }

    @Test
    public void frameRateHiddenUnlessTheGameTurnedItOn() {
        // With setVideoFPS not called in this test, the frame-rate group stays hidden.
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(View.GONE, a.findViewById(IdentifierUtil.getViewId(a, "ccrecord__layout_video_FPS_group")).getVisibility());
    }
}
