/*
 * Fills an AgeGateFragment's injected fields. The BaseFragment fields are set first through the
 * supertype injector, then presenter and application come from their providers. Each injectMembers
 * call asks the providers again, so whether instances are shared depends on how those providers
 * are scoped.
 */
package com.evtetec.fun.ui.fragments;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.ui.presenters.AgeGatePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AgeGateFragment_MembersInjector implements MembersInjector<AgeGateFragment> {
  private final MembersInjector<BaseFragment> supertypeInjector;
  private final Provider<AgeGatePresenter> presenterProvider;
  private final Provider<AndroidApplication> applicationProvider;

  public AgeGateFragment_MembersInjector(
      MembersInjector<BaseFragment> supertypeInjector,
      Provider<AgeGatePresenter> presenterProvider,
      Provider<AndroidApplication> applicationProvider) {
    // Assertions run only when enabled; otherwise a null provider shows up later as a
    // NullPointerException in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public void injectMembers(AgeGateFragment instance) {
    if (instance == null) {
      // A null instance is rejected before any provider is asked.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base fields are set first, so they are in place before the subclass's own fields.
    supertypeInjector.injectMembers(instance);
    instance.presenter = presenterProvider.get();
    instance.application = applicationProvider.get();
  }

  public static MembersInjector<AgeGateFragment> create(
      MembersInjector<BaseFragment> supertypeInjector,
      Provider<AgeGatePresenter> presenterProvider,
      Provider<AndroidApplication> applicationProvider) {
    return new AgeGateFragment_MembersInjector(
        supertypeInjector, presenterProvider, applicationProvider);
  }
}
