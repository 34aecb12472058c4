// Stand-in for the device side of android.media.audiofx.Visualizer, which Robolectric leaves
// native: the capture size range and the maximum capture rate that a device reports, and the
// waveform captures that reach the data capture listener, while the visualizer is enabled and
// not released, at the rate the listener asked for. Nothing is heard here, so every capture is
// silence: unsigned 8-bit samples at their midpoint, 128.
package com.solvetro.stubs;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {
    private static final int MIN_CAPTURE_SIZE = 128;
    private static final int MAX_CAPTURE_SIZE = 1024;
    private static final int MAX_CAPTURE_RATE_MILLIHERTZ = 20000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            triggerDataCapture();
            handler.postDelayed(this, periodMillis);
        }
    };
    private long periodMillis;

    public ShadowDeviceVisualizer() {
        setSource(new VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 128);
                return Visualizer.SUCCESS;
            }
        });
    }

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {MIN_CAPTURE_SIZE, MAX_CAPTURE_SIZE};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return MAX_CAPTURE_RATE_MILLIHERTZ;
    }

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate,
                                         boolean waveform, boolean fft) {
        periodMillis = rate > 0 ? 1000000L / rate : 0;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Implementation
    @Override
    protected int native_setEnabled(boolean enabled) {
        handler.removeCallbacks(capture);
        if (enabled && periodMillis > 0) {
            handler.postDelayed(capture, periodMillis);
        }
        return super.native_setEnabled(enabled);
    }

    @Implementation
    @Override
    protected void native_release() {
        handler.removeCallbacks(capture);
        super.native_release();
    }
}
