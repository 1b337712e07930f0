/*
 * Full-screen intro screen that leads either to the lighter view or to the gallery. Each handler
 * takes a View, the signature Android needs for an onClick attribute in a layout, and finishes
 * this activity after starting the next one.
 */
package com.valrevex.zippo2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class IntroSplashView extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.intro_splash_view);
    }

    public void showLighterView(View v)
    {
        try
        {
            Intent intent = new Intent(getApplicationContext(),
                    LighterView2.class);

            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back does not return here.
            finish();
        }
        catch (Exception e)
        {
            // A failed start is only logged and the splash stays open.
            Log.v(Constants.LOGTAG, "Doh! " + e.toString());
        }
    }

    public void showGalleryView(View v)
    {
        try
        {
            Intent intent = new Intent(getApplicationContext(),
                    LighterGallery.class);
            // Marks the gallery as opened from the intro screen.
            intent.putExtra(Constants.KEY_FROM_INTRO, true);

            startActivity(intent);
            finish();
        }
        catch (Exception e)
        {
            Log.v(Constants.LOGTAG, "Doh! " + e.toString());
        }

    }
}
