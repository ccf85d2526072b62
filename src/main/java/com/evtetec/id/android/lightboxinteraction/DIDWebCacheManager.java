package com.evtetec.id.android.lightboxinteraction;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.Date;

/**
 * Manages the WebView cache directory.
 */
public final class DIDWebCacheManager {

    /**
     * Files untouched for longer than this are removed on each setCache() call, e.g. with now at
     * 1,000,000 ms the cutoff is 940,000 ms.
     */
    private static final long CACHE_TTL = 60000L;  // 1000ms (1s) * 60 = 60000ms (1 min)
    private static final String DID_CACHE_DIR = "/DisneyID";

    /**
     * Public because DIDWebView applies it as the app cache limit on older API levels.
     */
    public static final long CACHE_MAX_SIZE = 5242880L;  // 1024 * 1024 * 5 = 5242880 (5 MB)
    /**
     * Sets up the cache directory where web pages will set their locally stored data.
     * @param context Activity context that is used to find the file directory
     */
    static void setCache(Context context) {
        if (context != null) {
            File cacheDir = new File(getCacheBaseDir(context));
            // Nothing is cleared when the directory neither exists nor can be created.
            if (createCacheDirectory(cacheDir)) {
                int numDeletedFiles = clearCacheFolder(cacheDir, CACHE_TTL);
                // When old data was removed, also force a WebView to clear its cache.
                if (numDeletedFiles > 0) {
                    try {
                        // The temporary WebView is given the same app cache path as DIDWebView
                        // before clearCache(true), and is destroyed right after.
                        WebView webView = new WebView(context);
                        WebSettings ws = webView.getSettings();
                        ws.setAppCacheEnabled(true);
                        ws.setAppCachePath(getCacheBaseDir(context));
                        webView.clearCache(true);
                        webView.destroy();
                    } catch (Throwable e) {
                        // Creating a WebView may throw; the cleanup is skipped then
                    }
                }
            }
        }
    }

    /**
     * Gets the base directory for the application cache.
     * @param context Activity context that is used to find the file directory
     * @return string for the file path of the cache location for the application
     */
    public static String getCacheBaseDir(Context context) {
        // The application context gives the same path whichever activity is passed in.
        return context.getApplicationContext().getCacheDir().getAbsolutePath() + DID_CACHE_DIR;
    }

    /**
     * Creates the base directory for the application cache.
     * @param cacheDir File for the location of the cache directory
     * @return true if the file directory exists or was created, false otherwise
     */
    private static boolean createCacheDirectory(File cacheDir) {
        return cacheDir.exists() || cacheDir.mkdirs();
    }

    /**
     * Removes the files from the cache that have been stored for too long.
     * @param dir File directory for the location of the cache files
     * @param ttl long time to live for cache files so the data can be removed
     * @return the number of files deleted
     */
    private static int clearCacheFolder(File dir, long ttl) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            // Any exception, including a null listing from listFiles(), ends the walk and the
            // count gathered so far is returned.
            try {
                long ttlMod = new Date().getTime() - ttl;
                // Subdirectories are emptied first so the later delete() can remove them, since
                // delete() fails on a directory that still holds files. Deleted directories are
                // counted too.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, ttl);
                    }
                    if (child.lastModified() < ttlMod) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                // This is a cleanup operation that SHOULD NOT
                // throw exceptions under any circumstance
            }
        }
        return deletedFiles;
    }

}
