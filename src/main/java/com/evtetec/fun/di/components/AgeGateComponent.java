/*
 * Declares the per-activity injector for AgeGateFragment, built on the singletons
 * ApplicationComponent exposes plus the activity and age-gate modules.
 */
package com.evtetec.fun.di.components;

import com.evtetec.fun.di.PerActivity;
import com.evtetec.fun.di.modules.ActivityModule;
import com.evtetec.fun.di.modules.AgeGateModule;
import com.evtetec.fun.ui.fragments.AgeGateFragment;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, AgeGateModule.class})
public interface AgeGateComponent {
    void inject(AgeGateFragment ageGateFragment);
}
