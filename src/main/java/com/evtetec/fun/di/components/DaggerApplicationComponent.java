/*
 * Implements ApplicationComponent from one ApplicationModule: each binding is a module method
 * wrapped in a null-checking Factory inside a ScopedProvider, and the provision methods read those
 * same providers. So the SharedPreferences, Gson, ApiAdapter, Fonts or application a dependent
 * component receives is the same instance that BaseActivity and BaseFragment get. SoundProvider
 * and Navigator are only reachable through the BaseActivity injector. Builder must be given the
 * module before build.
 */
package com.evtetec.fun.di.components;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.Utils.SoundProvider;
import com.evtetec.fun.di.modules.ApplicationModule;
import com.evtetec.fun.network.ApiAdapter;
import com.evtetec.fun.ui.Navigator;
import com.evtetec.fun.ui.activities.BaseActivity;
import com.evtetec.fun.ui.activities.BaseActivity_MembersInjector;
import com.evtetec.fun.ui.fragments.BaseFragment;
import com.evtetec.fun.ui.fragments.BaseFragment_MembersInjector;
import com.evtetec.fun.ui.wedgits.Fonts;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Written by hand in the shape Dagger 2.0 generates (no annotation processor runs in this build).
 * Each @Singleton binding of ApplicationModule is wrapped in a ScopedProvider, so it is built once
 * on first use; the checked-in member injectors fill the activities and fragments.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<AndroidApplication> provideApplicationProvider;
  private Provider<SharedPreferences> providePreferencesProvider;
  private Provider<Gson> provideGsonProvider;
  private Provider<ApiAdapter> provideApiAdapterProvider;
  private Provider<Fonts> provideFontsProvider;
  private Provider<SoundProvider> provideSoundProvider;
  private Provider<Navigator> provideNavigatorProvider;
  private MembersInjector<BaseActivity> baseActivityMembersInjector;
  private MembersInjector<BaseFragment> baseFragmentMembersInjector;

  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Held final so the factories, which run later on the first get(), can still call into the
    // module.
    final ApplicationModule module = builder.applicationModule;
    this.provideApplicationProvider = ScopedProvider.create(new Factory<AndroidApplication>() {
      @Override public AndroidApplication get() {
        return nonNull(module.provideApplication());
      }
    });
    this.providePreferencesProvider = ScopedProvider.create(new Factory<SharedPreferences>() {
      @Override public SharedPreferences get() {
        return nonNull(module.providePreferences());
      }
    });
    this.provideGsonProvider = ScopedProvider.create(new Factory<Gson>() {
      @Override public Gson get() {
        return nonNull(module.provideGson());
      }
    });
    // ApiAdapter is made from the scoped Gson, so it shares one Gson with every other consumer;
    // the first ApiAdapter request also creates that Gson if nothing asked for it yet.
    this.provideApiAdapterProvider = ScopedProvider.create(new Factory<ApiAdapter>() {
      @Override public ApiAdapter get() {
        return nonNull(module.provideApiAdapter(provideGsonProvider.get()));
      }
    });
    this.provideFontsProvider = ScopedProvider.create(new Factory<Fonts>() {
      @Override public Fonts get() {
        return nonNull(module.provideFonts());
      }
    });
    this.provideSoundProvider = ScopedProvider.create(new Factory<SoundProvider>() {
      @Override public SoundProvider get() {
        return nonNull(module.provideSoundProvider());
      }
    });
    this.provideNavigatorProvider = ScopedProvider.create(new Factory<Navigator>() {
      @Override public Navigator get() {
        return nonNull(module.provideNavigator());
      }
    });
    // Providers, not values, are handed over, so initialize builds no binding itself; each object
    // is made on its first get(), at the earliest during an injection.
    this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(
        (MembersInjector) MembersInjectors.noOp(), provideNavigatorProvider,
        providePreferencesProvider, provideApiAdapterProvider, provideSoundProvider,
        provideGsonProvider, provideFontsProvider);
    // Uses the same preferences, Gson and ApiAdapter providers as the activity injector, so
    // fragments and activities receive identical objects.
    this.baseFragmentMembersInjector = BaseFragment_MembersInjector.create(
        (MembersInjector) MembersInjectors.noOp(), providePreferencesProvider,
        provideGsonProvider, provideApiAdapterProvider);
  }

  /**
   * A null here comes straight from an ApplicationModule method and fails at once instead of being
   * stored in the scope.
   */
  private static <T> T nonNull(T provided) {
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    // May run for many activities; each scoped binding is built on its first use and then handed
    // to all of them.
    baseActivityMembersInjector.injectMembers(baseActivity);
  }

  @Override
  public void inject(BaseFragment baseFragment) {
    baseFragmentMembersInjector.injectMembers(baseFragment);
  }

  @Override
  public AndroidApplication application() {
    // These provision methods are how DaggerAgeGateComponent reaches the bindings; each returns
    // the scoped instance and creates it on the first call.
    return provideApplicationProvider.get();
  }

  @Override
  public SharedPreferences preferences() {
    return providePreferencesProvider.get();
  }

  @Override
  public Gson gson() {
    return provideGsonProvider.get();
  }

  @Override
  public ApiAdapter apiAdapter() {
    return provideApiAdapterProvider.get();
  }

  @Override
  public Fonts fonts() {
    return provideFontsProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    /**
     * The module is mandatory because its methods build every binding, so unlike the age-gate
     * builder there is no default.
     */
    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException("applicationModule must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * A null module is rejected here, so the check in build only catches a builder whose module
     * was never set.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      if (applicationModule == null) {
        throw new NullPointerException("applicationModule");
      }
      this.applicationModule = applicationModule;
      return this;
    }
  }
}
