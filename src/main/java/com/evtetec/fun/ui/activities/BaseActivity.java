/*
 * Shared behaviour for the app's screens: injecting common services, binding optional views,
 * applying the theme, detecting when the device is offline, and tracking whether the app is in the
 * foreground. onCreate injects the fields, sets the layout from getContentViewResId and binds
 * views, then applies the theme and records it as the last one seen. onResume applies the theme
 * again, so hasThemeChanged tells subclasses whether the selection moved since that record. A
 * connectivity receiver lives from onResume to onPause and toggles the offline overlay using
 * canDownloadStuff. Foreground state is AndroidApplication's active flag: it is set on resume and
 * cleared a second after pause once no foreground process of this package remains.
 */
package com.evtetec.fun.ui.activities;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.SoundProvider;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.di.components.ApplicationComponent;
import com.evtetec.fun.di.modules.ActivityModule;
import com.evtetec.fun.network.ApiAdapter;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.Navigator;
import com.evtetec.fun.ui.models.SelectedTheme;
import com.evtetec.fun.ui.wedgits.Fonts;
import com.google.gson.Gson;

import java.util.List;

import javax.inject.Inject;

/**
 * Subclasses pick their layout through getContentViewResId. The code here checks contentRoot and
 * offlineOverlayContainer for null before using them, so a layout may leave them out.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    @Inject
    public Navigator navigator;
    @Inject
    SharedPreferences preferences;
    @Inject
    ApiAdapter apiAdapter;
    @Inject
    SoundProvider soundProvider;
    @Inject
    Gson gson;
    @Inject
    Fonts fonts;
    /**
     * Filled by ButterKnife.bind in onCreate; each of these fields stays null when the layout has
     * no view with that id.
     */
    @Nullable
    @BindView(R.id.toolbar)
    View toolbar;
    @Nullable
    @BindView(R.id.content_root)
    ViewGroup contentRoot;

    @Nullable
    @BindView(R.id.offline_overlay_container)
    ViewGroup offlineOverlayContainer;
    @Nullable
    @BindView(R.id.offline_image)
    ImageView offlineImage;

    /**
     * Set in onCreate; the network checks below depend on it, so they need onCreate to have run
     * first.
     */
    private ConnectivityManager connectivityManager;

    /**
     * True after applyTheme when the theme now selected is not the same object as
     * lastSelectedTheme; themeApplied resets it to false.
     */
    protected boolean hasThemeChanged;
    protected SelectedTheme lastSelectedTheme;


    public ApiAdapter getApiAdapter() {
        return apiAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns the @Inject fields through the application component, so they are usable by
        // subclasses from this point on.
        getApplicationComponent().inject(this);
        setContentView(getContentViewResId());
        // Binding must follow setContentView, because the ids are looked up in the layout that was
        // just set.
        ButterKnife.bind(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // This pair records the startup theme as last seen. A later onResume with the same theme
        // object therefore leaves hasThemeChanged false.
        applyTheme();
        themeApplied();
        Log.d("F84", "#### " + getClass().getName() + " Activity Created ####");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-hides the status bar on each resume; the receiver registered next is removed again in
        // onPause.
        setSystemUiVisibility();
        registerConnectionReceiver();
        applyTheme();

        // Only the first activity resumed after the app went inactive logs the foreground event,
        // because later resumes find the flag already true.
        if (!AndroidApplication.isActive()) {
            Log.d(TAG, "application change from inactive to active");
            DMOTracker.INSTANCE.logAppForegroundEvent();
            AndroidApplication.setActive(true);
        }
    }

    @Override
    protected void onPause() {
        unregisterConnectionReceiver();

        // The one-second delay gives the next activity of this app time to resume and make the
        // process foreground again. Switching between screens therefore logs no background event.
        Runnable r = new Runnable() {
            public void run() {
                if (!isActive() && AndroidApplication.isActive()) {
                    Log.d(TAG, "application change from active to inactive");
                    DMOTracker.INSTANCE.logAppBackgroundEvent();
                    AndroidApplication.setActive(false);
                }
            }
        };

        // A Handler made this way uses the calling thread's looper, which is the main thread in
        // onPause, so the runnable runs there.
        Handler h = new Handler();
        h.postDelayed(r, 1000);

        super.onPause();
    }

    /**
     * Scans the running processes for one whose name equals this package and whose importance is
     * exactly foreground. It returns false when the list is null or nothing matches; for example,
     * this app's process at IMPORTANCE_VISIBLE does not count.
     */
    public boolean isActive() {
        boolean checkActive = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = am.getRunningAppProcesses();
        if (runningAppProcessInfo != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfo) {
                boolean foreground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

                // String.valueOf turns a null process name into the text "null", so equals is
                // never called on a null receiver.
                boolean thisApp = String.valueOf(getPackageName()).equals(String.valueOf(appProcess.processName));

                //Process belongs to this app and is foreground
                if (thisApp && foreground) {
                    checkActive = true;
                }
            }
        }

        return checkActive;
    }

    protected void applyTheme() {
        Decorator.selectedTheme = AndroidApplication.getCurrent().getSelectedTheme();
        // This is a reference comparison, so an equal but separate theme object still counts as a
        // change.
        hasThemeChanged = (Decorator.selectedTheme != lastSelectedTheme);

        // Layouts without content_root skip the decoration, but the selected theme and the flag
        // are still updated.
        if (contentRoot != null) {
            Decorator.selectedTheme.applyBackgroundImageTo(contentRoot);
            Decorator.decorateChildViews(contentRoot);
        }
    }

    protected void themeApplied() {
        lastSelectedTheme = Decorator.selectedTheme;
        hasThemeChanged = false;
    }

    @LayoutRes
    protected int getContentViewResId() {
        return R.layout.activity_base;
    }

    @IdRes
    protected int getContainerId() {
        return R.id.content;
    }

    /**
     * A null message shows nothing. Otherwise the message is put into the text view of the
     * inflated layout_toast layout, which is shown as the toast's custom view.
     */
    protected void showToastMessage(String toastMessage) {
        if (toastMessage != null) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.layout_toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(toastMessage);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.setView(layout);
            toast.show();

        }
    }

    /**
     * The fragment is added without addToBackStack, so pressing Back does not remove it.
     */
    protected void addFragment(@IdRes int containerViewId, Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(containerViewId, fragment);
        fragmentTransaction.commit();
    }

    protected ApplicationComponent getApplicationComponent() {
        return AndroidApplication.getApplicationComponent();
    }

    /**
     * Each call builds a new module bound to this activity.
     */
    protected ActivityModule getActivityModule() {
        return new ActivityModule(this);
    }


    /**
     * Pops the topmost entry, including itself, one at a time. popBackStackImmediate completes
     * each pop at once, so the count drops on every pass until it reaches zero.
     */
    public void clearFragmentBackstack() {
        FragmentManager fragmentManager = getFragmentManager();
        while (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager
                    .getBackStackEntryAt(
                            fragmentManager.getBackStackEntryCount() - 1);
            fragmentManager.popBackStackImmediate(backStackEntry.getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * With no active network, or one that is not connected, the device is treated as offline.
     */
    public boolean isNetworkOffline() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public boolean isOnWifi() {
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Reads the stream_wifi_only preference, which is false when it has never been set.
     */
    public boolean canStreamOnlyOnWifi() {
        return preferences.getBoolean("stream_wifi_only", false);
    }

    /**
     * Does nothing when the layout has no overlay container. Every call with true also logs the
     * no-internet page view.
     */
    public void showOfflineOverlay(boolean show) {
        if (offlineOverlayContainer != null) {
            offlineOverlayContainer.setVisibility((show ? View.VISIBLE : View.GONE));
            if (show) {
                DMOTracker.INSTANCE.page("error/no_internet");
            }
        }
    }

    /**
     * Example on a real device: connected on mobile data with stream_wifi_only true, offline
     * becomes true and false is returned. Where the fingerprint contains "generic", only actual
     * connectivity counts.
     */
    protected boolean canDownloadStuff() {
        boolean offline = isNetworkOffline();
        if (!Build.FINGERPRINT.contains("generic")) {
            //outside the emulator, honour the wifi-only streaming setting
            offline = offline || (canStreamOnlyOnWifi() && !isOnWifi());
        }
        return !offline;
    }

    /**
     * Runs on every connectivity broadcast received between onResume and onPause.
     */
    protected void checkOffline() {
        showOfflineOverlay(!canDownloadStuff());
    }

    private BroadcastReceiver connectionChangeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkOffline();
        }
    };

    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionChangeReciever, filter);
    }

    private void unregisterConnectionReceiver() {
        // unregisterReceiver throws if the receiver is not currently registered, and any exception
        // here is ignored.
        try {
            unregisterReceiver(connectionChangeReciever);
        } catch (Exception ex) {
            //no big deal
        }
    }

    /**
     * Gives the view a rectangular background painted with a four-colour linear gradient, with
     * colour stops at 0, 0.263, 0.476 and 1. The gradient line is derived from the view's current
     * size; for a 100x200 view it runs from (5, 240) to (95, -40), past bottom-left to beyond
     * top-right.
     */
    private void FillCustomGradient(final View view) {

        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                float w = view.getWidth();
                float h = view.getHeight();
                LinearGradient lg = new LinearGradient(0.05f * w, 1.2f * h, 0.95f * w, -0.2f * h,
                        new int[]{
                                getResources().getColor(R.color.fun_1),
                                getResources().getColor(R.color.fun_2),
                                getResources().getColor(R.color.fun_3),
                                getResources().getColor(R.color.fun_4)
                        },
                        new float[]{0, .263f, .476f, 1f}, Shader.TileMode.CLAMP);
                return lg;
            }
        };

        PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        drawable.setShaderFactory(sf);
        view.setBackground(drawable);
    }

    public void setSystemUiVisibility() {
        //hide the status bar in sticky immersive mode
        if (contentRoot != null) {

            // Posting to contentRoot moves the flag change onto the view's message queue instead
            // of applying it during onResume itself.
            contentRoot.post(new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    // Hide status bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            });
        }
    }

    public SoundProvider getSoundProvider() {
        return soundProvider;
    }
}
