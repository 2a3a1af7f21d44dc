/*
 * Measures how loud the device's audio output is from Visualizer FFT data. initVisualizer builds
 * the Visualizer on a background thread and releases a latch when it is ready.
 * analyzeInstantaneousPeakDB must run after it: it enables capture and waits for a set number of
 * FFT callbacks or a timeout. Each callback, through fftUpdate, raises the shared peakDB and
 * counts down that latch.
 */
package jp.co.zenvanex.nativetask;

import android.media.audiofx.Visualizer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AudioAnalyzer {
    private static Visualizer visualizer;
    private static CountDownLatch countDownLatch;
    private static CountDownLatch visualizerCreated;
    private static float FFT_PEAK_VALUE = (float)(128.0 * Math.sqrt(2.0));
    /**
     * Highest dB value seen since the last reset.
     */
    private static float peakDB = Float.NEGATIVE_INFINITY;

    public static float getPeakDB() {
        return peakDB;
    }

    public static void initVisualizer() {
        visualizerCreated = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Session 0 attaches the Visualizer to the global output mix.
                visualizer = new Visualizer(0);
                visualizer.setEnabled(false);

                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

                // 生値の受け取り
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

                    // fft情報のアップデート
                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        fftUpdate(bytes);
                    }

                    // 波形の情報はいらないので特に処理を記述しない
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate(), false, true);
                visualizerCreated.countDown();
            }
        }).start();
    }

    // --------------------------------------------------------------------
    // fft情報のアップデート
    // --------------------------------------------------------------------
    private static void fftUpdate(byte[] bytes) {
        LogHelper.log("countDownLatch = " + (countDownLatch != null ? String.valueOf(countDownLatch.getCount()) : "null"));

        if (bytes == null) {
            return;
        }

        float dbValue;
        // bytes[0] and bytes[1] hold the real parts of the DC and Nyquist bins, and later bytes
        // are real/imaginary pairs; len counts the pairs.
        int len = bytes.length / 2;
        // i = 1から始める理由は、0の場合直流成分となり音の振幅であるdB値に関係しないから
        for (int i = 1; i < len; i++) {
            double fftValue = Math.sqrt(Math.pow(bytes[2 * i], 2) + Math.pow(bytes[2 * i + 1], 2));

            // Example: real 24 and imaginary 0 give 24/32768*1.414 ≈ 0.00104, about -59.7 dB. The
            // largest byte pair gives about -42.1 dB, and zero magnitude gives negative infinity.
            dbValue = (float) (20 * Math.log10(fftValue / Math.pow(2, 15) * Math.sqrt(2)));

            if (peakDB < dbValue)
                peakDB = dbValue;
        }
        LogHelper.log("peakDB = " + peakDB);
        if(countDownLatch != null)
        {
            countDownLatch.countDown();
        }
    }


    // --------------------------------------------------------------------
    // 出力の有効化
    // --------------------------------------------------------------------
    public static void EnabledVisualizer(boolean enabled)
    {
        if (visualizer != null)
            visualizer.setEnabled(enabled);
    }

    // --------------------------------------------------------------------
    // FFTで計測した音の瞬間ピークの取得
    // --------------------------------------------------------------------
    public static float analyzeInstantaneousPeakDB(int captureCount) throws InterruptedException {

        // The latch and the peak are reset before capture starts, so the result covers only this
        // measurement.
        countDownLatch = new CountDownLatch(captureCount);
        peakDB = Float.NEGATIVE_INFINITY;
        // A call right after initVisualizer waits until its thread has set the visualizer up.
        visualizerCreated.await(5L, TimeUnit.SECONDS);

        // 出力の有効化
        visualizer.setEnabled(true);
        // If fewer callbacks arrive within 5 seconds, the peak gathered so far is returned, or
        // negative infinity if there was none.
        countDownLatch.await(5L, TimeUnit.SECONDS);
        // Disabling capture stops callbacks between measurements.
        visualizer.setEnabled(false);

        // ピーク値を返す.
        return peakDB;
    }
}
