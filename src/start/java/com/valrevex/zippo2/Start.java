/*
 * Each pass resolves the current intent to an activity class, builds that activity through its
 * full setup lifecycle, lets one second of main-looper time pass so posted work runs, and then
 * draws its decor view into a PNG. The next pass takes the next activity the app asked to start,
 * so the chain follows the app's own navigation until it starts nothing more. The accelerometer is
 * added before the first activity exists, so sensor lookups made during setup find it.
 */
package com.valrevex.zippo2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import stub.StubServer;

/**
 * The app's start, not a test: Robolectric plays the device. It starts the manifest's launcher
 * activity, or the activity of the action given as -Dstart.action, then each activity that is
 * started in turn until none is, printing each one's name and saving a screenshot of it under
 * target/. The device's part: it has an accelerometer. The stand-ins of stubs/server come up in
 * their own process and end with this one.
 *
 * mvn test -Dtest=Start [-Dstart.action=com.valrevex.zippo.STORE_VIEW]
 */
@RunWith(HessianRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        String action = System.getProperty("start.action");
        // With no launcher activity the intent is null, and the loop never runs.
        Intent intent = action == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(action);
        for (int n = 1; intent != null; n++) {
            String name = intent.resolveActivity(app.getPackageManager()).getClassName();
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            // idleFor advances the looper's clock, so delayed posts due within the next second
            // also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("started " + name);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's size from the layout done during setup.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // n counts pages from 1; if the second page is StoreDetailView, it is saved as
            // target/start-2-StoreDetailView.png.
            File file = new File("target/start-" + n + "-" + activity.getClass().getSimpleName() + ".png");
            shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
            System.out.println("screenshot " + file);
            // getNextStartedActivity removes the intent it returns and gives null when none is
            // queued, which ends the loop; each pass takes only one intent.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
