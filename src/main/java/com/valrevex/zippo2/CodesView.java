/*
 * Shows the codes_view layout and nothing more; the activity holds no state and wires no
 * listeners.
 */
package com.valrevex.zippo2;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the codes text.
 */
public class CodesView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.codes_view);
    }
}
