/*
 * Tests BundleManager against the stub Hessian service at ZippoApplication2.serviceHost. The tests
 * run under HessianRunner so that Hessian classes come from the class path alone. They cover
 * genres and ads being kept after the first fetch, Usda rows with the same id counting as one set
 * key, and null answers when the service can't be reached.
 */
package com.valrevex.data.manager.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valrevex.data.dto.application.Ads;
import com.valrevex.data.dto.application.Genre;
import com.valrevex.data.dto.application.Usda;
import com.valrevex.zippo2.HessianRunner;
import com.valrevex.zippo2.ZippoApplication2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(HessianRunner.class)
public class BundleManagerTest {

    /**
     * A field initializer runs once per test instance, so every test starts with a manager whose
     * cache is empty.
     */
    private final BundleManager manager = new BundleManager(
            "http://" + ZippoApplication2.serviceHost + "/hessian/ApplicationFacade", RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void startTheStandIns() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void genresAreFetchedOnceThenKept() {
        assertEquals(0, manager.getGenreCount());
        List<Genre> genres = manager.getAllGenreByApplicationId(6L);
        assertEquals("Classics", genres.get(0).getGenreName());
        assertEquals(2, manager.getGenreCount());
        // The second call asks for a different application id yet returns the very same list, so
        // once genres are held the id is no longer looked at.
        assertSame(genres, manager.getAllGenreByApplicationId(7L));
    }

    @Test
    public void adsAreKeptOnlyWhenSomeCameBack() {
        // Id 99 brings back no ads, so the call answers null and keeps nothing; the fetch for 6
        // that follows still goes to the service.
        assertNull(manager.getAdsForApp(99L));
        List<Ads> ads = manager.getAdsForApp(6L);
        assertEquals(2, ads.size());
        assertSame(ads, manager.getAdsForApp(7L));
    }

    @Test
    public void nutrientRowsWithTheSameIdAreOneKey() {
        Usda row = new Usda(7L), other = new Usda(7L);
        other.setNdbNo("01001");
        // The two rows differ in their NdbNo but share id 7, and the set holds only one of them.
        assertEquals(1, new HashSet<Usda>(Arrays.asList(row, other)).size());
    }

    @Test
    public void anUnreachableServiceGivesNull() {
        // Nothing listens on port 1 of the loopback address, so every call fails to connect; each
        // method answers null instead of throwing.
        BundleManager away = new BundleManager("http://127.0.0.1:1/hessian/ApplicationFacade", RuntimeEnvironment.getApplication());
        assertNull(away.getAllGenreByApplicationId(6L));
        assertNull(away.getAdsForApp(6L));
        assertNull(away.getAllTransactionsByPhonenumber("5551234"));
    }
}
