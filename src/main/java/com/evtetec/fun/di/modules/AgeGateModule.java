package com.evtetec.fun.di.modules;

import dagger.Module;

/**
 * The age gate's presenter has an injectable constructor, so this module provides nothing itself.
 */
@Module
public class AgeGateModule {
    public AgeGateModule() {
    }
}
