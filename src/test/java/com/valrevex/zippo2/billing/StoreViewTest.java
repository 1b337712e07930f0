/*
 * Drives StoreView end to end under Robolectric with native graphics, against the local server
 * that the @BeforeClass method starts once for the class. openStore builds the store and waits
 * until the grid has cells. waitFor polls its condition, idling the main looper between tries,
 * because the store's data shows up only after the looper has run. The tests tap cells, banners
 * and categories, and build each activity the store starts from its captured intent. Results are
 * passed back by hand. After each test, leave resets the billing answer and pauses the store.
 */
package com.valrevex.zippo2.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevex.data.dto.application.Lighter;
import com.valrevex.zippo2.Constants;
import com.valrevex.zippo2.HessianRunner;
import com.valrevex.zippo2.LighterGallery;
import com.valrevex.zippo2.LighterView2;
import com.valrevex.zippo2.R;
import com.valrevex.zippo2.StoreView;
import com.valrevex.zippo2.ZippoApplication2;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import stub.StubServer;

@RunWith(HessianRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreViewTest {

    private final ZippoApplication2 app = (ZippoApplication2) RuntimeEnvironment.getApplication();
    private ActivityController<StoreView> controller;
    private StoreView store;

    @BeforeClass
    public static void startTheStandIns() throws Exception {
        // Starts the server process only when nothing answers yet on its ports, so all test
        // classes share one process.
        StubServer.ensureRunning();
    }

    @After
    public void leave() {
        // paid is static in BillingService, so a paid answer would carry into later tests unless
        // it is reset here.
        BillingService.setPaid(false);
        // controller is set only by openStore, which every test here calls first.
        controller.pause();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idle plus 50 ms of sleep, about 10 s; the assert after the loop
        // turns a timeout into a test failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void openStore() throws Exception {
        // The store is opened with the store-about action, and setup runs it through create, start
        // and resume.
        controller = Robolectric.buildActivity(StoreView.class, new Intent(Constants.INTENT_ACTION_STORE_ABOUT)).setup();
        store = controller.get();
        waitFor(() -> grid().getAdapter().getCount() > 0);
    }

    private GridView grid() {
        return store.findViewById(R.id.myGrid);
    }

    private String shown(View parent, int id, int position) {
        // Asks the adapter for a new view at the position instead of reading laid-out children. An
        // id of 0 means the cell is itself the TextView, as for the category names.
        View cell = ((android.widget.AdapterView<?>) parent).getAdapter().getView(position, null, (android.view.ViewGroup) parent);
        return ((TextView) (id == 0 ? cell : cell.findViewById(id))).getText().toString();
    }

    private boolean highlighted(Gallery categories, int position) {
        // Children are indexed from the first visible position, so position 1 with position 0
        // first on screen is child 1.
        Drawable background = categories.getChildAt(position - categories.getFirstVisiblePosition()).getBackground();
        // A cell counts as highlighted only when its background was created from the
        // zippo_nav_on_35_100 drawable; no background means not highlighted.
        return background != null && shadowOf(background).getCreatedFromResId() == R.drawable.zippo_nav_on_35_100;
    }

    @Test
    public void theStoreShowsTheCategoriesAndTheLightersOfTheChosenOneWithTheirPrices() throws Exception {
        openStore();
        Gallery categories = store.findViewById(R.id.category);
        // The server sends only the genres of application 6, Classics and Festivals; Elsewhere
        // belongs to application 7, so two categories show.
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("Classics", shown(categories, 0, 0));
        assertEquals("Festivals", shown(categories, 0, 1));
        assertEquals(2, grid().getAdapter().getCount());
        // A zero price reads Free, and other prices read with a dollar sign, as 0.99 becomes
        // $0.99.
        assertEquals("Free", shown(grid(), R.id.price_text, 0));
        assertEquals("$0.99", shown(grid(), R.id.price_text, 1));

        assertTrue(highlighted(categories, 0));
        // performItemClick takes the child view, its position and its id. Choosing Festivals makes
        // genre 2 current, and the test waits until it does.
        categories.performItemClick(categories.getChildAt(1 - categories.getFirstVisiblePosition()), 1, 1);
        waitFor(() -> app.getCurrentGenreId() == 2);
        // One more idle runs what the genre change posted before the highlights are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(highlighted(categories, 1));
        assertFalse(highlighted(categories, 0));
        assertEquals("Rockfest", ((Lighter) app.getLighterList().get(0)).getTitle());
        assertEquals("$1.99", shown(grid(), R.id.price_text, 1));
        // The chosen genre's plist is kept in the cache under the Genre_<id>.plist pattern, here
        // Genre_2.plist.
        assertTrue(new File(app.getCacheDir(), "Genre_2.plist").exists());
    }

    @Test
    public void offlineATapOnALighterShowsTheAlertAndDownloadsNothing() throws Exception {
        openStore();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap must stop at the offline alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        grid().performItemClick(null, 0, 0);
        // The sleep and idle give any work started by the tap time to finish. Only then can the
        // test rely on the lack of a detail screen and a zip.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Please connect to the internet to buy lighters.", shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(store).getNextStartedActivityForResult());
        assertFalse(new File(app.getCacheDir(), "st_flame.zip").exists());
    }

    @Test
    public void liveAdsRotateAndATapFollowsTheirUrlOrCategory() throws Exception {
        openStore();
        ImageSwitcher banner = store.findViewById(R.id.store_image_switcher);
        // Only ads 1 and 2 are live for application 6; ad 3 is not live and ad 4 belongs to
        // application 7. So the switcher alternates between two banners.
        assertEquals(View.VISIBLE, banner.getVisibility());
        // the banners are in the cache already, as after an earlier visit
        for (String ad : new String[] {"ad1.png", "ad2.png"}) {
            // The banners are saved under their own file names, ad1.png and ad2.png.
            app.getDownloader().downloadFromUrl(app, "http://files.example/banners/" + ad, ad);
        }
        // The first colour is ad 1's banner, which has a content URL, so a tap opens that URL with
        // ACTION_VIEW.
        waitFor(() -> shows(banner, 0xFF2E7D32));
        banner.performClick();
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.com/lighters", opened.getDataString());

        // The second is ad 2's, which has no URL and content id 1. A tap on it selects the
        // category at position 1, genre 2.
        waitFor(() -> shows(banner, 0xFFAD1457));
        banner.performClick();
        waitFor(() -> app.getCurrentGenreId() == 2);
        assertEquals(1, ((Gallery) store.findViewById(R.id.category)).getSelectedItemPosition());
    }

    /** Whether the banner holds the image of the given colour (Robolectric's switcher keeps its own child order). */
    private boolean shows(ImageSwitcher banner, int colour) {
        // Reads pixel (1,1) of each child's bitmap; a child with no image yet is skipped rather
        // than failing the cast.
        for (int i = 0; i < banner.getChildCount(); i++) {
            BitmapDrawable image = (BitmapDrawable) ((ImageView) banner.getChildAt(i)).getDrawable();
            if (image != null && image.getBitmap().getPixel(1, 1) == colour) {
                return true;
            }
        }
        return false;
    }

    /** Taps the store's lighter and returns the detail screen it opens once the zip is in. */
    private StoreDetailView tapLighter(int position, IntentForResult[] opened) throws Exception {
        // opened is an array so the caller gets the captured intent back and can later return the
        // detail's result to the store against it.
        grid().performItemClick(null, position, position);
        waitFor(() -> shadowOf(store).peekNextStartedActivityForResult() != null);
        opened[0] = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CODE_STORE_DETAIL, opened[0].requestCode);
        // Robolectric records the start but does not create the detail, so it is built here from
        // the captured intent.
        return Robolectric.buildActivity(StoreDetailView.class, opened[0].intent).setup().get();
    }

    @Test
    public void aFreeLighterIsDownloadedTakenAndShownInTheGalleryAndOnTheLighter() throws Exception {
        openStore();
        IntentForResult[] opened = new IntentForResult[1];
        StoreDetailView detail = tapLighter(0, opened);
        // The front image from the downloaded zip is in the cache as soon as the detail opens.
        assertTrue(new File(app.getCacheDir(), "st_flame_f.png").exists());
        assertEquals("Flame", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // A free lighter shows downloadnow and hides buy; the paid test below checks the reverse.
        assertEquals(View.GONE, detail.findViewById(R.id.buy).getVisibility());
        detail.findViewById(R.id.downloadnow).performClick();
        // Taking the lighter gives RESULT_CODE_PURCHASE and finishes the detail. Its _f, _l and _b
        // images must then sit in the LIGHTER_PATH directory, and the name must count as
        // purchased.
        assertEquals(Constants.RESULT_CODE_PURCHASE, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        for (String part : new String[] {"_f.png", "_l.png", "_b.jpg"}) {
            assertTrue(new File(app.getDir(Constants.LIGHTER_PATH, 0), "st_flame" + part).exists());
        }
        assertTrue(app.isLighterPurchased("st_flame"));

        // The detail's result goes back to the store by hand, and Back then makes the store pass
        // the same code on to its own caller.
        shadowOf(store).receiveResult(opened[0].intent, Constants.RESULT_CODE_PURCHASE, null);
        store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Constants.RESULT_CODE_PURCHASE, shadowOf(store).getResultCode());

        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        LighterView2 lighter = Robolectric.buildActivity(LighterView2.class).setup().get();
        // The info button opens the gallery for a result, captured here to build the gallery.
        lighter.findViewById(R.id.info).performClick();
        IntentForResult galleryIntent = shadowOf(lighter).getNextStartedActivityForResult();
        LighterGallery gallery = Robolectric.buildActivity(LighterGallery.class, galleryIntent.intent).setup().get();
        Gallery strip = gallery.findViewById(R.id.gallery);
        // The built-in lighters come first, so the one just taken sits at index builtIn, one past
        // them.
        int builtIn = ZippoApplication2.getLighters().size();
        assertEquals(builtIn + 1, strip.getAdapter().getCount());
        ImageView thumbnail = strip.getAdapter().getView(builtIn, null, strip).findViewById(R.id.icon);
        // The new lighter's thumbnail bitmap must be 80 pixels wide.
        assertEquals(80, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        strip.performItemClick(null, builtIn, builtIn);
        // Preview sets the gallery's result code, which is handed to the lighter screen by hand.
        gallery.findViewById(R.id.lighterpreview).performClick();
        shadowOf(lighter).receiveResult(galleryIntent.intent, shadowOf(gallery).getResultCode(), null);
        ImageView base = lighter.findViewById(R.id.lighter_base);
        int shown = ((BitmapDrawable) base.getDrawable()).getBitmap().getPixel(5, 5);
        // The base image's pixel at (5,5) must lie within 24 of the expected colour, counted as
        // the sum of the red, green and blue differences.
        assertTrue(Math.abs(Color.red(shown) - 0xE6) + Math.abs(Color.green(shown) - 0x4A) + Math.abs(Color.blue(shown) - 0x19) < 24);
    }

    @Test
    public void aPaidLighterIsTakenOnlyWhenBillingAnswersPaid() throws Exception {
        openStore();
        StoreDetailView detail = tapLighter(1, new IntentForResult[1]);
        // A paid lighter shows buy and hides downloadnow.
        assertEquals(View.GONE, detail.findViewById(R.id.downloadnow).getVisibility());
        detail.findViewById(R.id.buy).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // While billing answers unpaid, the billing-not-supported alert appears, the detail stays
        // open and nothing is recorded as purchased.
        assertEquals(app.getString(R.string.billing_not_supported_title), shadowOf(alert).getTitle().toString());
        assertFalse(detail.isFinishing());
        assertFalse(app.isLighterPurchased("st_skull"));

        BillingService.setPaid(true);
        detail.findViewById(R.id.buy).performClick();
        assertTrue(detail.isFinishing());
        // Asked for in upper case and still found, since purchases are matched without regard to
        // case.
        assertTrue(app.isLighterPurchased("ST_SKULL"));
        // The back image must be copied too, as with the free lighter.
        assertTrue(new File(app.getDir(Constants.LIGHTER_PATH, 0), "st_skull_b.jpg").exists());
    }
}
