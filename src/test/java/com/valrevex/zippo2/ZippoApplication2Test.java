/*
 * Checks the application object's in-memory stores. A genre plist is written to the cache and
 * parsed into the lighter list. Versions are kept per genre, and purchased lighter names are
 * matched without regard to case. Transactions for a phone number are fetched over Hessian from
 * the local server and then searched by media id. The transaction test starts the StubServer
 * process first; its data gives that number the transactions with media 101 and 202, and 102
 * belongs to another number.
 */
package com.valrevex.zippo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrevex.data.dto.application.Lighter;
import com.valrevex.data.manager.application.BundleManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(HessianRunner.class)
public class ZippoApplication2Test {

    private final ZippoApplication2 app = (ZippoApplication2) RuntimeEnvironment.getApplication();

    private File plist(String body) throws Exception {
        // Every call overwrites the same cache file, so the second parse in the first test reads
        // only the unreadable body.
        File file = new File(app.getCacheDir(), "Genre_9.plist");
        FileWriter out = new FileWriter(file);
        out.write(body);
        out.close();
        return file;
    }

    /**
     * Builds one lighter dict in plist form; price goes in as a string, so "0", "0.99" and "2.5"
     * check its parsing to a float.
     */
    private static String lighter(String file, String media, int id, String name, int rec, String price) {
        return "<dict><key>file name</key><string>" + file + "</string><key>media</key><string>" + media
                + "</string><key>id</key><integer>" + id + "</integer><key>name</key><string>" + name
                + "</string><key>Rec</key><integer>" + rec + "</integer><key>price</key><string>" + price
                + "</string></dict>";
    }

    @Test
    public void aGenrePlistParsesIntoLightersAndAnUnreadableOneLeavesNoList() throws Exception {
        app.getLighterListFromFile(plist("<plist version=\"1.0\"><dict><key>lighters</key><array>"
                + lighter("a_one", "301", 31, "One", 1, "0") + lighter("a_two", "302", 32, "Two", 2, "0.99")
                + lighter("a_three", "303", 33, "Three", 2, "2.5") + "</array></dict></plist>"));
        List<?> lighters = app.getLighterList();
        assertEquals(3, lighters.size());
        Lighter two = (Lighter) lighters.get(1);
        // The plist keys map as follows: file name to getImageName, media to getMediaId, id to
        // getProfileId and Rec to getRecGroupNum; for the second entry these are a_two, 302, 32
        // and 2.
        assertEquals("a_two", two.getImageName());
        assertEquals("Two", two.getTitle());
        assertEquals(302, two.getMediaId());
        assertEquals(32, two.getProfileId());
        assertEquals(2, two.getRecGroupNum());
        assertEquals(0.99f, two.getPrice(), 0);
        assertEquals(0f, ((Lighter) lighters.get(0)).getPrice(), 0);
        assertEquals(2.5f, ((Lighter) lighters.get(2)).getPrice(), 0);

        // A body that is not a plist must leave the list null rather than keep the three lighters
        // from the parse before.
        app.getLighterListFromFile(plist("not a plist"));
        assertNull(app.getLighterList());
    }

    @Test
    public void genreVersionsAreKeptForEachGenre() {
        // A genre never set reads 0. A second set for genre 5 replaces 1.5 by 2 and leaves genre 6
        // apart.
        assertEquals(0f, app.getGenreVersion(5), 0);
        app.setGenreVersion(5, 1.5f);
        app.setGenreVersion(5, 2f);
        app.setGenreVersion(6, 3f);
        assertEquals(2f, app.getGenreVersion(5), 0);
        assertEquals(3f, app.getGenreVersion(6), 0);
    }

    @Test
    public void aPurchaseIsFoundWhateverTheCase() {
        assertFalse(app.isLighterPurchased("st_flame"));
        // Stored as St_Flame and asked for as st_flame, so a match here shows the lookup ignores
        // case; st_skull was never stored.
        app.setPurchasedLighters(Arrays.asList("St_Flame"));
        assertTrue(app.isLighterPurchased("st_flame"));
        assertFalse(app.isLighterPurchased("st_skull"));
    }

    @Test
    public void aTransactionFetchedByPhoneNumberIsFoundByItsMedia() throws Exception {
        StubServer.ensureRunning();
        // The facade URL is built from the app's serviceHost, the name the local server answers
        // for, so BundleManager talks Hessian to it.
        BundleManager manager = new BundleManager("http://" + ZippoApplication2.serviceHost + "/hessian/ApplicationFacade", app);
        app.setRemoteTransactionList(manager.getAllTransactionsByPhonenumber("5551234"));
        assertTrue(app.findTransactionByMediaId(202));
        // Media 102 exists only under the other number, so it must not be found among this
        // number's transactions.
        assertFalse(app.findTransactionByMediaId(102));
    }
}
