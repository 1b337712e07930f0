/*
 * Posts one notification built from a JSON payload carried in the start intent, then stops itself.
 * onStartCommand reads the JSON string and a package name from the extras, but only while the
 * tracker reports enabled, and stores them in fields. launchNotification then either hands an
 * image URL to ImageDownloader with this service as listener or calls onDownloadComplete(null)
 * directly. Either way, onDownloadComplete is the one place that builds and posts the
 * notification, and it reads the fields set before the download started.
 */
package com.elvavik.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service implements ImageDownloader.DownloadCompleteListener{
	public final static long FOUR_HOURS_MILLIS = 4 * 60 * 60 * 1000;
	private String mPackageName;
	private JSONObject mJSONObj;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (ElvavikArtistTracker.isEnabled(this)) {
			try {
				String jsonStr = intent.getExtras().getString("com.elvavik.sdk.json");
				mPackageName = intent.getExtras().getString("com.elvavik.sdk.package");
				mJSONObj = new JSONObject(jsonStr);
				launchNotification();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Not sticky, so the system does not restart the service with a null intent after killing
		// it; parse failures above are printed and dropped.
		return START_NOT_STICKY;
	}

	private void launchNotification() {
		String url = null;
		try {
			// getString throws when "image" is absent, leaving url null so the no-image path below
			// runs.
			url = mJSONObj.getString("image");
		} catch (JSONException e) {
		}
		//We only support 11+
		if (url != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ImageDownloader.fetchBitmap(getApplicationContext(), url, this);
		} else {
			// Without an image the callback runs synchronously with a null bitmap, so the
			// notification is posted without a large icon.
			onDownloadComplete(null);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDownloadComplete(Bitmap largeIcon) {
		try {
			NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String title = mJSONObj.getString("title");
			String tickerText = title;
			String message = null;
			try {
				message = mJSONObj.getString("text");
			} catch(JSONException e) {
			}

			//if we have no text
			if (message == null) {
				message = title;
				try {
					title = this.getResources().getString(R.string.app_name);
				} catch (Resources.NotFoundException e) {
					//if we cant find the app, this is a fruitless notification
					return;
				}
			}

			// "url" is required; a missing key throws here, so nothing is posted, but the finally
			// block still stops the service.
			final String bitUrl = mJSONObj.getString("url");
			Uri uriUrl = Uri.parse(bitUrl);

			Intent myIntent;
			//If there is an intent for the market, open the market instead 
			if (uriUrl.getScheme().equals("market")) {
				myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvavik"));
			} else if (mPackageName != null) {
				myIntent = getPackageManager().getLaunchIntentForPackage(mPackageName);
				myIntent.putExtra("com.elvavik.sdk.redirect", bitUrl);
			} else {
				myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(bitUrl));
			}

			// The URL's hash is both the request code and, with the "BIT_SDK" tag, the
			// notification id, so a later payload with the same url replaces the earlier
			// notification.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, bitUrl.hashCode(), myIntent, 0);

			// The sound is the raw resource named notification inside the host app's own package.
			Uri sound = Uri.parse("android.resource://" + getPackageName() + "/raw/notification");  

			NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this)
			.setContentTitle(title)
			.setContentText(message)
			.setContentIntent(pendingIntent)
			.setWhen(0)
			.setAutoCancel(true)
			.setSmallIcon(R.drawable.ic_notification)
			.setSound(sound)
			.setTicker(tickerText);
			if (largeIcon != null) {
				notifyBuilder.setLargeIcon(largeIcon);
			}

			Notification notif = notifyBuilder.build();
			notifManager.notify("BIT_SDK", bitUrl.hashCode(), notif);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// the notification is posted (or can't be), so the service is done
			stopSelf();
		}
	}
}
