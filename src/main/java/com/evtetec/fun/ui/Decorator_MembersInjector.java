/*
 * Dagger-style members injector for Decorator: because fonts is static, injectMembers stores the
 * Provider's Fonts in Decorator.fonts, which every caller of Decorator's static methods shares,
 * and it only checks the instance argument for null.
 */
package com.evtetec.fun.ui;

import com.evtetec.fun.ui.wedgits.Fonts;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Decorator_MembersInjector implements MembersInjector<Decorator> {
  private final Provider<Fonts> fontsProvider;

  public Decorator_MembersInjector(Provider<Fonts> fontsProvider) {
    assert fontsProvider != null;
    this.fontsProvider = fontsProvider;
  }

  @Override
  public void injectMembers(Decorator instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Decorator.fonts = fontsProvider.get();
  }

  public static MembersInjector<Decorator> create(Provider<Fonts> fontsProvider) {
    return new Decorator_MembersInjector(fontsProvider);
  }
}
