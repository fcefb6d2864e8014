/*
 * An IntentService that handles one action on its worker thread. It empties the image cache root
 * and, if that root is not the app cache directory, the app cache directory too. It then posts the
 * total freed bytes, formatted as a size, over EventBus.
 */
package com.renladex.bike.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import com.renladex.bike.event.CleanCache;
import com.renladex.bike.util.DiskCacheUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Deletes the app's cache files (downloaded images, ad and icon files, update packages) and posts a
 * CleanCache event with the freed size.
 */
public class CleanCacheService extends IntentService {
    private static final String ACTION_CLEAN_CACHE = "com.renladex.bike.action.CLEAN_CACHE";

    public CleanCacheService() {
        super("CleanCacheService");
    }

    /**
     * Starts the service with the one action that onHandleIntent accepts.
     */
    public static void startActionCache(Context context) {
        Intent intent = new Intent(context, CleanCacheService.class);
        intent.setAction(ACTION_CLEAN_CACHE);
        context.startService(intent);
    }

    @Override protected void onHandleIntent(Intent intent) {
        // The system can restart the service with a null intent. That case and any other action
        // are ignored.
        if (intent == null || !ACTION_CLEAN_CACHE.equals(intent.getAction())) return;
        File root = DiskCacheUtil.getFrescoImageCacheParrent(this);
        long freed = deleteContents(root);
        // Skipped when the cache directory is the root itself, so the same files are never counted
        // twice.
        if (!getCacheDir().equals(root)) freed += deleteContents(getCacheDir());
        EventBus.getDefault().post(new CleanCache(Formatter.formatFileSize(this, freed)));
    }

    /** Deletes the files under dir, keeping the folders; returns the bytes freed. */
    private static long deleteContents(File dir) {
        long freed = 0;
        File[] files = dir == null ? null : dir.listFiles();
        // listFiles returns null for a missing path, a non-directory or an I/O error, and then
        // nothing is freed.
        if (files == null) return 0;
        for (File file : files) {
            if (file.isDirectory()) {
                freed += deleteContents(file);
            } else {
                // The length is read before deleting, since a deleted file reports 0. It counts
                // only if delete succeeds.
                long length = file.length();
                if (file.delete()) freed += length;
            }
        }
        return freed;
    }
}
