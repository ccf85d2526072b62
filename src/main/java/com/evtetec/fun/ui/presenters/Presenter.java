/*
 * Common contract that lets owners release a presenter through destroy.
 */
package com.evtetec.fun.ui.presenters;

public interface Presenter {
    void destroy();
}
