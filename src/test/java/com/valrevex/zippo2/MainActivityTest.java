/*
 * Drives the app from its launcher activity under Robolectric and checks which screen it forwards
 * to: the splash on a first start or while the show-splash setting is on, the lighter otherwise.
 * launch finds the launcher through the package manager and builds it with that intent. It then
 * reads the next activity started on the application's shadow. Each check depends on the shared
 * preferences that earlier steps of the same test left behind, so the order of the steps matters.
 */
package com.valrevex.zippo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity and returns the name of the activity it opens. */
    private String launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass lets the class named in the manifest go to buildActivity, and setup runs it
        // through create, start and resume before the started activity is read.
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartOpensTheSplashThenTheLighter() throws Exception {
        assertEquals(IntroSplashView.class.getName(), launch());
        // The first launch must clear the first-start flag; the default of true makes a missing
        // key count as a first start.
        assertFalse(app.getSharedPreferences(Constants.PREFS_NAME, 0).getBoolean(Constants.KEY_FIRST_START, true));
        assertEquals(LighterView2.class.getName(), launch());
    }

    @Test
    public void showSplashInTheSettingsOpensTheSplashWhoseControlsOpenTheLighterAndTheGallery() throws Exception {
        launch();
        ZippoPreference settings = Robolectric.buildActivity(ZippoPreference.class).setup().get();
        ((CheckBoxPreference) settings.findPreference(Constants.KEY_SHOW_SPLASH)).setChecked(true);
        // The setting was switched on through the settings screen, so this launch goes to the
        // splash even though the first start is over.
        assertEquals(IntroSplashView.class.getName(), launch());

        IntroSplashView splash = Robolectric.buildActivity(IntroSplashView.class).setup().get();
        splash.findViewById(R.id.lighterview).performClick();
        Intent lighter = shadowOf(splash).getNextStartedActivity();
        assertEquals(LighterView2.class.getName(), lighter.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // An accelerometer is added to the shadow SensorManager before the lighter screen is built
        // from the captured intent. Its pause and stop are then run, and the setting still sends
        // the next launch to the splash.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Robolectric.buildActivity(LighterView2.class, lighter).setup().pause().stop();
        assertEquals(IntroSplashView.class.getName(), launch());

        splash = Robolectric.buildActivity(IntroSplashView.class).setup().get();
        splash.findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(splash).getNextStartedActivity();
        assertEquals(LighterGallery.class.getName(), gallery.getComponent().getClassName());
        // The gallery learns from this extra that the splash opened it.
        assertTrue(gallery.getBooleanExtra(Constants.KEY_FROM_INTRO, false));
    }
}
