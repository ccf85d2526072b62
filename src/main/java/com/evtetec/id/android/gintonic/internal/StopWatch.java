/*
 * Times one interval with System.nanoTime: start() clears earlier readings and records the start,
 * and stop() records the end and the difference. getTotalTimeMillis() then reads that difference
 * in whole milliseconds.
 */
package com.evtetec.id.android.gintonic.internal;

import java.util.concurrent.TimeUnit;

/**
 * Measures the time between start() and stop() with the monotonic clock.
 */
public class StopWatch {
    private long startTime;
    private long endTime;
    private long elapsedTime;

    public StopWatch() {
        // empty
    }

    private void reset() {
        startTime = 0;
        endTime = 0;
        elapsedTime = 0;
    }

    public void start() {
        reset();
        startTime = System.nanoTime();
    }

    public void stop() {
        // A start time of zero is taken to mean start() was never called, so every reading is
        // cleared instead.
        if (startTime != 0) {
            endTime = System.nanoTime();
            elapsedTime = endTime - startTime;
        } else {
            reset();
        }
    }

    public long getTotalTimeMillis() {
        // TimeUnit truncates, so 1,999,999 ns reads as 1 ms.
        return (elapsedTime != 0) ? TimeUnit.NANOSECONDS.toMillis(endTime - startTime) : 0;
    }
}
