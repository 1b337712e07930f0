/*
 * Shows the settings screen built from the zippo_preference XML resource, titled Settings.
 */
package com.valrevex.zippo2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ZippoPreference extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {		
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.zippo_preference);
	    setTitle("Settings");
	}		

}
