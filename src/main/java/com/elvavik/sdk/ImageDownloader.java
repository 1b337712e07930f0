package com.elvavik.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Download images from a supplied URL into the app's file cache by running an async task.
 */
public class ImageDownloader {	
	
	/**
	 * <p>This is the main method of the class. It spawns an <code>AsyncTask</code> to avoid blocking the main UI thread.</p>
	 * 
	 * If the image to be downloaded exists in local cache, we use it instead of hitting the internet.
	 * Also schedules the cache cleaner service every 12 hours.
	 * @param ctx The application context
	 * @param urlString Fully-qualified URL to the photo
	 * @param listener DownloadCompleteListener interface to be passed on to refer control to the invoking method
	 */	
	public static void fetchBitmap(final Context ctx, final String urlString, final DownloadCompleteListener listener) {

		// A null or empty URL calls back synchronously on the caller's thread, and no task starts.
		if(urlString == null || urlString.equals("")) {
			listener.onDownloadComplete(null);
			return;
		}
		
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {

				AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

				Intent intent = new Intent(ctx, CacheCleanerService.class);
				// Request code 0 gives the same PendingIntent on every call. The alarm is set only
				// when that PendingIntent does not exist yet, so later fetches keep the schedule
				// and do not push it back.
				boolean scheduled = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
				PendingIntent pintent = PendingIntent.getService(ctx, 0, intent, 0);    

				// RTC does not wake the device. The first run comes about 12h after the first
				// call, then about every 12h.
				if (!scheduled) {
					am.setInexactRepeating(AlarmManager.RTC,System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY, 
							AlarmManager.INTERVAL_HALF_DAY, pintent);
				}

				// The name comes from String.hashCode, so two URLs with equal hashes share one
				// file. It never contains "SAFE", so CacheCleaner removes it after 24h.
				final String filename = urlString.hashCode() + ".jpg";
				File f = ctx.getFileStreamPath(filename);

				// use the cached file if there is one
				if(f.exists())
				{
					try 
					{						
						// bitmap to be returned
						Bitmap b = null;					

						//process optimized Bitmap into an Intent for our notification
						FileInputStream fis = ctx.openFileInput(filename);						
						b = BitmapFactory.decodeStream(fis);
						fis.close();
						
						// Only an exception falls through to a fresh download. A file that decodes
						// to null returns null.
						return resizeBitmap(ctx,b);
						

					} catch (Exception e) { 					 	
						e.printStackTrace();
					}					
				}

				Bitmap b = getImageOnline(ctx,urlString,false);				
				return resizeBitmap(ctx,b);

		
			}

			@Override
			protected void onPostExecute(Bitmap b) {
				listener.onDownloadComplete(b);
			}

		}.execute();
	}
	
	/**
	 * <p>
	 * Set all images to the same default size we use for notifications
	 * </p>
	 * @param ctx A Context object
	 * @param bmp The target Bitmap
	 * @return
	 * 		null, if the Bitmap is null or resizing fails;
	 * 		A resized Bitmap otherwise.
	 */
	private static Bitmap resizeBitmap(Context ctx, Bitmap bmp) {
					
		Bitmap resized = null;
		
		if(bmp != null)
		{
			try {
			
				// The target is the platform's large notification icon size.
				int newWidth = ctx.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
				int newHeight = ctx.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            
				int width = bmp.getWidth();   
				int height = bmp.getHeight();   
				// Width and height scale independently, so the aspect ratio is not kept. For
				// example, 400×200 scaled to 64×64 gives factors 0.16 and 0.32.
				float scaleWidth = ((float) newWidth) / width;   
				float scaleHeight = ((float) newHeight) / height;   
            
				Matrix matrix = new Matrix();   
				matrix.postScale(scaleWidth, scaleHeight);  
				
				resized = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);  
				
			} catch (Exception e) {
							
				e.printStackTrace();
				
			}
		}
		
		return resized;
		
	}
	
	/**
	 * Downloads the image, stores it in the file cache and decodes it
	 * 
	 * @param ctx The application context
	 * @param urlString Fully-qualified URL to the photo
	 */
	private static Bitmap getImageOnline(Context ctx, String urlString,boolean checkRedirect) {		

		try {

			InputStream is;

			// Callers here pass false. This path follows redirects through Apache and requires a
			// 200 status.
			if(checkRedirect == false) {
				try {
					is = getInputStream(urlString);
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
					return null;
				}
			}

			else {
				// open the connection without following redirects
				HttpURLConnection conn = createConnection(urlString);
				is = fetch(conn);
			}
			
			if(is != null)
			{
				Bitmap b = null;				
				// This must match the name fetchBitmap checks, so the next fetch finds the file.
				final String filename = urlString.hashCode() + ".jpg";							
				
				// prepare to copy new file to phone's disk
				FileOutputStream fos = ctx.openFileOutput(filename,Context.MODE_PRIVATE);

				// copy our read stream into phone's filesystem; a copy cut short is not kept
				try {
					copyStream(is,fos);				
				} catch (IOException e) {
					ctx.deleteFile(filename);
					throw e;
				} finally {
					fos.close();
					is.close();						
				}

				//process optimized Bitmap into an Intent for our notification
				FileInputStream fis = ctx.openFileInput(filename);							

				// put it through our decoder
				try{ b = BitmapFactory.decodeStream(fis); }
				catch(OutOfMemoryError e) {
					e.printStackTrace();
					fis.close();
					return null;
				}
				
				fis.close();				
				return b;

			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	private static int copyStream(InputStream input, OutputStream output) throws IOException
	{

		// Copies in 1 KB chunks until end of stream and returns the total bytes copied.
		byte[] buffer = new byte[1024];
		int read = 0;
		int total = 0;
		while ((read = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, read);
			total += read;
		}

		return total;
	}

	private static HttpURLConnection createConnection(String urlString) throws MalformedURLException, IOException {			
		
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// Redirects are not followed, so a 3xx response body is read as-is.
		conn.setInstanceFollowRedirects(false);

		return conn;

	}

	/**
	 * Try to connect the given connection (without following redirects),
	 * and return the input stream. The HTTP status code is not checked.
	 */
	private static InputStream fetch(HttpURLConnection conn) throws IOException {
		
		conn.connect();		
		return conn.getInputStream();
		
	}

	/**
	 * Getting data with Apache; returns null unless the status is 200
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private static InputStream getInputStream(String urlString) throws ClientProtocolException, IOException {

		DefaultHttpClient httpClient = new DefaultHttpClient();		
		HttpGet httpGet = new HttpGet(urlString);								
		HttpResponse response = httpClient.execute(httpGet);

		// Any non-200 status returns null, and the connection is let go.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			httpClient.getConnectionManager().shutdown();
			return null;
		}

		HttpEntity entity = response.getEntity();
		return entity.getContent();

	}
	
	/**
	 * Receives the downloaded image
	 */
	public interface DownloadCompleteListener {
		
        public void onDownloadComplete(Bitmap b);
        
    }

}
