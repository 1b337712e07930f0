/*
 * Collects artist names from the device's music library and hands them to the tracker.
 * scanForArtists queries external and then internal audio for rows marked as music, running both
 * queries on the calling thread, and passes both cursors to CursorReader. Its background step
 * reads each cursor's artist column and publishes accepted names one at a time. The UI-thread
 * progress step adds them to the shared mArtists list without duplicates, and on completion that
 * list goes to ElvavikArtistTracker.trackArtists.
 */
package com.elvavik.sdk;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.util.ArrayList;

/**
 * This class requires the user's permission to access Android's ContentResolver.
 * Scans the device media library for artists to track for notifications.
 *
 */
public class MusicScanner
{
	
	/**
	 * Written only in onProgressUpdate, on the UI thread; a second scan on the same instance
	 * appends to the names already here.
	 */
	private ArrayList<String> mArtists = new ArrayList<String>();
	private Context mContext;	
	
	/*
	 * Queries for all rows & columns (*),
	 * with music files only (!= 0) (i.e. do not scan ringtones or notifications)
	 */
	private String[] STAR = { "*" };
	private String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

	public MusicScanner(Context ctx) {
		this.mContext = ctx;		
	}

	/******* SCANNER ********/	

	public void scanForArtists(LoaderManager loaderManager) {
		
		CursorLoader externalCursorLoader = new CursorLoader(mContext,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, STAR, 
				selection, null, null);
		
		Cursor externalCursor = externalCursorLoader.loadInBackground();		
		
		CursorLoader internalCursorLoader = new CursorLoader(mContext,
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, STAR, 
				selection, null, null);
		
		Cursor internalCursor = internalCursorLoader.loadInBackground();
		
		new CursorReader().execute(externalCursor,internalCursor);		
		
	}

	private class CursorReader extends AsyncTask<Cursor, String, Void> {		
		
		@Override
		protected Void doInBackground(Cursor... params) {

			// Cursors are read in argument order, external first, so those names come first in
			// mArtists and are the ones kept when trackArtists stops at 100.
			for(Cursor c : params)
				readCursor(c);			

			return null;

		}

		@Override
		protected void onProgressUpdate(String... artist_name) {
			        
			// Names are published once per row, so an artist on ten tracks arrives ten times; this
			// check keeps a single entry.
			if(!mArtists.contains(artist_name[0])) {
				mArtists.add(artist_name[0]);	
			}
			
		}

		@Override
		protected void onPostExecute(Void v) {
			
			ElvavikArtistTracker.trackArtists(mContext,mArtists);

		}

		/******* READER ********/
		private void readCursor(Cursor cursor) {
			
			if(cursor != null) {
				
				if(cursor.moveToFirst())
				{

					do {
	
						String artist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));						
						
						Log.i("SCANMUSIC", "In media library: " + artist_name);
						
						if(artist_name != null && !artist_name.equals("<unknown>")
								
								/*
								 * Skip placeholder artist names
								 */
								&& !artist_name.equals("Samsung")
								&& !artist_name.equals("Dr. Mad")
								&& !artist_name.startsWith("Copyright 2")
								&& !artist_name.startsWith("(c) 2")
								) {
							
							publishProgress(artist_name);
							
						}
					

					}

					while(cursor.moveToNext());

				}
				
				// Each cursor is closed here once it has been read; a null cursor is skipped.
				cursor.close();
				
			}			

		}		

	}

}
