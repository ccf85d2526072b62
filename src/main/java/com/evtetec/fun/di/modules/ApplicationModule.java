/*
 * Dagger module that builds the application-wide singletons: the application object, its default
 * preferences, one Gson, the Retrofit API adapter, fonts, sounds and the navigator. provideGson
 * registers TypedDeserializer for CMSItem and SearchItem, so each parsed item becomes the subclass
 * named by its type value. provideApiAdapter takes that Gson, so every API response is parsed
 * through these rules. Its OkHttp client carries ServerInterceptor, which reads SERVER_PROPERTY on
 * every request and can send all traffic to another base address without rebuilding the client.
 */
package com.evtetec.fun.di.modules;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.Constants;
import com.evtetec.fun.Utils.SoundProvider;
import com.evtetec.fun.network.ApiAdapter;
import com.evtetec.fun.network.models.CMSItem;
import com.evtetec.fun.network.models.ContentListItem;
import com.evtetec.fun.network.models.ContentListSearchItem;
import com.evtetec.fun.network.models.ImageItem;
import com.evtetec.fun.network.models.ImageSearchItem;
import com.evtetec.fun.network.models.LayoutFrameItem;
import com.evtetec.fun.network.models.LocalNotificationItem;
import com.evtetec.fun.network.models.ScribableImageItem;
import com.evtetec.fun.network.models.SearchItem;
import com.evtetec.fun.network.models.SelfieCampaignCMSItem;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.network.models.SelfieStickerCategoryCMSItem;
import com.evtetec.fun.network.models.SplashItem;
import com.evtetec.fun.network.models.SplashSearchItem;
import com.evtetec.fun.network.models.ThemeCMSItem;
import com.evtetec.fun.network.models.VideoItem;
import com.evtetec.fun.network.models.VideoSearchItem;
import com.evtetec.fun.ui.Navigator;
import com.evtetec.fun.ui.wedgits.Fonts;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the application-wide singletons.
 */
@Module
public class ApplicationModule {
    /**
     * Java system property naming a base address (e.g. http://127.0.0.1:43210). When set, every
     * request goes to it, keeping its path and query; when unset the addresses stay as written.
     */
    public static final String SERVER_PROPERTY = "fun.server";

    /**
     * Member of each CMS item object whose string value picks the CMSItem subclass in provideGson.
     */
    private static final String CMS_TYPE_KEY = "type";
    /**
     * JsonObject.get matches this as one literal member name on each search result object, not as
     * a nested path.
     */
    private static final String SEARCH_TYPE_KEY = "object.type";

    /**
     * Set once by the constructor; the preferences, fonts and sound provider below are all built
     * from it.
     */
    private final AndroidApplication application;

    public ApplicationModule(AndroidApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public AndroidApplication provideApplication() {
        return this.application;
    }

    @Provides
    @Singleton
    public SharedPreferences providePreferences() {
        // Singleton scope means every injectee shares this one preferences instance.
        return PreferenceManager.getDefaultSharedPreferences(this.application);
    }

    @Provides
    @Singleton
    public Gson provideGson() {
        // Lookup table for TypedDeserializer, keyed by the exact, case-sensitive type string. A
        // string with no entry makes the deserializer return null.
        final Map<String, Class<? extends CMSItem>> cmsTypes = new HashMap<>();
        cmsTypes.put(Constants.CMSItem.TYPE_IMAGE, ImageItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_SCRIBABLE_IMAGE, ScribableImageItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_CONTENT_LIST, ContentListItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_VIDEO, VideoItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_SPLASH, SplashItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_SELFIE_CAMPAIGN, SelfieCampaignCMSItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_SELFIE_FRAME, SelfieFrameCMSItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_LAYOUT_FRAME, LayoutFrameItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_THEME_OBJECT, ThemeCMSItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_LOCAL_NOTIFICATION, LocalNotificationItem.class);
        cmsTypes.put(Constants.CMSItem.TYPE_STICKER_CATEGORY, SelfieStickerCategoryCMSItem.class);

        // Same scheme for search results, with four types. Any other type value parses to a null
        // entry.
        final Map<String, Class<? extends SearchItem>> searchTypes = new HashMap<>();
        searchTypes.put(SearchItem.TYPE_VIDEO, VideoSearchItem.class);
        searchTypes.put(SearchItem.TYPE_IMAGE, ImageSearchItem.class);
        searchTypes.put(SearchItem.TYPE_LIST, ContentListSearchItem.class);
        searchTypes.put(SearchItem.TYPE_SPLASH, SplashSearchItem.class);

        // Registered for the base types only (not as hierarchy adapters), so deserializing the
        // chosen subclass uses Gson's own reflective adapter. Unknown types become null.
        return new GsonBuilder()
                .registerTypeAdapter(CMSItem.class, new TypedDeserializer<>(CMS_TYPE_KEY, cmsTypes))
                .registerTypeAdapter(SearchItem.class, new TypedDeserializer<>(SEARCH_TYPE_KEY, searchTypes))
                .create();
    }

    @Provides
    @Singleton
    public ApiAdapter provideApiAdapter(Gson gson) {
        // The interceptor runs on every call made through this client. If SERVER_PROPERTY is
        // unset, it passes requests through unchanged.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ServerInterceptor())
                .build();
        // Every endpoint but the unused getEvent has an absolute address, so the base URL only
        // has to be valid.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://cms.api.example/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Retrofit builds the ApiAdapter proxy here. Responses are parsed with the Gson above, and
        // calls are returned as RxJava observables.
        return retrofit.create(ApiAdapter.class);
    }

    @Provides
    @Singleton
    public Fonts provideFonts() {
        // Fonts are loaded from the application's asset manager, so the instance outlives any
        // single activity.
        return new Fonts(this.application.getAssets());
    }

    @Provides
    @Singleton
    public SoundProvider provideSoundProvider() {
        return new SoundProvider(this.application);
    }

    @Provides
    @Singleton
    public Navigator provideNavigator() {
        return new Navigator();
    }

    /**
     * Picks the subclass named by the type value of the JSON object.
     */
    static final class TypedDeserializer<T> implements JsonDeserializer<T> {
        /**
         * Name of the member whose value is looked up in types.
         */
        private final String typeKey;
        /**
         * Subclasses keyed by type value; the map is shared with provideGson and only read here.
         */
        private final Map<String, Class<? extends T>> types;

        TypedDeserializer(String typeKey, Map<String, Class<? extends T>> types) {
            this.typeKey = typeKey;
            this.types = types;
        }

        /**
         * Worked case: an object whose type value is TYPE_IMAGE maps to ImageItem.class and is
         * handed to context.deserialize. A type value of 5 becomes the string "5", which has no
         * entry, so the result is null.
         */
        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Arrays and primitives give null instead of throwing, so one malformed element
            // doesn't fail the whole response.
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement type = object.get(typeKey);
            // A missing type, or one that is an object or array, also yields null.
            if (type == null || !type.isJsonPrimitive()) {
                return null;
            }
            Class<? extends T> cls = types.get(type.getAsString());
            if (cls == null) {
                return null;
            }
            // Passing the concrete subclass makes Gson use its reflective adapter for that class,
            // not this deserializer again.
            return context.deserialize(json, cls);
        }
    }

    /**
     * Sends each request to the base address of the server setting, read at request time.
     */
    static final class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Read on every request, so setting or changing the property takes effect on the next
            // call.
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null && !server.isEmpty()) {
                // HttpUrl.parse returns null for text that isn't an http or https address; the
                // request then goes out unchanged.
                HttpUrl base = HttpUrl.parse(server);
                if (base != null) {
                    String prefix = base.encodedPath().endsWith("/")
                            ? base.encodedPath().substring(0, base.encodedPath().length() - 1)
                            : base.encodedPath();
                    // Only scheme, host, port and path are replaced; the query and fragment of the
                    // original address stay. If the base has no explicit port, HttpUrl.port gives
                    // the scheme default.
                    HttpUrl url = request.url().newBuilder()
                            .scheme(base.scheme())
                            .host(base.host())
                            .port(base.port())
                            .encodedPath(prefix + request.url().encodedPath())
                            .build();
                    request = request.newBuilder().url(url).build();
                }
            }
            return chain.proceed(request);
        }
    }
}
