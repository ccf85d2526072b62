package com.evtetec.fun.di;

/**
 * Implemented by hosts (activities) that own a component their fragments inject from.
 */
public interface HasComponent<C> {
    C getComponent();
}
