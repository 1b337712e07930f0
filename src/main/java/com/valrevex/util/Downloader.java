/*
 * Fetches url bodies into the app's cache directory, unpacks cached zips there flat, and copies
 * cached files into the private lighters directory; every failure is logged and swallowed rather
 * than thrown. Images follow a read-through path: downloadImage shows the loading bitmap, then on
 * a background thread looks up the cache file named by cacheFile, downloads into that same name on
 * a miss and decodes it again. The context field must be set, by the two-argument constructor or
 * setContext, before getBitmapFromCache or downloadImage, since cacheFile reads it; the other
 * methods take their own context.
 */
package com.valrevex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.valrevex.zippo2.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads files and images into the app's cache dir, where an image is kept under the last
 * part of its url, and moves purchased files from there into the private lighters dir.
 */
public class Downloader {

    /**
     * Null after the no-argument constructor until setContext is called, and used only for the
     * image cache paths.
     */
    private Context context;
    /**
     * Optional; when it is null the view keeps whatever it showed until the download finishes.
     */
    private Bitmap shownWhileLoading;

    public Downloader() {
    }

    public Downloader(Context context, Bitmap shownWhileLoading) {
        this.context = context;
        this.shownWhileLoading = shownWhileLoading;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Saves the body at url in the cache dir as fileName.
     */
    public void downloadFromUrl(Context ctx, String url, String fileName) {
        // Try-with-resources closes both streams even when the copy fails midway.
        try (InputStream in = new URL(url).openStream();
             OutputStream out = new FileOutputStream(new File(ctx.getCacheDir(), fileName))) {
            copy(in, out);
        } catch (IOException e) {
            Log.e(Constants.LOGTAG, "download failed: " + url, e);
            // a download cut short is not kept
            new File(ctx.getCacheDir(), fileName).delete();
        }
    }

    /**
     * Unpacks the cached zip fileName into the cache dir.
     */
    public void unzipFile(Context ctx, String fileName) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(ctx.getCacheDir(), fileName)))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // Only the last part of an entry's path is kept, so entries from different
                    // folders are flattened into the cache dir, and a later entry with the same
                    // name overwrites an earlier one; for example, a/b/x.png lands as x.png.
                    try (OutputStream out = new FileOutputStream(new File(ctx.getCacheDir(), new File(entry.getName()).getName()))) {
                        // Reading from a ZipInputStream stops at the end of the current entry, so
                        // copy writes just this entry's bytes.
                        copy(zip, out);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(Constants.LOGTAG, "unzip failed: " + fileName, e);
            // a broken zip is not kept, so it is fetched again
            new File(ctx.getCacheDir(), fileName).delete();
        }
    }

    /**
     * Copies the cached fileName into the private lighters dir.
     */
    public void copyFromCacheToLocal(Context ctx, String fileName) {
        // getDir creates the private lighters directory when it is missing, so the first copy
        // needs no setup; an existing file with the same name is overwritten.
        try (InputStream in = new FileInputStream(new File(ctx.getCacheDir(), fileName));
             OutputStream out = new FileOutputStream(new File(ctx.getDir(Constants.LIGHTER_PATH, Context.MODE_PRIVATE), fileName))) {
            copy(in, out);
        } catch (IOException e) {
            Log.e(Constants.LOGTAG, "copy failed: " + fileName, e);
        }
    }

    /**
     * The cached image for url, or null when there is none.
     */
    public Bitmap getBitmapFromCache(String url) {
        File file = cacheFile(url);
        // decodeFile itself returns null when the cached bytes are not an image, so null covers
        // both a miss and an unreadable file.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Shows the loading bitmap, then the image at url once it is downloaded and cached.
     */
    public void downloadImage(final String url, final ImageView imageView) {
        if (shownWhileLoading != null) {
            imageView.setImageBitmap(shownWhileLoading);
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // This runs off the main thread, so the disk and network work do not block the
                // view.
                Bitmap bitmap = getBitmapFromCache(url);
                if (bitmap == null) {
                    // The download writes under the name cacheFile derives, so the second lookup
                    // reads the file just written; a failed download deletes its file, and the
                    // result then stays null.
                    downloadFromUrl(context, url, cacheFile(url).getName());
                    bitmap = getBitmapFromCache(url);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // After a failed fetch the loading bitmap stays shown.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    private File cacheFile(String url) {
        return new File(context.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks; read returns -1 only at the end of the stream, and a short read
        // writes just the bytes it received.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
