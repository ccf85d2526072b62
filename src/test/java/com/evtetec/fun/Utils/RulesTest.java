/*
 * Pins down several app rules through their public calls: numeric version comparison in Util,
 * age-based promo filtering and GIF dropping in AssetHelper, swipe, click and rate driven ad
 * timing in adHelper, category parsing in CMS and the rating prompt thresholds in RatingsHelper.
 * The age is passed through the "pref_age" preference, which AssetHelper reads on each call, and
 * the helpers at the end only set up input or format output.
 */
package com.evtetec.fun.Utils;

import android.preference.PreferenceManager;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.network.CMS;
import com.evtetec.fun.network.models.CMSItem;
import com.evtetec.fun.network.models.Stack;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.Category;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void versionNamesCompareNumericallyPartByPart() {
        // Parts compare as numbers, so "1.10.0" is above "1.9.0" because 10 > 9; a missing part
        // counts as 0, so "1.4" equals "1.4.0"; the result is always -1, 0 or 1 in these cases.
        assertEquals(1, Util.compareVersionNames("2.1.0", "1.4.0"));
        assertEquals(-1, Util.compareVersionNames("1.3.9", "1.4.0"));
        assertEquals(1, Util.compareVersionNames("1.10.0", "1.9.0"));
        assertEquals(0, Util.compareVersionNames("1.4", "1.4.0"));
        assertEquals(-1, Util.compareVersionNames("0.0.0", "1.4.0"));
    }

    /**
     * At age 12 the "non-branded" item is kept and "Branded" is dropped; at 13 it is the other way
     * round. Items with "None" or no promo_type pass at both ages, the GIF image at neither, and
     * list order is kept.
     */
    @Test
    public void promoTypeFollowsAgeAndGifImagesAreDropped() {
        String json = "["
                + "{\"type\":\"micro_content_image\",\"id\":\"none\",\"promo_type\":\"None\",\"asset\":{\"url\":\"u\",\"asset_type\":\"PNG\"}},"
                + "{\"type\":\"micro_content_image\",\"id\":\"unset\",\"asset\":{\"url\":\"u\",\"asset_type\":\"PNG\"}},"
                + "{\"type\":\"micro_content_image\",\"id\":\"branded\",\"promo_type\":\"Branded\",\"asset\":{\"url\":\"u\",\"asset_type\":\"PNG\"}},"
                + "{\"type\":\"micro_content_image\",\"id\":\"kids\",\"promo_type\":\"non-branded\",\"asset\":{\"url\":\"u\",\"asset_type\":\"PNG\"}},"
                + "{\"type\":\"micro_content_image\",\"id\":\"gif\",\"asset\":{\"url\":\"u\",\"asset_type\":\"GIF\"}}]";
        List<CMSItem> items = AndroidApplication.getApplicationComponent().gson()
                .fromJson(json, new TypeToken<List<CMSItem>>() {}.getType());

        setAge(12);
        assertEquals("[none, unset, kids]", ids(AssetHelper.populateAssets(items)));
        setAge(13);
        assertEquals("[none, unset, branded]", ids(AssetHelper.populateAssets(items)));
    }

    /**
     * The Stack turns on swipe-triggered ads with a first ad after 3 swipes and then one every 2,
     * a Copy threshold of 2 clicks, a Close threshold of 0 and a post-submit rate of 0.5.
     */
    @Test
    public void adsFollowSwipeCountsMenuClicksAndPostSubmitRate() {
        Stack splash = new Gson().fromJson("{\"ad_trigger_time\":false,\"ad_trigger_swipes\":true,"
                + "\"ad_initial_swipes\":3,\"ad_swipe_frequency\":2,\"ad_frequency\":300,\"ad_initial_wait\":120,"
                + "\"ad_post_submit_frequency\":0.5,\"ad_meme_generator_button_copy\":2,"
                + "\"ad_meme_generator_button_close\":0}", Stack.class);
        adHelper ads = new adHelper();
        ads.initFrom(splash);

        // 2 swipes are below the initial 3; the third swipe reaches it.
        swipe(ads, 2);
        assertFalse(ads.isTimeToShowAd());
        swipe(ads, 1);
        assertTrue(ads.isTimeToShowAd());
        // After an ad, the later frequency counts.
        ads.setAdPlayed();
        swipe(ads, 1);
        assertFalse(ads.isTimeToShowAd());
        swipe(ads, 1);
        assertTrue(ads.isTimeToShowAd());

        // Each call counts a click: the first Copy click is below 2, the second reaches it, and
        // marking the ad seen starts the count again. A threshold of 0, as for Close, never
        // triggers.
        assertFalse(ads.isTimeToSubmitMenuAdBasedonMenuClicked(adHelper.SubmitMenuItem.Copy));
        assertTrue(ads.isTimeToSubmitMenuAdBasedonMenuClicked(adHelper.SubmitMenuItem.Copy));
        ads.setSubmitMenuAdSeen(adHelper.SubmitMenuItem.Copy);
        assertFalse(ads.isTimeToSubmitMenuAdBasedonMenuClicked(adHelper.SubmitMenuItem.Copy));
        assertFalse(ads.isTimeToSubmitMenuAdBasedonMenuClicked(adHelper.SubmitMenuItem.Close));
        // Share has no threshold, and neither has any button before the settings arrive.
        assertFalse(ads.isTimeToSubmitMenuAdBasedonMenuClicked(adHelper.SubmitMenuItem.Share));
        assertFalse(new adHelper().isTimeToSubmitMenuAdBasedonMenuClicked(adHelper.SubmitMenuItem.Copy));

        // A rate of 0.5: every other submission.
        assertTrue(ads.isTimeToShowPostSubmissionAd());
        // Each call counts a submission, so the answers alternate, starting with true.
        assertFalse(ads.isTimeToShowPostSubmissionAd());
        assertTrue(ads.isTimeToShowPostSubmissionAd());
    }

    @Test
    public void aCategoryWithoutAnImageIsListedWithoutAnIcon() {
        CMS cms = new CMS();
        // Only a title and mc_key_name are given: the key comes from mc_key_name and, with no
        // image, the icon stays null. The null media type leaves the body's content type unset.
        cms.setCmsResponse(ResponseBody.create(null, "{\"page\":{\"stack\":[{\"fixin\":\"mc_category\","
                + "\"title\":\"Cute\",\"mc_key_name\":\"cute\"}]}}"), new Gson());
        List<Category> categories = cms.getCategories();
        assertEquals("cute", categories.get(0).getKey());
        assertNull(categories.get(0).getIcon());
    }

    @Test
    public void ratingPromptNeedsEnoughActionsAndNoAnswer() {
        RatingsHelper ratings = new RatingsHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 10; i++) {
            ratings.incrementFavoriteCount();
        }
        for (int i = 0; i < 5; i++) {
            ratings.incrementSaveCount();
        }
        // Favourites do not count; five actions are not enough.
        assertFalse(ratings.shouldShowRating());
        // The sixth counted action, a share, makes the prompt due.
        ratings.incrementShareCount();
        assertTrue(ratings.shouldShowRating());

        // Rating option 2 hides the prompt at 6 actions, and 24 copies, 30 actions in all, bring
        // it back.
        ratings.setRatingOption(2);
        assertFalse(ratings.shouldShowRating());
        for (int i = 0; i < 24; i++) {
            ratings.incrementCopyCount();
        }
        assertTrue(ratings.shouldShowRating());

        // Options 1 and 0 keep it hidden even at 30 actions.
        ratings.setRatingOption(1);
        assertFalse(ratings.shouldShowRating());
        ratings.setRatingOption(0);
        assertFalse(ratings.shouldShowRating());
    }

    private static void setAge(int age) {
        // commit() writes synchronously, so the next populateAssets call sees the new age.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_age", age).commit();
    }

    private static String ids(List<Asset> assets) {
        List<String> ids = new ArrayList<>();
        for (Asset asset : assets) {
            ids.add(asset.getId());
        }
        // List.toString gives the "[a, b]" form the assertions compare against.
        return ids.toString();
    }

    private static void swipe(adHelper ads, int times) {
        for (int i = 0; i < times; i++) {
            ads.incrementSwipeCount();
        }
    }
}
