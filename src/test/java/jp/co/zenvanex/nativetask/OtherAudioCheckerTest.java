/*
 * Tests a plug-in that reports other apps' audio to Unity in three ways: music-player broadcasts
 * forwarded as callbacks, an FFT check through a `Visualizer` held in `AudioAnalyzer`'s static
 * field, and audio focus. `DeviceVisualizer` supplies a device's capture limits and can hold
 * visualizer creation on a latch to act like a slow device. The plug-in's state is static, so
 * `setUp` resets it by reflection before every test. `measure` runs a capture thread that feeds
 * one FFT bin while `getIsPlayingMusic` blocks the test thread.
 */
package jp.co.zenvanex.nativetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.Parcel;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtherAudioCheckerTest.DeviceVisualizer.class)
public class OtherAudioCheckerTest {
    /** Robolectric's visualizer with the capture limits a device reports (its own leave them null). */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // A capture size range of 128 to 1024; the Android API states the maximum capture rate
            // below in millihertz.
            return new int[] {128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }

        /** When set, creating a visualizer waits for it, as on a slow device. */
        static volatile CountDownLatch creation;

        @Implementation
        protected int native_setup(Object effect, int session, int[] id, Parcel attribution) throws InterruptedException {
            if (creation != null) {
                creation.await();
            }
            return Visualizer.SUCCESS;
        }
    }

    Activity activity;

    @Before
    public void setUp() {
        // Unity loads the plug-in once per process; each test here is a fresh start.
        ReflectionHelpers.setStaticField(OtherAudioChecker.class, "isInitialized", false);
        ReflectionHelpers.setStaticField(AudioAnalyzer.class, "visualizer", null);
        // Clears the latch so one test's slow creation cannot carry into the next.
        DeviceVisualizer.creation = null;
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
    }

    @Test
    public void playerBroadcastsReachUnity() {
        OtherAudioChecker.initialize(true);
        OtherAudioChecker.setCallback("Audio", "OnPlaying");
        // Traced against the expected list: "playing" true and false give PlayingTrue and
        // PlayingFalse, and metachanged without the extra gives PlayingFalse. The Sony actions
        // decide by action: TRACK_STARTED gives PlayingTrue, and PAUSED gives PlayingFalse even
        // with `playing=true`.
        send(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
        send(new Intent("com.miui.player.playstatechanged").putExtra("playing", false));
        send(new Intent("com.android.music.metachanged"));
        send(new Intent("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED"));
        send(new Intent("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED").putExtra("playing", true));
        assertEquals(Arrays.asList("Audio.OnPlaying(PlayingTrue)", "Audio.OnPlaying(PlayingFalse)",
                "Audio.OnPlaying(PlayingFalse)", "Audio.OnPlaying(PlayingTrue)", "Audio.OnPlaying(PlayingFalse)"),
                UnityPlayer.messages);
    }

    @Test
    public void playingMusicIsAnFftPeakAboveMinus60dB() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        OtherAudioChecker.initialize(false);
        // A magnitude of 100 in the fed bin counts as music and 10 does not; the test name places
        // the threshold at -60 dB.
        assertTrue(measure(100));
        assertFalse(measure(10));
    }

    @Test
    public void measuringWhileTheVisualizerIsBeingCreatedWaitsForIt() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The latch is set before `initialize`, so creation blocks until another thread releases
        // it after 0.3 s. `measure` must still return true, so `getIsPlayingMusic` waits for the
        // visualizer instead of answering early.
        final CountDownLatch creation = DeviceVisualizer.creation = new CountDownLatch(1);
        OtherAudioChecker.initialize(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LockSupport.parkNanos(300000000L);
                creation.countDown();
            }
        }).start();
        assertTrue(measure(100));
    }

    @Test
    public void withoutPermissionNothingIsMeasured() throws Exception {
        OtherAudioChecker.initialize(false);
        assertFalse(OtherAudioChecker.getIsPlayingMusic());
        // Gives any background setup time to run, so a null visualizer afterwards means none was
        // created.
        Thread.sleep(300);
        assertNull(ReflectionHelpers.getStaticField(AudioAnalyzer.class, "visualizer"));
    }

    @Test
    public void audioFocusIsRequestedAndAbandonedOnTheMusicStream() {
        OtherAudioChecker.initialize(false);
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        OtherAudioChecker.stopOtherAudio();
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
        OtherAudioChecker.enableAudioFocus(false);
        // Abandoning focus must use the same listener object that the request registered.
        assertSame(request.listener, audio.getLastAbandonedAudioFocusListener());
    }

    void send(Intent intent) {
        activity.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper; idling after each send keeps the callbacks
        // in send order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls getIsPlayingMusic while the output (the visualizer's source) carries one FFT bin of this
     * magnitude, capturing whenever the plug-in has the visualizer enabled.
     */
    public static boolean measure(final int magnitude) throws Exception {
        // Set once `getIsPlayingMusic` returns; it ends both loops of the capture thread.
        final AtomicBoolean done = new AtomicBoolean();
        Thread capture = new Thread(new Runnable() {
            @Override
            public void run() {
                Visualizer output = null;
                // initVisualizer's thread sets the listener last.
                while (!done.get() && (output == null
                        || ReflectionHelpers.getField(Shadow.extract(output), "captureListener") == null)) {
                    LockSupport.parkNanos(1000000);
                    output = ReflectionHelpers.getStaticField(AudioAnalyzer.class, "visualizer");
                }
                // No visualizer was created, for example without permission, so there is nothing
                // to feed.
                if (output == null) {
                    return;
                }
                ShadowVisualizer shadow = Shadow.extract(output);
                shadow.setSource(new ShadowVisualizer.VisualizerSource() {
                    @Override
                    public int getFft(byte[] fft) {
                        // In Android's FFT layout, `fft[0]` and `fft[1]` hold the DC and Nyquist
                        // real parts, so `fft[2]` is the real part of the first non-DC bin.
                        fft[2] = (byte) magnitude;
                        return Visualizer.SUCCESS;
                    }
                });
                while (!done.get()) {
                    try {
                        // Captures only while enabled. The visualizer can be disabled between the
                        // check and the trigger, and the resulting `IllegalStateException` is
                        // ignored.
                        if (output.getEnabled()) {
                            shadow.triggerDataCapture();
                        }
                    } catch (IllegalStateException disabledMeanwhile) {
                    }
                    LockSupport.parkNanos(1000000);
                }
            }
        });
        capture.start();
        try {
            return OtherAudioChecker.getIsPlayingMusic();
        } finally {
            done.set(true);
            // Joining ensures the capture thread has stopped before the next test resets the
            // static state.
            capture.join();
        }
    }
}
