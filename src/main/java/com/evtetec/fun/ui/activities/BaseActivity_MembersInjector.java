/*
 * Fills BaseActivity's six injected fields from their providers. The supertype injector runs
 * first, then each field gets its provider's get result; create is a factory that calls the same
 * constructor. A null instance is refused with a NullPointerException, while null providers are
 * caught only by assert statements.
 */
package com.evtetec.fun.ui.activities;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.evtetec.fun.Utils.SoundProvider;
import com.evtetec.fun.network.ApiAdapter;
import com.evtetec.fun.ui.Navigator;
import com.evtetec.fun.ui.wedgits.Fonts;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  /**
   * Runs before the fields below are assigned, so members of the parent type are injected first.
   */
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<Navigator> navigatorProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<ApiAdapter> apiAdapterProvider;
  private final Provider<SoundProvider> soundProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<Fonts> fontsProvider;

  public BaseActivity_MembersInjector(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<Navigator> navigatorProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<ApiAdapter> apiAdapterProvider,
      Provider<SoundProvider> soundProvider,
      Provider<Gson> gsonProvider,
      Provider<Fonts> fontsProvider) {
    // These checks take effect only when Java assertions are enabled; otherwise a null provider is
    // stored and fails later, at get.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert apiAdapterProvider != null;
    this.apiAdapterProvider = apiAdapterProvider;
    assert soundProvider != null;
    this.soundProvider = soundProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert fontsProvider != null;
    this.fontsProvider = fontsProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get is called once per injection. Whether instances are shared between
    // activities therefore depends on how each provider is scoped.
    supertypeInjector.injectMembers(instance);
    instance.navigator = navigatorProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.apiAdapter = apiAdapterProvider.get();
    instance.soundProvider = soundProvider.get();
    instance.gson = gsonProvider.get();
    instance.fonts = fontsProvider.get();
  }

  public static MembersInjector<BaseActivity> create(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<Navigator> navigatorProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<ApiAdapter> apiAdapterProvider,
      Provider<SoundProvider> soundProvider,
      Provider<Gson> gsonProvider,
      Provider<Fonts> fontsProvider) {
    return new BaseActivity_MembersInjector(
        supertypeInjector,
        navigatorProvider,
        preferencesProvider,
        apiAdapterProvider,
        soundProvider,
        gsonProvider,
        fontsProvider);
  }
}
