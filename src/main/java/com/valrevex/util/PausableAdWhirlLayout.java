/*
 * AdWhirl layout that an activity can pause and resume by simulating window visibility changes:
 * onPause reports INVISIBLE, onResume reports VISIBLE.
 */
package com.valrevex.util;

import android.app.Activity;
import android.view.View;

import com.adwhirl.AdWhirlLayout;

public class PausableAdWhirlLayout extends AdWhirlLayout {
    private static final String TAG = "PausableAdWhirlLayout";
    
    public PausableAdWhirlLayout(Activity context, String keyAdWhirl) {
        super(context, keyAdWhirl);
    }
    
    public void onPause() {
        this.onWindowVisibilityChanged(View.INVISIBLE);
    }
    
    public void onResume() {
	   super.onWindowVisibilityChanged(View.VISIBLE);
    }

}
