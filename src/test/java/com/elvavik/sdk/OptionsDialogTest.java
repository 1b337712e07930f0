/*
 * Robolectric tests of OptionsDialog, shown over a plain host Activity: the notifications
 * checkbox, a typed place that is geocoded and stored, the lookup task given no input, and the
 * store-page button. The stub server is started once before any test, so the web geocoder has
 * something to answer. open keeps the shown dialog in a field, so enter and the assertions act on
 * that same dialog. enter either waits for the expected stored location or sleeps past the
 * Geocoder timeout, then advances the main looper past the dialog's close delay.
 */
package com.elvavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OptionsDialogTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own host; setup() runs
     * it through create, start and resume so a dialog can attach to it.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private OptionsDialog dialog;

    @BeforeClass
    public static void startTheStandIns() throws Exception {
        StubServer.ensureRunning();
    }

    /**
     * Each call replaces the dialog held in the field, so later helpers always act on the most
     * recently opened one.
     */
    private OptionsDialog open() {
        dialog = new OptionsDialog(host);
        dialog.show();
        return dialog;
    }

    /**
     * Types the place and presses Done, then waits for the place stored; the dialog closes 2 s
     * after. The platform Geocoder of Robolectric's device answers nothing until it times out
     * (15 s), then the web geocoder answers.
     */
    private void enter(String place, String stored) throws Exception {
        EditText entry = dialog.findViewById(R.id.od_edittext);
        entry.setText(place);
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A null expected value means nothing new gets stored, so there is nothing to poll; 17000
        // ms covers the 15 s Geocoder timeout with 2 s to spare.
        if (stored == null) {
            Thread.sleep(17000);
        } else {
            ElvavikArtistTrackerTest.waitFor(() -> stored.equals(ElvavikArtistTracker.getLocation(host)));
        }
        // 2100 ms is just past the 2 s close delay, so a dialog that is going to close has closed
        // by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void theBoxTurnsNotificationsOnAndOff() {
        open().findViewById(R.id.od_checkbox).performClick();
        assertFalse(ElvavikArtistTracker.isEnabled(host));
        dialog.findViewById(R.id.od_checkbox).performClick();
        assertTrue(ElvavikArtistTracker.isEnabled(host));
    }

    @Test
    public void aTypedPlaceIsGeocodedAndStoredAndAnEmptyOneTurnsAutomaticLocationBackOn() throws Exception {
        open();
        enter("austin", "Austin, TX");
        assertFalse(ElvavikArtistTracker.getAutoFindLocation(host));
        assertFalse(dialog.isShowing());

        open();
        // A reopened dialog shows the stored location as its starting text.
        assertEquals("Austin, TX", ((EditText) dialog.findViewById(R.id.od_edittext)).getText().toString());
        enter("Paris", "Paris, France");

        open();
        // A place the geocoder can't resolve leaves the earlier location (Paris) in place and
        // keeps the dialog open. The empty entry that follows, on that same dialog, switches
        // automatic location back on.
        enter("Atlantis", null);
        assertEquals("Paris, France", ElvavikArtistTracker.getLocation(host));
        assertTrue(dialog.isShowing());
        enter("", null);
        assertTrue(ElvavikArtistTracker.getAutoFindLocation(host));
    }

    @Test
    public void aLookupOfNoInputAnswersNull() throws Exception {
        // The array starts with a non-null value so the wait can only pass once the callback has
        // written null; an array is used because the lambda can't assign a local.
        Object[] answer = {"none"};
        new GeocodeLookupTask(null, host, address -> answer[0] = address).execute();
        ElvavikArtistTrackerTest.waitFor(() -> answer[0] == null);
    }

    @Test
    public void theButtonOpensTheStorePageWhenTheElvavikAppIsMissing() {
        open().findViewById(R.id.od_bit_button).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("market://details?id=com.elvavik"));
        // The second read is null, so the click started exactly one activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
