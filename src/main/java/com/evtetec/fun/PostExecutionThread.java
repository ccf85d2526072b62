package com.evtetec.fun;

import rx.Scheduler;

/**
 * MainThread (UI Thread) implementation based on a {@link Scheduler}
 * which will execute actions on the Android UI thread
 */
public interface PostExecutionThread {
    /**
     * Scheduler on which results are observed, the Android UI thread.
     */
    Scheduler getScheduler();
}
