/*
 * Implements AgeGateComponent by taking preferences, Gson, ApiAdapter and the application from a
 * parent ApplicationComponent through wrapper factories that reject null. initialize wires these
 * into a BaseFragment injector, an AgeGatePresenter factory and then the AgeGateFragment injector
 * that inject uses. Builder requires an ActivityModule and an ApplicationComponent and makes a
 * default AgeGateModule; initialize reads neither module.
 */
package com.evtetec.fun.di.components;

import android.content.SharedPreferences;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.di.modules.ActivityModule;
import com.evtetec.fun.di.modules.AgeGateModule;
import com.evtetec.fun.network.ApiAdapter;
import com.evtetec.fun.ui.fragments.AgeGateFragment;
import com.evtetec.fun.ui.fragments.AgeGateFragment_MembersInjector;
import com.evtetec.fun.ui.fragments.BaseFragment;
import com.evtetec.fun.ui.fragments.BaseFragment_MembersInjector;
import com.evtetec.fun.ui.presenters.AgeGatePresenter;
import com.evtetec.fun.ui.presenters.AgeGatePresenter_Factory;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Written by hand in the shape Dagger 2.0 generates (no annotation processor runs in this build).
 * The application-wide bindings come through the provision methods of the ApplicationComponent
 * it depends on; the presenter is built anew for each injection by its checked-in factory.
 */
public final class DaggerAgeGateComponent implements AgeGateComponent {
  /**
   * Each of these wrappers asks the parent on every get(), so the parent's own scoping decides
   * whether the same instance comes back.
   */
  private Provider<SharedPreferences> preferencesProvider;
  private Provider<Gson> gsonProvider;
  private Provider<ApiAdapter> apiAdapterProvider;
  private MembersInjector<BaseFragment> baseFragmentMembersInjector;
  private Provider<AgeGatePresenter> ageGatePresenterProvider;
  private Provider<AndroidApplication> applicationProvider;
  private MembersInjector<AgeGateFragment> ageGateFragmentMembersInjector;

  private DaggerAgeGateComponent(Builder builder) {
    // The constructor is reached only through Builder.build, which passes itself, so builder is
    // never null here.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Held in a final local so the anonymous factories below can still reach the parent after
    // initialize returns.
    final ApplicationComponent applicationComponent = builder.applicationComponent;
    this.preferencesProvider = new Factory<SharedPreferences>() {
      @Override public SharedPreferences get() {
        return nonNull(applicationComponent.preferences());
      }
    };
    this.gsonProvider = new Factory<Gson>() {
      @Override public Gson get() {
        return nonNull(applicationComponent.gson());
      }
    };
    this.apiAdapterProvider = new Factory<ApiAdapter>() {
      @Override public ApiAdapter get() {
        return nonNull(applicationComponent.apiAdapter());
      }
    };
    this.applicationProvider = new Factory<AndroidApplication>() {
      @Override public AndroidApplication get() {
        return nonNull(applicationComponent.application());
      }
    };
    // noOp stands in for the injector of BaseFragment's supertypes, so only BaseFragment's own
    // fields are filled; the raw cast only fits its generic type.
    this.baseFragmentMembersInjector = BaseFragment_MembersInjector.create(
        (MembersInjector) MembersInjectors.noOp(), preferencesProvider, gsonProvider,
        apiAdapterProvider);
    // Built after preferencesProvider because create takes the field's value at this moment; moved
    // earlier it would receive null.
    this.ageGatePresenterProvider = AgeGatePresenter_Factory.create(preferencesProvider);
    // Takes baseFragmentMembersInjector so injecting an AgeGateFragment can also fill the fields
    // it inherits from BaseFragment.
    this.ageGateFragmentMembersInjector = AgeGateFragment_MembersInjector.create(
        baseFragmentMembersInjector, ageGatePresenterProvider, applicationProvider);
  }

  /**
   * Turns a null from the parent component into a NullPointerException at get() instead of a null
   * field in the fragment.
   */
  private static <T> T nonNull(T provided) {
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable component method");
    }
    return provided;
  }

  @Override
  public void inject(AgeGateFragment ageGateFragment) {
    ageGateFragmentMembersInjector.injectMembers(ageGateFragment);
  }

  public static final class Builder {
    private ActivityModule activityModule;
    private AgeGateModule ageGateModule;
    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    /**
     * activityModule must be set even though initialize never reads it; AgeGateModule gets a
     * default because it is built with no arguments.
     */
    public AgeGateComponent build() {
      if (activityModule == null) {
        throw new IllegalStateException("activityModule must be set");
      }
      if (ageGateModule == null) {
        this.ageGateModule = new AgeGateModule();
      }
      if (applicationComponent == null) {
        throw new IllegalStateException("applicationComponent must be set");
      }
      return new DaggerAgeGateComponent(this);
    }

    /**
     * Setters reject null at once, so the checks in build only catch a module that was never set.
     */
    public Builder activityModule(ActivityModule activityModule) {
      if (activityModule == null) {
        throw new NullPointerException("activityModule");
      }
      this.activityModule = activityModule;
      return this;
    }

    public Builder ageGateModule(AgeGateModule ageGateModule) {
      if (ageGateModule == null) {
        throw new NullPointerException("ageGateModule");
      }
      this.ageGateModule = ageGateModule;
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      if (applicationComponent == null) {
        throw new NullPointerException("applicationComponent");
      }
      this.applicationComponent = applicationComponent;
      return this;
    }
  }
}
