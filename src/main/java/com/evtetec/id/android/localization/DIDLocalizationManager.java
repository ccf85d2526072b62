package com.evtetec.id.android.localization;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtetec.id.android.volley.VolleyManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Singleton class that handles loading l10n data and looking up text for the SDK. It is initialized
 * by calling getInstance().initialize(ctx).
 */
public class DIDLocalizationManager {
    private static final String TAG = DIDLocalizationManager.class.getSimpleName();
    private static final String MOBILE_KEY = "mobile";
    private static final String MESSAGE_KEY = "message";

    private static DIDLocalizationManager instance = null;
    private Context mContext;
    private JSONObject db;
    private String loadedURL = null;

    private static final String SERIALIZED_FILENAME_FORMAT = "did_%s";

    // singleton instance
    private DIDLocalizationManager() {
    }

    /**
     * @return the singleton DIDLocalizationManager instance
     */
    public static DIDLocalizationManager getInstance() {
        if (instance == null) {
            instance = new DIDLocalizationManager();
        }
        return instance;
    }

    /**
     * Initializes the localization manager with an application context.
     *
     * @param ctx the application context
     */
    public void initialize(Context ctx) {
        // Holding the application context keeps the singleton from retaining an Activity.
        mContext = ctx.getApplicationContext();
        load();
    }


    /**
     * Convenience method to get a localized message from the database.
     *
     * @param key - The key to look up
     *
     * @return The localized text
     */
    public String getMessage(String key) {
        JSONObject mobileJSON = getMobileJSON();
        if (mobileJSON != null && !mobileJSON.isNull(MESSAGE_KEY)) {
            try {
                // A missing key, or a message entry that is not an object, throws JSONException
                // and falls through to return the key.
                return mobileJSON.getJSONObject(MESSAGE_KEY).getString(key);
            } catch (JSONException ignored) {
            }
        }
        Log.d(DIDLogger.tag(TAG), "Translation failed to lookup: " + key);
        // Callers get the key itself back, so untranslated text shows as its key.
        return key;
    }

    /**
     * Convenience method to check whether a message is localized in the database
     *
     * @param key - The key to look up
     *
     * @return true if there is a localized message for the key
     */
    public boolean hasMessageText(String key) {
        JSONObject mobileJSON = getMobileJSON();
        if (mobileJSON != null && !mobileJSON.isNull(MESSAGE_KEY)) {
            try {
                if (!mobileJSON.isNull(MESSAGE_KEY) && mobileJSON.getJSONObject(MESSAGE_KEY).has(key)) {
                    return true;
                }
            } catch (JSONException ignored) {
            }
        }

        return false;
    }

    /**
     * Convenience method to retrieve the mobile database or null
     *
     * @return the localized mobile database
     */
    private JSONObject getMobileJSON() {
        // db is null until a remote or raw load has completed, and until then every lookup returns
        // the key.
        if (db != null && !db.isNull(MOBILE_KEY)) {
            try {
                return db.getJSONObject(MOBILE_KEY);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    /**
     * Convenience method to load the l10n data
     */
    public void load() {
        // Does nothing until initialize() has set mContext.
        if (mContext != null) {
            String ageBand = null;
            // The age band is added only when the guest profile has one. This changes the URL, so
            // a new load is made.
            if (DIDGuest.getInstance().hasProfile() && DIDGuest.getInstance().getProfile().hasAgeBand())
                ageBand = DIDGuest.getInstance().getProfile().getAgeBand();
            loadFromL10N(DIDSessionConfig.getLanguagePreference(), ageBand);
        }
    }

    /**
     * Returns the filename for the specified language (can be either "en" or "en-US")
     *
     * @param lang The language code to be formatted, ie: "en-US"
     *
     * @return The internal L10n storage filename.
     */
    private static String getFilename(String lang) {
        String ret = null;

        if (null != lang) {
            // For example, "en-US" becomes "did_en_us", because hyphens are not allowed in
            // resource names.
            ret = String.format(SERIALIZED_FILENAME_FORMAT, lang.replace("-", "_")).toLowerCase(Locale.US);
        }

        return ret;
    }

    /**
     * Gets the resource id for the language preference specified.
     *
     * @param lang - locale to be loaded from the raw directory of the host
     *
     * @return - the resource id to get an input stream
     */
    private int getDbIdentifier(String lang) {
        String package_name = mContext.getPackageName();
        Resources resources = mContext.getResources();
        // Returns 0 when no raw resource has that name.
        return resources.getIdentifier(getFilename(lang), "raw", package_name);
    }

    private void loadFromL10N(final String languagePreference, String ageBand) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://");

        // Every env other than prod, qa included, uses the "stg." host prefix.
        if (!DIDSessionConfig.getEnv().equals("prod")) {
            urlBuilder.append("stg.");
        }

        urlBuilder.append("cdn.registerdisney.go.com/v2/");
        urlBuilder.append(DIDSessionConfig.getClientId());
        urlBuilder.append('-');
        urlBuilder.append(DIDSessionConfig.getCoreServicesEnv());
        urlBuilder.append('/');
        urlBuilder.append(languagePreference);
        urlBuilder.append("?include=l10n&collection=mobile&jsonFormat=compact");

        if (DIDSessionConfig.getEnv().equals("qa")) {
            urlBuilder.append("&content=qa");
        }

        if (ageBand != null) {
            urlBuilder.append("&ageBand=").append(ageBand);
        }

        final String url = urlBuilder.toString();
        // Skips the request when this exact URL has already loaded. loadedURL is set only on
        // success, so a failed load is retried on the next load().
        if (loadedURL == null || !loadedURL.equals(url)) {
            // method 0 is a GET request
            L10nRequest req = new L10nRequest(0, urlBuilder.toString(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(DIDLogger.tag(TAG), "onResponse() called");
                    // loadedURL and db are replaced together so that they describe the same
                    // response.
                    loadedURL = url;
                    db = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(DIDLogger.tag(TAG), "onErrorResponse() called");
                    // On a network error, db comes from the bundled raw file and loadedURL stays
                    // unchanged.
                    loadFromRaw(languagePreference);
                }
            });

            VolleyManager.getInstance(mContext).addToRequestQueue(req, TAG);
        }
    }

    /*
     * Loads the appropriate l10n JSON file from the embedded resources.
     */

    private void loadFromRaw(String languagePreference) {
        try {
            int id = getDbIdentifier(languagePreference);

            // Falls back to the default language's file when the preferred one is not bundled.
            if (id == 0) {
                id = getDbIdentifier(DIDSessionConfig.getDefaultLanguagePreference());
            }

            // If neither file is bundled, id is 0 and this throws NotFoundException, which is
            // caught below. db then keeps its previous value.
            InputStream inputStream = mContext.getResources().openRawResource(id);

            if (inputStream != null) {
                int size = inputStream.available();
                byte[] buffer = new byte[size];

                inputStream.read(buffer);
                inputStream.close();

                db = new JSONObject(new String(buffer));
            }
        } catch (JSONException e) {
            Log.d(DIDLogger.tag(TAG), "Error: " + e.getMessage());
        } catch (IOException e) {
            Log.e(DIDLogger.tag(TAG), "Problems reading localized database");
        } catch (Resources.NotFoundException e) {
            Log.e(DIDLogger.tag(TAG), "Localized database not found");
        }
    }
}
