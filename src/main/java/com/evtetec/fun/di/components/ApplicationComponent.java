package com.evtetec.fun.di.components;

import android.content.SharedPreferences;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.di.modules.ApplicationModule;
import com.evtetec.fun.network.ApiAdapter;
import com.evtetec.fun.ui.activities.BaseActivity;
import com.evtetec.fun.ui.fragments.BaseFragment;
import com.evtetec.fun.ui.wedgits.Fonts;
import com.google.gson.Gson;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Lives as long as the application. The provision methods also expose the singletons to the
 * components that depend on this one.
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
    void inject(BaseActivity baseActivity);

    void inject(BaseFragment baseFragment);

    AndroidApplication application();

    SharedPreferences preferences();

    Gson gson();

    ApiAdapter apiAdapter();

    Fonts fonts();
}
