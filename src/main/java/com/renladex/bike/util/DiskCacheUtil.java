/*
 * Resolves cache directories for the app. The root is the platform external cache, else a
 * secondary storage path taken from the system vold.fstab file, else internal cache. Named
 * subdirectories under it hold images, update APKs and upload photos. The vold.fstab candidates
 * are read once and kept in a static list.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.os.Environment;

import com.bratarel.loginlib.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class DiskCacheUtil {

    public static final String DEFAULT_UPDATE_CACHE_DIR = "versions";
    public static final String DEFAULT_IMAGE_CACHE_DIR = "photos";
    private static final String DEFAULT_UPLOAD_IMG_DIR = "upload";

    /**
     * Cached result of getInternalSDDirectory; it stays null when the file is unreadable or has no
     * matching lines, and in that case the file is read again on the next call.
     */
    private static List<String> sdcardList;

    /**
     * 用于缓存文件的目录
     *
     * @param context The application context.
     */
    public static String getFrescoImageCache(Context context) {
        // The mkdirs result is ignored, so the path is returned even if the directory could not be
        // created.
        File photos = new File(getFrescoImageCacheParrent(context), DEFAULT_IMAGE_CACHE_DIR);
        photos.mkdirs();
        return photos.getAbsolutePath();
    }

    public static File getFrescoImageCacheParrent(Context context) {
        return getExternalOrInternalCacheDir(context);
    }

    private static File getExternalOrInternalCacheDir(Context context) {
        File rootCache = getExternalCacheDir(context);
        // Falls back to internal cache when neither external option resolves.
        if (rootCache == null) {
            rootCache = context.getCacheDir();
        }
        return rootCache;
    }

    private static File getExternalCacheDir(Context context) {
        // The platform returns null when shared storage is unavailable.
        File rootCache = context.getExternalCacheDir();
        if (rootCache == null) {
            // Check for the SDCard
            List<String> internalSDDirectory = getInternalSDDirectory();
            if (internalSDDirectory != null) {
                for (String external : internalSDDirectory) {
                    // Tries "<mount>/Android/<package>/cache" on each candidate and takes the
                    // first that exists or can be created. If none can be, the last candidate
                    // tried is still returned.
                    rootCache = new File(external, "Android" + File.separator + context.getPackageName() + File.separator + "cache");
                    if (rootCache.exists() || rootCache.mkdirs()) {
                        break;
                    }
                }
            }
        }
        return rootCache;
    }

    private static List<String> getInternalSDDirectory() {
        if (sdcardList != null) {
            return sdcardList;
        }
        try {
            // Each "dev_mount" line's third space-separated field is the mount point, with any
            // ":suffix" removed, e.g. "/mnt/ext:5" gives "/mnt/ext".
            Scanner s = new Scanner(new File("/system/etc/vold.fstab"));
            while (s.hasNext()) {
                String line = s.nextLine();
                if (line.startsWith("dev_mount")) {
                    String path = line.split(" ")[2];
                    if (path.contains(":")) {
                        path = path.substring(0, path.indexOf(":"));
                    }
                    // Skips USB mounts and primary external storage, which getExternalCacheDir
                    // already covers.
                    if (!path.contains("usb") && !path.equals(Environment.getExternalStorageDirectory().getPath())) {
                        if (null == sdcardList) {
                            sdcardList = new ArrayList<>(4);
                        }
                        sdcardList.add(path);
                    }
                }
            }
        } catch (Exception e) {
            // A missing file, or a line with fewer than three fields, ends the scan and keeps any
            // paths already collected.
            e.printStackTrace();
        }
        return sdcardList;
    }

    public static String getDownloadUpdateApk(Context context) {
        File versions = new File(getExternalOrInternalCacheDir(context), DEFAULT_UPDATE_CACHE_DIR);
        // Permissions are set only when the directory is newly created; the false argument makes
        // it readable and executable by everyone, not just the owner.
        if (!versions.exists() && versions.mkdirs()) {
            versions.setReadable(true, false);
            versions.setExecutable(true, false);
        }
        return versions.getAbsolutePath();
    }

    /**
     * 是否有sd卡
     */
    public static boolean isSdcardEnable(Context context) {
        // True when either the platform external cache or an SD candidate resolved; internal cache
        // does not count.
        File cacheDir = getExternalCacheDir(context);
        return cacheDir != null;
    }

    public static String getUploadImage(Context context) {
        File cacheFile = getExternalCacheDir(context);
        if (cacheFile == null) {
            // Returns an empty string with no external cache, and getNewPhotoFilePath then returns
            // that empty string unchanged.
            return "";
        }
        File upload = new File(cacheFile, DEFAULT_UPLOAD_IMG_DIR);
        upload.mkdirs();
        return upload.getAbsolutePath();
    }

    public static String getNewPhotoFilePath(Context context) {
        String path = getUploadImage(context);
        if (!StringUtil.isEmpty(path)) {
            // The name comes from wall-clock milliseconds, "photo<millis>.jpg", so two calls in
            // the same millisecond get the same file.
            File newFile = new File(path + "/photo" + System.currentTimeMillis() + ".jpg");
            if (!newFile.exists()) {
                try {
                    // Creates the empty file; a failure is only logged and the path is still
                    // returned.
                    newFile.createNewFile();
                } catch (IOException e) {
                    DebugLog.e(e.getMessage());
                }
            }
            path = newFile.getAbsolutePath();
        }
        return path;
    }
}
