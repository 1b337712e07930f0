/*
 * Robolectric tests of LighterGallery as opened from LighterView2. They cover choosing a lighter
 * by position, engraving text and font, the Back key and the preview tap that hand the choice
 * back, purchased lighters that can be deleted with a long press, and the screens opened from the
 * settings button and the menu. openFromTheLighter clicks the lighter's info button, keeps the
 * for-result record and builds the gallery from its intent; returnToTheLighter then delivers the
 * gallery's result code to the lighter with that same intent. State passes between the screens
 * through ZippoApplication2 (current lighter index, font index, purchased list) and the default
 * SharedPreferences. Native graphics mode lets purchase create real PNG files.
 */
package com.valrevex.zippo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LighterGalleryTest {

    /**
     * These are positions in ZippoApplication2.getLighters(). In these tests CHROME can be
     * engraved, YIN_YANG can't, and CLASSIC_BLUE shows R.drawable.base_blue.
     */
    private static final int CHROME = 29, CLASSIC_BLUE = 31, YIN_YANG = 36;

    private final ZippoApplication2 app = (ZippoApplication2) RuntimeEnvironment.getApplication();
    /**
     * This is read before any purchase, so it equals the count of built-in lighters; purchased
     * lighters take the positions from this index on.
     */
    private final int builtIn = ZippoApplication2.getLighters().size();
    private LighterView2 lighter;
    private IntentForResult opened;

    @Before
    public void giveTheDeviceAnAccelerometer() {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Opens the gallery from the lighter's info button. */
    private ActivityController<LighterGallery> openFromTheLighter() {
        lighter = Robolectric.buildActivity(LighterView2.class).setup().get();
        lighter.findViewById(R.id.info).performClick();
        // The record is kept in a field so returnToTheLighter can hand the result back with the
        // same intent the lighter sent.
        opened = shadowOf(lighter).getNextStartedActivityForResult();
        assertEquals(LighterGallery.class.getName(), opened.intent.getComponent().getClassName());
        // The gallery is built from the lighter's own intent, so it runs as it does when the
        // lighter opens it, not as it does from the intro.
        return Robolectric.buildActivity(LighterGallery.class, opened.intent).setup();
    }

    /**
     * No item view is passed; the position also serves as the item id.
     */
    private void choose(LighterGallery gallery, int position) {
        ((Gallery) gallery.findViewById(R.id.gallery)).performItemClick(null, position, position);
    }

    private int shownBase() {
        // This returns the resource id the shown base drawable was made from, so it can be
        // compared with a lighter's baseId or a drawable id.
        return shadowOf(((ImageView) lighter.findViewById(R.id.lighter_base)).getDrawable()).getCreatedFromResId();
    }

    /** The lighter shows the given base with the engraving visible. */
    private void assertEngraved(int baseId, String engraving) {
        assertEquals(baseId, shownBase());
        TextView label = lighter.findViewById(R.id.engrave_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(engraving, label.getText().toString());
    }

    private void returnToTheLighter(LighterGallery gallery) {
        // No data intent is sent; the lighter gets only the request intent and the gallery's
        // result code.
        shadowOf(lighter).receiveResult(opened.intent, shadowOf(gallery).getResultCode(), null);
    }

    @Test
    public void aLighterChosenAndEngravedShowsOnTheLighterWhenThePreviewIsTapped() {
        LighterGallery gallery = openFromTheLighter().get();
        choose(gallery, CHROME);
        ((EditText) gallery.findViewById(R.id.engraveText)).setText("Sam");
        gallery.findViewById(R.id.lighterpreview).performClick();
        // A tap on the preview finishes the gallery, and the lighter then shows the chosen base
        // with the engraving.
        assertTrue(gallery.isFinishing());
        returnToTheLighter(gallery);
        assertEngraved(ZippoApplication2.getLighters().get(CHROME).baseId, "Sam");
    }

    @Test
    public void backRecordsTheChoiceTooAndFromTheIntroTheChoiceStartsTheLighterWithItsEngraving() {
        LighterGallery gallery = openFromTheLighter().get();
        choose(gallery, YIN_YANG);
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back alone, with no preview tap, still sets RESULT_OK, and the lighter switches to the
        // chosen base.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        returnToTheLighter(gallery);
        assertEquals(ZippoApplication2.getLighters().get(YIN_YANG).baseId, shownBase());

        // When the gallery is opened with the intro flag, Back starts LighterView2 instead of
        // returning a result. The new lighter shows the blue base and the text "Ana".
        Intent fromIntro = new Intent(app, LighterGallery.class).putExtra(Constants.KEY_FROM_INTRO, true);
        gallery = Robolectric.buildActivity(LighterGallery.class, fromIntro).setup().get();
        choose(gallery, CLASSIC_BLUE);
        ((EditText) gallery.findViewById(R.id.engraveText)).setText("Ana");
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(LighterView2.class.getName(), started.getComponent().getClassName());
        lighter = Robolectric.buildActivity(LighterView2.class, started).setup().get();
        assertEngraved(R.drawable.base_blue, "Ana");
    }

    @Test
    public void eachFontButtonSetsTheFontOfTheEngravingAndTheLighterShowsIt() {
        LighterGallery gallery = openFromTheLighter().get();
        choose(gallery, CHROME);
        EditText engraving = gallery.findViewById(R.id.engraveText);
        engraving.setText("Sam");
        int[] buttons = {R.id.font1, R.id.font2, R.id.font3, R.id.font4, R.id.font5};
        // Each of the five buttons is reached through a fresh popup; pressing button i sets the
        // font index to i + 1 and closes the popup.
        for (int i = 0; i < buttons.length; i++) {
            gallery.findViewById(R.id.fontButton).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(buttons[i]).performClick();
            assertEquals(i + 1, app.getFontIndex());
            assertEquals(!popup.isShowing(), true);
        }
        // The last button pressed (font5) leaves the engraving in an italic style.
        assertEquals(Typeface.ITALIC, engraving.getTypeface().getStyle());
        gallery.findViewById(R.id.fontButton).performClick();
        // font3 gives the monospace typeface, and the preview tap carries it over to the lighter's
        // engraving label.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.font3).performClick();
        assertEquals(Typeface.MONOSPACE, engraving.getTypeface());
        gallery.findViewById(R.id.lighterpreview).performClick();
        returnToTheLighter(gallery);
        assertEquals(Typeface.MONOSPACE, ((TextView) lighter.findViewById(R.id.engrave_label)).getTypeface());
    }

    @Test
    public void aLighterThatCannotBeEngravedHidesTheEngravingAndTheFontButton() {
        LighterGallery gallery = openFromTheLighter().get();
        choose(gallery, YIN_YANG);
        // A lighter that can't be engraved hides both the text box and the font button; choosing
        // CHROME shows the button again.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.engraveText).getVisibility());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.fontButton).getVisibility());
        choose(gallery, CHROME);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fontButton).getVisibility());
    }

    /**
     * Writes a 10 by 10 PNG to the file; PNG is lossless, so the quality value of 100 has no
     * effect.
     */
    private void image(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * For each name, three image files go into the lighter directory and one _c.png goes into the
     * cache; the app's purchased list is then set to the names, in order.
     */
    private void purchase(String... names) throws Exception {
        for (String name : names) {
            for (String part : new String[] {"_f.png", "_l.png", "_b.jpg"}) {
                image(new File(app.getDir(Constants.LIGHTER_PATH, 0), name + part));
            }
            image(new File(app.getCacheDir(), name + "_c.png"));
        }
        app.setPurchasedLighters(new ArrayList<String>(Arrays.asList(names)));
    }

    @Test
    public void purchasedLightersFollowTheBuiltInOnesAndCanBeDeletedAndTheListIsSavedOnStop() throws Exception {
        purchase("c_9001", "c_9002", "c_9003");
        ActivityController<LighterGallery> controller = openFromTheLighter();
        LighterGallery gallery = controller.get();
        Gallery strip = gallery.findViewById(R.id.gallery);
        // Three purchases make the strip builtIn + 3 long, e.g. c_9002 sits at builtIn + 1.
        assertEquals(builtIn + 3, strip.getAdapter().getCount());

        View second = strip.getAdapter().getView(builtIn + 1, null, strip);
        View third = strip.getAdapter().getView(builtIn + 2, null, strip);
        // The third item is long-pressed first, then the second; only the item pressed last keeps
        // its delete button visible.
        strip.getOnItemLongClickListener().onItemLongClick(strip, third, builtIn + 2, 0);
        strip.getOnItemLongClickListener().onItemLongClick(strip, second, builtIn + 1, 0);
        assertEquals(View.VISIBLE, second.findViewById(R.id.deleteBtn).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.deleteBtn).getVisibility());

        // Deleting the chosen c_9002 leaves c_9001 and c_9003 and moves the current index to
        // builtIn, the first purchased lighter, and the strip shrinks by one.
        choose(gallery, builtIn + 1);
        second.findViewById(R.id.deleteBtn).performClick();
        assertEquals(Arrays.asList("c_9001", "c_9003"), app.getPurchasedLighters());
        assertEquals(builtIn, app.getCurrentLighterIndex());
        assertEquals(builtIn + 2, strip.getAdapter().getCount());

        // Stopping the gallery saves the count of 2 purchased lighters. After the list in memory
        // is cleared, starting a LighterView2 reads both names back from the preferences.
        controller.pause().stop();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("KEY_PURCHASE_LIGHTER", 0));
        app.setPurchasedLighters(null);
        Robolectric.buildActivity(LighterView2.class).setup();
        assertEquals(Arrays.asList("c_9001", "c_9003"), app.getPurchasedLighters());
    }

    @Test
    public void aTapOnAPurchasedLighterAndADeleteBeforeItKeepTheGalleryOnIt() throws Exception {
        purchase("c_9001", "c_9002");
        LighterGallery gallery = openFromTheLighter().get();
        Gallery strip = gallery.findViewById(R.id.gallery);
        // CHROME is chosen first so the text box is visible; tapping the purchased lighter at
        // builtIn + 1 then hides it and also hides the delete button opened by the long press.
        choose(gallery, CHROME);
        View first = strip.getAdapter().getView(builtIn, null, strip);
        strip.getOnItemLongClickListener().onItemLongClick(strip, first, builtIn, 0);
        choose(gallery, builtIn + 1);
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.engraveText).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.deleteBtn).getVisibility());

        strip.getOnItemLongClickListener().onItemLongClick(strip, first, builtIn, 0);
        // Deleting c_9001, which sits before the chosen c_9002, moves c_9002 down to position
        // builtIn, and the current index follows it there.
        first.findViewById(R.id.deleteBtn).performClick();
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(builtIn, app.getCurrentLighterIndex());
        // opened again on that purchased lighter
        gallery = Robolectric.buildActivity(LighterGallery.class).setup().get();
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.engraveText).getVisibility());
    }

    @Test
    public void theSettingsButtonAndTheMenuOpenTheInfoAndCodesScreens() {
        LighterGallery gallery = openFromTheLighter().get();
        gallery.findViewById(R.id.settings_button).performClick();
        // Both the settings button and menu item02 open InfoView, and item03 opens CodesView; each
        // is checked through its description text.
        assertText(shadowOf(gallery).getNextStartedActivity(), InfoView.class, R.string.app_desc);
        shadowOf(gallery).clickMenuItem(R.id.item02);
        assertText(shadowOf(gallery).getNextStartedActivity(), InfoView.class, R.string.app_desc);
        shadowOf(gallery).clickMenuItem(R.id.item03);
        assertText(shadowOf(gallery).getNextStartedActivity(), CodesView.class, R.string.code_desc);
    }

    /**
     * Checks which screen the intent starts, then builds that screen from the intent and compares
     * its desc text with the given string resource.
     */
    private void assertText(Intent started, Class<? extends Activity> screen, int text) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, started).setup().get();
        assertEquals(app.getString(text), ((TextView) activity.findViewById(R.id.desc)).getText().toString());
    }
}
