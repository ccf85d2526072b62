/*
 * Robolectric tests for the sticker screen. Each test starts the screen through start, which puts
 * a 64x96 bitmap in the static GlobalScreenshot and passes a frame from the loaded CMS. The first
 * test adds a sticker from the tray, deletes it by dragging it onto the closed tray, adds another,
 * and checks that finish appends a selfie to "selfie_data". The second test reads the tray's
 * category list from the adapter's private field. The third sets the ad counter so that closing
 * the share menu starts an ad and then goes back to MainActivity. Input is sent as MotionEvents,
 * and settle advances the main looper by one second so that animations end before positions or
 * child counts are checked.
 */
package com.evtetec.fun.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.network.models.SelfieStickerCategoryCMSItem;
import com.evtetec.fun.network.models.Stack;
import com.evtetec.fun.ui.adapters.StickerCategoryCollectionAdapter;
import com.evtetec.fun.ui.models.Asset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.evtetec.fun.ui.activities.SelfieTestSupport.frame;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.saveSelfie;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.savedSelfies;
import static com.evtetec.fun.ui.activities.SelfieTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfieStickerActivityTest {

    @Before
    public void setUp() {
        // Frame lookups in start and the ad counter both read the CMS loaded here.
        SelfieTestSupport.loadCms();
    }

    @Test
    public void stickersAreAddedDeletedOnTheTrayAndFinishSavesTheSelfie() throws Exception {
        // An existing selfie, so the test can check that finish appends after it instead of
        // replacing the list.
        Asset earlier = saveSelfie(frame("frame-classic"), "earlier.jpg");
        final SelfieStickerActivity screen = start("frame-sunny");
        final ViewGroup stickerRoot = (ViewGroup) screen.findViewById(R.id.sticker_root);
        // Lets the opening animations end, so the tray's Y read next is its final closed position.
        settle();
        // The tray is the parent of the tab, and its closed Y is the reference for the check after
        // adding a sticker.
        View tray = (View) screen.findViewById(R.id.sticker_tab).getParent();
        float closedTop = tray.getY();

        addSticker(screen);
        assertEquals(1, stickerRoot.getChildCount());
        // Picking the sticker closed the tray again: back where it was, its category row out of sight.
        assertEquals(closedTop, tray.getY(), 0f);

        // Drag the sticker from the middle of the screen onto the closed tray: it is deleted.
        int w = screen.findViewById(R.id.selfie_root).getWidth();
        int h = screen.findViewById(R.id.selfie_root).getHeight();
        // Sent to the activity, so its dispatchTouchEvent sees the whole drag. For a root of
        // 480x800, for example, the finger goes from (240,400) to (240,795), 5 px above the bottom
        // edge, over the closed tray.
        touch(screen, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(screen, MotionEvent.ACTION_MOVE, w / 2, h - 5);
        touch(screen, MotionEvent.ACTION_UP, w / 2, h - 5);
        // The delete runs through an animation, so the looper is advanced before the child count
        // is read.
        settle();
        assertEquals(0, stickerRoot.getChildCount());

        addSticker(screen);
        screen.findViewById(R.id.selfie_finish_button).performClick();
        // Saving happens after the click returns, so the test waits until the stored list holds
        // both selfies.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return savedSelfies().size() == 2;
            }
        });

        List<Asset> saved = savedSelfies();
        // The earlier selfie keeps index 0 and the new one is appended at index 1.
        assertEquals(earlier.getId(), saved.get(0).getId());
        Asset selfie = saved.get(1);
        assertEquals("frame-sunny", selfie.getTitle());
        assertEquals(Asset.SELFIE, selfie.getType());
        // A non-empty file at the asset's url in files/ shows the image itself was written, not
        // just the list entry.
        assertTrue(screen.getFileStreamPath(selfie.getUrl()).length() > 0);
        // The sticker stays on screen after saving.
        assertEquals(1, stickerRoot.getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_menu).getVisibility());
        // frame-sunny belongs to a campaign, so submit is offered.
        assertTrue(screen.findViewById(R.id.submit_meme).getVisibility() != View.GONE);
    }

    @Test
    public void trayListsOnlyTheCategoriesAllowedForTheFrameMostRestrictedFirst() throws Exception {
        // frame-spring-bloom allows two categories, listed with stk-flowers before stk-faces.
        // frame-classic allows only stk-faces.
        assertEquals(Arrays.asList("stk-flowers", "stk-faces"), categories(start("frame-spring-bloom")));
        assertEquals(Arrays.asList("stk-faces"), categories(start("frame-classic")));
    }

    @Test
    public void closingTheShareMenuAfterItsAdGoesBackToTheFeed() throws Exception {
        // Replaces the counter set in loadCms with one parsed from this JSON. The test then checks
        // that the first close of the share menu starts an ad.
        adHelper.getCurrent().initFrom(SelfieTestSupport.gson().fromJson("{\"ad_meme_generator_button_close\":1}", Stack.class));
        final SelfieStickerActivity screen = start("frame-sunny");
        settle();
        screen.findViewById(R.id.selfie_finish_button).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The share menu opens after finish, so the test waits on isOpened before touching
                // it.
                return screen.shareMenu.isOpened();
            }
        });

        ((View) ReflectionHelpers.getField(screen.shareMenu, "mMenuButton")).performClick();
        // The ad is started for a result, so it is read from the for-result queue, and the screen
        // stays open while the ad shows.
        ShadowActivity.IntentForResult ad = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AdActivity.class.getName(), ad.intent.getComponent().getClassName());
        assertFalse(screen.isFinishing());
        // Handing RESULT_OK back is what moves the screen on to MainActivity and makes it finish.
        shadowOf(screen).receiveResult(ad.intent, Activity.RESULT_OK, null);

        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static SelfieStickerActivity start(String frameId) {
        // The screen gets its picture through this static, which the camera screen fills. It is
        // set before every build so no test depends on another.
        SelfieStickerActivity.GlobalScreenshot = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfieStickerActivity.class)
                .putExtra("selfie_frame", frame(frameId))
                .putExtra("source_journey", SelfieCreatorActivity.SourceJourney.MainActivity);
        return Robolectric.buildActivity(SelfieStickerActivity.class, intent).setup().get();
    }

    /**
     * Opens the tray with its tab and taps the first sticker once its picture is in.
     */
    private static void addSticker(SelfieStickerActivity screen) throws Exception {
        View trayButton = screen.findViewById(R.id.tray_button);
        // A down and an up at (1,1) inside the tray button, followed by settle, so the tray has
        // finished opening before the list is read.
        touch(trayButton, MotionEvent.ACTION_DOWN, 1, 1);
        touch(trayButton, MotionEvent.ACTION_UP, 1, 1);
        settle();
        final RecyclerView stickers = (RecyclerView) screen.findViewById(R.id.sticker_collection_recyler);
        // Waits until the first sticker is bound and its picture has loaded, because a tap before
        // then would not hit a ready item.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder holder = stickers.findViewHolderForAdapterPosition(0);
                return holder != null && ((ImageView) holder.itemView.findViewById(R.id.tray_item_image)).getDrawable() != null;
            }
        });
        View sticker = stickers.findViewHolderForAdapterPosition(0).itemView;
        touch(sticker, MotionEvent.ACTION_DOWN, 1, 1);
        touch(sticker, MotionEvent.ACTION_UP, 1, 1);
        settle();
    }

    private static List<String> categories(SelfieStickerActivity screen) throws Exception {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.category_collection_recycler);
        // categoryItems is private in the adapter, so it is read by reflection and each item is
        // cast to read its category id in list order.
        Field items = StickerCategoryCollectionAdapter.class.getDeclaredField("categoryItems");
        items.setAccessible(true);
        List<String> ids = new ArrayList<>();
        for (Object item : (List<?>) items.get(recycler.getAdapter())) {
            ids.add(((SelfieStickerCategoryCMSItem) item).getStickerCategoryID());
        }
        return ids;
    }

    /**
     * Builds a MotionEvent with the same down and event time and meta state 0. It is sent to a
     * View or, for any other target, cast to the activity, so other types throw
     * ClassCastException. The event is recycled once dispatch has returned.
     */
    private static void touch(Object target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        if (target instanceof View) {
            ((View) target).dispatchTouchEvent(event);
        } else {
            ((SelfieStickerActivity) target).dispatchTouchEvent(event);
        }
        event.recycle();
    }

    /**
     * Lets the tray and sticker animations run to their end.
     */
    private static void settle() {
        // idleFor moves the looper clock forward one second and runs every message due in that
        // window, including animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
