/*
 * Runs the age gate shown at startup. onCreate sets the theme and builds the Dagger component that
 * getComponent hands out. After creation, a pager that swipes in one direction only is filled by
 * an adapter that is told whether an age is already stored, and storage permissions are sought.
 * When a page is selected, an AgeGateFragment page gets the keyboard; any other page sends the
 * user to the main screen and closes this one. The fragment's done() callback instead moves on to
 * the theme-change startup screen. The permission outcome is saved under
 * StorageDoNotShowPermission, which decides whether the explanation dialog appears again.
 */
package com.evtetec.fun.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.di.HasComponent;
import com.evtetec.fun.di.components.AgeGateComponent;
import com.evtetec.fun.di.components.DaggerAgeGateComponent;
import com.evtetec.fun.di.modules.AgeGateModule;
import com.evtetec.fun.ui.adapters.AgeGateAdapter;
import com.evtetec.fun.ui.fragments.AgeGateFragment;
import com.evtetec.fun.ui.wedgits.OneDirectionViewPager;

public class AgeGateActivity extends BaseActivity implements HasComponent<AgeGateComponent>, AgeGateFragment.FragmentCallback {

    @BindView(R.id.view_pager)
    OneDirectionViewPager viewPager;

    private AgeGateAdapter adapter;
    private AgeGateComponent activityComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any views are created.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        // getComponent returns null until this runs.
        initializeInjector();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_age_gate;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //Display consentScreen if age is not saved in shared preference
        //If age is saved, navigate to main screen
        int age = preferences.getInt("pref_age", -1);

        adapter = new AgeGateAdapter(getFragmentManager(), age > 0);

        viewPager.setAdapter(adapter);
        // The pager can only be swiped in the right direction.
        viewPager.setAllowedSwipeDirection(OneDirectionViewPager.SwipeDirection.right);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A page whose fragment is not an AgeGateFragment, including a null lookup, takes
                // the else branch and leads to the main screen.
                Fragment fragment = adapter.getRegisteredFragment(position);
                if (fragment instanceof AgeGateFragment) {
                    ((AgeGateFragment) fragment).showKeyboard();
                } else {
                    DMOTracker.INSTANCE.delayedNav("loading", null);
                    navigator.navigateToMain(AgeGateActivity.this);
                    finish();
                    overridePendingTransition(R.anim.enter_fast_fade_in, R.anim.exit_fast_fade_out);
                }
            }
        });

        // Runs on every post-create, after the pager is set up.
        seekStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flag is set only for a denied result where the rationale is no longer
        // offered. Every other result clears it, so the explanation dialog can show again.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // user rejected the permission
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                preferences.edit()
                        .putBoolean("StorageDoNotShowPermission",true).apply();
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.edit()
                    .putBoolean("StorageDoNotShowPermission",false).apply();
        }


    }
    /**
     * Shows a dialog that cannot be cancelled only when read or write storage permission is
     * missing and the do-not-show flag is false. Its OK button requests both permissions with
     * request code 1, and the answer arrives in onRequestPermissionsResult.
     */
    public void seekStoragePermission (){
        //if we don't have permissions, and have not selected to never show again
        if  ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("StorageDoNotShowPermission",false)) {
            AlertDialog dialog =  new AlertDialog.Builder(this)
                    .setMessage(R.string.storage_permission_explanation)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(AgeGateActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1
                            );
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            Util.showDialog(dialog);
        }
    }

    /**
     * Builds the component from the application component, the activity module and a new
     * AgeGateModule.
     */
    private void initializeInjector() {
        activityComponent = DaggerAgeGateComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .ageGateModule(new AgeGateModule())
                .build();
    }

    @Override
    public AgeGateComponent getComponent() {
        return activityComponent;
    }

    /**
     * Called by an age gate fragment when it finishes. It logs the navigation and opens the
     * theme-change startup screen without finishing this activity.
     */
    @Override
    public void done() {
        DMOTracker.INSTANCE.delayedNav("loading", null);

        navigator.navigateToStartupChangeTheme(this);

        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_on_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is created in onPostCreate, which runs before onResume, so returning to the
        // screen gives the current age gate page the keyboard again.
        Fragment fragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (fragment instanceof AgeGateFragment) {
            ((AgeGateFragment) fragment).showKeyboard();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references are dropped after super.onDestroy.
        adapter = null;
        activityComponent = null;
    }

}
