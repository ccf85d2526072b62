package com.evtetec.fun.di.modules;

import android.app.Activity;

import dagger.Module;

/**
 * The module of the activity that the component lives with.
 */
@Module
public class ActivityModule {

    public ActivityModule(Activity activity) {
    }
}
