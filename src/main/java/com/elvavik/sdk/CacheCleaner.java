package com.elvavik.sdk;

import android.content.Context;

import java.io.File;

/**
 * Clears old cached files.
 * Any file older than 24h will be deleted, unless its name contains "SAFE".
 */
public class CacheCleaner {
	
	private Context mContext;
	/**
	 * 86,400,000 ms, which fits in an int.
	 */
	private static final int ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
	
	public CacheCleaner(Context ctx) {
		mContext = ctx;
	}

	public void run() {

		String[] files = mContext.fileList();

		for(String file : files) {
			if(!file.contains("SAFE"))
			{
				File f = mContext.getFileStreamPath(file);				
				long lastMod = f.lastModified();
				
				// Only non-"SAFE" files older than 24h are removed. Failed deletes are ignored.
				if(lastMod + ONE_DAY_MILLIS < System.currentTimeMillis()) {
					f.delete();
				}
			}
		}			
	}

}
