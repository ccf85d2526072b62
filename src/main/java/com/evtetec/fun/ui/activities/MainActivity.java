/*
 * Runs the main swipeable feed: it downloads the CMS data, turns the default stream into pages of
 * a ViewPager, loads further blocks of 30 items as the user reaches the last page, and reacts to
 * hearts, ads, tutorials, back presses and volume keys. onPostCreate builds the adapter and starts
 * loadData; the CMS callback fills fetchStartIndexes, populateAssets feeds the adapter, and the
 * page-change listener drains that queue through loadData(mod, offset). The adapter can be torn
 * down by pauseAdapter and rebuilt from the saved assetList by resumeAdapter in onResume. On
 * destroy, local notifications are scheduled when the user opted in, and the next onPostCreate
 * cancels them again.
 */
package com.evtetec.fun.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.AssetHelper;
import com.evtetec.fun.Utils.RatingsHelper;
import com.evtetec.fun.Utils.ServerConfigHelper;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.CMS;
import com.evtetec.fun.network.NetworkErrorFactory;
import com.evtetec.fun.network.models.CMSItem;
import com.evtetec.fun.network.models.LikeData;
import com.evtetec.fun.network.models.LikeImageData;
import com.evtetec.fun.network.models.LikeSwipeData;
import com.evtetec.fun.network.models.LikeVideoData;
import com.evtetec.fun.network.models.LocalNotificationItem;
import com.evtetec.fun.network.models.NotificationData;
import com.evtetec.fun.network.models.Stack;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.adapters.AssetPagerAdapter;
import com.evtetec.fun.ui.fragments.BaseFragment;
import com.evtetec.fun.ui.fragments.ContentFragment;
import com.evtetec.fun.ui.fragments.ImageFragment;
import com.evtetec.fun.ui.fragments.RatingFragment;
import com.evtetec.fun.ui.fragments.TapHereOverlayFragment;
import com.evtetec.fun.ui.fragments.VideoPlayFragment;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.Category;
import com.evtetec.fun.ui.models.SelectedTheme;
import com.evtetec.fun.ui.particle.ParticleSystem;
import com.evtetec.fun.ui.particle.modifiers.ScaleModifier;
import com.evtetec.fun.ui.wedgits.AssetViewPager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements VideoPlayFragment.FragmentCallback, ContentFragment.ContentFragmentCallback {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Message code for the repeating heart sound that the handler below plays.
     */
    private static final int PLAY_HEART_SOUND = 1;
    /**
     * Bundle keys for the pager position and the ad pause time, written in onSaveInstanceState and
     * read back in onPostCreate.
     */
    private static final String CURRENT_ITEM = "current_item";
    private static final String ADS_PAUSE = "ads_pause";

    /**
     * Paging state for the default stream: mod and totalCount come from the CMS stream, offset
     * counts the items received so far, and fetchStartIndexes queues the start index of each block
     * of 30 that is still to be fetched.
     */
    protected int mod;
    protected int offset;
    protected int totalCount;
    protected LinkedList<Integer> fetchStartIndexes;

    @BindView(R.id.view_pager)
    AssetViewPager viewPager;
    @BindView(R.id.progress_main)
    View progress;
    @BindView(R.id.progress_text_view)
    TextView progressTextView;
    @BindView(R.id.error_layout)
    View errorLayout;
    @BindView(R.id.fun_icon)
    protected ImageView funIcon;
    @BindView(R.id.no_item_container)
    View noItem;
    /**
     * Set to null by pauseAdapter and replaced by resumeAdapter and onResume, so callers test it
     * for null before use.
     */
    protected AssetPagerAdapter adapter;
    /**
     * Holds only the most recent Rx subscription; each request below overwrites it, and onDestroy
     * unsubscribes whichever one it holds at that point.
     */
    protected Subscription subscription;
    /**
     * Assets kept outside the adapter: either the snapshot taken by pauseAdapter or the list last
     * built by populateAssets, used to refill a new adapter.
     */
    protected ArrayList<Asset> assetList;
    /**
     * The content page selected last; it receives pageUnselected, heart visibility and mute or
     * unmute calls, and is cleared on pause and destroy.
     */
    private ContentFragment lastFragment;
    /**
     * Set while a CMS request is in flight so that loadData(boolean) does not start a second one.
     */
    private boolean downloading;
    private ObjectAnimator progressAnimator;
    /**
     * True while the current page is showing an ad; it stops swipe counting, keeps
     * showingCurrentFragment from running on scroll idle, and is passed to the pager.
     */
    private boolean playAds;
    /**
     * Set once a tap-here page has been inserted, so onResume knows to strip it after content has
     * been viewed.
     */
    private boolean tapHereAdded;
    private ParticleSystem particleSystem;
    private boolean particleSystemActive;
    /**
     * Guards showProgress and hideProgress so repeated calls neither restart nor cancel the pulse
     * animator twice.
     */
    private boolean progressShown;
    private View heartView;
    /**
     * swipeCounter counts forward swipes onto content pages; the menu tutorial shows once it
     * reaches dismissTutorialCounter, which starts at 3 and grows after each showing or back
     * dismissal.
     */
    private int swipeCounter;
    private int dismissTutorialCounter = 3;
    private RatingsHelper ratingsHelper;
    /**
     * Id from a deep link; the next populateAssets moves the matching asset to the front and then
     * clears it.
     */
    private String deepLinkId;
    /**
     * Particle image for the selected theme, loaded by loadThemeHeart; while it is null the
     * firework burst after a heart tap is skipped.
     */
    private Bitmap themeHeartBitmap;

    private static final int SHOW_TUTORIAL_AFTER_SWIPES = 4;

    /**
     * Index of the last category sound played; -1 matches no index, so the first pick is never
     * shifted.
     */
    private int previousSoundIndex = -1;

    public void setSubscription(Subscription composite) {
        subscription = composite;
    }

    /**
     * Once a PLAY_HEART_SOUND message arrives, the default sound plays and the message re-posts
     * itself 300 ms later, so the sound repeats until stopHeartAnimation or onPause removes the
     * pending messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_HEART_SOUND:
                    soundProvider.playDefault();
                    handler.sendEmptyMessageDelayed(PLAY_HEART_SOUND, 300);
                    break;
            }
            return true;
        }
    });
    /**
     * Shared ad state from adHelper.getCurrent(): swipe count, ad timer and pause time.
     */
    private adHelper currentAdHelper = adHelper.getCurrent();
    /**
     * Page index before the latest selection; onPageSelected uses it for the selection delta and
     * pauseAdapter saves the position in it for resumeAdapter.
     */
    private int currentPos = 0;
    private boolean themeSelectorShown;
    private boolean adapterPaused = false;
    /**
     * Flips the application's active flag on screen off and screen on and logs a background or
     * foreground event, only when the flag actually changes, so repeated broadcasts log once.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "screen receiver " + intent.getAction());
            if (AndroidApplication.isActive() && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                DMOTracker.INSTANCE.logAppBackgroundEvent();
                AndroidApplication.setActive(false);
            } else if (!AndroidApplication.isActive()
                    && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                DMOTracker.INSTANCE.logAppForegroundEvent();
                AndroidApplication.setActive(true);
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregisterReceiver throws for a receiver that is not registered.
     */
    protected void registerScreenActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    protected void unregisterScreenActionReceiver() {
        unregisterReceiver(screenReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with AndroidApplication first, then starts listening for screen
        // on and off.
        pauseParentAdapter();
        registerScreenActionReceiver();

        ratingsHelper = new RatingsHelper(this);

        Intent intent = getIntent();
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // Only a VIEW intent whose URI has scheme lol and host feed counts as a deep link; its id
        // query parameter is kept until the first populateAssets. Each part is null-checked, so
        // any other intent leaves deepLinkId null.
        if (action != null && action.equals(Intent.ACTION_VIEW)
                && data != null && data.getHost() != null && data.getHost().equals("feed")
                && data.getScheme() != null && data.getScheme().equals("lol")) {
            deepLinkId = data.getQueryParameter("id");
        }
    }

    /**
     * Only registers this instance through AndroidApplication.setMainActivity; no adapter is
     * touched here.
     */
    protected void pauseParentAdapter() {
        Log.d(TAG, "pauseParentAdapter");
        AndroidApplication.setMainActivity(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.d(TAG, "onPostCreate " + this);
        // Notifications scheduled by an earlier onDestroy are cancelled by their stored ids and
        // their records dropped, since the app is open again.
        List<NotificationData> notificationData = Util.getAllNotifications(preferences);
        for (int i = 0; i < notificationData.size(); i++) {
            Util.cancelNotification(this, notificationData.get(i).getId());
        }
        Util.removeAllNotifications(preferences);

        // A fresh adapter and an empty fetch queue are set up before loading; when
        // canDownloadStuff refuses, checkOffline in onResume starts the load later.
        assetList = new ArrayList<>();
        adapter = new AssetPagerAdapter(getFragmentManager(), this);
        viewPager.setAdapter(adapter);
        fetchStartIndexes = new LinkedList<>();
        if (canDownloadStuff()) {
            loadData();
        }

        // Restores the page and the ad pause time saved by onSaveInstanceState; the page is set
        // before data arrives, on the adapter created above.
        if (savedInstanceState != null) {
            viewPager.setCurrentItem(savedInstanceState.getInt(CURRENT_ITEM, 0));
            long adPausedAt = savedInstanceState.getLong(ADS_PAUSE, 0);
            currentAdHelper.updateAdPausedAt(adPausedAt);
        }

        setupViewPageController();

        DMOTrackLoading();

        OneIDWrapper.getInstance().onCreate(this);
        OneIDWrapper.getInstance().disableDebug();
    }

    /**
     * Releases the pager's fragments while keeping their data: heart effects stop, the adapter's
     * assets and the current position are copied, and the adapter is detached and dropped.
     * adapterPaused makes further calls do nothing until resumeAdapter runs.
     */
    public void pauseAdapter() {
        if (!isDestroyed()) {
            Log.d(TAG, "pauseAdapter " + this + " ,adapter " + adapter + " , adapterPaused " + adapterPaused);
            if (!adapterPaused && adapter != null && viewPager != null) {
                stopHeartAnimation();
                if (lastFragment != null) {
                    lastFragment = null;
                }
                if (assetList == null) {
                    assetList = new ArrayList<>();//remove existing assets
                } else {
                    assetList.clear();
                }

                // Copied into the activity's own list because the adapter holding them is
                // discarded two steps later.
                assetList.addAll(adapter.getAssetList());

                currentPos = viewPager.getCurrentItem();
                viewPager.setAdapter(null);
                adapter = null;
                adapterPaused = true;
            }
        }
    }

    /**
     * Rebuilds an adapter only after pauseAdapter; with a saved list it restores the pages and the
     * position, with an empty one it fetches the CMS data again. onResume calls it every time, so
     * without a prior pause it does nothing.
     */
    public void resumeAdapter() {
        if (!isDestroyed()) {
            Log.d(TAG, "resumeAdapter " + this + " ,adapter " + adapter + " , adapterPaused " + adapterPaused);
            if (viewPager != null && adapterPaused) {
                adapterPaused = false;
                adapter = new AssetPagerAdapter(getFragmentManager(), this);
                viewPager.setAdapter(adapter);
                if (assetList != null && !assetList.isEmpty()) {
                    initViewPager(assetList);
                    viewPager.setCurrentItem(currentPos);
                } else {
                    loadData();//refresh data
                }
            }
        }
    }

    protected void DMOTrackLoading() {
        DMOTracker.INSTANCE.page("loading_page");
        DMOTracker.INSTANCE.delayedNav("loaded", "loading_page");
    }

    private void notificationDialog() {
        // Posted to the pager so the dialog is built on the UI thread after the current work
        // finishes, and only if the activity is not finishing.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Asks for notification consent once: -1 means not yet asked. Users under 13
                // (pref_age) see the local notification text, and their OK stores notifications 0
                // with local_notifications 1; older users' OK stores 1 for both, and Not allow
                // stores 0 for both.
                int notification = preferences.getInt("notifications", -1);
                int age = preferences.getInt("pref_age", 0);
                if (notification == -1 && !MainActivity.this.isFinishing()) {
                    final AlertDialog dialog =
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(age < 13 ? R.string.local_notification_title : R.string.notification_title)
                                    .setMessage(age < 13 ? R.string.local_notification_msg : R.string.notification_msg)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (age < 13) {
                                                preferences.edit().putInt("notifications", 0).apply();
                                            } else {
                                                preferences.edit().putInt("notifications", 1).apply();
                                            }
                                            preferences.edit().putInt("local_notifications", 1).apply();
                                        }
                                    })
                                    .setNegativeButton(R.string.not_allow, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            preferences.edit().putInt("notifications", 0).apply();
                                            preferences.edit().putInt("local_notifications", 0).apply();
                                        }
                                    }).create();
                    // The window is made non-focusable while it is shown so the fullscreen flags
                    // are on its decor view before it takes focus; the flag is then cleared so the
                    // buttons respond.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.show();
                    dialog.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Restores the activity's immersive fullscreen mode once the dialog is
                            // gone.
                            setSystemUiVisibility();
                        }
                    });
                }
            }
        });
    }

    /**
     * particles functions
     */

    @Override
    public void onHeartClicked(View heart, String categoryKey) {
        // The order matters: the old emitter is stopped, the spawned heart and the icon pulse
        // start, then stopHeartAnimation clears particleSystem and any queued sound loop, and
        // finally one category sound plays.
        heartView = heart;
        particleSystemActive = true;
        Util.vibrate(this);
        if (particleSystem != null) {
            particleSystem.stopEmitting();
        }
        startDefaultParticles();
        startFavouriteAnimation(heart);
        stopHeartAnimation();
        playCategorySound(categoryKey);
    }

    /**
     * Spawns a heart image centred on the tapped heart, then over 750 ms fades it, grows it from
     * half to one and a half times its size and moves it up; when the vertical move ends, a
     * particle burst from themeHeartBitmap is emitted at it and the image is removed.
     */
    private void startDefaultParticles() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        final ImageView spawnedHeart = new ImageView(getBaseContext());
        spawnedHeart.setImageResource(R.drawable.anim_heart);


        contentRoot.addView(spawnedHeart, params);

        Rect viewRect = new Rect();
        // Needs heartView, which onHeartClicked sets before calling this method.
        heartView.getGlobalVisibleRect(viewRect);

        float scale = getBaseContext().getResources().getDisplayMetrics().density;
        // Measured first so the start position can centre the image on the heart's visible
        // rectangle.
        spawnedHeart.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float startX = viewRect.exactCenterX() - (0.5f * spawnedHeart.getMeasuredWidth());
        float startY = viewRect.exactCenterY() - (0.5f * spawnedHeart.getMeasuredHeight());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;


        // Horizontal end point: startX shifted by the value from Util.RandomRange(-30f, 30f) times
        // the screen density, so the drift is given in dp.
        float xDist = startX - (Util.RandomRange(-30f, 30f) * scale);
        float halfStartY = 0.5f * startY;
        // Vertical end point: half of startY, varied by RandomRange with bounds of a quarter of
        // startY. Example: startY 800 gives halfStartY 400 and RandomRange(-200, 200).
        float yDist = halfStartY + Util.RandomRange(-(halfStartY * 0.5f), (halfStartY * 0.5f));

        spawnedHeart.setX(startX);
        spawnedHeart.setY(startY);

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(spawnedHeart, "alpha", 1f, 0.1f);
        alphaAnimator.setDuration(750);
        alphaAnimator.start();

        ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(spawnedHeart, "scaleX", 0.5f, 1.5f);
        scaleXAnimator.setDuration(750);
        scaleXAnimator.start();

        ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(spawnedHeart, "scaleY", 0.5f, 1.5f);
        scaleYAnimator.setDuration(750);
        scaleYAnimator.start();

        ValueAnimator xAnimator = ObjectAnimator.ofFloat(spawnedHeart, "x", startX, xDist);
        xAnimator.setDuration(750);
        xAnimator.start();

        ValueAnimator yAnimator = ObjectAnimator.ofFloat(spawnedHeart, "y", startY, yDist);
        yAnimator.setDuration(750);
        yAnimator.start();
        // The end listener sits on the y animator; all five animators start together with the same
        // 750 ms duration.
        yAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The burst only happens once the theme particle image has loaded; either way the
                // spawned image is removed.
                if (themeHeartBitmap != null) {
                    ParticleSystem fireworkParticles = new ParticleSystem(MainActivity.this, 250, themeHeartBitmap, 1500);
                    fireworkParticles.setSpeedByComponentsRange(-0.6f, 0.6f, -0.75f, 0.75f)
                            .setRotationSpeedRange(-90, 45)
                            .setAcceleration(0.0026f, 90)
                            .setScaleRange(1.5f, 2.5f)
                            .setInitialRotationRange(0, 360);

                    fireworkParticles.emit(spawnedHeart, 250, 250);
                }

                // Listeners are removed and the spawned view detached so each tap leaves no view
                // behind in contentRoot.
                animator.removeAllListeners();
                contentRoot.removeView(spawnedHeart);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(alphaAnimator).with(xAnimator).with(yAnimator).with(scaleXAnimator).with(scaleYAnimator);
    }

    /**
     * Configures the current particleSystem and emits from heartView; both must be non-null when
     * this is called.
     */
    private void startParticles() {
        particleSystem.setSpeedByComponentsRange(-0.05f, 0.05f, -0.4f, -0.4f)
                .setAcceleration(0.000002f, 90)
                .setFadeOut(3000L)
                .addModifier(new ScaleModifier(1f, 0.5f, 0L, 2000L))
                .setMaxParticlesPerSecond(30, 120000)
                .emit(heartView, 3);
    }

    /**
     * Ends any particle emission, drops the emitter and cancels the repeating heart sound; calling
     * it again does nothing extra.
     */
    private void stopHeartAnimation() {
        if (particleSystem != null) {
            particleSystem.stopEmitting();
            particleSystem = null;
        }
        handler.removeMessages(PLAY_HEART_SOUND);
        particleSystemActive = false;
    }

    @Override
    public void onLikeData(LikeData likeData) {
        // Sends the like to the endpoint matching its concrete type; any LikeData that is neither
        // a swipe nor an image is cast to LikeVideoData. Responses carry no data and failures go
        // to NetworkErrorFactory.
        if (likeData instanceof LikeSwipeData) {
            subscription = apiAdapter.likeSwipeList(AndroidApplication.getCellophaneHeader(), (LikeSwipeData)
                    likeData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            NetworkErrorFactory.handleNetworkError(e, MainActivity.this, TAG, "like SwipeList");
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            //Ignore.
                        }
                    });
        } else if (likeData instanceof LikeImageData) {
            subscription = apiAdapter.likeImage(AndroidApplication.getCellophaneHeader(), (LikeImageData)
                    likeData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            NetworkErrorFactory.handleNetworkError(e, MainActivity.this, TAG, "like Image");
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            //Ignore.
                        }
                    });
        } else {
            subscription = apiAdapter.likeVideo(AndroidApplication.getCellophaneHeader(), (LikeVideoData) likeData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            NetworkErrorFactory.handleNetworkError(e, MainActivity.this, TAG, "like video");
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            //Ignore.
                        }
                    });
        }
    }

    /**
     * Asks the current content page whether its item is already a favourite; returns false with no
     * adapter or when the page is not a ContentFragment.
     */
    private boolean checkFavorite() {
        if (adapter != null) {
            Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            if (currentFragment instanceof ContentFragment) {
                return ((ContentFragment) currentFragment).checkFavorite();
            }
        }
        return false;
    }

    @Override
    public void setFunIconVisibility(boolean visibile) {
        funIcon.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }

    public void bounceFunIcon(){
        Util.bounceAnimator(funIcon, 500, Util.BounceDirection.up).start();
    }

    public ImageView getFunIcon() {
        return funIcon;
    }

    /**
     * Pulses the fun icon and the tapped heart; the icon pulse starts itself again on each end
     * while particleSystem is non-null. The favourite count goes up only when checkFavorite
     * reports the item was not yet a favourite, and the rating dialog opens once the helper says
     * so.
     */
    public void startFavouriteAnimation(View heart) {
        funIcon.clearAnimation();
        final Animation iconPulse = AnimationUtils.loadAnimation(this, R.anim.heart_pulse);
        iconPulse.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // keep pulsing while the particle system is running
                if (particleSystem != null) {
                    funIcon.startAnimation(iconPulse);
                }
            }
        });
        funIcon.startAnimation(iconPulse);

        Animation heartPulse = AnimationUtils.loadAnimation(this, R.anim.heart_pulse_small);
        heart.startAnimation(heartPulse);

        if (!checkFavorite()) {
            ratingsHelper.incrementFavoriteCount();
            if (ratingsHelper.shouldShowRating()) {
                showRatingDialog();
            }
        }
    }

    /**
     * Two-stage flying heart: an inflated heart is added to contentRoot, moved up and halved in
     * size for 550 ms, then shrunk and faded for 200 ms, and removed 100 ms after that.
     */
    protected void startShotAnimation(View heart) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View inflatedHeart = inflater.inflate(R.layout.layout_heart, null, false);
        inflatedHeart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentRoot.addView(inflatedHeart);
        final View shootingHeart = inflatedHeart;

        int[] location = new int[2];

        heart.getLocationInWindow(location);

        // Initialize the animation
        final int heartLeftWithinActivity = location[0];
        final int heartTopWithinActivity = location[1];
        // The x stays at the heart's left while y goes from the heart's top in the window to 0;
        // the scale halves about the view's centre.
        final TranslateAnimation shootingAnimation = new TranslateAnimation(heartLeftWithinActivity, heartLeftWithinActivity,
                heartTopWithinActivity, 0);
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);


        final AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        set.addAnimation(shootingAnimation);
        set.setDuration(550);
        set.setInterpolator(new DecelerateInterpolator(1.2f));

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second stage keeps the same x, shrinks from half size to almost nothing and
                // fades out; fillAfter keeps that invisible end state until the view is removed.
                final TranslateAnimation dontmove = new TranslateAnimation(heartLeftWithinActivity, heartLeftWithinActivity, 0, 0);
                final ScaleAnimation shrinkAnimation = new ScaleAnimation(0.5f, 0.001f, 0.5f, 0.001f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                final AlphaAnimation fadeAwayAnimation = new AlphaAnimation(1, 0);

                final AnimationSet fadeAnimationSet = new AnimationSet(true);
                fadeAnimationSet.addAnimation(shrinkAnimation);
                fadeAnimationSet.addAnimation(fadeAwayAnimation);
                fadeAnimationSet.addAnimation(dontmove);
                fadeAnimationSet.setDuration(200);
                fadeAnimationSet.setFillAfter(true);

                fadeAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                if (contentRoot != null) {
                                    contentRoot.removeView(shootingHeart);
                                }
                            }
                        };
                        // Removal is delayed 100 ms through the handler and skipped when
                        // contentRoot is null.
                        handler.postDelayed(task, 100);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                shootingHeart.startAnimation(fadeAnimationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shootingHeart.startAnimation(set);
    }

    /**
     * end of particles
     */

    /**
     * ui functions
     */
    @OnClick(R.id.fun_icon)
    public void onFunIconClick() {
        // Clears the fragment back stack, logs where the tap came from and opens the category
        // screen with a slide-down transition. A tap-here overlay page logs a tutorial event; any
        // other registered page is treated as a ContentFragment.
        Util.pulseFunIcon(funIcon);
        clearFragmentBackstack();

        if (adapter != null) {
            Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            if (currentFragment != null) {
                if (currentFragment instanceof TapHereOverlayFragment) {
                    DMOTracker.INSTANCE.gameEvent("FTUE", "tutorial", "1_continue");
                    DMOTracker.INSTANCE.delayedNav("select_logo", "tutorial");
                } else {
                    ((ContentFragment) currentFragment).delayedNav("select_logo");
                }
            }
        }
        navigator.navigateToCategory(this);
        overridePendingTransition(R.anim.enter_slide_down, R.anim.exit_fade_out);
    }

    /**
     * True only while no content page has been viewed and the forward swipes have reached the
     * current threshold. Example: with dismissTutorialCounter at 3, the third counted swipe makes
     * it true.
     */
    private boolean shouldShowMenuTutorial() {
        boolean hasViewedContent = preferences.getBoolean("content_page_viewed", false);
        return !hasViewedContent && swipeCounter >= dismissTutorialCounter;
    }

    /**
     * Raising dismissTutorialCounter by one means the next showing needs one more swipe. Example:
     * it first shows at swipe 3, the counter becomes 4, and the check passes again at swipe 4.
     */
    protected void showTapHere(int position) {
        tapHereAdded = true;
        dismissTutorialCounter++;
        addTapHere(position);
    }

    /**
     * ui method
     */
    protected void setupCloseApp() {
        // The page's heart is hidden while the close dialog is up; OK logs the end event and
        // finishes the activity, Cancel shows the heart again.
        if (lastFragment != null) {
            lastFragment.setHeartVisibility(false);
        }
        AlertDialog dialog = new AlertDialog.
                Builder(this).
                setMessage(R.string.are_you_sure).
                setTitle(R.string.close_app).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DMOTracker.INSTANCE.logAppEndEvent();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (lastFragment != null) {
                            lastFragment.setHeartVisibility(true);
                        }
                    }
                }).create();
        // Same focus handling as the consent dialog, so the dialog opens without leaving immersive
        // mode.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setSystemUiVisibility();
            }
        });
    }

    /**
     * end of ui functions
     */

    boolean lastOffline = false;

    @Override
    protected void checkOffline() {
        // With no CMS data yet, a fetch starts as soon as downloads are allowed. lastOffline holds
        // the previous canDownloadStuff() result: a change to true shows the current page again, a
        // change to false tells the page it is being left.
        super.checkOffline();
        CMS cms = AndroidApplication.getCMS();
        if (cms == null || cms.getCmsResponse() == null) {
            if (canDownloadStuff()) {
                loadData();
            }
        }
        if (canDownloadStuff() != lastOffline) {
            lastOffline = !lastOffline;
            if (lastOffline) {
                showingCurrentFragment();
            } else {
                leavingCurrentFragment();
            }
        }
    }

    /**
     * Fetches the next block of 30 items of the stream. The start index comes from the head of
     * fetchStartIndexes, not from the offset argument, which is only logged; a null or empty queue
     * means every block has already been requested.
     */
    protected void loadData(final int mod, int offset) {
        Log.d(TAG, "loadData: mod:" + mod + "offset:" + offset);
        if (fetchStartIndexes == null || fetchStartIndexes.isEmpty()) {
            Log.d(TAG, "all items are fetched");
            return;
        }
        // Taking and removing the head before the request means a failed block is not queued
        // again. Example: a queue of 30, 60, 90 becomes 60, 90 and this call fetches from 30.
        int off = fetchStartIndexes.getFirst();
        fetchStartIndexes.remove();
        Log.d(TAG, "loadData: mod:" + mod + "real offset:" + off);

        showProgress();
        final Observable<Stack> productionStack = apiAdapter.getProductionStack(AndroidApplication
                .getCellophaneHeader(), AndroidApplication.getCountryEndPoint(), mod, off, 30);
        subscription = productionStack.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Stack>() {
            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                NetworkErrorFactory.handleNetworkError(e, MainActivity.this, TAG, "load Data");
                hideProgress();
            }

            @Override
            public void onNext(final Stack stack) {
                hideProgress();
                // Added with add=true, so the new items are appended to the existing pages and the
                // pager is not rebuilt.
                populateAssets(stack, true);
            }
        });
    }

    protected void reloadData() {
        loadData(true);
    }

    protected void loadData() {
        loadData(false);
    }

    /**
     * Downloads the full CMS response. The downloading flag drops calls made while a request is in
     * flight and is cleared on completion, on error and at the end of onNext.
     */
    private void loadData(final boolean reloading) {
        if (!downloading) {
            downloading = true;
            showProgress();
            Observable<ResponseBody> observable = apiAdapter.getProductionCms(AndroidApplication.getCellophaneHeader(),
                    AndroidApplication.getCountryEndPoint());
            subscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onCompleted() {
                    hideProgress();
                    downloading = false;
                }

                @Override
                public void onError(Throwable e) {
                    NetworkErrorFactory.handleNetworkError(e, MainActivity.this, TAG, "load Data");
                    // On failure the error layout is shown and progress hidden; the existing pages
                    // stay as they were.
                    showErrorLayout();
                    hideProgress();
                    downloading = false;
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    Log.d(TAG, "onNext: Data available");
                    CMS cms = AndroidApplication.getCMS();
                    // offset restarts at 0; populateAssets then adds the size of the first block.
                    offset = 0;
                    cms.setCmsResponse(responseBody, gson);
                    hideProgress();
                    hideErrorLayout();
                    ServerConfigHelper.getCurrent().dataLoaded();

                    AndroidApplication.getCurrent().buildSelectedTheme();
                    AndroidApplication.getCurrent().tryUpdateCheck();

                    // Queue rebuild: start indexes run from the number of items already received
                    // up to totalCount in steps of 30. Example: 30 received and totalCount 95 give
                    // 30, 60, 90; with all 95 received nothing is queued.
                    Stack stack = cms.getDefaultStream();
                    if (stack != null) {
                        totalCount = stack.getCount();
                        mod = stack.getMod();
                        int fetchedItemCount = stack.getItems().size();
                        if (fetchStartIndexes == null) {
                            fetchStartIndexes = new LinkedList<>();
                        }
                        // A reload starts the queue again, as populateAssets replaces the pager.
                        fetchStartIndexes.clear();
                        for (int i = fetchedItemCount; i < totalCount; i += 30) {
                            fetchStartIndexes.add(i);
                        }
                        //shuffle load more first
                        if (stack.isShuffled()) {
                            // For shuffled streams the remaining blocks are fetched in random
                            // order.
                            Collections.shuffle(fetchStartIndexes, AndroidApplication.getRandom());
                        }
                    }
                    // Replaces the pager contents with add=false; with a null stack the asset list
                    // is empty and initViewPager shows the no-item view.
                    populateAssets(stack, false);
                    // After the pages are set, category icons and sounds are prefetched, ad
                    // settings are taken from the splash stream, the consent dialog is offered and
                    // the theme heart image is loaded.
                    prefetchCategoryImages(cms);
                    prefetchCategorySounds();
                    downloadSplashImages(cms.getSplashContent());
                    applyAdsSetting(cms.getSplashContent());
                    downloading = false;
                    notificationDialog();
                    loadThemeHeart();
                }
            });
        }
    }

    private void loadThemeHeart() {
        // Stores the loaded bitmap for the particle burst; a failed load leaves themeHeartBitmap
        // as it was.
        final Target particleTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                themeHeartBitmap = bitmap;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso keeps only a weak reference to a Target, so the view tag holds it until the
        // image arrives.
        contentRoot.setTag(particleTarget);

        String iconURL = AndroidApplication.getCurrent().getSelectedTheme().getHeartFloatingImage();
        if (iconURL != null && !iconURL.isEmpty()) {
            AndroidApplication.getPicasso().load(iconURL).into(particleTarget);
        }
    }

    private void applyAdsSetting(Stack splashStack) {
        currentAdHelper.initFrom(splashStack);
    }

    protected void showErrorLayout() {
        DMOTracker.INSTANCE.page("menu/empty");
        errorLayout.setVisibility(View.VISIBLE);
    }

    protected void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches each category icon into Picasso's cache without showing it, so later screens can
     * draw it from the cache.
     */
    private void prefetchCategoryImages(CMS cms) {
        for (Category category : cms.getCategories()) {
            AndroidApplication.getPicasso().load(category.getIcon()).fetch();
        }
    }

    /**
     * Collects the sound URLs of every category plus the mainstream key, keeps those whose cached
     * file is missing, and downloads each into the default cache directory. Returns early when the
     * CMS has no categories.
     */
    public void prefetchCategorySounds() {
        final CMS cms = AndroidApplication.getCMS();
        if (cms.getCategories() == null) {
            return;
        }
        final File defaultCacheDir = Util.createDefaultCacheDir(this);
        final HashMap<String, String> soundUrls = new HashMap<>();
        SelectedTheme themeSelected = Decorator.selectedTheme;
        SelectedTheme defaultTheme = AndroidApplication.getCurrent().getTheme(AndroidApplication.getCurrent().getDefaultThemeKey());
        ArrayList<String> categoryKeys = new ArrayList<>();
        for (final Category category : cms.getCategories()) {
            if (category != null) {
                categoryKeys.add(category.getKey());
            }
        }
        categoryKeys.add("mainstream");
        for (String key : categoryKeys) {
            // The selected theme's sound list wins; the default theme fills in when the selected
            // one has none, and keys with neither are skipped.
            SelectedTheme.CategoryOverride co = themeSelected.getCategoryOverride(key);
            if (co == null || co.soundList == null) {
                co = defaultTheme.getCategoryOverride(key);
            }
            if (co == null || co.soundList == null) {
                continue;
            }
            for (String sound : co.soundList) {
                // The cache file name is the part after the last '/'. Example: a/b/pop.mp3 is
                // stored as pop.mp3; playCategorySound derives the same name to find it.
                final String filename = sound.substring(sound.lastIndexOf('/') + 1, sound.length());
                final File soundFile = new File(defaultCacheDir, filename);
                if (!soundFile.exists()) {
                    // Keyed by file name, so two URLs ending in the same name lead to a single
                    // download.
                    soundUrls.put(filename, sound);
                }
            }
        }

        for (String filename : soundUrls.keySet()) {
            if (filename == null) {
                continue;
            }
            String importedSound = soundUrls.get(filename);
            final File soundFile = new File(defaultCacheDir, filename);
            // Checked again before downloading; an existing non-empty file is kept.
            if (soundFile.exists() && soundFile.length() != 0) {
                continue;
            }
            subscription = apiAdapter.downloadCategorySound(importedSound).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                    .mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    NetworkErrorFactory.handleNetworkError(e, MainActivity.this, TAG, "prefetch Category Sounds");
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // A failed write is ignored; playCategorySound plays the default sound for a
                    // missing or empty file.
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(soundFile);
                        fileOutputStream.write(responseBody.bytes());
                        fileOutputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Inserts a tap-here page right after the given position; does nothing while the adapter is
     * paused.
     */
    private void addTapHere(int position) {
        Asset taphere = new Asset.Builder().type(Asset.TAPHERE).build();
        if (adapter != null) {
            adapter.addTapFragment(position + 1, taphere);
        }
    }

    /**
     * Builds assets from a stack and either appends them (add) or replaces the pager contents.
     * Does nothing while the adapter is null; a stack without items gives an empty list.
     */
    protected void populateAssets(Stack stack, boolean add) {
        if (adapter != null) {
            if (stack != null) {
                Log.d(TAG, "shuffled " + stack.getMcKeyName() + " , " + stack.isShuffled() + " , " + stack.getUnshuffledCount());
            }
            assetList = new ArrayList<>();
            if (stack != null && stack.getItems() != null) {
                // offset grows by each block's size, so the pager can compare it with totalCount
                // to decide on more loads.
                offset += stack.getItems().size();

                List<CMSItem> shuffledItems = new ArrayList<>(stack.getItems().size());
                try {
                    // A block fetched later is shuffled whole; the first block keeps its first
                    // unshuffledCount items in order. Example: 30 items with unshuffledCount 5
                    // keep items 0 to 4 in place and shuffle items 5 to 29.
                    if (stack.isShuffled()) {
                        if (add) {
                            Collections.shuffle(stack.getItems(), AndroidApplication.getRandom());
                        } else {
                            if (stack.getUnshuffledCount() < stack.getItems().size()) {
                                Collections.shuffle(stack.getItems().subList(stack.getUnshuffledCount(), stack.getItems().size()), AndroidApplication.getRandom());
                            }

                        }
                    }
                } catch (UnsupportedOperationException | IndexOutOfBoundsException ignored) {

                }
                // If shuffling threw because the list is unmodifiable or the unshuffled count is
                // out of range, the items are used in the order received.
                shuffledItems.addAll(stack.getItems());
                assetList = AssetHelper.populateAssets(shuffledItems);
                for (Asset asset : assetList) {
                    Log.d(TAG, "asset id " + asset.getId());
                }
                // Applied once: the first asset whose id matches the deep link moves to index 0,
                // and the id is cleared even when nothing matched.
                if (deepLinkId != null) {
                    //move to first position
                    for (int i = 0; i < assetList.size(); i++) {
                        if (assetList.get(i).getId().equals(deepLinkId)) {
                            Asset asset = assetList.get(i);
                            assetList.remove(i);
                            assetList.add(0, asset);
                            break;
                        }
                    }
                    deepLinkId = null;
                }
            }
            // Appending keeps the current pages; replacing goes through initViewPager, which also
            // toggles the no-item view.
            if (add) {
                adapter.addAssetList(assetList);
            } else {
                initViewPager(assetList);
            }
        }
    }

    /**
     * Shows the no-item view for an empty list or a missing adapter; otherwise hides it and hands
     * the list to the adapter.
     */
    protected void initViewPager(List<Asset> assetList) {
        if (assetList.size() == 0 || adapter == null) {
            showNoItem();
        } else {
            hideNoItem();
            adapter.setAssetList(assetList);
        }
    }

    protected void hideNoItem() {
        noItem.setVisibility(View.GONE);
    }

    protected void showNoItem() {
        noItem.setVisibility(View.VISIBLE);
    }

    private void downloadSplashImages(Stack splashContent) {

    }

    /**
     * ui functions
     */
    protected void showProgress() {
        // Shows the progress view with the theme background and starts a pulse on its text;
        // progressShown prevents a second animator.
        if (!progressShown) {
            Log.d(TAG, "showProgress");
            progressShown = true;
            progress.setVisibility(View.VISIBLE);
            Decorator.selectedTheme.applyBackgroundImageTo(progress);
            progressAnimator = Util.pulseAnimator(progressTextView);
            progressAnimator.start();
        }
    }

    protected void hideProgress() {
        // Hides the progress view, cancels and drops its animator, and requests a garbage
        // collection.
        if (progressShown) {
            Log.d(TAG, "hideProgress");
            progressShown = false;
            progress.setVisibility(View.GONE);
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            System.gc();
        }
    }

    /**
     * Drives page-level behaviour from pager events: scroll state tells pages they are left or
     * shown, and each selection handles ads, the swipe tutorial and loading more items.
     */
    private void setupViewPageController() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // A drag stops heart effects and tells the page it is being left; back at idle the
                // page is told it is showing, unless an ad is playing.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopHeartAnimation();
                    leavingCurrentFragment();
                } else if (state == ViewPager.SCROLL_STATE_IDLE && !playAds) {
                    showingCurrentFragment();
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d(TAG, "onPageSelected: " + currentPos + " , " + position);
                Log.d(TAG, "viewPager.getCurrentItem(): " + viewPager.getCurrentItem());
                if (adapter != null) {
                    Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
                    // The delta is the step from the previous page. Example: moving from 3 to 4
                    // gives 1, moving back gives -1.
                    pageSelected(currentFragment, position - currentPos);

                    // Every selection counts towards the ad helper's swipe total, whatever the
                    // direction or page type.
                    currentAdHelper.incrementSwipeCount();
                    if (shouldTriggerAds(currentFragment)) {
                        Log.d(TAG, "shouldTriggerAds");
                        playAds = true;
                        initPlayAds();
                    } else {
                        // Counts only forward moves onto content pages; playAds still holds the
                        // previous page's value here, so a swipe away from an ad page is not
                        // counted.
                        if (position > currentPos && currentFragment instanceof
                                ContentFragment && !playAds) {
                            swipeCounter++;
                        }
                        playAds = false;
                        Log.d(TAG, "swipeCounter " + swipeCounter + " , " + dismissTutorialCounter);
                        if (shouldShowMenuTutorial()) {
                            showTapHere(position);
                        }
                    }

                    // The pager is told whether an ad is playing, and currentPos is updated only
                    // after the delta above has used the old value.
                    viewPager.setPlayingAds(playAds);
                    currentPos = position;
                    final int pageCount = viewPager.getCurrentItem();
                    // Requests the next block when the last loaded page is selected, while fewer
                    // items than totalCount have been received. Example: with 30 pages loaded,
                    // selecting index 29 triggers it while offset 30 is below totalCount.
                    if (pageCount == adapter.getCount() - 1 && offset < totalCount) {
                        loadData(mod, offset);
                    }
                }
            }
        });
    }

    /**
     * Tells the previous content page it was unselected and the new one it was selected, both with
     * the same delta, then applies the theme. Pages of other types leave lastFragment unchanged.
     */
    public void pageSelected(Fragment fragment, int pagePositionDelta) {
        if (fragment instanceof ContentFragment) {
            if (lastFragment != null) {
                lastFragment.pageUnselected(pagePositionDelta);
            }
            ((ContentFragment) fragment).pageSelected(pagePositionDelta);
            lastFragment = (ContentFragment) fragment;
            lastFragment.applyTheme(false);
            lastFragment.themeApplied();
        }
    }

    /**
     * An ad starts only when the helper's timer allows it and the page is a video or image page.
     */
    private boolean shouldTriggerAds(Fragment currentFragment) {
        return currentAdHelper.isTimeToShowAd() && (currentFragment instanceof VideoPlayFragment || currentFragment instanceof
                ImageFragment);
    }

    private void leavingCurrentFragment() {
        if (adapter != null) {
            Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            if (currentFragment instanceof ContentFragment) {
                ((ContentFragment) currentFragment).leavingFragment();
            }
        }
    }

    private void showingCurrentFragment() {
        if (adapter != null) {
            Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            if (currentFragment instanceof ContentFragment) {
                ((ContentFragment) currentFragment).showingFragment(playAds);
            }
        }
    }

    /**
     * Hands ad start-up to the current video or image page; other page types are ignored.
     */
    private void initPlayAds() {
        if (adapter != null) {
            Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            if (currentFragment instanceof VideoPlayFragment) {
                ((VideoPlayFragment) currentFragment).initAds();
            } else if (currentFragment instanceof ImageFragment) {
                ((ImageFragment) currentFragment).initAds();
            }
        }
    }

    /**
     * end of ui functions
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait mode shows the fun icon unless the current content page has its share menu
        // open; landscape hides it and puts the pager in landscape mode. With no adapter in
        // portrait, the icon's visibility is left unchanged.
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;
        if(Util.isPortrait(screenWidth, screenHeight)) {
            viewPager.setLandscapeMode(false);
            if (adapter != null) {
                Fragment currentF = adapter.getRegisteredFragment(viewPager.getCurrentItem());
                if (currentF instanceof ContentFragment) {
                    final ContentFragment currentFragment = (ContentFragment) currentF;
                    if (currentFragment.isShareMenuIsOpen()) {
                        setFunIconVisibility(false);
                    } else {
                        setFunIconVisibility(true);
                    }
                } else {
                    setFunIconVisibility(true);
                }
            }
        } else {
            viewPager.setLandscapeMode(true);
            setFunIconVisibility(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in order: the current page may consume it, then a back stack entry is
        // popped, then the filtered, search and single content subclasses use the default
        // behaviour, and otherwise a close confirmation appears.
        if (adapter != null) {
            Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            if (currentFragment instanceof BaseFragment) {
                if (((BaseFragment) currentFragment).onBackPressed()) {
                    return;
                }
            }
        }

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            if (shouldShowMenuTutorial()) {
                // Leaving a back stack entry while the tutorial is due postpones it by four more
                // swipes.
                dismissTutorialCounter += 4;
            }
        } else if (this instanceof FilteredContentActivity ||
                this instanceof SearchContentActivity || this instanceof SingleContentActivity) {
            super.onBackPressed();
        } else {
            setupCloseApp();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        //saving the view pager current item for restoring
        outstate.putInt(CURRENT_ITEM, viewPager.getCurrentItem());
        // The ad pause time is saved with the position, so a recreated activity keeps the ad
        // timing.
        outstate.putLong(ADS_PAUSE, currentAdHelper.getAdPausedAt());
        super.onSaveInstanceState(outstate);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_main;
    }

    /**
     * Clears the application's filtered content activity reference, since this screen is in front
     * again.
     */
    protected void clearActivity() {
        AndroidApplication.setFilteredContentActivity(null);
        Log.d(TAG, "clearActivity mainActivity: " + this);
        Log.d(TAG, "clearActivity filteredContentActivity: " + AndroidApplication.getFilteredContentActivity());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adapter restore runs first, then the offline check and any reload the server
        // configuration asks for, before the current page is themed and shown.
        resumeAdapter();

        clearActivity();
        checkOffline();
        if (ServerConfigHelper.getCurrent().shouldReloadData()) {
            reloadData();
        }
        if (adapter != null) {
            Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            Log.d(TAG, "onActivityResume: " + viewPager.getCurrentItem() + " ,currentFragment " + currentFragment);
            if (currentFragment instanceof ContentFragment) {
                lastFragment = (ContentFragment) currentFragment;
                lastFragment.applyTheme(true);
                lastFragment.themeApplied();
            }
            // Once content has been viewed, the tap-here pages are removed by rebuilding the
            // adapter from the remaining assets; newPos is taken from the old adapter before it is
            // replaced, so the user stays on the same item.
            if (tapHereAdded && preferences.getBoolean("content_page_viewed", false)) {
                tapHereAdded = false;
                int newPos = adapter.newPosAfterRemoveTapHere(viewPager.getCurrentItem());
                if (assetList == null) {
                    assetList = new ArrayList<>();//remove existing assets
                } else {
                    assetList.clear();
                }
                List<Asset> assets = adapter.getAssetList();
                for (int i = 0; i < assets.size(); i++) {
                    if (!assets.get(i).getType().equals(Asset.TAPHERE)) {
                        assetList.add(assets.get(i));
                    }
                }
                adapter = new AssetPagerAdapter(getFragmentManager(), this);
                viewPager.setAdapter(adapter);
                initViewPager(assetList);
                viewPager.setCurrentItem(newPos);

            }
            showingCurrentFragment();
        }
        // The ad timer resumes, and the theme heart is loaded again when the selected theme has a
        // floating heart image.
        currentAdHelper.resumeAdTimer();
        String iconURL = AndroidApplication.getCurrent().getSelectedTheme().getHeartFloatingImage();
        if (iconURL != null && !iconURL.isEmpty()) {
            loadThemeHeart();
        }
    }

    @Override
    protected void onPause() {
        // The current page is unselected with delta 0 and told it is being left; the ad timer, the
        // progress view and the heart sound loop are stopped too.
        super.onPause();
        Log.d(TAG, "onActivityPause: ");
        if (adapter != null) {
            Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            if (currentFragment instanceof ContentFragment) {
                ((ContentFragment) currentFragment).pageUnselected(0);
            }
            Log.d(TAG, "onActivityPause: " + viewPager.getCurrentItem());
            leavingCurrentFragment();
        }
        currentAdHelper.pauseAdTimer();
        hideProgress();
        handler.removeMessages(PLAY_HEART_SOUND);
    }

    /**
     * Clears the content activities that AndroidApplication keeps track of.
     */
    protected void clearAllActivityStack() {
        AndroidApplication.clearContentActivities();
    }

    /**
     * Schedules one notification a day for ten days, with ids start to start+9. Day i+1 fires
     * (i+1) × 86,400 seconds from now and announces 10 × (i+1) new items. Returns the fixed count
     * 10.
     */
    private int startNewContentLocalNotificationTimer(int start) {
        int totalDaysNotifications = 10;//go as far as 10 days
        int intervalSeconds = 24 * 60 * 60;//daily
        int dailyContentCount = 10;//show 10 more new contents everyday
        for (int i = 0; i < totalDaysNotifications; i++) {
            int rate = intervalSeconds * (i + 1);
            String title = "";
            int badgeNumber = dailyContentCount * (i + 1);
            String body = String.format(getString(R.string.new_content_notification_body), badgeNumber);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Adding seconds through set depends on Calendar's default lenient mode rolling over
            // into days. Example: i = 2 gives 259,200 seconds, three days ahead, with the number
            // 30.
            calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + rate);

            Notification notification = Util.getNotification(getApplicationContext(), title, body, i + start);
            if (notification != null) {
                Util.scheduleNotification(getApplicationContext(), notification, calendar.getTimeInMillis(), i + start);
                Util.addNotification(preferences, i + start, title, body, calendar.getTimeInMillis());
            }
        }
        return totalDaysNotifications;
    }

    /**
     * Schedules one notification per CMS local notification item, using the item's list index as
     * id and firing after its repetition rate in seconds. Returns the list size, or 0 with no CMS,
     * stream or items.
     */
    private int startCMSLocalNotificationTimer() {
        CMS cms = AndroidApplication.getCMS();
        int localNotificationCount = 0;
        if (cms != null) {
            Stack localNotification = cms.getLocalNotificationStream();
            if (localNotification != null) {
                List<CMSItem> notifications = localNotification.getItems();
                if (notifications != null) {
                    for (int i = 0; i < notifications.size(); i++) {
                        LocalNotificationItem item = (LocalNotificationItem) notifications.get(i);
                        if (item != null && item.lolNotificationObject != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + item.lolNotificationObject.repetitionRateSeconds);

                            Notification notification = Util.getNotification(getApplicationContext(), item.lolNotificationObject.title,
                                    item.lolNotificationObject.message, i);
                            if (notification != null) {
                                Util.scheduleNotification(getApplicationContext(), notification, calendar.getTimeInMillis(), i);
                                Util.addNotification(preferences, i, item.lolNotificationObject.title, item.lolNotificationObject.message,
                                        calendar.getTimeInMillis());
                            }
                        }
                    }
                    // The count is the list size, including entries skipped for missing data, so
                    // the new content ids that follow never collide with these.
                    localNotificationCount = notifications.size();
                }
            }
        }
        return localNotificationCount;
    }

    /**
     * CMS notifications take ids 0 to n-1 and the daily ones start at n. Example: 3 CMS items use
     * ids 0 to 2, the daily ones 3 to 12, and a total of 13 is stored.
     */
    protected void startLocalNotificationTimer() {
        int localNotificationCount = startCMSLocalNotificationTimer();
        int newContentNotificationCount = startNewContentLocalNotificationTimer(localNotificationCount);
        Util.setNotificationCount(preferences, localNotificationCount + newContentNotificationCount);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the subscription currently held is cancelled.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Notifications are scheduled only when the stored choice is 1; onPostCreate cancels them
        // when the app opens again.
        if (preferences.getInt("local_notifications", -1) == 1) {
            startLocalNotificationTimer();
        }
        lastFragment = null;
        clearAllActivityStack();
        unregisterScreenActionReceiver();
    }

    @Override
    public void adsCompeleted() {
        currentAdHelper.setAdPlayed();
        viewPager.setPlayingAds(false);
    }

    @Override
    public void setSystemUiVisibility() {
        if (contentRoot != null) {
            contentRoot.post(new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(
                            0
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }
    }

    /**
     * Plays a random cached sound of the category: the selected theme's list is used, then the
     * default theme's, and the default sound covers a missing override, an empty list or a file
     * that is not cached yet.
     */
    public void playCategorySound(String key) {
        Log.d(TAG, "playCategorySound key " + key);
        SelectedTheme themeSelected = Decorator.selectedTheme;
        SelectedTheme.CategoryOverride categoryOverride = themeSelected.getCategoryOverride(key);
        if (categoryOverride == null || categoryOverride.soundList == null || categoryOverride.soundList.isEmpty()) {
            SelectedTheme defaultTheme = AndroidApplication.getCurrent().getTheme(AndroidApplication.getCurrent()
                    .getDefaultThemeKey());
            categoryOverride = defaultTheme.getCategoryOverride(key);
            if (categoryOverride == null) {
                soundProvider.playDefault();
                return;
            }
        }

        List<String> sounds = categoryOverride.soundList;
        if (sounds == null || sounds.isEmpty()) {
            soundProvider.playDefault();
            return;
        }
        // Seeded with the current time on every call.
        Random rand = new Random();
        rand.setSeed(new Date().getTime());
        int index = rand.nextInt(sounds.size());

        // shift the index when it repeats the previous pick
        if (previousSoundIndex == index) {
            // Example: size 5, previous 3, pick 3 becomes 5 % 5 = 0; with size 2 the step is one,
            // so 1 becomes 0; with size 1 the index stays 0.
            index += sounds.size() == 2 ? 1 : 2;
            index %= sounds.size();
        }
        previousSoundIndex = index;


        final File cacheDir = Util.createDefaultCacheDir(this);
        String sound = sounds.get(index);
        if (sound != null) {
            final String filename = sound.substring(sound.lastIndexOf('/') + 1, sound.length());
            File target = new File(cacheDir, filename);
            // Plays the file only when it exists and has data, as written by
            // prefetchCategorySounds.
            if (target.exists() && target.length() != 0) {
                soundProvider.play(target.getAbsolutePath());
            } else {
                soundProvider.playDefault();
            }
        }
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up unmutes the last content page; volume down mutes it when the music stream is
        // at 1 or below and otherwise unmutes it. The volume is read before super.onKeyDown
        // handles the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (lastFragment != null) {
                    lastFragment.unmute();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (lastFragment != null) {
                    AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int streamVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if(streamVolume <= 1){
                        lastFragment.mute();
                    } else {
                        lastFragment.unmute();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showRatingDialog() {
        // Shown as a dialog through the fragment manager under the tag dialog.
        DialogFragment newFragment = RatingFragment.newInstance();
        newFragment.setShowsDialog(true);
        newFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode " + requestCode + " ," + "resultCode " + resultCode);
        // Request code 2 is handled as a finished ad: the helper and pager are updated and the
        // current content page is told through onAdCompleted.
        if (requestCode == 2) {
            adsCompeleted();
            Fragment currentFragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
            if (currentFragment instanceof ContentFragment) {
                ((ContentFragment) currentFragment).onAdCompleted();
            }
        }
        switch (resultCode) {

        }
    }
}
