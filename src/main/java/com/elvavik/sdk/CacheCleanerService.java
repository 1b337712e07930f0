/*
 * Runs one CacheCleaner pass synchronously inside onStartCommand and then stops itself.
 * START_NOT_STICKY means that if the process is killed, the service is not recreated until it is
 * started again.
 */
package com.elvavik.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Run by the alarm that ImageDownloader sets: clears the old cached files, then stops.
 */
public class CacheCleanerService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new CacheCleaner(this).run();
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
