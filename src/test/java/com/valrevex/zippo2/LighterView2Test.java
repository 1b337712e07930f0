/*
 * Robolectric tests of LighterView2's gestures, sensors and saved settings. An upward fling opens
 * the lid and a stroke off the flint wheel lights the flame. A shake toggles the lid except in
 * concert mode, a tilt picks the flame animation by its band, and a sideways jolt makes the flame
 * wave. The helpers send touch events to the activity and accelerometer readings through the
 * shadow sensor manager. The field x keeps the last sideways reading so steady() can repeat it.
 * Some handlers go by the wall clock, so the tests sleep in real time as well as idling the main
 * looper.
 */
package com.valrevex.zippo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LighterView2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * A single sensor instance is both added to the manager and used to build every event, so the
     * events reach the listeners registered for it.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ActivityController<LighterView2> controller;
    private LighterView2 lighter;
    /**
     * This is the last sideways value sent, which steady() repeats; a test that sends readings
     * directly has to reset it by hand.
     */
    private float x;

    @Before
    public void giveTheDeviceAnAccelerometer() {
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Starts the lighter and lets its splash fade out, as the device's clock would. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(LighterView2.class).setup();
        lighter = controller.get();
        Animation splash = lighter.findViewById(R.id.splash).getAnimation();
        // The first call starts the splash animation at time 0 and the second lands well past its
        // end, so it finishes without waiting.
        splash.getTransformation(0, new Transformation());
        splash.getTransformation(10000, new Transformation());
        Thread.sleep(600); // the shake and tilt handlers wait on the wall clock after start
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends accelerometer readings: sideways x, upright y = g cos, z 0. */
    private void accelerate(float... xs) {
        for (float value : xs) {
            x = value;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {value, 9.8f, 0}).build());
        }
    }

    private void steady() {
        // Ten equal readings give the shake and tilt handlers a settled baseline before the next
        // jolt.
        for (int i = 0; i < 10; i++) {
            accelerate(x);
        }
    }

    private boolean isLidOpen() {
        // The main looper is idled 600 ms so the lid animation can finish; an open lid is rotated
        // to exactly -130 degrees.
        idle(600);
        return lighter.findViewById(R.id.lighter_top).getRotation() == -130f;
    }

    private void touch(int action, float tx, float ty) {
        long now = SystemClock.uptimeMillis();
        lighter.dispatchTouchEvent(MotionEvent.obtain(now, now, action, tx, ty, 0));
    }

    private int background(int id) {
        return shadowOf(lighter.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void fling(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        lighter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // The move events fill in four evenly spaced points, 10 ms apart, before the up event at
        // 50 ms. fling(150, 400, 150, 250) passes y = 370, 340, 310, 280 and ends at 250: a 150 px
        // upward stroke.
        for (int i = 1; i <= 4; i++) {
            lighter.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        lighter.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Lid open, a downward stroke off the flint wheel. */
    private void light() {
        // This opens the lid first, then strokes down from (185, 170) to (185, 240) past the flint
        // wheel.
        fling(150, 400, 150, 250);
        touch(MotionEvent.ACTION_DOWN, 185, 170);
        touch(MotionEvent.ACTION_MOVE, 185, 240);
        idle(50);
    }

    @Test
    public void anUpwardFlingOpensTheLidAndAStrokeOffTheWheelLightsTheFlame() throws Exception {
        open();
        assertFalse(isLidOpen());
        fling(150, 400, 150, 250);
        assertTrue(isLidOpen());
        touch(MotionEvent.ACTION_DOWN, 185, 170);
        touch(MotionEvent.ACTION_MOVE, 185, 240);
        idle(50);
        // When the flame lights, the flame view runs the start animation and the flint view runs
        // the spark.
        assertEquals(R.drawable.l_start_animation, background(R.id.simple_anim));
        assertEquals(R.drawable.spark_animation, background(R.id.flint_fire));
    }

    @Test
    public void aStrokeOnTheClosedLighterLightsNothing() throws Exception {
        open();
        touch(MotionEvent.ACTION_DOWN, 185, 170);
        touch(MotionEvent.ACTION_MOVE, 185, 240);
        idle(50);
        // The same stroke on a closed lid leaves only the grill drawable with no flint.
        assertEquals(R.drawable.grill_noflint, background(R.id.simple_anim));
    }

    @Test
    public void aShakeTogglesTheLidButNotInConcertMode() throws Exception {
        open();
        steady();
        // A jolt to x = 15 after a steady baseline opens the lid. The return to 0, a fresh
        // baseline and a 300 ms wait let the second jolt count as a new shake, which closes the
        // lid again.
        accelerate(15);
        assertTrue(isLidOpen());
        accelerate(0);
        steady();
        Thread.sleep(300);
        accelerate(15);
        assertFalse(isLidOpen());

        // The lock button turns on concert mode, and the same shake then leaves the lid closed.
        lighter.findViewById(R.id.lock_button).performClick();
        accelerate(0);
        steady();
        Thread.sleep(300);
        accelerate(15);
        assertFalse(isLidOpen());
    }

    @Test
    public void aTiltPicksTheFlameByItsBandAndASidewaysJoltMakesItWave() throws Exception {
        open();
        light();
        steady();
        // tilting slowly to the left: orientation about 50 degrees, the 45 band
        for (float value = 0; value >= -7.5f; value -= 0.5f) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {value, (float) Math.sqrt(96 - value * value), 0}).build());
        }
        assertEquals(R.drawable.n45_animation, background(R.id.simple_anim));
        // The loops send readings directly, so x is reset here to 0, the last value the next loop
        // sends, and the following steady() repeats it.
        x = 0;
        for (float value = -7.5f; value <= 0; value += 0.5f) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {value, (float) Math.sqrt(96 - value * value), 0}).build());
        }
        assertEquals(R.drawable.vert_animation, background(R.id.simple_anim));
        steady();
        // A sideways jolt of 4 on an upright, lit lighter switches to the waving animation and
        // leaves the lid open.
        accelerate(4);
        assertEquals(R.drawable.simple_animation, background(R.id.simple_anim));
        assertTrue(isLidOpen());
    }

    @Test
    public void theMicAndLockButtonsToggleAndAreSavedOnStop() throws Exception {
        open();
        lighter.findViewById(R.id.mic_button).performClick();
        lighter.findViewById(R.id.lock_button).performClick();
        assertEquals(R.drawable.mic_off_reg, background(R.id.mic_button));
        assertEquals(R.drawable.lock_locked_reg, background(R.id.lock_button));
        // Stopping the activity saves the mic as off and concert mode as on.
        controller.pause().stop();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Constants.KEY_MIC_ENABLED, true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Constants.KEY_CONCERT_MODE, false));
        // concert mode keeps the accelerometer while stopped, but not past the end
        assertTrue(shadowOf(sensors).hasListener(lighter.mSensorListener));
        controller.destroy();
        assertFalse(shadowOf(sensors).hasListener(lighter.mSensorListener));
    }

    @Test
    public void closingTheLidBeforeTheMicrophoneStartsLeavesItOff() throws Exception {
        open();
        light();
        // A sideways fling from x 20 to 200 closes the lid. After 2000 ms the SoundMeter's private
        // recorder is still null, so the microphone was never started; both private fields are
        // read by reflection.
        fling(20, 300, 200, 300);
        idle(2000);
        assertFalse(isLidOpen());
        Field meter = LighterView2.class.getDeclaredField("mRecorder");
        meter.setAccessible(true);
        Field recorder = SoundMeter.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        assertNull(recorder.get(meter.get(lighter)));
    }

    @Test
    public void theEngravingShowsOnlyOnAnEngraveableLighter() throws Exception {
        // purchased equals the number of built-in lighters, so it points at the single purchased
        // lighter, c_9001, that the preferences list. Only chrome shows the label, with "Sam"; the
        // other two show an empty label.
        int chrome = 29, yinYang = 36, purchased = ZippoApplication2.getLighters().size();
        for (int index : new int[] {chrome, yinYang, purchased}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("KEY_LIGHTER_ID", index)
                    .putString("ENGRAVE_TEXT", "Sam").putInt("KEY_PURCHASE_LIGHTER", 1)
                    .putString("KEY_PURCHASE_LIGHTER_1", "c_9001").commit();
            open();
            TextView label = lighter.findViewById(R.id.engrave_label);
            assertEquals(index == chrome, label.getVisibility() == View.VISIBLE);
            assertEquals(index == chrome ? "Sam" : "", label.getText().toString());
            fling(150, 400, 150, 250);
            assertTrue(isLidOpen());
            // The activity is destroyed at the end of each pass, so the next pass starts a fresh
            // lighter on the newly stored index.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aChangeMadeInTheSettingsIsReadWhenTheLighterReturns() throws Exception {
        open();
        Intent settings = new Intent(lighter, ZippoPreference.class);
        lighter.startActivityForResult(settings, 1);
        ZippoPreference preference = Robolectric.buildActivity(ZippoPreference.class, settings).setup().get();
        // The settings screen holds three preferences; concert mode is turned on and the mic
        // turned off directly on the screen before it returns.
        assertEquals(3, preference.getPreferenceScreen().getPreferenceCount());
        ((CheckBoxPreference) preference.findPreference(Constants.KEY_CONCERT_MODE)).setChecked(true);
        ((CheckBoxPreference) preference.findPreference(Constants.KEY_MIC_ENABLED)).setChecked(false);
        // Even a RESULT_CANCELED result makes the lighter read the settings again: the lock and
        // mic buttons change, and a shake no longer opens the lid.
        shadowOf(lighter).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.lock_locked_reg, background(R.id.lock_button));
        assertEquals(R.drawable.mic_off_reg, background(R.id.mic_button));
        steady();
        Thread.sleep(300);
        accelerate(15);
        assertFalse(isLidOpen());
    }
}
