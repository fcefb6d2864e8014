/*
 * Downloads an update APK into a cache file and opens the system installer for it.
 * showLoadingDialog starts this IntentService with version info unless a download is already
 * marked in progress. onHandleIntent hands the version to downFile, which streams the file on its
 * own thread. While streaming, it posts ProgressEvent percentages and, on error,
 * DownloadApkFailedEvent through EventBus. downFinished clears the shared isLoading flag and,
 * after a success, schedules update() on the main looper, which builds the install intent. An
 * OnCancelVersionUpdateEvent interrupts a running download and deletes the cached file.
 */
package com.renladex.bike.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.event.DownloadApkFailedEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.ProgressEvent;
import com.renladex.bike.ui.version.CheckVersion;
import com.renladex.bike.util.DiskCacheUtil;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 检查版本更新
 */
public class CheckUpdate extends IntentService {

    public static int sCurrentStatus = 0;

    public static String sDownloadUrl;

    public static final int STATUS_LATEST = 0;
    public static final int STATUS_NEED = 1;
    public static final int STATUS_MANDERY = 2;

    /**
     * Bound to the main looper so install intents start from the main thread, not from the
     * download thread or the IntentService worker.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Static so that showLoadingDialog, which has no instance, can see whether a download is
     * running; the download thread sets it, and its finally block and downFinished clear it.
     */
    private static AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * Kept so the cancel event can find and interrupt the current download.
     */
    private Thread downloadThread;

    private static final String APP_NAME = "gonbike.apk";
    private static final String INTENT_KEY_NEW_VERSION_INFO = "new_version_info";

    private static TextView product_manager;
    private static ImageView header;

    public CheckUpdate() {
        super("CheckUpdate");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers so that onEvent receives cancel events; the check avoids a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                // The exit extra only clears the loading flag; the delayed runnable it schedules
                // installs nothing because bDone is false.
                if (intent.getBooleanExtra("exit", false)) {
                    downFinished(false,3000);
                    return;
                }
            } catch (Exception e) {
            }
            // Intents with checkNow set start no download; otherwise a version with a non-empty
            // url is required.
            if(!intent.getBooleanExtra("checkNow",false)) {
                VersionResponse.Version version = intent.getParcelableExtra(INTENT_KEY_NEW_VERSION_INFO);
                if (version != null && !TextUtils.isEmpty(version.url)) {
                    downFile(version);
                }
            }
        }
    }

    public interface updateCheckResult {
        void isCheck(int status);
    }

    /**
     * EventBus 2 calls onEvent methods by parameter type, so this runs for every posted
     * OnCancelVersionUpdateEvent once the service is registered.
     */
    public void onEvent(OnCancelVersionUpdateEvent event) {
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
            downFinished(false,0);
        }
        // Removes any partial or complete APK so the next download starts from an empty file.
        Thread thread = new Thread() {
            @Override
            public void run() {
                File file = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()), APP_NAME);
                if (file.exists()) {
                    file.delete();
                }
            }
        };
        thread.run();
    }

    /**
     * 下载文件
     */
    private void downFile(final VersionResponse.Version version) {
        downloadThread =
                new Thread() {
                    @Override
                    public void run() {
                        FileOutputStream fos = null;
                        try {
                            isLoading.set(true);

                            URL url = new URL(version.url);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(10000);
                            conn.setReadTimeout(10000);
                            InputStream is = conn.getInputStream();
                            // getContentLength gives -1 when the server sends no length; total
                            // then stays non-positive and the loop reads until the stream ends.
                            long total = conn.getContentLength();
                            float size = 0;
                            if (is != null) {
                                File file = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()), APP_NAME);
                                // A cached APK whose version matches version.code is installed
                                // directly instead of downloaded again, and progress jumps to 100.
                                if (file.exists()) {
                                    if (isApkAlreadyLoaded(version.code, CheckUpdate.this)) {
                                        downFinished(true,0);
                                        EventBus.getDefault().post(new ProgressEvent(100));
                                        return;
                                    } else {
                                        file.delete();
                                    }
                                }
                                if (file.createNewFile()) {
                                    // Readable by all, not only the owner, so an installer opened
                                    // with a plain file URI before Android N can read it.
                                    file.setReadable(true, false);
                                }
                                fos = new FileOutputStream(file);
                                byte[] bt = new byte[1024];
                                int c;
                                while ((c = is.read(bt)) != -1) {
                                    fos.write(bt, 0, c);
                                    size += c;
                                    // Percent of bytes so far, e.g. 1,024,000 of 2,048,000 bytes
                                    // gives 50.
                                    EventBus.getDefault().post(new ProgressEvent(100 * size / total));
                                    // 长度未知时读到流结束为止
                                    if (total > 0 && total <= size) {
                                        break;
                                    }
                                }
                            }
                            if (fos != null) {
                                fos.flush();
                            }
                            // Reached after the loop ends, so installation is scheduled only when
                            // no exception occurred.
                            downFinished(true,0);
                            EventBus.getDefault().post(new ProgressEvent(100));
                        } catch (Exception e) {
                            DebugLog.e("Download file exception:" + e.getMessage());
                            // The exception message goes to subscribers so they can show the
                            // failure.
                            EventBus.getDefault().post(new DownloadApkFailedEvent(e.getMessage()));

                            downFinished(false,0);
                            e.printStackTrace();
                        } finally {
                            // Runs on every exit, including the early return for an already cached
                            // APK, so the flag never stays set after the thread ends.
                            isLoading.set(false);
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
        downloadThread.start();
    }

    /**
     * The archive is parsed by the package manager; a missing or unparsable file gives null info
     * and returns false. Otherwise the archive's versionName is compared with code through
     * CheckVersion.versionCodeEquals.
     */
    public static boolean isApkAlreadyLoaded(String code, Context context) {
        File file = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()), APP_NAME);
        boolean canUpdate = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String version = info.versionName;
            canUpdate = CheckVersion.versionCodeEquals(code, version);
        }
        return canUpdate;
    }

    /**
     * Clears the flag at once, but runs the install only when bDone is true, after time
     * milliseconds on the main thread.
     */
    private void downFinished(final boolean bDone,int time) {
        isLoading.set(false);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bDone) {
                    update(CheckUpdate.this);
                }
            }
        }, time);
    }

    public static void update(Context context) {
        File filePath = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()), APP_NAME);
        if (!filePath.exists()) {
            DebugLog.w("文件不存在.");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // A new task is needed because the context can be this service rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From N on, passing a file URI to another app throws FileUriExposedException, so a
        // FileProvider content URI is used. Its authority string must match the provider declared
        // for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 申请临时访问权限
            Uri uri = FileProvider.getUriForFile(context,
                    "com.renladex.bike.provider",
                    filePath);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Grants the URI to every package that can handle the install intent, since the system
            // may route it to any of them.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName,
                        uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            intent.setData(Uri.fromFile(filePath));
        }

        context.startActivity(intent);
    }

    public static void showLoadingDialog(Context context, VersionResponse.Version version) {
        // Only a flag set by a running download thread blocks a new start; otherwise the service
        // is started with the version as a Parcelable extra.
        if (isLoading.get()) {
            DebugLog.d("already loading, please wait...");
            return;
        }
        Intent intent = new Intent(context, CheckUpdate.class);
        intent.putExtra(INTENT_KEY_NEW_VERSION_INFO, version);
        context.startService(intent);
    }

}
