package com.valrevex.zippo2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Robolectric's MediaRecorder records nothing, so its level is always 0: only the recorder's
 * set-up and release can be seen here.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundMeterTest {

    @Test
    public void startRecordsFromTheMicrophoneAndStopReleasesIt() throws Exception {
        SoundMeter meter = new SoundMeter();
        meter.start();
        Field field = SoundMeter.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(meter));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(0.0, meter.getAmplitude(), 0);
        meter.stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(null, field.get(meter));
    }
}
