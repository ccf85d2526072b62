/*
 * Fills a BaseFragment's SharedPreferences, Gson and ApiAdapter fields after delegating to the
 * injector for the platform Fragment type. Subclass injectors, such as the age gate's, call this
 * one before setting their own fields, so each fragment built on BaseFragment gets these three
 * values from one place. create is a static factory that does the same as the constructor.
 */
package com.evtetec.fun.ui.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;

import com.evtetec.fun.network.ApiAdapter;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<ApiAdapter> apiAdapterProvider;

  public BaseFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<ApiAdapter> apiAdapterProvider) {
    // Assertions run only when enabled; if they are off, a null argument surfaces later as a
    // NullPointerException in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert apiAdapterProvider != null;
    this.apiAdapterProvider = apiAdapterProvider;
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The platform Fragment's members are injected before this class's fields.
    supertypeInjector.injectMembers(instance);
    // Each call asks the providers again, so an unscoped provider would give every fragment its
    // own instance.
    instance.preferences = preferencesProvider.get();
    instance.gson = gsonProvider.get();
    instance.apiAdapter = apiAdapterProvider.get();
  }

  public static MembersInjector<BaseFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<ApiAdapter> apiAdapterProvider) {
    return new BaseFragment_MembersInjector(
        supertypeInjector, preferencesProvider, gsonProvider, apiAdapterProvider);
  }
}
