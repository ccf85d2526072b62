package com.evtetec.fun;

import java.util.concurrent.Executor;

/**
 * Contract for an executor that runs work on a background thread.
 */
public interface ThreadExecutor extends Executor {}
