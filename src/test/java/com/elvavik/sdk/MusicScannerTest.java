/*
 * Tests that MusicScanner, run through a FragmentActivity's loader manager, reads artists from a
 * fake media library and tracks each real artist once; the stub server's events for those artists
 * then give four alarms. MediaLibrary is registered under the MediaStore authority, so the
 * scanner's queries reach it.
 */
package com.elvavik.sdk;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MusicScannerTest {

    /** The device's media library: artist and whether the file is music, by volume. */
    public static class MediaLibrary extends ContentProvider {
        /**
         * Each row is an artist and an is-music flag; placeholder-like names, a duplicate, a null
         * artist and one non-music row sit among the real ones.
         */
        static final Object[][] EXTERNAL = {{"The Lanterns", 1}, {"<unknown>", 1}, {"Samsung", 1}, {"Mira Vale", 1},
                {"The Lanterns", 1}, {"Copyright 2010 Sounds", 1}, {"(c) 2012 Tones", 1}, {"Dr. Mad", 1},
                {"Ringtone Maker", 0}, {null, 1}};
        static final Object[][] INTERNAL = {{"Northbound", 1}, {"Mira Vale", 1}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.IS_MUSIC});
            // Only this exact selection string filters to music; any other selection returns every
            // row.
            boolean musicOnly = (MediaStore.Audio.Media.IS_MUSIC + " != 0").equals(selection);
            // The internal volume uri gets INTERNAL, and every other uri gets EXTERNAL.
            for (Object[] row : uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI) ? INTERNAL : EXTERNAL) {
                if (!musicOnly || (Integer) row[1] != 0) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @BeforeClass
    public static void startTheStandIns() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void theArtistsOfTheMediaLibraryAreTrackedOnceEachWithoutPlaceholders() throws Exception {
        Robolectric.buildContentProvider(MediaLibrary.class).create(MediaStore.AUTHORITY);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new MusicScanner(RuntimeEnvironment.getApplication()).scanForArtists(host.getSupportLoaderManager());
        ElvavikArtistTrackerTest tracker = new ElvavikArtistTrackerTest();
        // Tracking runs in the background, so the test waits until four alarms exist.
        ElvavikArtistTrackerTest.waitFor(() -> tracker.alarms().size() == 4);
        // Each artist appears once, in first-seen order with the external volume first; Mira Vale,
        // found in both volumes, counts once, and every other row is left out.
        assertEquals(List.of("The Lanterns", "Mira Vale", "Northbound"), tracker.tracked());
    }
}
