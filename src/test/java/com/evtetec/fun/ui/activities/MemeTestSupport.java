package com.evtetec.fun.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.percent.PercentRelativeLayout;
import android.widget.TextView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.Constants;
import com.evtetec.fun.R;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.testutil.StandIn;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.id.android.DIDGuest;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the meme tests: the CMS's scribable images, stored memes as the editor stores
 * them, and a signed-in guest as the sign-in SDK stores one.
 */
final class MemeTestSupport {

    private MemeTestSupport() {
    }

    /** A copy of the stand-in CMS's scribable image with this id. */
    static Asset scribable(String id) {
        for (Asset asset : AndroidApplication.getCurrent().getMemeStack().getScribableImages()) {
            if (asset.getId().equals(id)) {
                return SelfieTestSupport.gson().fromJson(SelfieTestSupport.gson().toJson(asset), Asset.class);
            }
        }
        throw new AssertionError("no scribable image " + id);
    }

    /** A meme as the editor saves it: its captions, a fresh id and an edit date (null: undated). */
    static Asset meme(String scribableId, Date editDate, String... captions) {
        Asset meme = scribable(scribableId);
        for (int i = 0; i < captions.length; i++) {
            meme.getTextAreas().get(i).setText(captions[i]);
        }
        meme.setMemeId(java.util.UUID.randomUUID().toString());
        meme.setEditDate(editDate);
        return meme;
    }

    static void storeMemes(Asset... memes) {
        List<Asset> list = new ArrayList<>();
        java.util.Collections.addAll(list, memes);
        SelfieTestSupport.prefs().edit().putString("meme_data", SelfieTestSupport.gson().toJson(list)).commit();
    }

    static List<Asset> storedMemes() {
        String json = SelfieTestSupport.prefs().getString("meme_data", "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return SelfieTestSupport.gson().fromJson(json, new TypeToken<ArrayList<Asset>>() {
        }.getType());
    }

    /** The colour at the centre of the meme image the editor saved last, between its captions. */
    static int savedImageCentre() {
        Bitmap saved = BitmapFactory.decodeFile(RuntimeEnvironment.getApplication().getFileStreamPath(Constants.MEME_TEMP_IMAGE).getPath());
        return saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
    }

    /** The caption texts shown in a meme's percent layout, in order. */
    static List<String> captions(PercentRelativeLayout layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * ButterKnife's click debouncer turns all bound clicks off until the main looper runs its
     * re-enable; a test that ended before that leaves them off for the tests after it.
     */
    static void enableBoundClicks() throws Exception {
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** The next activity started from this one with the given class, skipping others. */
    static Intent nextStarted(android.app.Activity from, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Starts the sign-in session the way MainActivity does, signed out, or signed in with a guest
     * stored where the SDK keeps it.
     */
    static void startSignIn(Context host, boolean signedIn) throws Exception {
        Field instance = OneIDWrapper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DIDGuest.getInstance().update(null);
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("did_local_data", Context.MODE_PRIVATE);
        store.edit().clear().commit();
        if (signedIn) {
            store.edit().putString("did.session.EVTETEC-FUN.guest", standInGuest("ann").toString()).commit();
        }
        OneIDWrapper.getInstance().onCreate(host);
        FeedTestSupport.idle();
    }

    /** The guest the stand-in's guest controller hands out for a login name. */
    private static JSONObject standInGuest(String loginValue) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandIn.url()
                + "/jgc/v2/client/EVTETEC-FUN-PROD/guest/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("loginValue", loginValue).put("password", "secret").toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)).getJSONObject("data");
    }
}
