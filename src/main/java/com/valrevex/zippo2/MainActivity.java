/*
 * Routes each launch to the right first screen. On the first start it clears the first-start flag
 * and shows IntroSplashView; later starts show IntroSplashView only when KEY_SHOW_SPLASH is true,
 * otherwise LighterView2. Every branch starts the next activity in a new task and finishes this
 * one, so it never stays on screen.
 */
package com.valrevex.zippo2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

public class MainActivity extends Activity {
    private static final String TAG = "ZIPPO";

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Applies defaults from zippo_preference before KEY_SHOW_SPLASH is read; the false
        // argument means they are applied only once.
        PreferenceManager.setDefaultValues(this, R.xml.zippo_preference, false);

        // The first-start flag lives in this private named file; the splash flag is read from the
        // default preferences, where ZippoPreference and LighterView2 write it.
        SharedPreferences settings = getSharedPreferences(
                "ZippoPrefsFile", MODE_PRIVATE);
        boolean isFirstTime = settings.getBoolean(
                "KEY_FIRST_START", true);

        try {
            Log.d(TAG, "*****     Start MainActivity");
            if (isFirstTime) {
                // The flag is cleared before the splash starts, so the first-start branch runs
                // only once even if the splash is left early.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("KEY_FIRST_START", false);
                editor.commit();
                Intent intent = new Intent(getApplicationContext(),
                        IntroSplashView.class);
                // NEW_TASK is needed because the intent is started from the base context rather
                // than from the activity itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
                finish();
            } else {
                boolean isShowSplash = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "KEY_SHOW_SPLASH", false);
                if (isShowSplash) {
                    Intent intent = new Intent(getApplicationContext(),
                            IntroSplashView.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getBaseContext().startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            LighterView2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getBaseContext().startActivity(intent);
                    finish();

                }
            }
        } catch (Exception e) {
            // A failure is only logged; if it happens before finish, this activity stays open.
            Log.v(TAG, "Doh! " + e.toString());
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
