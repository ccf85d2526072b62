package com.evtetec.fun.di.modules;

import android.app.Activity;

import com.evtetec.fun.di.PerActivity;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the activity that the component lives with.
 */
@Module
public class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    @PerActivity
    Activity activity() {
        return this.activity;
    }
}
