/*
 * Tests the notification NotificationService posts for the first event of a tracked artist, and
 * where tapping it leads. notifyFirstEventOf tracks the artist, starts the service with the intent
 * of the first alarm in the list, and waits until NotificationManager holds a notification. Each
 * artist the stub server knows gives a different case: a full title and text with a redirect to an
 * event page, an event with no title text, and a market url.
 */
package com.elvavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valrevex.zippo2.MainActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void startTheStandIns() throws Exception {
        StubServer.ensureRunning();
    }

    /** Tracks the artist and runs the NotificationService at its first alarm, as the alarm would. */
    private Notification notifyFirstEventOf(String artist) throws Exception {
        ElvavikArtistTracker.addTrackedArtist(app, artist, app.getPackageName(), false);
        List<ScheduledAlarm> alarms = new ElvavikArtistTrackerTest().alarms();
        // alarms.get(0) is the first alarm in the list, and is taken here as the artist's first
        // event.
        Intent atAlarm = shadowOf(alarms.get(0).operation).getSavedIntent();
        // The service is started directly, just as the alarm would start it.
        Robolectric.buildService(NotificationService.class, atAlarm).create().startCommand(0, 1);
        // Posting finishes after the service call returns, so the test waits for it.
        ElvavikArtistTrackerTest.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void theNotificationOpensTheAppWhichRedirectsToTheEventPage() throws Exception {
        Notification notification = notifyFirstEventOf("The Lanterns");
        assertEquals("The Lanterns", shadowOf(notification).getContentTitle().toString());
        assertEquals("The Lanterns play Austin on March 17", shadowOf(notification).getContentText().toString());
        // A large icon is attached to the notification.
        assertNotNull(notification.getLargeIcon());
        // This is the intent a tap on the notification would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://www.example.com/events/1", tap.getStringExtra("com.elvavik.sdk.redirect"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An intent without the redirect extra shows no dialog.
        ElvavikArtistTracker.redirect(host, new Intent().putExtra("other", "x"));
        assertNull(ShadowDialog.getLatestDialog());
        // With the extra present, redirect opens a ConcertDialog on the event url.
        ElvavikArtistTracker.redirect(host, tap);
        ConcertDialog dialog = (ConcertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebView is the first child of the dialog's content frame, where setContentView
        // placed it.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.example.com/events/1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutTextTheAppsNameIsTheTitle() throws Exception {
        Notification notification = notifyFirstEventOf("Mira Vale");
        // With no title text for this event, the application's label serves as the title.
        assertEquals("Lighter", shadowOf(notification).getContentTitle().toString());
        assertEquals("Mira Vale in New York", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void aMarketUrlOpensTheStorePage() throws Exception {
        Notification notification = notifyFirstEventOf("Northbound");
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // A market url becomes a VIEW intent on that url rather than one that opens the app.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.elvavik", tap.getDataString());
    }
}
