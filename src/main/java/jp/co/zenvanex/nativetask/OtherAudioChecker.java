/*
 * Lets a Unity game learn whether another app is playing music and take audio focus from it.
 * initialize must run first: it stores the AudioManager and registers one broadcast receiver for
 * music-player state actions. Only if RECORD_AUDIO is granted does it also start the AudioAnalyzer
 * visualizer. The receiver forwards "PlayingTrue" or "PlayingFalse" to the Unity object and method
 * given to setCallback. getIsPlayingMusic instead measures the output level through AudioAnalyzer,
 * while stopOtherAudio and enableAudioFocus request or abandon music-stream focus with one shared
 * listener.
 */
package jp.co.zenvanex.nativetask;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

/**
 * All state is static, so the class acts as one shared bridge per process, and no instance is
 * created.
 */
public class OtherAudioChecker {

    /**
     * Guards initialize so that its setup runs only on the first completed call.
     */
    private static boolean isInitialized;
    private static boolean isEnableAudioFocus;
    /**
     * Holds the last "playing" extra from a music broadcast; getIsPlayingMusic does not read it,
     * because it measures the sound directly.
     */
    private static boolean isPlayingMusic;

    /**
     * Set only by initialize, so the audio focus methods need initialize to have run first.
     */
    private static AudioManager audioManager;

    // requestAudioFocusとabandonAudioFocusで同じリスナーを使う
    private static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    /**
     * Empty until setCallback runs, so broadcasts received before then are sent to an empty object
     * and method name.
     */
    private static String gameObjectName = "";
    /**
     * Paired with gameObjectName as the Unity target of every UnitySendMessage call in the
     * receiver.
     */
    private static String methodName = "";

    private static Visualizer visualizer;

    /**
     * It starts as PERMISSION_DENIED, so before initialize runs, getIsPlayingMusic reports false.
     */
    private static int recordAudioPermission = PackageManager.PERMISSION_DENIED;
    /**
     * 初期化
     * @param isDebug ログ出力フラグ
     */
    public static void initialize(boolean isDebug) {
        // A later call returns here, so its isDebug argument is ignored.
        if (isInitialized) return;

        // Set before the first log, so this call's own messages already obey it.
        LogHelper.isDebug = isDebug;
        LogHelper.log("isDebug" + isDebug);

        // AudioManagerの取得
        audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);

        // 音楽の変化
        registerMusicPlayerIntentReceiver();

        // Checked only once; since initialize does not run again, a permission granted later is
        // not seen by getIsPlayingMusic.
        recordAudioPermission = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                Manifest.permission.RECORD_AUDIO);
        // Logs the raw code: PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
        LogHelper.log("recordAudioPermission = " + recordAudioPermission);

        // The visualizer is created only with this permission, and getIsPlayingMusic repeats the
        // same check so that it does not call the analyzer when the visualizer was not started.
        if (recordAudioPermission == PackageManager.PERMISSION_GRANTED) {
            // FFT情報を取得する為のVisualizerを初期化
            AudioAnalyzer.initVisualizer();
        }
        // Set last, after the receiver is registered and the analyzer started.
        isInitialized = true;
    }

    /** Unityへのコールバック設定
     * @param gameName Unityのゲームオブジェクト名
     * @param method Unityのメソッド名
     */
    public static void setCallback(String gameName, String method) {
        // The receiver reads these fields on each broadcast, so a later call redirects every
        // message that follows.
        gameObjectName = gameName;
        methodName = method;
    }

    /** 他アプリの音楽再生状況取得
     * @return 音楽が再生中の場合trueを返す
     */
    public static boolean getIsPlayingMusic() {
        LogHelper.log("getIsPlayingMusic() 1");
        float peakDB;
        if (recordAudioPermission == PackageManager.PERMISSION_GRANTED) {


            // analyzeInstantaneousPeakDB declares InterruptedException for its latch waits; that
            // is the only failure caught here.
            try {
                // Waits for 15 FFT captures. The calling thread can block up to 5 seconds for the
                // visualizer to be created, plus up to 5 more for the captures.
                peakDB =  AudioAnalyzer.analyzeInstantaneousPeakDB(15);
            }
            catch (InterruptedException e)
            {
                LogHelper.log(e.getMessage());
                // An interrupted wait counts as silence, so the method returns false.
                peakDB = Float.NEGATIVE_INFINITY;
            }
        }
        else
        {
            // Without permission no measurement is possible, and the result is false.
            peakDB = Float.NEGATIVE_INFINITY;
        }

        LogHelper.log("getIsPlayingMusic() 2");
        LogHelper.log("peakDB = " + peakDB);
        // -60 dB means a bin magnitude above about 23.2. A real part of 24 gives -59.7 dB and
        // returns true, and 23 gives -60.06 dB and returns false. Negative infinity gives false.
        return (peakDB > -60.0f);
    }

    /**
     * 他アプリの音楽再生を停止
     */
    public static void stopOtherAudio() {
        // Works only by requesting lasting focus on the music stream; whether another app stops
        // depends on how it handles losing focus.
        requestAudioFocus();
    }

    /**
     * AudioFocusの有効/無効設定
     * @param isEnable trueで有効化する
     */
    public static void enableAudioFocus(boolean isEnable) {
        // True requests focus and false abandons it; repeated calls reuse the same listener.
        if (isEnable) {
            // Also reached from stopOtherAudio; calling it again while focus is held passes the
            // same listener again.
            requestAudioFocus();
        } else {
            abandonAudioFocus();
        }
    }

    /**
     * AudioFocusを有効化
     */
    private static void requestAudioFocus() {
        // The listener is made on the first request and passed again on each later one, so
        // abandonAudioFocus releases it. Any focus change sets the flag to true.
        if (audioFocusChangeListener == null) audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                isEnableAudioFocus = true;
            }
        };
        // AUDIOFOCUS_GAIN asks for focus of unbounded duration on the music stream, and that
        // request is what makes other players lose focus.
        audioManager.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * AudioFocusを無効化
     */
    private static void abandonAudioFocus() {
        // Must be the same listener instance that was passed to requestAudioFocus, because the
        // system identifies the focus request by that listener.
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        // Cleared here even when no request is active, so it reads false after any abandon.
        isEnableAudioFocus = false;
    }

    /**
     * Builds one filter of the metachanged, playstatechanged and playbackcomplete actions that
     * many music players broadcast, plus three other track actions. It registers one anonymous
     * receiver for all of them on the current Unity activity.
     */
    private static void registerMusicPlayerIntentReceiver() {
        // Action strings are matched exactly, so an app broadcasting under a name not listed here
        // is not heard.
        final IntentFilter intentFilter = new IntentFilter();


        // 現在再生している音楽の情報が変わった
        intentFilter.addAction("com.android.music.metachanged");
        // 現在再生している音楽が変更された
        intentFilter.addAction("com.android.music.playstatechanged");
        // 現在再生している音楽の再生状況が変わった
        intentFilter.addAction("com.android.music.playbackcomplete");
        // 現在再生している音楽の情報が変わった
        intentFilter.addAction("com.android.mediacenter.metachanged");
        // 現在再生している音楽が変更された
        intentFilter.addAction("com.android.mediacenter.playstatechanged");
        // 現在再生している音楽の再生状況が変わった
        intentFilter.addAction("com.android.mediacenter.playbackcomplete");
        // 現在再生している音楽の情報が変わった(HTC)
        intentFilter.addAction("com.htc.music.metachanged");
        // 現在再生している音楽が変更された(HTC)
        intentFilter.addAction("com.htc.music.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(HTC)
        intentFilter.addAction("com.htc.music.playbackcomplete");
        // 現在再生している音楽の情報が変わった(last fm)
        intentFilter.addAction("fm.last.android.metachanged");
        // 現在再生している音楽が変更された(last fm)
        intentFilter.addAction("fm.last.android.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(last fm)
        intentFilter.addAction("fm.last.android.playbackcomplete");
        // 現在再生している音楽の情報が変わった(samsung)
        intentFilter.addAction("com.sec.android.app.music.metachanged");
        // 現在再生している音楽が変更された(samsung)
        intentFilter.addAction("com.sec.android.app.music.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(samsung)
        intentFilter.addAction("com.sec.android.app.music.playbackcomplete");
        // 現在再生している音楽の情報が変わった(samsung mini)
        intentFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
        // 現在再生している音楽が変更された(samsung mini)
        intentFilter.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(samsung mini)
        intentFilter.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
        // 現在再生している音楽の情報が変わった(sec)
        intentFilter.addAction("com.samsung.sec.metachanged");
        // 現在再生している音楽が変更された(sec)
        intentFilter.addAction("com.samsung.sec.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(sec)
        intentFilter.addAction("com.samsung.sec.playbackcomplete");
        // 現在再生している音楽の情報が変わった(sec android)
        intentFilter.addAction("com.samsung.sec.android.metachanged");
        // 現在再生している音楽が変更された(sec android)
        intentFilter.addAction("com.samsung.sec.android.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(sec android)
        intentFilter.addAction("com.samsung.sec.android.playbackcomplete");
        // 現在再生している音楽の情報が変わった(samsung)
        intentFilter.addAction("com.samsung.music.metachanged");
        // 現在再生している音楽が変更された(samsung)
        intentFilter.addAction("com.samsung.music.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(samsung)
        intentFilter.addAction("com.samsung.music.playbackcomplete");
        // 現在再生している音楽の情報が変わった(samsung)
        intentFilter.addAction("com.samsung.MusicPlayer.metachanged");
        // 現在再生している音楽が変更された(samsung)
        intentFilter.addAction("com.samsung.MusicPlayer.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(samsung)
        intentFilter.addAction("com.samsung.MusicPlayer.playbackcomplete");
        // 現在再生している音楽の情報が変わった(winamp)
        intentFilter.addAction("com.nullsoft.winamp.metachanged");
        // 現在再生している音楽が変更された(winamp)
        intentFilter.addAction("com.nullsoft.winamp.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(winamp)
        intentFilter.addAction("com.nullsoft.winamp.playbackcomplete");
        // 現在再生している音楽の情報が変わった(amazon)
        intentFilter.addAction("com.amazon.mp3.metachanged");
        // 現在再生している音楽が変更された(amazon)
        intentFilter.addAction("com.amazon.mp3.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(amazon)
        intentFilter.addAction("com.amazon.mp3.playbackcomplete");
        // 現在再生している音楽の情報が変わった(miui)
        intentFilter.addAction("com.miui.player.metachanged");
        // 現在再生している音楽が変更された(miui)
        intentFilter.addAction("com.miui.player.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(miui)
        intentFilter.addAction("com.miui.player.playbackcomplete");
        // 現在再生している音楽の情報が変わった(real player)
        intentFilter.addAction("com.real.IMP.metachanged");
        // 現在再生している音楽が変更された(real player)
        intentFilter.addAction("com.real.IMP.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(real player)
        intentFilter.addAction("com.real.IMP.playbackcomplete");
        // 現在再生している音楽の情報が変わった(rdio)
        intentFilter.addAction("com.rdio.android.metachanged");
        // 現在再生している音楽が変更された(rdio)
        intentFilter.addAction("com.rdio.android.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(rdio)
        intentFilter.addAction("com.rdio.android.playbackcomplete");
        // 現在再生している音楽の情報が変わった(apollo music player)
        intentFilter.addAction("com.andrew.apollo.metachanged");
        // 現在再生している音楽が変更された(apollo music player)
        intentFilter.addAction("com.andrew.apollo.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(apollo music player)
        intentFilter.addAction("com.andrew.apollo.playbackcomplete");
        // 現在再生している音楽の情報が変わった(dashclock)
        intentFilter.addAction("gonemad.dashclock.music.metachanged");
        // 現在再生している音楽が変更された(dashclock)
        intentFilter.addAction("gonemad.dashclock.music.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(dashclock)
        intentFilter.addAction("gonemad.dashclock.music.playbackcomplete");
        // 現在再生している音楽が変更された(musicmod = ONE Music Player)
        intentFilter.addAction("com.piratemedia.musicmod.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(musicmod = ONE Music Player)
        intentFilter.addAction("com.piratemedia.musicmod.playbackcomplete");
        // 現在再生している音楽の情報が変わった(musicmod = ONE Music Player)
        intentFilter.addAction("com.piratemedia.musicmod.metachanged");
        // 現在再生している音楽の再生状況が変わった(playerpro = PlayerPro)
        intentFilter.addAction("com.tbig.playerpro.playstatechanged");
        // 現在再生している音楽の情報が変わった(playerpro = PlayerPro)
        intentFilter.addAction("com.tbig.playerpro.metachanged");
        // 現在再生している音楽の再生状況が変わった(playerpro = PlayerPro)
        intentFilter.addAction("com.tbig.playerpro.playbackcomplete");
        // 現在再生している音楽の再生状況が変わった(rockon)
        intentFilter.addAction("org.abrantix.rockon.rockonnggl.playstatechanged");
        // 現在再生している音楽の情報が変わった(rockon)
        intentFilter.addAction("org.abrantix.rockon.rockonnggl.metachanged");
        // 現在再生している音楽の再生状況が変わった(rockon)
        intentFilter.addAction("org.abrantix.rockon.rockonnggl.playbackcomplete");
        // 現在再生している音楽の再生状況が変わった(maxmpz)
        intentFilter.addAction("com.maxmpz.audioplayer.playstatechanged");
        // 現在再生している音楽の情報が変わった(maxmpz)
        intentFilter.addAction("com.maxmpz.audioplayer.metachanged");
        // 現在再生している音楽の再生状況が変わった(maxmpz)
        intentFilter.addAction("com.maxmpz.audioplayer.playbackcomplete");
        // 現在再生している音楽の再生状況が変わった(doubletwist = DoubleTwist)
        intentFilter.addAction("com.doubleTwist.androidPlayer.playstatechanged");
        // 現在再生している音楽の情報が変わった(doubletwist = DoubleTwist)
        intentFilter.addAction("com.doubleTwist.androidPlayer.metachanged");
        // 現在再生している音楽の再生状況が変わった(doubletwist = DoubleTwist)
        intentFilter.addAction("com.doubleTwist.androidPlayer.playbackcomplete");
        // 現在再生している音楽が変更された(Sony Ericsson)
        intentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
        // 現在再生している音楽が変更された(Sony Ericsson)
        intentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
        // 現在再生している音楽の再生状況が変わった(Sony Ericsson)
        intentFilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
        // 現在再生している音楽の情報が変わった(Sony Ericsson)
        intentFilter.addAction("com.sonyericsson.music.metachanged");
        // 現在再生している音楽が変更された(Sony Ericsson)
        intentFilter.addAction("com.sonyericsson.music.playstatechanged");
        // 現在再生している音楽の再生状況が変わった(Sony Ericsson)
        intentFilter.addAction("com.sonyericsson.music.playbackcomplete");
        // 現在再生している音楽が変更された(LG)
        intentFilter.addAction("com.lge.music.playstatechanged");
        // 現在再生している音楽の情報が変わった(LG)
        intentFilter.addAction("com.lge.music.metachanged");
        // 現在再生している音楽の再生状況が変わった(LG)
        intentFilter.addAction("com.lge.music.playbackcomplete");
        // 現在再生している音楽が変更された(KDDI)
        intentFilter.addAction("com.kddi.android.imp.playstatechanged");
        // 現在再生している音楽の情報が変わった(KDDI)
        intentFilter.addAction("com.kddi.android.imp.metachanged");
        // 現在再生している音楽の再生状況が変わった(KDDI)
        intentFilter.addAction("com.kddi.android.imp.playbackcomplete");

        // 音楽関連の通知を受け取る
        UnityPlayer.currentActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // These two actions set the state by their name alone and return before the extra
                // is read.
                if (intent.getAction().equals("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED")) {
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, "PlayingTrue");
                    return;
                }

                // A paused track reports PlayingFalse without reading any extra.
                if (intent.getAction().equals("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED")) {
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, "PlayingFalse");
                    return;
                }

                // Every other action reads the boolean "playing" extra. When it is missing, the
                // default false applies, so a broadcast without it reports PlayingFalse.
                isPlayingMusic = intent.getBooleanExtra("playing", false);
                // Sends the result to the object and method set by setCallback.
                UnityPlayer.UnitySendMessage(gameObjectName, methodName, (isPlayingMusic) ? "PlayingTrue" : "PlayingFalse");
            }
        }, intentFilter);
    }
}
