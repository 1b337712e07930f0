package com.elvavik.sdk;

/**
 * Callback for a finished geocode lookup
 */
public interface GeocodeCompleteListener<T> {
	
	/**
	 * Called on the UI thread. Receives null when nothing was found.
	 */
	public void onGeocodeTaskComplete(T feature);
	
}
