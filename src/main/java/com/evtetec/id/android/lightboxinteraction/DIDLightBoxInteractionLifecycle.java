/*
 * Holds one process-wide cached DIDLightBoxInteraction so its web view can be built and loaded
 * ahead of use. initializeCache builds it and publishes it as the interaction status, refreshCache
 * triggers a page load, getCachedLightBoxInteraction builds it on demand and hands it the caller's
 * context, and resetCache cleans it up and drops it. While nothing is cached, status and
 * synchronization queries get null implementations instead of the interaction.
 */
package com.evtetec.id.android.lightboxinteraction;

import android.content.Context;
import android.util.Log;

public class DIDLightBoxInteractionLifecycle {

    private DIDLightBoxInteraction cachedLightBoxInteraction;

    private DIDLightBoxInteractionStatus lightBoxInteractionStatus = new DIDNullLightBoxInteractionStatus();

    public void initializeCache(Context context) {
        Log.i("PRELOAD_INFO", "LB Interaction cache was intialized.");
        cachedLightBoxInteraction = new DIDLightBoxInteraction(context);
        lightBoxInteractionStatus = cachedLightBoxInteraction;
    }

    /**
     * Logs a warning and does nothing when the cache is empty, so call initializeCache first.
     */
    public void refreshCache() {
        if (cachedLightBoxInteraction == null) {
            Log.w("PRELOAD_INFO", "Refresh failed, the cache needs to be initialized before normal usage!");
        } else {
            cachedLightBoxInteraction.triggerWebViewLoad();
        }
    }

    /**
     * Cleans up the interaction before dropping it, and resets the status so later callers do not
     * keep reaching a cleaned-up instance.
     */
    public void resetCache() {
        Log.i("PRELOAD_INFO", "Cached LB Interaction was reset.");
        if (cachedLightBoxInteraction != null) {
            cachedLightBoxInteraction.cleanUp();
            cachedLightBoxInteraction = null;
        }

        lightBoxInteractionStatus = new DIDNullLightBoxInteractionStatus();
    }

    /**
     * Never returns null: an empty cache is filled first, and the context is updated on each call,
     * including right after creation.
     */
    public DIDLightBoxInteraction getCachedLightBoxInteraction(Context context) {
        if (cachedLightBoxInteraction == null) {
            Log.i("PRELOAD_INFO", "The cache needs to be initialized before normal usage.");
            initializeCache(context);
        }
        cachedLightBoxInteraction.updateContext(context);
        return cachedLightBoxInteraction;
    }

    public DIDLightBoxSynchronization getLightBoxSynchronization() {
        return cachedLightBoxInteraction == null ? nullLightBoxSynchronization : cachedLightBoxInteraction;
    }

    /**
     * No-op synchronization returned while nothing is cached, so callers need no null check.
     */
    private DIDLightBoxSynchronization nullLightBoxSynchronization = new DIDLightBoxSynchronization() {
        @Override
        public void prepareToDisplayNextPage() {}

        @Override
        public void handleNativeSynchronization() {}

        @Override
        public void handleSocialSynchronization() {}
    };

    public DIDLightBoxInteractionStatus getLightBoxInteractionStatus() {
        return lightBoxInteractionStatus;
    }

    private DIDLightBoxInteractionLifecycle() {}

    /**
     * Holder idiom: the JVM creates the instance once, thread-safely, on the first call to
     * getInstance.
     */
    public static DIDLightBoxInteractionLifecycle getInstance() {
        return DIDLightBoxInteractionFatoryLoader.LOADER;
    }

    private static class DIDLightBoxInteractionFatoryLoader {
        static final DIDLightBoxInteractionLifecycle LOADER = new DIDLightBoxInteractionLifecycle();
    }
}
