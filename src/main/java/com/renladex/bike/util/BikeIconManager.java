/*
 * Downloads bike icon images from URLs on a background task and keeps a persisted map from each
 * URL to the file it was saved as. loadIcon queues a URL unless it is recorded as downloaded, and
 * startDownload runs one AsyncTask loop at a time. The loop takes URLs from the queue, skips those
 * whose mapped file still exists, and otherwise fetches them with the shared OkHttp client and
 * writes the body into the image cache directory. initLocalIcons loads the map from SnappyDB.
 * notifyLoadCompleted saves it back and posts LoadBikeIconFinishEvent once the queue is empty. The
 * map must be loaded before any download is saved, because saveToLocal writes into it.
 */
package com.renladex.bike.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.okhttp3.OkClient;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.model.BikeIconInfo;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Request;
import okhttp3.Response;

public class BikeIconManager {

    /**
     * Key under which the URL-to-path map is stored and read in SnappyDB.
     */
    private static final String DB_KEY_BIKE_ICON = "db_key_bike_icon";

    private LinkedBlockingQueue<String> mListDownload; // 将要下载的图标路径队列
    private BikeIconInfo mLocalBikeIcons; // 本地文件列表

    /**
     * URLs fetched during this process; key and value are both the URL and only containsKey is
     * read, so it acts as a set.
     */
    private HashMap<String, String> mMapDownloaded;

    /**
     * True while the background loop runs; startDownload starts a new task only when this is
     * false, and it is cleared once the queue is found empty.
     */
    private boolean isDownloading = false;

    private BikeIconManager() {
    }

    /**
     * The instance is built when SingletonHelper is first loaded, on the first getIns call, and
     * JVM class initialisation runs that only once.
     */
    public static BikeIconManager getIns() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * 添加一个图标
     */
    public void loadIcon(String icon) {
        // Null and empty URLs are ignored.
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        // The map is created on the first call; there is nothing to check yet at that point.
        if (mMapDownloaded == null) {
            mMapDownloaded = new HashMap<>();
        } else {
            // Only fetched URLs are in the map, so a URL that is queued but not done, skipped as
            // local, or failed can be queued again and processed twice.
            if (mMapDownloaded.containsKey(icon)) {
                // 已经加载过这个图标了
                return;
            }
        }
        if (mListDownload == null) {
            mListDownload = new LinkedBlockingQueue<>();
        }
        mListDownload.add(icon);
        // If the loop is already running this does nothing, and the running loop picks up the
        // newly added URL.
        startDownload();
    }

    /**
     * 清除已下载的记录
     */
    public void clearDownloadRecords() {
        // After clearing, loadIcon queues these URLs again, though existInLocal will still skip
        // any whose file remains.
        if (mMapDownloaded != null) {
            mMapDownloaded.clear();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void startDownload() {
        // The flag keeps a second AsyncTask loop from starting while one is active.
        if (!isDownloading) {
            isDownloading = true;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    while (isDownloading) {
                        try {
                            // take blocks until a URL is available.
                            String downloading = mListDownload.take();
                            // A local hit is not added to mMapDownloaded, so later loadIcon calls
                            // for it queue it again and are skipped again here.
                            if (existInLocal(downloading)) {
                                DebugLog.i("exist icon:" + downloading);
                                // Local hits never reach saveToLocal, so the save-and-notify step
                                // for them happens here.
                                if (mListDownload.isEmpty()) {
                                    notifyLoadCompleted();
                                }
                            } else if (downloadIcon(downloading)) {
                                mMapDownloaded.put(downloading, downloading);
                            }
                            // The loop ends after the item that leaves the queue empty.
                            if (mListDownload.isEmpty()) {
                                isDownloading = false;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * 检查本地是否已存在此图标
     */
    private boolean existInLocal(String icon) {
        // True only when the map is loaded, has an entry for the URL, and that file is still on
        // disk, so a deleted cache file causes a new download.
        if (!TextUtils.isEmpty(icon)) {
            if (mLocalBikeIcons != null && mLocalBikeIcons.existUrl(icon)) {
                String localPath = mLocalBikeIcons.getLocalPath(icon);
                return localPath != null && new File(localPath).exists();
            }
        }
        return false;
    }

    private boolean downloadIcon(String url) {
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL; it is
            // caught below.
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // Runs synchronously, which is fine because this is called only from the background
            // loop.
            Response response = OkClient.getIns().getClient().newCall(request).execute();
            // A non-2xx response is closed to release the connection and counts as a failure.
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            saveToLocal(url, response);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) { // invalid url
            e.printStackTrace();
        }
        return false;
    }

    private void saveToLocal(String url, Response response) {
        if (response != null) {
            if (response.body() == null) {
                DebugLog.w("response body is null");
                return;
            }
            // Writes go to the "photos" directory under the external or internal cache root.
            String root = DiskCacheUtil.getFrescoImageCache(MainApplication.getApplication());
            if (TextUtils.isEmpty(root)) {
                DebugLog.i("local cache dir is empty");
                return;
            }
            String fileName = "";
            try {
                fileName = url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fileName)) {
                // Fallback name from SystemClock.currentThreadTimeMillis, which is the current
                // thread's CPU time in milliseconds.
                fileName = String.valueOf(SystemClock.currentThreadTimeMillis());
            }
            String path = root + File.separator + fileName;
            File file = new File(path);
            // Any existing file at this path is deleted and then rewritten.
            if (file.exists()) {
                file.delete();
            }

            InputStream inputStream = response.body().byteStream();
            if (inputStream == null) {
                DebugLog.w("input stream is null");
                return;
            }
            FileOutputStream outputStream = null;
            boolean success = false;
            try {
                outputStream = new FileOutputStream(file);
                // Copies the body in 2 KB chunks until read returns -1.
                byte[] buff = new byte[2048];
                int len;
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }
                outputStream.flush();
                // Set only when the whole copy and the flush finished without an exception.
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The map gains the URL only after a complete write, and records the path just
                // written.
                if (success) {
                    mLocalBikeIcons.put(url, path);
                    // If the queue is drained, this stops the loop and persists the map and posts
                    // the event.
                    if (mListDownload != null && mListDownload.isEmpty()) {
                        isDownloading = false;
                        notifyLoadCompleted();
                    }
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void initLocalIcons() {
        // The SnappyDB read runs off the calling thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loadLocalIcons();
                return null;
            }
        }.execute();
    }

    private void loadLocalIcons() {
        // Uses the stored map, or an empty one if nothing was stored.
        mLocalBikeIcons = SnappyDBUtil.getObject(DB_KEY_BIKE_ICON, BikeIconInfo.class, "Bike_Icon");
        if (mLocalBikeIcons == null) {
            mLocalBikeIcons = new BikeIconInfo(new HashMap<String, String>());
        }
    }

    /**
     * Returns null until initLocalIcons' background task has set the map.
     */
    public String getLocalPath(String url) {
        if (mLocalBikeIcons == null) {
            return null;
        }
        return mLocalBikeIcons.getLocalPath(url);
    }

    private void notifyLoadCompleted() {
        // The whole map is saved on every call, but the event is posted only when the queue is
        // empty or was never created.
        SnappyDBUtil.saveObject(DB_KEY_BIKE_ICON, mLocalBikeIcons, "Bike_Icon");
        if (mListDownload == null || mListDownload.isEmpty()) {
            EventBus.getDefault().post(new LoadBikeIconFinishEvent());
        }
    }

    private static class SingletonHelper {
        private static final BikeIconManager INSTANCE = new BikeIconManager();
    }
}
