/*
 * Tests ElvavikArtistTracker with the stub server answering its requests, judging each call by
 * what it leaves behind: the alarms in Robolectric's AlarmManager, the notification JSON those
 * alarms carry, and the artist list stored in shared preferences. The helpers waitFor, alarms and
 * tracked are also used by the package's other test classes, which create an instance of this
 * class just to call them. Every test runs with the default time zone set to Paris, and the zone
 * that was in force before is restored afterwards.
 */
package com.elvavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavikArtistTrackerTest {

    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startTheStandIns() throws Exception {
        StubServer.ensureRunning();
    }

    private final TimeZone zone = TimeZone.getDefault();

    /** The device is set to Paris time. */
    @Before
    public void setTheDevicesTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @After
    public void restoreTheTimeZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Polls up to 600 times, 50 ms apart, for about half a minute in all; each round first idles
     * the main looper so callbacks posted from background work get to run. The closing assert
     * fails the test if the condition never turns true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns only the alarms still scheduled, since cancelled ones drop out of this list.
     */
    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The notification JSON carried by each alarm for the NotificationService, by time. */
    List<String> notifications() throws Exception {
        List<String> found = new ArrayList<String>();
        for (ScheduledAlarm alarm : alarms()) {
            // This is the intent the alarm's PendingIntent would deliver.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms without the JSON extra, such as those for other services, are skipped.
            if (intent.hasExtra("com.elvavik.sdk.json")) {
                JSONObject json = new JSONObject(intent.getStringExtra("com.elvavik.sdk.json"));
                // The JSON timestamp is in seconds and the trigger time in milliseconds, so
                // 1900000000 must trigger at 1900000000000.
                assertEquals(Long.parseLong(json.getString("timestamp")) * 1000, alarm.triggerAtTime);
                assertEquals(app.getPackageName(), intent.getStringExtra("com.elvavik.sdk.package"));
                assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
                // Each entry reads as the timestamp, a space and the title, for example 1900000000
                // The Lanterns.
                found.add(json.getString("timestamp") + " " + json.getString("title"));
            }
        }
        return found;
    }

    List<String> tracked() throws Exception {
        String stored = app.getSharedPreferences(ElvavikArtistTracker.PREFS_NAME, 0)
                .getString(ElvavikArtistTracker.PREFS_ARTISTS, null);
        List<String> names = new ArrayList<String>();
        // When nothing is stored yet, the result is an empty list.
        JSONArray array = stored == null ? new JSONArray() : new JSONArray(stored);
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getString(i));
        }
        return names;
    }

    @Test
    public void anArtistAddedGetsAnAlarmForEachComingEventAndAddingItAgainAsksNothing() throws Exception {
        ElvavikArtistTracker.addTrackedArtist(app, "The Lanterns", app.getPackageName(), false);
        // The stub server lists two coming events for this artist, and each gets one alarm.
        assertEquals(List.of("1900000000 The Lanterns", "1900500000 The Lanterns"), notifications());
        // the back-end resolved the time zone's place, so a second request would overwrite this
        ElvavikArtistTracker.setLocation(app, "Somewhere");
        ElvavikArtistTracker.addTrackedArtist(app, "The Lanterns", app.getPackageName(), false);
        assertEquals("Somewhere", ElvavikArtistTracker.getLocation(app));
        // The list still holds a single entry, so a repeated name is not stored twice.
        assertEquals(List.of("The Lanterns"), tracked());
    }

    @Test
    public void theBackEndResolvesTheTimeZonesPlaceAndAGivenPlaceIsSentWhenNotAutomatic() throws Exception {
        ElvavikArtistTracker.addTrackedArtist(app, "Mira Vale", app.getPackageName(), false);
        // With automatic location on, as it is by default, the place comes back from the back-end
        // for the Paris time zone.
        assertEquals("Paris, France", ElvavikArtistTracker.getLocation(app));
        ElvavikArtistTracker.setAutoFindLocation(app, false);
        // Once automatic location is off, this given place is what gets sent, and it is still
        // stored after the next request.
        ElvavikArtistTracker.setLocation(app, "Austin, TX");
        ElvavikArtistTracker.addTrackedArtist(app, "Northbound", app.getPackageName(), false);
        assertEquals("Austin, TX", ElvavikArtistTracker.getLocation(app));
        // Two alarms across both artists, as the stub server's events for them give.
        assertEquals(2, notifications().size());
    }

    @Test
    public void withNotificationsDisabledNothingIsScheduled() throws Exception {
        // Disabling stops the scheduling but not the storing of the artist.
        ElvavikArtistTracker.setEnabled(app, false);
        ElvavikArtistTracker.addTrackedArtist(app, "The Lanterns", app.getPackageName(), false);
        assertEquals(List.of(), notifications());
        assertEquals(List.of("The Lanterns"), tracked());
    }

    @Test
    public void removingAnArtistReschedulesTheRestAndRemovingTheLastClearsTheListAndItsAlarms() throws Exception {
        ElvavikArtistTracker.addTrackedArtist(app, "The Lanterns", app.getPackageName(), false);
        ElvavikArtistTracker.addTrackedArtist(app, "Mira Vale", app.getPackageName(), false);
        // Two alarms for The Lanterns plus one for Mira Vale.
        assertEquals(3, notifications().size());
        ElvavikArtistTracker.removeArtist(app, "The Lanterns", app.getPackageName());
        // Removal drops the removed artist's alarms and schedules the rest again, leaving only
        // Mira Vale's event.
        assertEquals(List.of("1901000000 Mira Vale in New York"), notifications());
        ElvavikArtistTracker.removeArtist(app, "Mira Vale", app.getPackageName());
        assertEquals(List.of(), tracked());
        assertEquals(List.of(), notifications());
    }

    @Test
    public void trackArtistsSendsTheFirstHundredNamesInOneRequest() throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        // 150 names, with the two known artists at indexes 5 and 120; only index 5 lies among the
        // first hundred, so only Mira Vale's event comes back.
        for (int i = 0; i < 150; i++) {
            names.add(i == 5 ? "Mira Vale" : i == 120 ? "The Lanterns" : "Artist " + i);
        }
        ElvavikArtistTracker.trackArtists(app, names);
        // trackArtists answers later, so the test waits for the first alarm.
        waitFor(() -> !alarms().isEmpty());
        assertEquals(List.of("1901000000 Mira Vale in New York"), notifications());
        assertEquals(100, tracked().size());
    }

    @Test
    public void theElvavikAppTurnsNotificationsOffAndExtraParamsAreKeptUntilCleared() throws Exception {
        assertTrue(ElvavikArtistTracker.isEnabled(app));
        ElvavikArtistTracker.setExtraParams(app, "plan", "free");
        // Setting a key again replaces its value, so plan ends up as paid.
        ElvavikArtistTracker.setExtraParams(app, "plan", "paid");
        ElvavikArtistTracker.setExtraParams(app, "age", "30");
        JSONObject params = ElvavikArtistTracker.getExtraParams(app);
        assertEquals("paid", params.getString("plan"));
        assertEquals("30", params.getString("age"));
        ElvavikArtistTracker.clearExtraParams(app);
        // After clearing, the getter returns null rather than an empty object.
        assertNull(ElvavikArtistTracker.getExtraParams(app));

        // Once an app of package com.elvavik can be found, isEnabled turns false.
        installElvavik();
        assertFalse(ElvavikArtistTracker.isEnabled(app));
    }

    void installElvavik() {
        // Registers a launcher entry and its activity for com.elvavik, so package manager lookups
        // by launcher intent or by component both find it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.elvavik");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.elvavik";
        info.activityInfo.name = "com.elvavik.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.elvavik", "com.elvavik.Main"));
    }
}
