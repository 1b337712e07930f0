/*
 * Checks SoundMeter's recorder life cycle against Robolectric's MediaRecorder shadow. start must
 * set up a recorder on the microphone and leave it recording. stop must release it and clear the
 * meter's private mRecorder field, which the tests read by reflection. The second test swaps in
 * ShadowFailingRecorder, whose start can be made to throw and whose stop always throws. It checks
 * that a failed start leaves no recorder and reads 0, and that a failed stop still ends in a
 * released recorder.
 */
package com.valrevex.zippo2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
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
        // The field name is looked up as a string, so renaming mRecorder in SoundMeter breaks both
        // tests at run time.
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

    /** The device's recorder when the microphone is busy (start fails) or is stopped right after start (stop fails). */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingRecorder extends ShadowMediaRecorder {
        /**
         * Static, so every recorder under this shadow sees it; it is read in start, so it must be
         * set before meter.start.
         */
        static boolean busy;

        @Implementation
        protected void start() {
            if (busy) {
                throw new IllegalStateException("busy");
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            // Throws on every call, so the released state checked below must be reached although
            // stop fails.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShadowFailingRecorder.class)
    public void aRecorderThatFailsToStartOrToStopIsReleased() throws Exception {
        SoundMeter meter = new SoundMeter();
        Field field = SoundMeter.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        ShadowFailingRecorder.busy = true;
        // With busy set, the recorder's start throws; the meter must then hold no recorder and
        // still answer getAmplitude with 0.
        meter.start();
        assertEquals(null, field.get(meter));
        assertEquals(0.0, meter.getAmplitude(), 0);

        ShadowFailingRecorder.busy = false;
        meter.start();
        MediaRecorder recorder = (MediaRecorder) field.get(meter);
        // Shadow.extract gives the ShadowFailingRecorder here, and the cast to its
        // ShadowMediaRecorder base reaches getState.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
        meter.stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
        assertEquals(null, field.get(meter));
    }
}
