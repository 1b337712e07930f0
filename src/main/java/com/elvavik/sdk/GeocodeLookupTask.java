package com.elvavik.sdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets an Address (with lat,lng) for a user-supplied location
 */
public class GeocodeLookupTask extends AsyncTask<Void, Void, Address>{
	
	/*
	 * Our callback interface
	 */
	private GeocodeCompleteListener<Address> callback;
	protected Context mContext;
	
	/*
	 * Data between threads
	 */		
	private String mUserInput = null;
	/**
	 * Written and read only on the background thread.
	 */
	private List<Address> mFoundLocation = null;
	
	/**
	 * Build a new lookup on an Activity or on a Service, then call <code>execute</code>
	 * @param userInput user input
	 * @param ctx Activity or Context calling this method
	 * @param cb Callback called once the result has been processed.  Caller should implement GeocodeCompleteListener<Address>
	 */
	public GeocodeLookupTask(String userInput, Context ctx, GeocodeCompleteListener<Address> cb) {
		mUserInput = userInput;
		// the original Context can leak over our service's lifecycle, for instance.
		this.mContext = ctx.getApplicationContext();
		this.callback = cb;
	}
	
	@Override
	protected Address doInBackground(Void... params) {				
		
		// get a point on the planet
		if(mUserInput != null)
		{	
			
			Geocoder geocoder = null;
	
			// our location service may be unavailable in this context
			try {

				geocoder = new Geocoder(mContext, Locale.US);

				// At most one match is requested. An IOException falls through to the web lookup
				// below.
				mFoundLocation = geocoder.getFromLocationName(mUserInput, 1);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}


		if(mFoundLocation != null && !mFoundLocation.isEmpty()) 
			return mFoundLocation.get(0);

		else {

			// with no input there is nothing to look up
			if (mUserInput == null) {
				return null;
			}

			// check with Google and parse coordinates
			try {
				// The input is URL-encoded for the query string, e.g. "New York" becomes
				// "New+York".
				mUserInput = URLEncoder.encode(mUserInput.trim(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}

			// send the prepared request
			final String requestURL = String.format(GOOGLE_MAPS_URL, mUserInput);
			HttpGet httpGet = new HttpGet(requestURL);

			HttpClient client = new DefaultHttpClient();		
			HttpResponse response;

			try {

				response = client.execute(httpGet);

				int response_code = response.getStatusLine().getStatusCode();
				// Any status other than 200, or a status field other than "OK", yields null.
				if(response_code == HttpStatus.SC_OK)
				{
					HttpEntity entity = response.getEntity();
					String responseText = EntityUtils.toString(entity);
					
					JSONObject jsonHolder = new JSONObject(responseText);

					String status = jsonHolder.getString("status");

					if(status.equals("OK"))
					{
						JSONArray jsonResults = jsonHolder.getJSONArray("results");

						if(jsonResults != null && jsonResults.length() > 0)
						{
							// Only the first result is used.
							JSONObject jsonAddress = jsonResults.getJSONObject(0);							

							if(jsonAddress != null)
							{
								Address a = new Address(Locale.getDefault());

								// if values are not present in the hash, we don't overwrite what's in the address object
								JSONArray components = jsonAddress.getJSONArray("address_components");

								for (int i = 0; i < components.length(); i++)
								{								

									JSONObject componentObj = components.getJSONObject(i);
									String long_name = componentObj.getString("long_name");
									String short_name = componentObj.getString("short_name");
									JSONArray typesArray = componentObj.getJSONArray("types");

									for(int z = 0; z < typesArray.length(); z++) {

										String type = typesArray.getString(z);										

										// "locality" always wins. administrative_area_level_2
										// fills locality only when it is still unset, whatever the
										// component order.
										if(type.equals("locality")){											
											a.setLocality(long_name);
										}
										else if(type.equals("administrative_area_level_1")){											
											// The admin area takes the short name, while the
											// country sets both its long name and short code.
											a.setAdminArea(short_name);
										}
										else if(type.equals("country")) {								
											a.setCountryName(long_name);
											a.setCountryCode(short_name);
										}
										else if(type.equals("administrative_area_level_2")) {
											// overwrite locality only if not obtained previously
											if(a.getLocality() == null) {
												a.setLocality(long_name);
											}
										}


									}

								}

								// get our coordinates from the response
								JSONObject geom = jsonAddress.getJSONObject("geometry");
								// getJSONObject throws when a key is absent, so a result without
								// geometry returns null rather than an address without
								// coordinates.
								if(geom != null) {
									JSONObject location = geom.getJSONObject("location");
									if(location != null) {
										a.setLatitude(location.getDouble("lat"));
										a.setLongitude(location.getDouble("lng"));
									}
								}

								return a;
							}

						}


					}  		  			

				}
				

			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
			return null;

		}

	}
	
	/*
	 * The callback is called on the UI thread
	 */
	@Override
	protected void onPostExecute(Address result) {
		// Runs on the UI thread. The callback must accept null.
		this.callback.onGeocodeTaskComplete(result);        
    }
	
	/*
	 * Geocoding endpoint used when the platform Geocoder finds nothing
	 */
	private static String GOOGLE_MAPS_URL = "https://maps.google.com/maps/api/geocode/json?address=%s&sensor=true";
	
}
