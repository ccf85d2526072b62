/*
 * Exercises the running AndroidApplication under Robolectric: what its application component hands
 * out at start, how the locale picks the country and content endpoint, how a loaded CMS answers
 * its lookups, how tryUpdateCheck treats a stored favourite depending on the stored version, and
 * how the component's Gson picks item classes from type fields. loadCms fetches the production CMS
 * through the component's API adapter and feeds it to the shared CMS, so the lookup and update
 * tests start from the same content. storeOldFavourite and storedFavourite write and read one
 * favourite row through the content resolver, and waitFor gives asynchronous work time by idling
 * the main looper between checks.
 */
package com.evtetec.fun;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.network.CMS;
import com.evtetec.fun.network.models.CMSItem;
import com.evtetec.fun.network.models.ContentListItem;
import com.evtetec.fun.network.models.ImageItem;
import com.evtetec.fun.network.models.ScribableImageItem;
import com.evtetec.fun.network.models.SearchResults;
import com.evtetec.fun.network.models.SplashItem;
import com.evtetec.fun.network.models.ThemeCMSItem;
import com.evtetec.fun.network.models.VideoItem;
import com.evtetec.fun.network.models.VideoSearchItem;
import com.evtetec.fun.network.models.ImageSearchItem;
import com.evtetec.fun.testutil.StandIn;
import com.evtetec.fun.ui.models.Asset;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hp.mss.hpprint.util.PrintUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    private AndroidApplication app;

    @Before
    public void setUp() {
        // StandIn.url() runs before each test for its effect; the address it returns is not kept
        // here.
        StandIn.url();
        // The cast holds because the application Robolectric creates is the app's own
        // AndroidApplication.
        app = (AndroidApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The qualifier sets the locale to English in Australia, which is what the country AU and the
     * endpoint "content-au.example" below follow from.
     */
    @Test
    @Config(qualifiers = "en-rAU")
    public void appStartBuildsComponentAndSetsCountry() {
        SharedPreferences prefs = AndroidApplication.getApplicationComponent().preferences();
        // The component hands out the default preferences file that other code reads directly.
        assertSame(PreferenceManager.getDefaultSharedPreferences(app), prefs);
        // Two calls returning the same object show that the component keeps one Gson instead of
        // building one per call.
        assertSame(AndroidApplication.getApplicationComponent().gson(), AndroidApplication.getApplicationComponent().gson());
        assertNotNull(AndroidApplication.getApplicationComponent().fonts());
        assertEquals(Country.AU, AndroidApplication.getCurrentCountry());
        assertEquals("content-au.example", AndroidApplication.getCountryEndPoint());
        assertNotNull(AndroidApplication.getPicasso());
        // After start-up the print library's metrics flag is expected to be off.
        assertFalse(PrintUtil.sendPrintMetrics);
    }

    /**
     * Each lookup must answer from the loaded response, including a category stream named "Cute"
     * and a theme under the current default theme key.
     */
    @Test
    public void cmsLoadAndLookups() {
        CMS cms = loadCms();

        assertTrue(cms.getCategories().size() > 1);
        assertTrue(cms.getSplashContent().getItems().get(0) instanceof SplashItem);
        assertTrue(cms.getAvailableThemes().containsKey(AndroidApplication.getCurrent().getDefaultThemeKey()));
        assertFalse(cms.getSelfieStack().getFrames().isEmpty());
        assertFalse(cms.getMemeStack().getScribableImages().isEmpty());
        assertFalse(cms.getDefaultStream().getItems().isEmpty());
        assertNotNull(cms.getCategoryStream("Cute"));
        assertNotNull(cms.getLocalNotificationStream());
    }

    /**
     * A stored version of 1.3.0, below 1.4.0, makes tryUpdateCheck rewrite the stored video
     * favourite, so its data ends up holding "Kitten Yawn" instead of "Old title"; loadCms runs
     * before the check.
     */
    @Test
    public void updateFromBelow140RefreshesStoredVideoFavourites() {
        loadCms();
        storeOldFavourite("1.3.0");

        app.tryUpdateCheck();

        // The rewrite is polled for, up to ten seconds, rather than checked at once; the stored
        // version is asserted only after it.
        assertTrue(waitFor(new Check() {
            public boolean ok() {
                return storedFavourite().contains("Kitten Yawn");
            }
        }));
        // The update check also records the new version name, "2.1.0" here, under the same
        // preference key it read.
        assertEquals("2.1.0", PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.Preferences.VERSION, null));
    }

    /**
     * At 1.4.0 the favourite must come through unchanged.
     */
    @Test
    public void updateFrom140KeepsStoredFavourites() {
        loadCms();
        storeOldFavourite("1.4.0");

        app.tryUpdateCheck();
        // A check that never passes turns waitFor into a fixed 500 ms of looper idling, giving any
        // rewrite the chance to run before the test asserts that none happened.
        waitFor(new Check() {
            public boolean ok() {
                return false;
            }
        }, 500);

        assertTrue(storedFavourite().contains("Old title"));
        assertEquals("2.1.0", PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.Preferences.VERSION, null));
    }

    /**
     * The component's Gson chooses a CMSItem subclass from each element's "type" field and a
     * search item subclass from "object.type".
     */
    @Test
    public void gsonTypesCmsAndSearchItemsByTheirType() {
        Gson gson = AndroidApplication.getApplicationComponent().gson();
        List<CMSItem> items = gson.fromJson("["
                + "{\"type\":\"mc_video\",\"id\":\"v\"},"
                + "{\"type\":\"micro_content_image\",\"id\":\"i\",\"asset\":{\"url\":\"u\",\"asset_type\":\"GIF\"}},"
                + "{\"type\":\"micro_content_scribable_image\"},"
                + "{\"type\":\"micro_content_list\",\"content_list\":[{\"type\":\"micro_content_image\"}]},"
                + "{\"type\":\"lol_theme_object\",\"id\":\"default\"},"
                + "{\"type\":\"something_new\"}]", new TypeToken<List<CMSItem>>() {}.getType());

        assertTrue(items.get(0) instanceof VideoItem);
        assertEquals("GIF", ((ImageItem) items.get(1)).getAsset().getAssetType());
        assertTrue(items.get(2) instanceof ScribableImageItem);
        // Elements of a content list are typed the same way as top-level items.
        assertTrue(((ContentListItem) items.get(3)).getItems().get(0) instanceof ImageItem);
        assertTrue(items.get(4) instanceof ThemeCMSItem);
        // An unknown type such as "something_new" becomes null instead of failing the whole list.
        assertNull(items.get(5));

        SearchResults results = gson.fromJson("{\"total_found\":2,\"results\":["
                + "{\"object.type\":\"mc_video\"},{\"object.type\":\"micro_content_image\"}]}", SearchResults.class);
        assertTrue(results.getResults().get(0) instanceof VideoSearchItem);
        assertTrue(results.getResults().get(1) instanceof ImageSearchItem);
    }

    /**
     * Fetches the production CMS for the current country endpoint with the app's cellophane
     * header; toBlocking().first() waits for the first response, and setCmsResponse parses it with
     * the component's Gson into the shared CMS that getCMS returns.
     */
    private CMS loadCms() {
        CMS cms = AndroidApplication.getCMS();
        cms.setCmsResponse(AndroidApplication.getApplicationComponent().apiAdapter()
                .getProductionCms(AndroidApplication.getCellophaneHeader(), AndroidApplication.getCountryEndPoint())
                .toBlocking().first(), AndroidApplication.getApplicationComponent().gson());
        return cms;
    }

    private void storeOldFavourite(String version) {
        // commit() writes synchronously, so the old version is in place before tryUpdateCheck
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constants.Preferences.VERSION, version).commit();
        // The id is the one storedFavourite looks up, and "Old title" is the marker that shows
        // whether the row was rewritten.
        Asset old = new Asset.Builder().id("vid-kitten-yawn").type(Asset.VIDEO).category("Cute").title("Old title").build();
        ContentValues values = new ContentValues();
        values.put("id", old.getId());
        values.put("data", AndroidApplication.getApplicationComponent().gson().toJson(old));
        // Inserted through the content resolver, so the row goes through the app's favourites
        // provider.
        app.getContentResolver().insert(FunContract.FavoriteEntry.CONTENT_URI, values);
    }

    private String storedFavourite() {
        Cursor cursor = app.getContentResolver().query(FunContract.FavoriteEntry.CONTENT_URI, null, "id = ?",
                new String[]{"vid-kitten-yawn"}, null);
        // Fails the test if no row with that id exists; otherwise the JSON in its data column is
        // returned.
        assertTrue(cursor.moveToFirst());
        String data = cursor.getString(cursor.getColumnIndex("data"));
        cursor.close();
        return data;
    }

    interface Check {
        boolean ok();
    }

    static boolean waitFor(Check check) {
        // Ten seconds is the default wait.
        return waitFor(check, 10000);
    }

    /**
     * Polls until the check passes or millis elapse, returning true at the first pass and false on
     * timeout or interruption. Idling the main looper before each check runs the tasks posted
     * there, and the 20 ms sleep gives other threads time; with millis 500 that allows at most
     * about 25 rounds.
     */
    static boolean waitFor(Check check, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
