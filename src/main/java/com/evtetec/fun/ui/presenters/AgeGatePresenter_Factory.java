/*
 * Dagger factory that builds a new AgeGatePresenter on each get call, reading the
 * SharedPreferences from the provider at that moment rather than at construction.
 */
package com.evtetec.fun.ui.presenters;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AgeGatePresenter_Factory implements Factory<AgeGatePresenter> {

    private final Provider<SharedPreferences> preferencesProvider;

    public AgeGatePresenter_Factory(final Provider<SharedPreferences> preferencesProvider) {
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public AgeGatePresenter get() {
        return new AgeGatePresenter(preferencesProvider.get());
    }

    /**
     * Static entry point that wraps a provider, giving the same result as calling the constructor.
     */
    public static Factory<AgeGatePresenter> create(final Provider<SharedPreferences> preferencesProvider) {
        return new AgeGatePresenter_Factory(preferencesProvider);
    }

}
