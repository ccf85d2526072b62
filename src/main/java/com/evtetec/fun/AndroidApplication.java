/*
 * Android application object that sets up process-wide services at startup and exposes them
 * through static accessors backed by the single instance stored in current. onCreate records that
 * instance, builds the dependency graph, starts analytics outside debug builds, fixes the random
 * seed, picks the content region from the device locale and sizes the image cache. The instance
 * also holds shared UI state: the live main and filtered activities, an active flag, the video
 * asset in use and the resolved theme, which is built from CMS theme data and stored preferences.
 * tryUpdateCheck compares the stored version name with the build's and, when the stored one is
 * below 1.4.0, fetches favourited videos again page by page and rewrites their stored rows.
 */
package com.evtetec.fun;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.evtetec.fun.Utils.AssetHelper;
import com.evtetec.fun.Utils.Obfuscate;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.di.components.ApplicationComponent;
import com.evtetec.fun.di.components.DaggerApplicationComponent;
import com.evtetec.fun.di.modules.ApplicationModule;
import com.evtetec.fun.network.CMS;
import com.evtetec.fun.network.NetworkErrorFactory;
import com.evtetec.fun.network.models.Stack;
import com.evtetec.fun.network.models.ThemeCMSItem;
import com.evtetec.fun.ui.activities.FilteredContentActivity;
import com.evtetec.fun.ui.activities.MainActivity;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.MemeStack;
import com.evtetec.fun.ui.models.SelectedTheme;
import com.evtetec.fun.ui.models.SelfieStack;
import com.disneymobile.mocha.support.StringUtil;
import com.google.gson.Gson;
import com.hp.mss.hpprint.util.PrintUtil;
import com.kochava.android.tracker.Feature;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AndroidApplication extends MultiDexApplication {

    private static String TAG = "AndroidApp";
    /**
     * Set in onCreate. Every static accessor below dereferences it, so calling them before the
     * application has been created throws a NullPointerException.
     */
    private static AndroidApplication current;
    private MainActivity mainActivity;
    private FilteredContentActivity filteredContentActivity;
    /**
     * Created in the constructor, so it exists before onCreate runs. getCMS, the theme methods and
     * the favourites refresh all read this one instance.
     */
    private CMS cms ;

    private Picasso picasso;

    private static ApplicationComponent applicationComponent;

    /**
     * The seed is captured once from the clock on first use and then reapplied by getRandom on
     * every call.
     */
    private static long randomSeed;
    private static Random random;

    //Country
    private static Country currentCountry;

    private boolean isActive;

    /**
     * Null until getSelectedTheme or buildSelectedTheme fills it.
     */
    private SelectedTheme selectedTheme;

    // Video asset currently in use
    private Asset videoAsset;

    private Feature kochavaTracker;

    public static AndroidApplication getCurrent() {
        return current;
    }

    public AndroidApplication() {
        cms = new CMS();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "AndroidApplication.onCreate");
        super.onCreate();
        // Stored first so the static getters work for the rest of startup and for any code they
        // call.
        current = this;
        this.initializeInjector();

        //tracking only for release version
        if(!BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
            this.initializeKochava();
            this.initializeComScore();
        }

        // Called here so the seed comes from the launch time rather than from the first later use.
        getRandom();
        DMOTracker.INSTANCE.init(getApplicationContext());
        DMOTracker.INSTANCE.logAppStartEvent();

        // The region is chosen once per process. A locale change later in the run does not update
        // it.
        initCountry();

        this.initPicasso();

        // Disable HP Print collecting and send metrics.
        PrintUtil.sendPrintMetrics = false;
    }


    /**
     * Checks whether the app was updated since the last launch and handles the update.
     */
    public void tryUpdateCheck() {
        // Any exception from the check or the favourites migration is logged and swallowed here.
        // Asynchronous network errors are reported separately in refreshFavouriteCategory.
        try {
            doUpdateCheck();
        } catch( Exception ex ) {
            Log.e(TAG, "doUpdateCheck error", ex );
        }
    }

    /**
     * Every call reseeds the shared generator with the same launch-time seed, so each caller
     * starts from the beginning of the same sequence. For example, getRandom().nextInt(10) called
     * twice returns the same number both times.
     */
    public static Random getRandom(){
        if(random == null){
            random = new Random();        	
        }
        if(randomSeed == 0){
        	randomSeed = new Date().getTime();
            Log.d(TAG, "RANDOM " + String.valueOf(randomSeed));
        }
        random.setSeed(randomSeed);
        return random;
    }

    /**
     * Returns a relative path such as Pictures/ followed by the app_name string. The platform's
     * pictures directory name is used as is and is not resolved against external storage here.
     */
    public static String getDownloadFolder() {
        return Environment.DIRECTORY_PICTURES + File.separator + getTheResources().getString(R.string.app_name);
    }

    /**
     * Builds the graph that getApplicationComponent returns for preferences, Gson and the API
     * adapter. tryUpdateCheck needs it in place.
     */
    private void initializeInjector() {
        this.applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
    }

    private void initializeKochava()
    {
        // The resource holds an encoded value, which is decoded with the application id as the key
        // before use.
        String kochavaAppID = Obfuscate.Decode(getResources().getString(R.string.KOCHAVA_APP_ID), BuildConfig.APPLICATION_ID);

        kochavaTracker = new Feature(this, kochavaAppID);

        Log.d(TAG, "KOCHAVA: V20150312 - JUL 7 2015");
    }

    private void initializeComScore() {

       String comScoreC2Value = getResources().getString(R.string.COMSCORE_C2_VALUE);

        // Only the publisher secret is decoded. The C2 value and the app name are used as stored.
        String comScorePublisherSecret = Obfuscate.Decode(getResources().getString(R.string.COMSCORE_PUBLISHER_SECRET), BuildConfig.APPLICATION_ID);

        String comScoreAppName = getResources().getString(R.string.COMSCORE_APP_NAME);


        comScore.setAppContext(this.getApplicationContext());
        comScore.setAppName(comScoreAppName);
        comScore.setCustomerC2(comScoreC2Value);
        comScore.setPublisherSecret( comScorePublisherSecret );
        // start is called last, after the context, name, C2 and secret are set.
        comScore.start();

        Log.d(TAG, "COMSCORE: 3.1508.28 - JAN 29 2016");
    }

    private void initPicasso() {
        long maxMemory = Runtime.getRuntime().maxMemory();//In Bytes
        Log.d(TAG, "max head size"+maxMemory);

        // The thresholds are 64 MB (67108864 bytes) and 128 MB (134217728 bytes) of maximum heap.
        // A 100 MB heap (104857600 bytes) takes the middle branch and gets 104857600 / 10 =
        // 10485760 bytes of cache. The int cast happens before the division, which is exact here
        // because this branch keeps maxMemory within int range.
        if(maxMemory<=67108864L){
            //For max heap size up to 64MB, using a 2MB cache
            picasso = new Picasso.Builder(this)
                    .memoryCache(new LruCache(2097152))
                    .build();
        }else if(maxMemory<=134217728L){
            //For max heap size up to 128MB, setting cache = max/10
            picasso = new Picasso.Builder(this)
                    .memoryCache(new LruCache((int)maxMemory/10))
                    .build();
        }else{
            // Above 128 MB, Picasso sizes the cache itself from the context.
            picasso = new Picasso.Builder(this)
                    .memoryCache(new LruCache(this))
                    .build();
        }
    }

    private int getNotifIcon() {
        return R.drawable.ic_stat_disney_lol;
    }

    public static ApplicationComponent getApplicationComponent(){
        return applicationComponent;
    }


    public static CMS getCMS() {
        return current.cms;
    }

    /**
     * Drops both activity references so the application no longer keeps those activities
     * reachable.
     */
    public static void clearContentActivities() {
        Log.d(TAG, "clearContentActivities");
        current.mainActivity = null;
        current.filteredContentActivity = null;
    }

    public static MainActivity getMainActivity() {
        return current.mainActivity;
    }

    /**
     * The application holds a strong reference to the activity until clearContentActivities runs
     * or another call replaces it.
     */
    public static void setMainActivity(MainActivity activity) {
        current.mainActivity = activity;
    }

    public static FilteredContentActivity getFilteredContentActivity() {
        return current.filteredContentActivity;
    }

    public static void setFilteredContentActivity(FilteredContentActivity activity) {
        current.filteredContentActivity = activity;
    }

    public static Picasso getPicasso(){
        return current.picasso;
    }

    public static Resources getTheResources(){
        return current.getResources();
    }

    public static String getCellophaneHeader() {
        // Decoded from the string resource on every call, with the application id as the key.
        // refreshFavouriteCategory passes it as the first argument of getProductionStack.
        String decoded = Obfuscate.Decode(current.getResources().getString(R.string.cellophaneHash), BuildConfig.APPLICATION_ID);
        return decoded;
    }

    public static String getGAEHeader() {
        String decoded = Obfuscate.Decode(current.getResources().getString(R.string.gaeHash), BuildConfig.APPLICATION_ID);
        return decoded;
    }

    public static boolean isActive() {
        return current.isActive;
    }

    public static void setActive(boolean active) {
        current.isActive = active;
    }

    public void setVideoAsset(Asset videoAsset) {
        this.videoAsset = videoAsset;
    }

    public Asset getVideoAsset() {
        return videoAsset;
    }

    //Update Methods
    private void doUpdateCheck() {
        // A missing stored version reads as "0.0.0". handleUpdate runs only when comparing the
        // build version against the stored one returns 1; any other result does nothing.
        final String prevVersion = getApplicationComponent().preferences().getString(Constants.Preferences.VERSION, "0.0.0") ;
        final String appVersion = getAppVersion();

        if( Util.compareVersionNames(appVersion, prevVersion) == 1 ) {
            handleUpdate(prevVersion, appVersion);
        }
    }

    /**
     * Saves the new version before any migration step, so an exception in refreshFavourites, which
     * tryUpdateCheck catches, does not make the migration run again on the next launch. The
     * favourites refresh runs only when the previous version compares as -1 against "1.4.0", and a
     * stored "0.0.0" also takes this path.
     */
    private void handleUpdate(String prevVersion, String newVersion) {
        //At first launch of new code, make any necessary updates and save new version
        getApplicationComponent().preferences().edit().putString(Constants.Preferences.VERSION, newVersion).apply();

        if ((Util.compareVersionNames(prevVersion, "1.4.0") == -1)) {
            //Re-fetch and update any existing favourites
            refreshFavourites();
        }

    }
	
	/**
	 * Reads every favourite row, newest _id first, and parses its data column as an Asset. Only
	 * video assets are kept, grouped into lists by category. Each category is then refreshed on
	 * its own and asynchronously, so the method returns before any network result arrives, and
	 * non-video favourites are left untouched.
	 */
	private void refreshFavourites() {
        Gson gson = getApplicationComponent().gson();
        HashMap<String, ArrayList<Asset>> groupedFavs = new HashMap<>();
        //Get favorites by category
        Cursor cursor = getContentResolver().query( FunContract.FavoriteEntry.CONTENT_URI, null, null, null, "_id DESC" );
        if( cursor != null) {
            cursor.moveToFirst();
            // The loop is driven by getCount rather than by moveToNext's return value. An empty
            // cursor therefore just yields zero iterations.
            for( int i = 0; i < cursor.getCount(); i++ ) {
                String assetString = cursor.getString( cursor.getColumnIndex("data") );
                Asset a = gson.fromJson(assetString, Asset.class);
                if(Asset.VIDEO.equals(a.getType())) {
                    if(groupedFavs.containsKey(a.getCategory())) {
                        groupedFavs.get(a.getCategory()).add(a);
                    } else {
                        ArrayList<Asset> newList = new ArrayList<>();
                        newList.add(a);
                        groupedFavs.put(a.getCategory(), newList);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        if(!groupedFavs.isEmpty()) {
            for(String c : groupedFavs.keySet()) {
                ArrayList<Asset> assets = groupedFavs.get(c);
                refreshFavouriteCategory(c, assets, 0);
            }
        }
	}

    /**
     * Looks up the CMS stream for category c to get its mod value. If the category is unknown, the
     * same favourites are retried under "New!" from offset 0; if "New!" is also unknown, it stops
     * with only a log line. Otherwise it requests one page of FAVS_UPDATE_PAGE_SIZE items from
     * offset on the IO scheduler and handles the result on the main thread.
     */
    private void refreshFavouriteCategory(final String c, final ArrayList<Asset> favs, final int offset) {
        CMS cms = getCMS();
        Stack categoryStack = cms.getCategoryStream(c);
        if (categoryStack == null) {
            Log.d(TAG, "No cat updating favs - " + c);
            if (!c.equals("New!")) {
                refreshFavouriteCategory("New!", favs, 0);
            }
        } else {
            int mod = categoryStack.getMod();
            getApplicationComponent().apiAdapter()
                    .getProductionStack(AndroidApplication.getCellophaneHeader(), AndroidApplication.getCountryEndPoint(), mod, offset, Constants.Stream.FAVS_UPDATE_PAGE_SIZE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Stack>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            // An error ends paging for this category, and favourites not yet
                            // matched keep their old stored data.
                            NetworkErrorFactory.handleNetworkError(e, AndroidApplication.getCurrent(), TAG, "- refresh Favourite Category");

                        }
                        @Override
                        public void onNext(Stack stack) {
                            // A null stack or a null item list is ignored, which also ends paging
                            // for this category.
                            if (stack != null && stack.getItems() != null) {
                                processStack(c, favs, offset, stack);
                            }
                        }
                    });
        }
    }

    /**
     * Matches each remaining favourite against the page with AssetHelper.getInList. Matches are
     * rewritten in the database and misses carry over to the next page. Paging stops on an empty
     * page, when every favourite has matched, or when the next offset would reach 2000. With a
     * page size of 100 the offsets run 0, 100, up to 1900, so there are at most 20 pages; at
     * offset 1900 the test 1900 + 100 < 2000 fails and the remaining favourites are given up.
     */
    private void processStack(String c, ArrayList<Asset> favs, int offset, Stack stack) {
        ArrayList<Asset> pagedItems = AssetHelper.populateAssets(stack.getItems());
        ArrayList<Asset> nextPageFavs = new ArrayList<>();
        for (Asset a : favs) {
            Asset newAsset = AssetHelper.getInList(a, pagedItems);
            if (newAsset == null) {
                nextPageFavs.add(a);
            } else {
                updateFaveItem(newAsset);
            }
        }
        if (!nextPageFavs.isEmpty()) {
            if(stack.getItems().size() == 0) {
                Log.d(TAG, "No more content from API for "+ c + " - " + nextPageFavs.size());
            } else if(offset + Constants.Stream.FAVS_UPDATE_PAGE_SIZE < 2000) {
                refreshFavouriteCategory(c, nextPageFavs, offset + Constants.Stream.FAVS_UPDATE_PAGE_SIZE );
            } else {
                Log.d(TAG, "Giving up on favs for " + c +" - " + nextPageFavs.size());
            }
        } else {
            Log.d(TAG, "Refreshed favs for " + c);
        }
    }

	
	/**
	 * Deleting by id and then inserting leaves one row for the id, whose data column holds the
	 * refreshed asset as JSON, the same column refreshFavourites parses.
	 */
	private void updateFaveItem(Asset a) {
        getContentResolver().delete(FunContract.FavoriteEntry.CONTENT_URI, "id = ?", new String[] {a.getId()} );
        ContentValues favValues = new ContentValues();
        favValues.put("id", a.getId());
        favValues.put("data", getApplicationComponent().gson().toJson(a));
        getContentResolver().insert(FunContract.FavoriteEntry.CONTENT_URI, favValues);
    }

    /**
     * Falls back to "0.0.0", the same default doUpdateCheck uses for a missing stored version.
     */
    private String getAppVersion() {
        String fallbackVersion = "0.0.0";
        if (BuildConfig.VERSION_NAME != null)
            return BuildConfig.VERSION_NAME;
        else
            return fallbackVersion;
    }

    /**
     * Passing null makes the overload read the key from preferences.
     */
    public void buildSelectedTheme() {
        this.buildSelectedTheme(null);
    }

    /**
     * Returns "default" unless the CMS theme stack names an override whose start time has already
     * passed, in which case it returns the override id. The start time is parsed as
     * yyyy-MM-dd'T'HH:mm:ss in the device's default time zone. A missing or malformed start date
     * throws inside the try, and the result stays "default".
     */
    public String getDefaultThemeKey() {
        String defaultTheme = Constants.Preferences.DEFAULT_THEME_KEY;
        if (cms != null) {
            Stack themeStack = cms.getThemeContent();
            if (themeStack != null) {
                String defaultThemeId = themeStack.getThemeOverrideId();
                String defaultThemeStartDate = themeStack.getThemeOverrideStartDate();

                try{
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date startDate = df.parse(defaultThemeStartDate);
                    if (startDate != null) {
                        Date currentDate = new Date(System.currentTimeMillis());
                        if (startDate.before(currentDate))
                            defaultTheme = defaultThemeId;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return defaultTheme;
    }

    /**
     * A key the user has saved wins. Otherwise the default is computed again from CMS data on each
     * call.
     */
    public String getSelectedThemeKey() {
        String defaultTheme = getDefaultThemeKey();
        SharedPreferences keySharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        return keySharedPref.getString(Constants.Preferences.SELECTED_THEME_KEY, defaultTheme);
    }

    /**
     * A null key is replaced by the stored or default key. The key must be non-empty and present
     * in the CMS's available themes; otherwise the built-in default theme is used. On a match, the
     * heart image and each category override image are fetched into Picasso's cache ahead of
     * display, and empty URLs are skipped.
     */
    public void buildSelectedTheme(String selectedThemeKey) {
        Map<String, ThemeCMSItem> availableThemes = null;

        if (cms != null) {
            availableThemes = cms.getAvailableThemes();
        }

        if (selectedThemeKey == null) {
            selectedThemeKey = getSelectedThemeKey();
        }

        if (availableThemes != null && !TextUtils.isEmpty(selectedThemeKey) && availableThemes.containsKey(selectedThemeKey)) {
            ThemeCMSItem themeCms = availableThemes.get(selectedThemeKey);
            selectedTheme = SelectedTheme.buildFrom(this, themeCms);

            // preemptively request the image.
            String url = selectedTheme.getHeartFloatingImage();
            if ( !StringUtil.isNullOrEmpty(url) ) {
                getPicasso().load(url).fetch();
            }

            // preemptively request category images
            for (SelectedTheme.CategoryOverride override : selectedTheme.getCategoryOverrides()) {
                if ( !StringUtil.isNullOrEmpty(override.image) ) {
                    getPicasso().load(override.image).fetch();
                }
            }
        } else {
            selectedTheme = SelectedTheme.getDefaultTheme(this);
        }
    }

    /**
     * Builds a theme for the given key without changing the stored selection. Returns null when
     * the CMS has no theme map.
     */
    public SelectedTheme getTheme(String selectedThemeKey){
        SelectedTheme theme=null;
        Map<String, ThemeCMSItem> availableThemes=null;
        if (cms != null) {
            availableThemes = cms.getAvailableThemes();
        }
        if(availableThemes!=null){
            ThemeCMSItem themeCms = availableThemes.get(selectedThemeKey);
            theme = SelectedTheme.buildFrom(this, themeCms);
        }

        return theme;
    }

    /**
     * Resolves lazily in this order: the cached field, the theme JSON saved in default
     * preferences, a theme built from the default key, and finally the built-in default theme.
     * Once the field is set it is returned unchanged, so later CMS or preference changes take
     * effect only after buildSelectedTheme runs.
     */
    public SelectedTheme getSelectedTheme() {

        if (selectedTheme == null) {
            SharedPreferences keySharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            final String json = keySharedPref.getString(Constants.Preferences.SELECTED_THEME_JSON, null);

            if(json != null) {
                Gson gson = new Gson();
                selectedTheme = gson.fromJson(json, SelectedTheme.class);
            }

            if(selectedTheme == null) {
                buildSelectedTheme(getDefaultThemeKey());
            }

            if(selectedTheme == null) {
                selectedTheme = SelectedTheme.getDefaultTheme(this);
            }
        }
        return selectedTheme;
    }

    public MemeStack getMemeStack(){
        return cms.getMemeStack();
    }

    public SelfieStack getSelfieStack(){
        return cms.getSelfieStack();
    }

    /**
     * US gets one host and AU or NZ get the other. A null country, before initCountry runs, also
     * gets the non-US host.
     */
    public static String getCountryEndPoint(){
        return Country.US == currentCountry ? "content.example" : "content-au.example";
    }

    public static Country getCurrentCountry(){
        return currentCountry;
    }

    public static boolean isCurrentCountryUS(){
        return getCurrentCountry() == Country.US;
    }

    private void initCountry(){
        // Uses the default locale's region code, so an empty code or any region other than AU and
        // NZ maps to US.
        String country=Locale.getDefault().getCountry(); //ISO 3166 2-letter country code
        if("AU".equals(country)){
            currentCountry = Country.AU;
        }else if("NZ".equals(country)){
            currentCountry = Country.NZ;
        }else {
            currentCountry = Country.US;
        }
    }

}
