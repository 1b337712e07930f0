/*
 * Tests ImageDownloader.fetchBitmap and the cache cleaner against the stub server and a one-off
 * local socket server. fetch turns the callback into a return value by waiting until the listener
 * has run. Images are checked after resizing to the notification large icon size, and in their
 * cache file, which is named from the url's hashCode plus .jpg in the files dir. The last test
 * takes the cleaner alarm that a fetch schedules and runs CacheCleanerService with its intent.
 */
package com.elvavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.graphics.Bitmap;
import android.content.Intent;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloaderTest {

    private static final String IMAGE = "https://sdk.notifications.example/images/lanterns.png";
    private static final long DAY = 24 * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One-element arrays let the listener, an inner class, write its results back to the test.
     */
    private final Bitmap[] fetched = new Bitmap[1];
    private final boolean[] called = new boolean[1];

    @BeforeClass
    public static void startTheStandIns() throws Exception {
        StubServer.ensureRunning();
    }

    private Bitmap fetch(String url) throws Exception {
        // The flag is reset first because it stays true from a previous fetch, and waitFor would
        // otherwise return at once.
        called[0] = false;
        ImageDownloader.fetchBitmap(app, url, new ImageDownloader.DownloadCompleteListener() {
            public void onDownloadComplete(Bitmap b) {
                fetched[0] = b;
                called[0] = true;
            }
        });
        ElvavikArtistTrackerTest.waitFor(() -> called[0]);
        return fetched[0];
    }

    @Test
    public void anImageIsDownloadedResizedCachedAndThenReadFromTheCache() throws Exception {
        Bitmap icon = fetch(IMAGE);
        // The downloaded image is scaled to the platform's notification large icon size.
        assertEquals(app.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width), icon.getWidth());
        assertEquals(app.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), icon.getHeight());
        assertEquals(0xFF6A1B9A, icon.getPixel(1, 1));
        File cached = app.getFileStreamPath(IMAGE.hashCode() + ".jpg");
        assertTrue(cached.exists());

        // The cached file is replaced by a 1x1 green image. Getting green back at (1,1) proves the
        // second fetch read the cache, and the fact that this pixel exists at all shows cached
        // images are resized too.
        FileOutputStream out = new FileOutputStream(cached);
        Bitmap.createBitmap(new int[] {0xFF00FF00}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertEquals(0xFF00FF00, fetch(IMAGE).getPixel(1, 1));

        // A url the stub server has no image for gives null.
        assertNull(fetch("https://sdk.notifications.example/images/missing.png"));
        called[0] = false;
        // Here the listener has already run with null by the time fetchBitmap returns, since the
        // flag is read without waiting.
        ImageDownloader.fetchBitmap(app, "", b -> called[0] = b == null);
        assertTrue(called[0]);
    }

    @Test
    public void aDownloadCutShortIsNotKeptSoTheNextFetchDownloadsAgain() throws Exception {
        byte[] image = Files.readAllBytes(Paths.get("stubs/server/data/images/lanterns.png"));
        // Port 0 picks any free port; the socket listens only on loopback, with a backlog of two.
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves two connections in turn: the first gets half the image, the second all of it.
            for (int sent : new int[] {image.length / 2, image.length}) {
                try (Socket client = server.accept()) {
                    // Reads the request once and discards it.
                    client.getInputStream().read(new byte[4096]);
                    OutputStream out = client.getOutputStream();
                    // The header always declares the full length, so the first response ends short
                    // of it.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + image.length + "\r\n\r\n").getBytes());
                    out.write(image, 0, sent);
                    out.flush();
                    // The pause lets the client read the bytes before the socket closes.
                    Thread.sleep(300);
                    // the first connection drops halfway through the image
                    client.setSoLinger(sent < image.length, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        String url = "http://files.example:" + server.getLocalPort() + "/lanterns.png";
        // The cut-off download gives null and leaves no cache file behind.
        assertNull(fetch(url));
        assertFalse(app.getFileStreamPath(url.hashCode() + ".jpg").exists());
        // The second connection sends the whole image, so this fetch downloads again and succeeds.
        assertEquals(0xFF6A1B9A, fetch(url).getPixel(1, 1));
        server.close();
    }

    @Test
    public void theCleanerScheduledEveryTwelveHoursRemovesFilesOverADayOldButSafeOnes() throws Exception {
        fetch(IMAGE);
        // The first fetch schedules the cleaner, which is the only alarm present.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0);
        // Twelve hours, in AlarmManager's millisecond units.
        assertEquals(12 * AlarmManager.INTERVAL_HOUR, alarm.interval);
        // a fetch an hour later keeps the schedule
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        fetch(IMAGE);
        // Still the same single alarm: no second alarm and no new schedule.
        assertEquals(List.of(alarm), shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms());

        File cached = app.getFileStreamPath(IMAGE.hashCode() + ".jpg");
        // A file whose name contains _SAFE is kept however old it is.
        File safe = app.getFileStreamPath("logo_SAFE.jpg");
        File recent = app.getFileStreamPath("recent.jpg");
        for (File file : new File[] {safe, recent}) {
            new FileOutputStream(file).close();
        }
        // Ages sit a minute on either side of one day: the cached image is a day and a minute old
        // and is removed, logo_SAFE is two days old but kept because of its name, and recent is a
        // minute short of a day old and kept.
        cached.setLastModified(System.currentTimeMillis() - DAY - 60000);
        safe.setLastModified(System.currentTimeMillis() - 2 * DAY);
        recent.setLastModified(System.currentTimeMillis() - DAY + 60000);

        // The service is started with the intent the alarm would deliver.
        Intent atAlarm = shadowOf(alarm.operation).getSavedIntent();
        Service cleaner = Robolectric.buildService(CacheCleanerService.class, atAlarm).create().startCommand(0, 1).get();
        assertFalse(cached.exists());
        assertTrue(safe.exists());
        assertTrue(recent.exists());
        // The service stops itself once its pass is done.
        assertTrue(shadowOf(cleaner).isStoppedBySelf());
    }
}
