/*
 * Settings dialog for turning the tracker on or off and setting a location by hand. initLayout
 * fills the views from values stored through ElvavikArtistTracker, and the checkbox writes the
 * enabled flag at once. Pressing Done on the keyboard starts a GeocodeLookupTask whose result
 * returns to onGeocodeTaskComplete. That method stores a formatted place string, turns off
 * automatic location and dismisses the dialog two seconds later. An empty field, on Done or when
 * the dialog stops, turns automatic location back on.
 */
package com.elvavik.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OptionsDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, GeocodeCompleteListener<Address>, View.OnClickListener{
	private Context mContext;
	private CheckBox mCheckBox;
	private EditText mEditText;
	private RelativeLayout mBITButton;

	public OptionsDialog(Context applicationContext) {
		super(applicationContext);
		mContext = applicationContext;
		// Window features must be requested before content is set, which happens later in onCreate
		// through initLayout.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// An empty field means no manual location, so automatic lookup is restored when the dialog
		// stops.
		if (mEditText.getText().toString().length() == 0) {
			ElvavikArtistTracker.setAutoFindLocation(mContext, true);
		}
	}

	private void initLayout() {
		setContentView(R.layout.options_dialog);

		//width: full
		//height: wrap content
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mCheckBox = (CheckBox) findViewById(R.id.od_checkbox);
		mEditText = (EditText) findViewById(R.id.od_edittext);
		mBITButton = (RelativeLayout) findViewById(R.id.od_bit_button);
		mCheckBox.setOnCheckedChangeListener(this);
		mEditText.setOnEditorActionListener(this);
		mBITButton.setOnClickListener(this);

		// The listener is already attached, so this call can fire onCheckedChanged and write the
		// stored value back unchanged.
		mCheckBox.setChecked(ElvavikArtistTracker.isEnabled(mContext));
		String location = ElvavikArtistTracker.getLocation(mContext);
		Log.e("location", location + " -- control");
		// Only a non-empty stored location is copied into the field.
		if (location != null && location.length() > 0) {
			mEditText.setText(location);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.od_checkbox) {
			ElvavikArtistTracker.setEnabled(mContext, isChecked);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String location = mEditText.getText().toString();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
			// Done is consumed only when a lookup starts; empty input re-enables automatic
			// location and returns false so default handling still runs.
			if (location != null && location.length() > 0) {
				GeocodeLookupTask task = new GeocodeLookupTask(location, mContext , this);
				task.execute();
				return true;
			} else {
				ElvavikArtistTracker.setAutoFindLocation(mContext, true);
			}
		}
		return false;
	}

	@Override
	public void onGeocodeTaskComplete(Address location) {
		String locationString = null;
		// null when the place was not found: the entry stays for the user to correct
		if (location == null) {
			return;
		}
		// When locality or country is missing, the first two address lines stand in for them,
		// which needs a max line index of at least 1.
		if (location.getCountryName() == null || location.getLocality() == null){
			if (location.getMaxAddressLineIndex() < 1) {
				return;
			}
			location.setLocality(location.getAddressLine(0));
			location.setCountryName(location.getAddressLine(1));
		}
		// US results use the admin area, so locality "Austin" with admin area "Texas" gives
		// "Austin, Texas"; elsewhere it is locality and country, such as "Lyon, France".
		if (location.getCountryName().equals("United States") && location.getAdminArea() != null) {
			locationString = location.getLocality() + ", " + location.getAdminArea();
		} else {
			locationString = location.getLocality() + ", " + location.getCountryName();
		}
		
		mEditText.setText(locationString);
		ElvavikArtistTracker.setLocation(mContext, locationString);
		ElvavikArtistTracker.setAutoFindLocation(mContext, false);

		// The dismiss is delayed 2000 ms on the looper of the thread delivering the result,
		// leaving the resolved text visible briefly.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				dismiss();
			}}
		, 2000);
	}

	@Override
	public void onClick(View v) {
		launchElvavikOrStore();
	}

	private void launchElvavikOrStore() {
		//First check for the Elvavik App
		Intent newIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.elvavik");
		if (newIntent == null) {
			newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvavik&referrer=utm_source%3Dbit_sdk%26utm_medium%3Dmobile%26utm_campaign%3DSettings%2520Box"));
		}

		if (newIntent != null) {
			mContext.startActivity(newIntent);
		}
	}
}
