/*
 * Robolectric tests of the main feed against the content server that StandIn starts, whose address
 * setUp keeps in base. Most tests start the feed through FeedTestSupport.startFeed, move through
 * pages with showPage, tap views inside the page fragments and then check the adapter's asset
 * list, started intents, preferences, the favourites table and the server's like records. Some
 * tests swap parts of the device for the Robolectric shadows declared below: a download request
 * that accepts any public folder, a print manager that records the last job and a media player
 * that reports a sound track and the last volume. One test puts its own HTTP server in front of
 * the content server and points fun.server at it, restoring the setting before it returns.
 */
package com.evtetec.fun.ui.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.network.models.Stack;
import com.evtetec.fun.testutil.StandIn;
import com.evtetec.fun.ui.adapters.AssetPagerAdapter;
import com.evtetec.fun.ui.adapters.SwipeUpAdapter;
import com.evtetec.fun.ui.fragments.BlankFragment;
import com.evtetec.fun.ui.fragments.ContentFragment;
import com.evtetec.fun.ui.fragments.ImageFragment;
import com.evtetec.fun.ui.fragments.RatingFragment;
import com.evtetec.fun.ui.fragments.SelfieFragment;
import com.evtetec.fun.ui.fragments.SwipeUpFragment;
import com.evtetec.fun.ui.fragments.TapHereOverlayFragment;
import com.evtetec.fun.ui.fragments.VideoPlayFragment;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.wedgits.AssetVerticalViewPager;
import com.evtetec.fun.ui.wedgits.ExoVideoTextureView;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.evtetec.fun.ui.activities.FeedTestSupport.adapter;
import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.FeedTestSupport.prefs;
import static com.evtetec.fun.ui.activities.FeedTestSupport.showPage;
import static com.evtetec.fun.ui.activities.FeedTestSupport.startFeed;
import static com.evtetec.fun.ui.activities.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Base address of the content server, used to build the expected share links and file
     * addresses.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.setUp();
        // StandIn.url also sets fun.server, so each test starts pointed at the shared server even
        // after a test that redirected it.
        base = StandIn.url();
    }

    /**
     * The ids of the feed's items, without its tutorial pages.
     */
    private static List<String> ids(AssetPagerAdapter adapter) {
        // Skips TAPHERE tutorial pages, so the list holds feed items only; e.g. 31 assets with one
        // tutorial page give 30 ids.
        List<String> ids = new ArrayList<>();
        for (Asset asset : adapter.getAssetList()) {
            if (!Asset.TAPHERE.equals(asset.getType())) {
                ids.add(asset.getId());
            }
        }
        return ids;
    }

    @Test
    public void feedLoadsPagesOfThirtyUntilTheStreamEnds() throws Exception {
        MainActivity activity = startFeed(new Intent());
        AssetPagerAdapter adapter = adapter(activity);
        // The first block holds 30 items and no tutorial page yet.
        assertEquals(30, adapter.getCount());
        List<String> types = new ArrayList<>();
        for (Asset asset : adapter.getAssetList()) {
            types.add(asset.getType());
        }
        assertTrue(types.contains(Asset.VIDEO) && types.contains(Asset.JPEG) && types.contains(Asset.LIST));
        assertTrue(adapter.getRegisteredFragment(0) instanceof VideoPlayFragment);

        // Swiped forward, the tutorial never tapped: while it is due, each swipe puts one of its
        // pages ahead, so page indexes run past the item count.
        for (int page = 1; page <= 25; page++) {
            // After each page, finishAd returns the result of any ad screen it opened, so the feed
            // can go on.
            showPage(activity, page);
            finishAd(activity);
        }
        // The last loaded page asks for the next block, items 30-59, then 60-74 (75 in all).
        for (int i = 0; i < 12 && ids(adapter).size() < 75; i++) {
            final int last = adapter.getCount() - 1;
            showPage(activity, last);
            finishAd(activity);
            // If the count already grew, the next block arrived while the page was shown, so there
            // is nothing to wait for.
            if (last == adapter.getCount() - 1) {
                waitFor(() -> adapter.getCount() > last + 1);
            }
        }
        List<String> ids = ids(adapter);
        assertEquals(75, ids.size());
        // A set of the same size proves no item came twice across the three blocks.
        assertEquals(75, new HashSet<>(ids).size());
        // Index 30 is the first item of the second block, so the blocks join in order.
        assertEquals("img-bunny-hop-2", ids.get(30));
        // The tutorial was never tapped, so its page stays in the list.
        assertTrue(tapPages(adapter.getAssetList()) > 0);
    }

    @Test
    public void aReloadQueuesEachLaterBlockOnce() throws Exception {
        MainActivity activity = startFeed(new Intent());
        // Copy of the block start indexes queued by the first load, taken before the reload can
        // change the list.
        List<Integer> queued = new ArrayList<>(activity.fetchStartIndexes);
        // The response object before the reload; the wait below compares by reference, so a new
        // object marks the reload's end.
        final Object before = AndroidApplication.getCMS().getCmsResponse();

        activity.reloadData();
        waitFor(() -> AndroidApplication.getCMS().getCmsResponse() != before);

        // Two later blocks were queued, and after the reload the same two are queued again instead
        // of being added on top.
        assertEquals(2, queued.size());
        assertEquals(queued.size(), activity.fetchStartIndexes.size());
        assertEquals(new HashSet<>(queued), new HashSet<>(activity.fetchStartIndexes));
    }

    @Test
    public void aPageWithoutAStreamOrAHeartImageLoadsWithoutTheErrorScreen() throws Exception {
        // Loopback address with port 0, so the system picks a free port; a backlog of 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Hands on the stand-in's answers, with the main stream and the themes' heart images
        // taken out of the page.
        server.createContext("/", exchange -> {
            // Each request is forwarded to the content server with the same path and query.
            HttpURLConnection connection = (HttpURLConnection) new URL(base + exchange.getRequestURI()).openConnection();
            int code = connection.getResponseCode();
            byte[] body;
            // Error status codes carry their body on the error stream; a null stream becomes an
            // empty body.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? new byte[0] : in.readAllBytes();
            }
            if (exchange.getRequestURI().getPath().endsWith("/page.json")) {
                JsonObject page = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray stacks = page.getAsJsonObject("page").getAsJsonArray("stack");
                // Walks backwards so removing an element does not shift the ones still to check.
                for (int i = stacks.size() - 1; i >= 0; i--) {
                    if ("mc_stream".equals(stacks.get(i).getAsJsonObject().get("fixin").getAsString())) {
                        stacks.remove(i);
                    }
                }
                // Every heart_floating_image object without nested braces becomes one with an
                // empty icon; the pattern stops at the first closing brace.
                body = page.toString().replaceAll("\"heart_floating_image\":\\{[^}]*\\}", "\"heart_floating_image\":{\"icon\":\"\"}")
                        .getBytes(StandardCharsets.UTF_8);
            }
            // An empty body is sent with length -1, which HttpServer takes as no body at all; any
            // other body is sent with its exact length.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the app at this proxy rather than the content server for the rest of the test.
        System.setProperty("fun.server", "http://localhost:" + server.getAddress().getPort());
        try {
            // An age is stored before the activity is built directly, as the rotated-video test
            // also does.
            prefs().edit().putInt("pref_age", 20).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> AndroidApplication.getCMS().getCmsResponse() != null);

            // The empty icon from the rewritten page reaches the selected theme as an empty
            // string.
            assertEquals("", AndroidApplication.getCurrent().getSelectedTheme().getHeartFloatingImage());
            assertEquals(View.GONE, activity.errorLayout.getVisibility());
            // With the stream removed the feed holds no items, yet the error layout stays hidden.
            assertEquals(0, adapter(activity).getCount());
        } finally {
            // Restores fun.server to the shared server before the proxy stops, so later tests do
            // not call a closed port.
            StandIn.url();
            server.stop(0);
        }
    }

    /**
     * Returns the ad screen's result, as it does once its video has played.
     */
    private static void finishAd(MainActivity activity) {
        // Only an activity started for a result counts; when none is pending, nothing is returned
        // to the feed.
        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        if (ad != null) {
            shadowOf(activity).receiveResult(ad.intent, android.app.Activity.RESULT_OK, null);
        }
    }

    @Test
    public void deepLinkPutsItsItemFirst() throws Exception {
        // The id query parameter of the deep link names the item to show first.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lol://feed?id=img-rainbow"));
        MainActivity activity = startFeed(link);

        assertEquals("img-rainbow", adapter(activity).getAssetList().get(0).getId());
        // The linked item counts within the first block of 30.
        assertEquals(30, adapter(activity).getCount());
    }

    @Test
    public void shuffledStreamKeepsItsHeadInOrder() throws Exception {
        MainActivity activity = startFeed(new Intent());
        // A stream of 30 images, shuffled except for its first 5.
        StringBuilder json = new StringBuilder("{\"fixin\":\"mc_stream\",\"mc_shuffle\":true,\"mc_unshuffled_count\":5,\"data\":[");
        List<String> served = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            served.add("s" + i);
            json.append(i == 0 ? "" : ",").append("{\"type\":\"micro_content_image\",\"id\":\"s").append(i)
                    .append("\",\"title\":\"S\",\"asset\":{\"url\":\"").append(base).append("/files/img_red.png\",\"asset_type\":\"JPEG\"}}");
        }
        // Parsed with the app's own Gson, so the Stack model reads the fields as the app does.
        Stack stack = AndroidApplication.getApplicationComponent().gson().fromJson(json + "]}", Stack.class);

        activity.populateAssets(stack, false);

        List<String> shown = ids(adapter(activity));
        // The first five stay in served order, the whole set is kept, and the full order differs,
        // so only the rest was reordered.
        assertEquals(served.subList(0, 5), shown.subList(0, 5));
        assertEquals(new HashSet<>(served), new HashSet<>(shown));
        assertNotEquals(served, shown);
    }

    @Test
    public void heartFavouritesLikesAndCountsUp() throws Exception {
        MainActivity activity = startFeed(new Intent());
        // Page 1 is the image whose object id the server counts likes under.
        final ImageFragment page = (ImageFragment) showPage(activity, 1);
        final String id = "img-sunrise";
        final String objectId = "microcontent://images/" + id;
        // The count is read from the server before the tap, so the test holds whatever earlier
        // tests posted.
        final int before = StandIn.likeCount(objectId);
        final TextView likes = (TextView) page.getView().findViewById(R.id.likes);
        // The page shows the server's count once loaded; polling covers the fetch finishing later.
        waitFor(() -> String.valueOf(before).equals(likes.getText().toString()));
        // The feed's category sound, fetched when the feed loaded.
        final File sound = new File(Util.createDefaultCacheDir(activity), "pop.wav");
        // The heart's sound must be cached before the tap so the check below can find its path.
        waitFor(() -> sound.length() > 0);

        page.getView().findViewById(R.id.heart).performClick();

        // The tap posts a like; the test waits for the server's count to rise by exactly one, then
        // expects the label and one favourites row for the id.
        waitFor(() -> StandIn.likeCount(objectId) == before + 1);
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
        Cursor rows = activity.getContentResolver().query(FunContract.FavoriteEntry.CONTENT_URI, null, "id = ?", new String[]{id}, null);
        assertEquals(1, rows.getCount());
        rows.close();
        // The sound pool is read from a private field of the sound provider; telling its shadow
        // the file loaded lets a play waiting on that load run before the check.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity.getSoundProvider(), "soundPool"));
        pool.notifyPathLoaded(sound.getAbsolutePath(), true);
        assertTrue(pool.wasPathPlayed(sound.getAbsolutePath()));
    }

    @Test
    public void shareAndCopyGiveThePageLink() throws Exception {
        MainActivity activity = startFeed(new Intent());
        // Page 0 is the video vid-surf-dog, whose link is base plus /share/ plus its id.
        View video = adapter(activity).getRegisteredFragment(0).getView();

        video.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser; the shared intent sits inside it as EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(base + "/share/vid-surf-dog", shared.getStringExtra(Intent.EXTRA_TEXT));

        video.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "/share/vid-surf-dog", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Opening the menu shows the item's promo text; an item without one shows no box.
        ((FloatingActionMenu) video.findViewById(R.id.share_menu)).open(false);
        // One virtual second lets the menu finish opening before its promo box is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(View.VISIBLE, video.findViewById(R.id.promo_message).getVisibility());
        // Page 16 holds an item with promo text.
        View promoted = showPage(activity, 16).getView();
        ((FloatingActionMenu) promoted.findViewById(R.id.share_menu)).open(false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView promo = (TextView) promoted.findViewById(R.id.promo_message);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("Sponsored", promo.getText().toString());
    }

    @Test
    public void swipingReachesTheSelfiePromptWhoseTapOpensTheFramePicker() throws Exception {
        // With the menu marked as viewed no tutorial page is inserted, so page indexes match
        // items.
        prefs().edit().putBoolean("content_page_viewed", true).commit();
        MainActivity activity = startFeed(new Intent());
        Fragment page = null;
        // Stops at the first selfie prompt within five pages.
        for (int i = 1; i <= 5 && !(page instanceof SelfieFragment); i++) {
            page = showPage(activity, i);
        }
        assertTrue(page instanceof SelfieFragment);

        page.getView().findViewById(R.id.image_view).performClick();
        assertEquals(SelfieCreatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = {PrintRecorder.class, LegacyStorageRequest.class})
    public void saveShareAndPrintDownloadTheImageAndHandItOn() throws Exception {
        // Cleared so a job recorded by an earlier test cannot pass the checks below.
        PrintRecorder.adapter = null;
        MainActivity activity = startFeed(new Intent());
        View image = showPage(activity, 1).getView();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

        image.findViewById(R.id.save_asset).performClick();
        // Only the save has made a request so far; share and print add requests 1 and 2.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("Saving…", ShadowToast.getTextOfLatestToast());
        // The device fetches the file into Pictures/LOL and reports the download complete.
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(downloads.getRequest(0));
        // No real download runs here, so the test copies the served file to the request's
        // destination itself.
        File file = new File(shadowRequest.getDestination().getPath());
        assertTrue(file.getPath().endsWith("Pictures/LOL/Sunrise Over Hills.jpg"));
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        // complete marks request 0 successful and broadcasts its id, as the system would when a
        // download ends.
        complete(activity, downloads, 0);
        // The saved file's "Open" and share hand over file URIs, which Android 7+ accepts from an
        // app that targets Android 6.
        assertTrue(activity.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.N);
        // The snackbar's action opens the saved file.
        activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("file://" + file.getPath(), shadowOf(activity).getNextStartedActivity().getData().toString());

        // Share downloads again as request 1, and its shared intent is again wrapped in a chooser.
        image.findViewById(R.id.share).performClick();
        complete(activity, downloads, 1);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + file.getPath(), shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        image.findViewById(R.id.print).performClick();
        assertEquals("Getting it ready to share…", ShadowToast.getTextOfLatestToast());
        // Print makes a third request, whose source address is checked here.
        assertEquals(base + "/files/img_orange.png", ((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads.getRequest(2))).getUri().toString());
        complete(activity, downloads, 2);
        assertEquals("Example Print", PrintRecorder.jobName);
        // The printed bitmap is read from the adapter's private mBitmap field and compared by
        // width with the saved file.
        android.graphics.Bitmap printed = ReflectionHelpers.getField(PrintRecorder.adapter, "mBitmap");
        assertEquals(android.graphics.BitmapFactory.decodeFile(file.getPath()).getWidth(), printed.getWidth());
    }

    /**
     * Marks the request successful, sends the completion broadcast with its id, then drains
     * pending work so the app has handled it before the caller checks the result.
     */
    private static void complete(MainActivity activity, ShadowDownloadManager downloads, long id) {
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads.getRequest(id))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /**
     * The download request of a device for an app that targets below Android 10: it keeps legacy
     * storage, so any folder of the public storage may be a destination. Robolectric's request
     * applies the rule of apps that target Android 10 and later.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request this shadow is attached to, returned so call chaining on it keeps
         * working.
         */
        @RealObject
        DownloadManager.Request request;

        @Override
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Creates the public folder first so the destination exists when the test writes the
            // file into it.
            File folder = android.os.Environment.getExternalStoragePublicDirectory(dirType);
            folder.mkdirs();
            // The destination is the folder plus the sub path, e.g. Pictures plus LOL/Sunrise Over
            // Hills.jpg.
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    /**
     * The device's print framework, keeping the job handed to it last.
     */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Static so the test can read them after the app's call; the saving test resets adapter
         * before it runs.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    @Test
    @Config(shadows = PlayerWithSound.class)
    public void videoPlaysTakesSoundTapsAndShowsTheCaptionsPanel() throws Exception {
        MainActivity activity = startFeed(new Intent());
        View page = adapter(activity).getRegisteredFragment(0).getView();
        final ExoVideoTextureView video = (ExoVideoTextureView) page.findViewById(R.id.video);
        // Playback starts muted: the volume set so far is 0.
        waitFor(video::isPlaying);
        assertEquals(0f, PlayerWithSound.volume, 0f);

        // A tap on the video turns the sound on.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1f, PlayerWithSound.volume, 0f);

        page.findViewById(R.id.cc_icon).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cc_setting).getVisibility());
        // Turning captions on stores the preference and shows the subtitles.
        page.findViewById(R.id.closed_caption_switch).performClick();
        assertTrue(prefs().getBoolean("closed_caption", false));
        assertEquals(View.VISIBLE, page.findViewById(R.id.subtitles_layout).getVisibility());
        page.findViewById(R.id.cc_done).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.cc_setting).getVisibility());
    }

    /**
     * The device's player, reporting a video and a sound track for every source and keeping the
     * volume set last.
     */
    @Implements(MediaPlayer.class)
    public static class PlayerWithSound extends ShadowMediaPlayer {
        /**
         * -1 until setVolume is first called.
         */
        static float volume = -1;

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            // Every source reports one video and one audio track, so the app finds a sound track
            // to control.
            return new MediaPlayer.TrackInfo[]{track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO),
                    track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)};
        }

        private static MediaPlayer.TrackInfo track(int type) {
            // Built through reflection from a track type and an empty format.
            return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                    ReflectionHelpers.ClassParameter.from(int.class, type),
                    ReflectionHelpers.ClassParameter.from(MediaFormat.class, new MediaFormat()));
        }

        @Override
        @Implementation
        protected void setVolume(float left, float right) {
            // The parent keeps its own volume state as well; only the left channel is recorded.
            super.setVolume(left, right);
            volume = left;
        }
    }

    @Test
    public void swipeUpListPagesVerticallyToItsAdAndEndCard() throws Exception {
        MainActivity activity = startFeed(new Intent());
        // Page 3 holds a swipe list.
        SwipeUpFragment list = (SwipeUpFragment) showPage(activity, 3);
        AssetVerticalViewPager pages = (AssetVerticalViewPager) list.getView().findViewById(R.id.vertical_view_pager);
        SwipeUpAdapter pagesAdapter = (SwipeUpAdapter) pages.getAdapter();
        assertTrue(pagesAdapter.getRegisteredFragment(0) instanceof ContentFragment);

        // The default ad index of the stand-in catalogue is 3.
        for (int i = 1; i <= 3; i++) {
            // Each step is shown without animation and idled, so the list registers three vertical
            // moves before the ad opens.
            pages.setCurrentItem(i, false);
            idle();
        }
        Intent ad = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        // The ad knows it was opened from a swipe list.
        assertTrue(ad.getBooleanExtra(AdActivity.EXTRA_FROM_SWIPE_UP, false));

        // The end card is second to last, e.g. index 5 when the list has 7 pages.
        int end = pagesAdapter.getCount() - 2;
        pages.setCurrentItem(end, false);
        idle();
        assertTrue(pagesAdapter.getRegisteredFragment(end) instanceof BlankFragment);

        // A sideways drag across the end card moves the feed on to the next page.
        View feed = activity.viewPager;
        float y = feed.getHeight() / 2f;
        // Drags left from 80 to 20 percent of the width in ten moves of 6 percent, 10 ms apart.
        feed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, feed.getWidth() * 0.8f, y, 0));
        for (int i = 1; i <= 10; i++) {
            feed.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, feed.getWidth() * (0.8f - i * 0.06f), y, 0));
        }
        feed.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, feed.getWidth() * 0.2f, y, 0));
        // 4 is the page after the list on page 3.
        assertEquals(4, activity.viewPager.getCurrentItem());
    }

    @Test
    public void rotatedVideoPageShowsItsCaptionsIconAndPanel() throws Exception {
        // An age is stored before the feed is built directly from the deep link.
        prefs().edit().putInt("pref_age", 20).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lol://feed?id=vid-parrot-talk"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity activity = controller.get();
        waitFor(() -> adapter(activity).getCount() >= 30);
        View page = adapter(activity).getRegisteredFragment(0).getView();

        // Adds the landscape qualifier to the current configuration, then delivers the change
        // through the controller.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();

        // The activity handles the rotation itself, so the page is still the one shown.
        assertTrue(page == adapter(controller.get()).getRegisteredFragment(0).getView());
        assertEquals(View.VISIBLE, page.findViewById(R.id.cc_icon).getVisibility());
        page.findViewById(R.id.cc_icon).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cc_setting).getVisibility());
    }

    @Test
    public void tapHereTutorialComesAfterThreeForwardSwipesAndOpensTheMenu() throws Exception {
        MainActivity activity = startFeed(new Intent());
        // Three forward swipes bring the tutorial into the list.
        for (int i = 1; i <= 3; i++) {
            showPage(activity, i);
        }
        List<Asset> assets = adapter(activity).getAssetList();
        // The tutorial page is inserted at index 4, one ahead of page 3.
        assertEquals(Asset.TAPHERE, assets.get(4).getType());
        // Back and forward again: the tutorial still ahead is not added twice.
        showPage(activity, 2);
        showPage(activity, 3);
        // Counted in the same list object, so one page means it was not added again.
        assertEquals(1, tapPages(assets));

        // Far away and back, so the tutorial page is built from the list.
        showPage(activity, 9);
        Fragment tutorial = showPage(activity, 4);
        assertTrue(tutorial instanceof TapHereOverlayFragment);
        // The tutorial's icon opens the category menu.
        tutorial.getView().findViewById(R.id.fun_icon).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
    }

    private static int tapPages(List<Asset> assets) {
        int taps = 0;
        for (Asset asset : assets) {
            taps += Asset.TAPHERE.equals(asset.getType()) ? 1 : 0;
        }
        return taps;
    }

    @Test
    public void noTutorialOnceTheMenuWasSeen() throws Exception {
        prefs().edit().putBoolean("content_page_viewed", true).commit();
        MainActivity activity = startFeed(new Intent());
        // Five forward swipes, more than the three that bring the tutorial when it is due.
        for (int i = 1; i <= 5; i++) {
            showPage(activity, i);
        }
        assertEquals(0, tapPages(adapter(activity).getAssetList()));
    }

    @Test
    public void fifteenthSwipeOntoAnImageOpensTheAdScreen() throws Exception {
        prefs().edit().putBoolean("content_page_viewed", true).commit();
        MainActivity activity = startFeed(new Intent());
        // 14 swipes, then the 15th lands on an image (page 16).
        for (int i = 1; i <= 14; i++) {
            showPage(activity, i);
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        // showPage jumps straight from page 14 to 16, the image.
        showPage(activity, 16);

        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AdActivity.class.getName(), ad.intent.getComponent().getClassName());
        assertEquals(2, ad.requestCode);
    }

    @Test
    public void adScreenPlaysTheFirstVideoAndReturnsOk() throws Exception {
        // Before the feed has loaded a video there is nothing to play, so the screen closes.
        assertTrue(Robolectric.buildActivity(AdActivity.class).setup().get().isFinishing());
        startFeed(new Intent());
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        final ExoVideoTextureView video = (ExoVideoTextureView) ad.findViewById(R.id.video);
        waitFor(video::isPlaying);
        assertFalse(ad.isFinishing());

        // Six virtual seconds let the ad's video reach its end, after which the screen finishes
        // with RESULT_OK.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(ad.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }

    @Test
    public void ratingPromptAfterEnoughActionsStoresTheAnswer() throws Exception {
        // A stored count of 5 lets the single copy below bring up the prompt.
        prefs().edit().putInt("rating_copy_asset_count", 5).commit();
        MainActivity activity = startFeed(new Intent());
        adapter(activity).getRegisteredFragment(0).getView().findViewById(R.id.copy).performClick();
        idle();

        RatingFragment prompt = (RatingFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        assertEquals(2, prefs().getInt("rating_option", -1));
        assertEquals(0, prefs().getInt("rating_copy_asset_count", -1));
    }
}
