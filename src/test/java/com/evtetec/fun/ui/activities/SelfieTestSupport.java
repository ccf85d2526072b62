/*
 * Static helpers shared by the selfie tests in this package. loadCms must run first, because frame
 * searches the app's loaded selfie stack and the ad helper is initialised from the CMS. saveSelfie
 * and savedSelfies share one JSON array under the "selfie_data" preference, read and written
 * through the app component's preferences and Gson, so an appended selfie keeps the earlier ones
 * in order. installPictureStore registers PictureStore as the "media" provider, which records
 * inserts in memory and serves files from the cache directory.
 */
package com.evtetec.fun.ui.activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.graphics.Bitmap;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.Utils.AssetHelper;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.network.CMS;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.testutil.StandIn;
import com.evtetec.fun.ui.models.Asset;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * Shared set-up of the selfie tests: the stand-in server, the CMS loaded through the app's own
 * client (as the feed does), and saved selfies written the way the sticker screen writes them.
 */
final class SelfieTestSupport {

    private SelfieTestSupport() {
    }

    static void loadCms() {
        StandIn.url();
        CMS cms = AndroidApplication.getCMS();
        // toBlocking().first() waits for the first response, so the CMS is set before loadCms
        // returns.
        cms.setCmsResponse(AndroidApplication.getApplicationComponent().apiAdapter()
                .getProductionCms(AndroidApplication.getCellophaneHeader(), AndroidApplication.getCountryEndPoint())
                .toBlocking().first(), gson());
        // The feed does this once the CMS is in; the share menus count clicks against it.
        adHelper.getCurrent().initFrom(cms.getSplashContent());
    }

    /**
     * The device's picture store, so "save" and "share" get a content Uri back.
     */
    static PictureStore installPictureStore() {
        // "media" is the authority MediaStore content Uris use, so the app's inserts into
        // MediaStore reach this provider.
        return Robolectric.setupContentProvider(PictureStore.class, "media");
    }

    public static class PictureStore extends ContentProvider {
        /**
         * Inserted rows in call order. A row's position plus one is the id handed back by insert.
         */
        final List<ContentValues> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            pictures.add(values);
            // The id is the list size after the add, so the first insert returns id 1, the second
            // id 2, and so on.
            return ContentUris.withAppendedId(uri, pictures.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The file is named by the Uri's id, so id 1 maps to cache/picture-1.jpg. Any
                // failure, including a bad mode string, is rethrown unchecked.
                File file = new File(getContext().getCacheDir(), "picture-" + ContentUris.parseId(uri) + ".jpg");
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG, whatever its id.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static SharedPreferences prefs() {
        return AndroidApplication.getApplicationComponent().preferences();
    }

    static Gson gson() {
        return AndroidApplication.getApplicationComponent().gson();
    }

    static SelfieFrameCMSItem frame(String id) {
        // Returns the first frame whose id matches. If none matches, an AssertionError fails the
        // calling test.
        for (SelfieFrameCMSItem frame : AndroidApplication.getCurrent().getSelfieStack().getFrames()) {
            if (frame.getFrameID().equals(id)) {
                return frame;
            }
        }
        throw new AssertionError("no frame " + id);
    }

    /**
     * A selfie file in files/ and its entry appended to selfie_data.
     */
    static Asset saveSelfie(SelfieFrameCMSItem frame, String fileName) throws Exception {
        // A 32x48 bitmap filled with one colour and saved as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00AA00);
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(fileName, 0);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Built through the same AssetHelper the app uses, so the entry has the fields the screens
        // expect.
        Asset asset = AssetHelper.buildSelfieAsset(frame, fileName).build();
        List<Asset> list = savedSelfies();
        list.add(asset);
        // Reads the whole list, appends, and writes it back. commit writes at once, so a screen
        // built next sees the new entry.
        prefs().edit().putString("selfie_data", gson().toJson(list)).commit();
        return asset;
    }

    static List<Asset> savedSelfies() {
        // With no stored key the default is empty and an empty list is returned. Otherwise the
        // array is copied into an ArrayList, because Arrays.asList is fixed-size and saveSelfie
        // must add to it.
        String json = prefs().getString("selfie_data", "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(java.util.Arrays.asList(gson().fromJson(json, Asset[].class)));
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s).
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        FeedTestSupport.waitFor(condition);
    }
}
