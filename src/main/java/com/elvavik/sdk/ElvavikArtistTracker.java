package com.elvavik.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main class for artist tracking & notifications.
 */
public class ElvavikArtistTracker {
	
	/**
	 * All SDK state lives in this one private preferences file. The artist list is stored as a
	 * JSON array string and the extra params as a JSON object string.
	 */
	public static final String PREFS_NAME = "bit_artist_tracker";
	public static final String PREFS_ARTISTS = "bit_artists_array";
	public static final String PREFS_RECEIVE_NOTIFS = "bit_will_receive";
	public static final String PREFS_AUTO_FIND_LOCATION = "bit_auto_find_location";
	public static final String PREFS_LOCATION = "bit_location";
	public static final String PREFS_EXTRA_PARAMS = "bit_extra_params";
	
	public static final String VERSION_CODE = "1.0";
	
	
	
	/**
	 * Register a new artist to track notifications 
	 * @param ctx
	 * 		The application context
	 * @param artistName
	 * 		The name of the artist
	 * @param appUID
	 * 		The package identifier inside your manifest; we recommend using <code>getActivity().getPackageName()</code>
	 * @param multipleArtists
	 * 		true when called in a loop; notifications are then not fetched for each artist
	 */
	public static synchronized void addTrackedArtist(Context ctx, String artistName, String appUID, boolean multipleArtists) {
		
		try {
		
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			JSONArray array;
			
			// A missing or empty value is treated as no artists yet.
			String preJson = prefs.getString(PREFS_ARTISTS, null);
			
			if(preJson != null && !preJson.equals("")) {
					
				array = new JSONArray(preJson);
				
				// ensure uniqueness
				for(int i = 0; i < array.length(); i++) {
					String existingArtist = array.getString(i);
					// The match is exact and case-sensitive. A duplicate returns before anything
					// is written or fetched, so re-adding an artist never triggers a request.
					if(existingArtist.equals(artistName)) {						
						return;
					}
				}
				
				array.put(artistName);
				
			} else {
				// we have no data in current prefs
				array = new JSONArray();
				array.put(artistName);
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFS_ARTISTS, array.toString());			
			// commit() writes synchronously, so trackArtists, which re-reads the list after its
			// loop, sees every artist added.
			editor.commit();
			
			// In batch mode the caller makes one fetch for the whole list instead of one per
			// artist.
			if(!multipleArtists) {
				getNotifications(ctx,array);
			}
			
		} catch (Exception e) {
			// Any failure, including malformed stored JSON, is swallowed and the artist is not
			// stored.
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Fetches the notifications for the given artists from the back-end and schedules them.
	 * @param ctx
	 * 		The application context
	 * @param artists
	 * 		A JSONArray containing the tracked artists
	 */
	private static void getNotifications(Context ctx,JSONArray artists) {
		
		// go to our back-end and get the data		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// getData returns null on any failure. scheduleNotifications then stops inside its try
		// after clearing the earlier alarms, so a failed fetch leaves nothing scheduled.
		JSONArray data = getData(ctx,artists,prefs);
		
		scheduleNotifications(ctx,data,ctx.getPackageName());
		
	}

	/**
	 * Generate a list of listener intents for Android's AlarmManager.<br />
	 * Each notification is dispatched at the timestamp given by the back-end.
	 * @param ctx
	 * 		The application context
	 * @param data
	 * 		A JSONArray containing all the notifications we got from back-end
	 */
	private static void scheduleNotifications(Context ctx, JSONArray data, String appUID) {
				
		// When disabled, or when the Elvavik app is installed, existing alarms are left as
		// they are and nothing new is scheduled.
		if(isEnabled(ctx)) {
			
			// get handler for alarms from OS
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			
			try {

				Intent intent = new Intent(ctx, NotificationService.class);
				
				/*
				 * Clear earlier alarms
				 */
				for(int i = 0; i < 64; i++) {
					// Request codes "MobileSDK"+i for i from 0 to 63 are the ones used when
					// scheduling. PendingIntent matching ignores extras, so this bare Intent finds
					// them. Alarms at index 64 or above are never reached here.
					PendingIntent pintent = PendingIntent.getService(ctx, ("MobileSDK" + i).hashCode(), intent, 0);
					am.cancel(pintent);
					pintent.cancel();
				}

				for(int i = 0; i < data.length(); i++)
				{
					JSONObject jObj = data.getJSONObject(i);
					
					// The back-end sends Unix seconds as a string, and AlarmManager wants
					// milliseconds, e.g. "1400000000" becomes 1400000000000. A non-numeric value
					// aborts the rest of the loop.
					long when = Long.parseLong(jObj.getString("timestamp")) * 1000;
	
					// The matching PendingIntents were cancelled above, so flags 0 creates new
					// ones that carry these extras rather than returning an earlier one with old
					// extras.
					intent = new Intent(ctx, NotificationService.class);
					intent.putExtra("com.elvavik.sdk.json", jObj.toString());				
					if(appUID != null) {
						intent.putExtra("com.elvavik.sdk.package", appUID);
					}
					
					PendingIntent pintent = PendingIntent.getService(ctx, ("MobileSDK" + i).hashCode(), intent, 0);
	
					// schedule notification at its timestamp
					am.set(AlarmManager.RTC_WAKEUP, when, pintent);	
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
	}
	
	/**
	 * Allows you to cancel the tracking of a particular artist.
	 * @param ctx
	 * @param artistName
	 */
	public static synchronized void removeArtist(Context ctx, String artistName, String appUID) {
			
		try {
		
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			String preJson = prefs.getString(PREFS_ARTISTS, null);
			// With nothing stored the parse fails and the catch below leaves everything as is.
			JSONArray artistsArray = new JSONArray(preJson);
	
			// Removing the last artist clears the stored list and its alarms. No request is made.
			JSONArray remaining = new JSONArray();
	
			for(int i = 0; i < artistsArray.length(); i++) {
				String artist = artistsArray.getString(i);
	
				if(!artist.equals(artistName)) {
					remaining.put(artist);
				}
			}
	
			// have we got any left?
			if(remaining.length() > 0) {
				
				prefs.edit().putString(PREFS_ARTISTS, remaining.toString()).commit();
				
				// now that we've updated our replacement preferences, get the replacement data using our best effort		
				JSONArray data = getData(ctx,remaining,prefs);
		
				// Unlike getNotifications, this passes the caller's appUID into the alarm extras.
				scheduleNotifications(ctx,data,appUID);
				
				
			} else {
				
				// if none, delete prefs and cancel the alarms scheduled for the artist
				prefs.edit().putString(PREFS_ARTISTS,null).commit();
				scheduleNotifications(ctx,new JSONArray(),appUID);
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Whether the SDK can dispatch notifications: false when the Elvavik app is installed,
	 * otherwise the stored setting (default true)
	 * @param ctx
	 */
	public static boolean isEnabled(Context ctx) {
		
		// An installed Elvavik app overrides the stored setting.
		if(ElvavikArtistTracker.isElvavikInstalled(ctx)) {
			return false;
		}

		else {
			
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			return prefs.getBoolean(PREFS_RECEIVE_NOTIFS,true);
			
		}
		
	}
	
	/**
	 * Allows the user to disable notifications at any point (e.g. from an in-app settings menu)
	 * @param ctx
	 * 		The application context
	 * @param enabled
	 * 		Whether to enable notifications or not
	 */
	public static void setEnabled(Context ctx, boolean enabled) {
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Only the flag changes. Disabling does not cancel alarms already set, because
		// scheduleNotifications skips all alarm work while disabled.
		prefs.edit().putBoolean(PREFS_RECEIVE_NOTIFS,enabled).commit();
		
	}
	
	/**
	 * Enquire about what location we've stored for the current session
	 * @param ctx
	 */
	public static String getLocation(Context ctx) {
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(PREFS_LOCATION, null);
		
	}	
	
	/**
	 * Allows you to set your location manually for location-based push notifications.
	 * @param ctx
	 * 		The application context
	 * @param where
	 * 		The location (e.g. Paris or 48.858982,2.414188)
	 */
	public static void setLocation(Context ctx, String where) {
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Each successful getData also overwrites this with the server's "location" field.
		prefs.edit().putString(PREFS_LOCATION,where).commit();
		
	}

	/**
	 * Used to redirect the user to a particular Elvavik event/RSVP page, if they opened your app
	 * by tapping on a push notification.
	 * @param ctx
	 * 		The application context
	 * @param intent
	 *        Usually obtained by <code>getIntent()</code>
	 */
	public static void redirect(Context ctx, Intent intent) {
		
		if(intent != null) {				
			Bundle extras = intent.getExtras();
			
			if(extras != null) {
				// The dialog opens only when the extra is present and is a non-null string.
				if(extras.containsKey("com.elvavik.sdk.redirect")) {
					String uri = extras.getString("com.elvavik.sdk.redirect");
	
					if(uri != null) {
						ConcertDialog con = new ConcertDialog(ctx,uri);
						con.show();
					}
				}
			}
		}
	}
	
	/**
	 * Tells us if we should send the phone's location back to the server in a (lat,lng) format.
	 * If false, we send the stored location instead, falling back to the phone's location if none is stored.
	 * @param ctx
	 * 		The application context
	 * @return
	 * 		the stored setting, true by default
	 */
	static boolean getAutoFindLocation(Context ctx) {		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREFS_AUTO_FIND_LOCATION, true);		
	}
	
	/**
	 * Sets whether location should be obtained automatically
	 * @param ctx
	 * 		The application context
	 * @param enable
	 * 		Whether location should be obtained automatically or not
	 */
	static void setAutoFindLocation(Context ctx, boolean enable) {		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREFS_AUTO_FIND_LOCATION,enable).commit();
	}
	
	/**
	 * Set some extra data we should collect about this user.<br/>
	 * The data does not get reset between sessions; use {@link #clearExtraParams(Context)} to remove it.
	 * @param ctx
	 * 		The application context
	 * @param key
	 * 		Parameter name
	 * @param value
	 *      Parameter value
	 */
	public static void setExtraParams(Context ctx, String key, String value) {
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		String jsonString = prefs.getString(PREFS_EXTRA_PARAMS, null);
		
		try {
		
			JSONObject jObj;		
			
			if(jsonString != null) {		
				// Malformed stored JSON throws here, so nothing is stored. The same key replaces
				// its earlier value.
				jObj = new JSONObject(jsonString);			
			} else {
				// if none, create one
				jObj = new JSONObject();
			}		
		
			jObj.put(key, value);		
			prefs.edit().putString(PREFS_EXTRA_PARAMS,jObj.toString()).commit();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Get a previously set extra parameter.
	 * This returns <code>null</code> if no parameters were set, or if they were cleared.
	 * @param ctx
	 * 		The application context
	 */
	public static JSONObject getExtraParams(Context ctx) {
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String jsonString = prefs.getString(PREFS_EXTRA_PARAMS, null);
		
		JSONObject object = null;
		
		if(jsonString != null) {		
			
			try {
				// Malformed stored JSON yields null, the same as nothing set.
				object = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} 
		
		return object;
		
	}
	
	/**
	 * Clears parameter store whenever it has been set through {@link #setExtraParams(Context, String, String)}
	 * @param ctx
	 * 		The application context
	 */
	public static void clearExtraParams(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().remove(PREFS_EXTRA_PARAMS).commit();
	}
	
	/**
	 * Returns whether the user has the Elvavik app or not, depending on whether we can open it or not
	 * @param ctx
	 */
	public static boolean isElvavikInstalled(Context ctx) {
		
	    // A package with no launch intent counts as not installed.
	    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.elvavik");
	    
	    if (intent == null) {
	        return false;
	    } else {	    		   	    	
	    	return true;
	    }
	    
	}
	
	/**
	 * Sends service request to back-end and returns the results as JSONArray 
	 */
	private static JSONArray getData(Context ctx, JSONArray artists, SharedPreferences prefs) { 
		
		try {
			
			// fetch our phone UDID
			String deviceID = Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID);			
			String timezone = TimeZone.getDefault().getID(); 		
			String location = null;
			
			// send lat,lng to back-end
			if(getAutoFindLocation(ctx) == true)
			{				
				location = getLocationFromManager(ctx);				
			} 
			
			else {
				
				location = prefs.getString(PREFS_LOCATION, null);
				
				if(location == null) {
					location = getLocationFromManager(ctx);
				}
							
			}
				
			// build POST request
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://sdk.notifications.example/sdk/notifications");
			JSONObject jObj = new JSONObject();		
			
			jObj.put("udid", deviceID);
			jObj.put("timezone", timezone);
			jObj.put("location", location);
			jObj.put("appId", ctx.getPackageName());
			jObj.put("platform", "Android");
			jObj.put("device", Build.MODEL);		
			jObj.put("version", ElvavikArtistTracker.VERSION_CODE);
						
			// add artists list if any
			if(artists != null) {												
				// trackArtists passes null when nothing is stored, and an empty array is sent
				// instead.
				jObj.put("artists",artists);
			} else {					
				jObj.put("artists",new JSONArray());								
			}
			
			// tell the back-end the native app is installed
			if(isElvavikInstalled(ctx)) {
				jObj.put("bitApps","Elvavik Concerts");
			}
			
			JSONObject extraParams = getExtraParams(ctx);
			
			if(extraParams != null) {
				jObj.put("params",extraParams);		
			}
			
			StringEntity se = new StringEntity(jObj.toString(),"UTF-8");
			httppost.setEntity(se);
			httppost.setHeader("Accept", "application/json");
	        httppost.setHeader("Content-type", "application/json; charset=UTF-8");
		    HttpResponse response = httpclient.execute(httppost);
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    // BasicResponseHandler throws for statuses of 300 and above, which ends in a null
		    // return.
		    String body = responseHandler.handleResponse(response);
		    JSONObject j = new JSONObject(body);
		    
		    try {
		    	// A missing "location" field only skips the update. The notifications are still
		    	// returned.
		    	setLocation(ctx,j.getString("location"));
		    } catch (JSONException e) {
				e.printStackTrace();
			}
		    
		    return j.getJSONArray("notifications");	    
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	/**
	 * Uses the best location available for the user.
	 * @return A string representing the most likely location for the user (e.g. 45.512958,-73.521022, use_geoip or use_tz)
	 */
	private static String getLocationFromManager(Context ctx) {
		
		String location;
		
		LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// This reads only the cached network-provider fix and requests no new one.
		Location physical = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		if(physical != null)
		{		
			location = physical.getLatitude() + "," + physical.getLongitude();
		}
		else
		{			
			// pass flag to our back-end, and get location from there using IP or timezone
			if(isWifi(ctx)) {
				location = "use_geoip";
			} else {
				location = "use_tz";
			}			
		}
		
		return location;
	}
	
	/**
	 * @return whether the Wi-Fi network is connected
	 */
	private static boolean isWifi(Context ctx) {
		
		ConnectivityManager connectivityManager = 
			(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInformation = 
			connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifiInformation.isConnected();
		
	}
	
	/**
	 * Starts a new thread to track up to 100 artists and fetch their notifications
	 * @param ctx
	 * @param artists
	 */
	public static void trackArtists(final Context ctx, final ArrayList<String> artists) {
		
		Thread thread = new Thread(new Runnable()
		{    
		    @Override
		    public void run() {
		    	
				// The cap is the first 100 entries of the given list, counting duplicates and
				// names already tracked. The stored list can grow past 100 across calls.
				for(int i = 0; i < artists.size() && i <= 99; i++) {
					addTrackedArtist(ctx,artists.get(i),ctx.getPackageName(),true);
				}
		    	
			    try {
			    	
			    	SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);					
					String arrayString = prefs.getString(PREFS_ARTISTS, null);					
					JSONArray artistsArray = null;
					
					if(arrayString != null) {
						artistsArray = new JSONArray(arrayString);
					}
					
			    	// This sends the whole stored list, including artists tracked earlier, and
			    	// runs on this background thread.
			    	getNotifications(ctx,artistsArray);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	
		    }
		});	
		
		thread.start();
	}
	
}
