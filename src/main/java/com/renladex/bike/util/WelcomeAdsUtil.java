/*
 * Fetches the welcome-screen ad groups, caches their images on disk and decides which welcome
 * screen to show. requestWelcomeAds asks the server for the welcome city's groups and, on an io
 * thread, passes each "Flashbanner" group to processFlashBanner and each "AutoFlashbanner" group
 * to processAutoFlashBanner. Both compare the remote ads with the copy stored in SnappyDB and
 * reuse the image files already on disk when they can; otherwise they rewrite the stored copy and
 * download through downloadImage and saveToLocal. saveToLocal writes the file, records its path
 * and sets the ready flags that whatToShow reads. reset clears those flags and the
 * pending-download counter.
 */
package com.renladex.bike.util;

import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.okhttp3.OkClient;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.AdsForSnappy;
import com.renladex.bike.model.WelcomeFlashInfo;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * One shared instance holds the state for both banner kinds; the ready flags are written on the io
 * thread that handles the response.
 */
public class WelcomeAdsUtil {
    /**
     * Keys of the two stored WelcomeFlashInfo records; every read and write pairs them with
     * Ads.class.getSimpleName() as the third argument.
     */
    private static final String DB_KEY_FLASH_INFO = "db_key_flash_info";
    private static final String DB_KEY_AUTO_FLASH_INFO = "db_key_auto_flash_info";
    /**
     * Inserted between ad id and extension in the saved file name, e.g. id "42" with a png flash
     * image gives "42_welcome_flash.png".
     */
    private static final String WELCOME_FLASH_NAME = "_welcome_flash";
    private static final String WELCOME_AUTO_FLASH_NAME = "_welcome_auto_flash";
    /**
     * Extension used when the type guessed from the URL is empty or not one of the listed image
     * types.
     */
    private static final String WELCOME_DEFAULT_IMAGE_FORMAT = ".jpg";
    /**
     * In-memory copies loaded from SnappyDB by the process methods and extended with file paths by
     * saveToLocal; null until a response has been processed.
     */
    private WelcomeFlashInfo mLocalFlashInfo;
    private WelcomeFlashInfo mLocalAutoFlashInfo;
    /**
     * flashReady means the single flash image is on disk; autoFlashReady means every auto-flash
     * image counted for this run has been saved.
     */
    private boolean flashReady = false;
    private boolean autoFlashReady = false;
    /**
     * Auto-flash images still expected in this run: raised before downloading, lowered after each
     * saved file, and autoFlashReady is set when it reaches zero. A failed download keeps it above
     * zero, so autoFlashReady stays false for that run.
     */
    private int autoFlashDownloadCount = 0;
    /**
     * Set as soon as a non-empty auto-flash group arrives; from then on whatToShow never returns
     * FLASH, even while the auto images are still loading.
     */
    private boolean mConfigAutoFlash = false;
    /**
     * Created eagerly when the class loads; the private constructor keeps getIns the only way to
     * reach it.
     */
    private static WelcomeAdsUtil sIns = new WelcomeAdsUtil();

    private WelcomeAdsUtil() {
    }

    public static WelcomeAdsUtil getIns() {
        return sIns;
    }


    /**
     * Priority runs guide first, then auto flash, then flash only when no auto group came in.
     * Example: flashReady true, mConfigAutoFlash true, autoFlashReady false gives NONE.
     */
    public EnmFlashBanner whatToShow() {
        boolean hasShow = SharedPreferencesUtil.
                hasShowedWelcomeGuide(MainApplication.getApplication());
        if (!hasShow) {
            return EnmFlashBanner.GUIDE;
        } else if (autoFlashReady) {
            return EnmFlashBanner.AUTO_FLASH;
        } else if (flashReady && !mConfigAutoFlash) {
            return EnmFlashBanner.FLASH;
        }
        return EnmFlashBanner.NONE;
    }

    /**
     * Clears the flags and the counter but keeps mLocalFlashInfo and mLocalAutoFlashInfo. Without
     * it between requests, counts left from an earlier unfinished run are added to by the next
     * one.
     */
    public void reset() {
        flashReady = false;
        autoFlashReady = false;
        mConfigAutoFlash = false;
        autoFlashDownloadCount = 0;
    }

    /**
     * observeOn(Schedulers.io()) moves onNext, and with it every file check and blocking download
     * below, onto an io thread. Request errors were already turned into an empty stream, so in
     * that case only onCompleted runs.
     */
    public void requestWelcomeAds() {
        DebugLog.i("requestWelcomeAds~~");
        requestGetAdGroupsObservable()
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {
                        DebugLog.i("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w("onError:" + e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponse) {
                        DebugLog.i("onNext");
                        AdGroupsResponse.Data data = adGroupsResponse.data;
                        // Groups are handled one after another in server order; a group whose
                        // adPosition matches neither name is ignored.
                        if (data != null && data.items != null) {
                            for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                                if ("Flashbanner".equals(adGroup.adPosition)) {
                                    processFlashBanner(adGroup);
                                } else if ("AutoFlashbanner"
                                        .equals(adGroup.adPosition)) {
                                    processAutoFlashBanner(adGroup);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Always asks for "FlashbannerGroup"; the city code is added only when the welcome city
     * supplies a non-empty one, and any request error becomes an empty observable.
     */
    private Observable<AdGroupsResponse> requestGetAdGroupsObservable() {
        LocationInfo locationInfo = MainApplication.getApplication().getWelcomeCityInfo();
        String adcityCode = (locationInfo == null ? "" : locationInfo.getCityCode());
        AdGroup adGroup;
        if (TextUtils.isEmpty(adcityCode)) {
            adGroup = AdGroup.newInstance("FlashbannerGroup");
        } else {
            adGroup = AdGroup.newInstance("FlashbannerGroup", adcityCode);
        }
        return ApiClient.requestGetAdGroupsObservable(adGroup)
                .onErrorResumeNext(throwable -> Observable.empty());
    }

    /**
     * Only the first remote ad is used. Sets flashReady only when its image is already on disk or
     * has just been saved; every early return leaves the flag unchanged.
     */
    private void processFlashBanner(AdGroupsResponse.Data.AdGroup adGroup) {
        DebugLog.i("processFlashBanner");
        ArrayList<Ads> ads = adGroup.ads;
        if (ListUtil.isEmpty(ads)) {
            DebugLog.i("ads list is empty");
            return;
        }
        Ads remoteAds = ListUtil.getFirst(ads); // 此次请求的ads
        if (remoteAds == null || remoteAds.data == null) {
            DebugLog.i("ads is null");
            return;
        }
        // 1、如果远程数据与本地缓存相同，且本地文件已经下载，直接return；
        // 2、如果id相同但数据不同，且本地文件都存在，更新LocalFlashInfo，并且return;
        // 3、否则刷新LocalFlashInfo，重新下载文件

        // 1、
        boolean isSame = false;
        boolean isIdDiff = false;
        // Re-read from storage on every call, replacing any in-memory copy from an earlier run.
        mLocalFlashInfo = SnappyDBUtil.getObject(DB_KEY_FLASH_INFO,
                WelcomeFlashInfo.class,
                Ads.class.getSimpleName());
        if (mLocalFlashInfo != null && !ListUtil.isEmpty(mLocalFlashInfo.ads)) {
            AdsForSnappy cacheAds = ListUtil.getFirst(mLocalFlashInfo.ads); // 本地缓存的ads
            // A stored first ad without id or data ends the method here, with no download and no
            // change to the stored record.
            if (cacheAds == null || TextUtils.isEmpty(cacheAds.id) || cacheAds.data == null) {
                DebugLog.w("local ads or id is null");
                return;
            }
            // isSame needs the same id plus equal showQuantity, dailyShowQuantity and sortIndex;
            // the image URL is not compared. Example: stored id "7" with showQuantity 3 against
            // remote id "7" with 5 gives isIdDiff false and isSame false.
            isIdDiff = !cacheAds.id.equals(remoteAds.id);
            isSame = (!isIdDiff && cacheAds.data.showQuantity == remoteAds.data.showQuantity
                    && cacheAds.data.dailyShowQuantity == remoteAds.data.dailyShowQuantity
                    && cacheAds.sortIndex == remoteAds.sortIndex);
        }
        // Only the first stored path is checked here. If it is missing, the stored info is kept
        // and the new path is later appended to its old list.
        if (isSame && !ListUtil.isEmpty(mLocalFlashInfo.localPath)) {
            String localPath = ListUtil.getFirst(mLocalFlashInfo.localPath);
            if (!TextUtils.isEmpty(localPath)) {
                File localFlash = new File(localPath);
                if (localFlash.exists()) {
                    DebugLog.i("local flash is exist");
                    flashReady = true;
                    return; // 本地文件正常存在，直接返回
                }
            }
        }

        // 2、刷新flash info
        if (!isSame) {
            // A new id or no stored record: the remote ad replaces the record with no paths, and
            // its image is downloaded below.
            if (isIdDiff || mLocalFlashInfo == null) {
                List<Ads> insertAds = new ArrayList<>();
                insertAds.add(remoteAds);
                mLocalFlashInfo = new WelcomeFlashInfo(insertAds, null);
                DebugLog.i("id different, update local flash info");
                SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo,
                        Ads.class.getSimpleName());
            } else if (!ListUtil.isEmpty(mLocalFlashInfo.localPath)) {
                // 检查本地文件是否存在
                boolean itemNoExist = false;
                // Empty paths are skipped, so a list holding only empty strings counts as all
                // present.
                for (String itemPath : mLocalFlashInfo.localPath) {
                    if (TextUtils.isEmpty(itemPath)) continue;
                    File file = new File(itemPath);
                    if (!file.exists()) {
                        itemNoExist = true;
                        break;
                    }
                }
                // Same id and all files present: only the counts and sortIndex are copied from the
                // remote ad and saved, with no download.
                if (!itemNoExist) {
                    DebugLog.i("flash do not need to download again");
                    AdsForSnappy tmp = ListUtil.getFirst(mLocalFlashInfo.ads);
                    if (tmp != null && tmp.data != null && remoteAds.data != null) {
                        tmp.data.showQuantity = remoteAds.data.showQuantity;
                        tmp.data.dailyShowQuantity = remoteAds.data.dailyShowQuantity;
                        tmp.sortIndex = remoteAds.sortIndex;
                    }
                    SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo,
                            Ads.class.getSimpleName());
                    flashReady = true;
                    return;
                } else {
                    // 把不存在的文件下载下来
                    List<Ads> insertAds = new ArrayList<>();
                    insertAds.add(remoteAds);
                    // A missing file drops every stored path and downloads the image again.
                    mLocalFlashInfo = new WelcomeFlashInfo(insertAds, null);
                    SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo,
                            Ads.class.getSimpleName());
                    DebugLog.i("flash need to download again, update local flash info");
                }
            } else {
                // The record exists with the same id but has no paths yet, so it is replaced and
                // the image fetched.
                List<Ads> insertAds = new ArrayList<>();
                insertAds.add(remoteAds);
                mLocalFlashInfo = new WelcomeFlashInfo(insertAds, null);
                DebugLog.i("local path is empty, update local flash info");
                SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo,
                        Ads.class.getSimpleName());
            }
        }

        // 3、下载image，保存到本地
        AdsForSnappy toDownloadAds = ListUtil.getFirst(mLocalFlashInfo.ads);
        // mLocalFlashInfo is non-null here, because isSame can only be true when a stored record
        // was loaded, and every other path assigns a new one.
        if (toDownloadAds == null) {
            DebugLog.w("local ads is null");
        } else {
            if (toDownloadAds.data == null) {
                DebugLog.w("local flash ads data is null");
            } else {
                // No image URL means nothing to fetch; flashReady keeps its previous value.
                if (TextUtils.isEmpty(toDownloadAds.data.imageUrl)) {
                    DebugLog.w("local flash ads data image url is empty");
                    return;
                }
                // 下载image，并且把地址更新进单例
                downloadImage(toDownloadAds.id, toDownloadAds.data.imageUrl, false);
            }
        }
    }

    /**
     * Handles the whole remote list, unlike the flash path, and sets autoFlashReady only when all
     * images are on disk or saveToLocal has brought the counter to zero.
     */
    private void processAutoFlashBanner(AdGroupsResponse.Data.AdGroup adGroup) {
        DebugLog.i("processAutoFlashBanner");
        ArrayList<Ads> ads = adGroup.ads;
        if (ListUtil.isEmpty(ads)) {
            DebugLog.w("ads list is empty");
            return;
        }
        // Set before any check, so FLASH is suppressed even when this method returns early.
        mConfigAutoFlash = true;
        // 1、如果远程数据与本地缓存相同，且本地文件已经下载，直接return；
        // 2、如果id相同但数据不同，且本地文件都存在，更新LocalAutoFlashInfo，并且return;
        // 3、否则刷新LocalAutoFlashInfo，重新下载文件

        // 1、
        boolean isSame = false;
        boolean isIdDiff = false;
        // Re-read from storage, as in processFlashBanner.
        mLocalAutoFlashInfo = SnappyDBUtil.getObject(DB_KEY_AUTO_FLASH_INFO,
                WelcomeFlashInfo.class,
                Ads.class.getSimpleName());
        if (mLocalAutoFlashInfo != null && !ListUtil.isEmpty(mLocalAutoFlashInfo.ads)) {
            // Ads are compared position by position. If the sizes differ, the list counts as
            // changed (isIdDiff) and is stored anew.
            if (mLocalAutoFlashInfo.ads.size() == ads.size()) {
                // The loop does not break, so every index is checked. An id mismatch sets
                // isIdDiff; a count or sortIndex mismatch only clears isSame. Example: two ads
                // with matching ids whose second showQuantity differs gives isSame false and
                // isIdDiff false.
                isSame = true;
                for (int i = 0; i < ads.size(); i++) {
                    if (!ads.get(i).id.equals(mLocalAutoFlashInfo.ads.get(i).id)) {
                        isSame = false;
                        isIdDiff = true;
                    }
                    // If either side has no data, that index's counts are treated as equal.
                    if (ads.get(i).data == null || mLocalAutoFlashInfo.ads.get(i).data == null) {
                        continue;
                    }
                    if (ads.get(i).data.showQuantity !=
                            mLocalAutoFlashInfo.ads.get(i).data.showQuantity
                            || ads.get(i).data.dailyShowQuantity !=
                            mLocalAutoFlashInfo.ads.get(i).data.dailyShowQuantity
                            || ads.get(i).sortIndex !=
                            mLocalAutoFlashInfo.ads.get(i).sortIndex) {
                        isSame = false;
                    }
                }
            } else {
                isIdDiff = true;
            }
        }
        // Stricter than the later check: here an empty path counts as missing. The number of paths
        // is not compared with the number of ads.
        if (isSame && !ListUtil.isEmpty(mLocalAutoFlashInfo.localPath)) {
            boolean autoFlashIsExist = true;
            List<String> localPaths = mLocalAutoFlashInfo.localPath;
            if (ListUtil.isEmpty(localPaths)) {
                autoFlashIsExist = false;
            } else {
                for (int i = 0; i < localPaths.size(); i++) {
                    String path = localPaths.get(i);
                    if (TextUtils.isEmpty(path)) {
                        autoFlashIsExist = false;
                        break;
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        autoFlashIsExist = false;
                        break;
                    }
                }
            }
            if (autoFlashIsExist) {
                DebugLog.i("local auto flash is exist");
                autoFlashReady = true;
                return; // 本地文件正常存在，直接返回
            }
        }

        // 2、刷新flash info、download image
        if (!isSame) {
            // New ids, a different list length or no record: the remote list replaces the record
            // with no paths.
            if (isIdDiff || mLocalAutoFlashInfo == null) {
                DebugLog.i("id different, update local auto flash info");
                mLocalAutoFlashInfo = new WelcomeFlashInfo(ads, null);
                SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo,
                        Ads.class.getSimpleName());
            } else if (!ListUtil.isEmpty(mLocalAutoFlashInfo.localPath)) {
                // 检查本地文件是否存在
                boolean itemNoExist = false;
                // Empty paths are skipped here, unlike the check above.
                for (String itemPath : mLocalAutoFlashInfo.localPath) {
                    if (TextUtils.isEmpty(itemPath)) continue;
                    File file = new File(itemPath);
                    if (!file.exists()) {
                        itemNoExist = true;
                        break;
                    }
                }
                if (!itemNoExist) {
                    DebugLog.i("auto flash do not need to download again");
                    // Lengths differ here only when the stored ad list was empty, since any other
                    // length mismatch set isIdDiff above. In that case nothing is copied, the
                    // record is saved as is, and autoFlashReady is set.
                    if (mLocalAutoFlashInfo.ads.size() == ads.size()) {
                        for (int i = 0; i < ads.size(); i++) {
                            AdsForSnappy tmp = mLocalAutoFlashInfo.ads.get(i);
                            Ads remoteAd = ads.get(i);
                            if (tmp != null && tmp.data != null && remoteAd != null && remoteAd.data != null) {
                                tmp.data.showQuantity = remoteAd.data.showQuantity;
                                tmp.data.dailyShowQuantity = remoteAd.data.dailyShowQuantity;
                                tmp.sortIndex = remoteAd.sortIndex;
                            }
                        }
                    }
                    SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo,
                            Ads.class.getSimpleName());
                    DebugLog.i("update local ads show quantity completed.");
                    autoFlashReady = true;
                    return;
                } else {
                    // One missing file discards all stored paths, so every image in the list is
                    // fetched again, not only the missing one.
                    DebugLog.i("no local file, update local auto flash info");
                    // 把不存在的文件下载下来
                    mLocalAutoFlashInfo = new WelcomeFlashInfo(ads, null);
                    SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo,
                            Ads.class.getSimpleName());
                }
            } else {
                // The record exists with matching ids but has no paths, so all images are
                // downloaded.
                DebugLog.i("local path is empty, update local auto flash info");
                mLocalAutoFlashInfo = new WelcomeFlashInfo(ads, null);
                SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo,
                        Ads.class.getSimpleName());
            }
        }
        // Counted before any download starts so the counter covers the whole batch. Example: three
        // ads, one with an empty URL, gives 2; two saved files bring it back to 0.
        for (AdsForSnappy tmp : mLocalAutoFlashInfo.ads) {
            if (tmp.data != null && !TextUtils.isEmpty(tmp.data.imageUrl)) {
                autoFlashDownloadCount++;
            }
        }
        // Downloads run one after another on this thread. Ads with an empty URL still reach
        // downloadImage, which returns at once without touching the counter.
        for (AdsForSnappy tmp : mLocalAutoFlashInfo.ads) {
            if (tmp.data == null) continue;
            // 下载image，并且把地址更新进单例
            downloadImage(tmp.id, tmp.data.imageUrl, true);
        }
    }

    /**
     * An empty id or URL returns without a request. An IOException or an invalid URL is logged and
     * passes a null response on, so saveToLocal returns without a file.
     */
    private void downloadImage(String id, String imageUrl, boolean isAutoFlash) {
        DebugLog.i("download image:" + imageUrl);
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(id)) {
            return;
        }
        Response response = null;
        try {
            Request request = new Request.Builder()
                    .url(imageUrl)
                    .build();
            // execute() blocks this thread until the server responds.
            response = OkClient.getIns().getClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        saveToLocal(id, imageUrl, response, isAutoFlash);
    }

    private void saveToLocal(String id, String downloadUrl,
                             Response response, boolean isAutoFlash) {
        DebugLog.i("save flash to local:" + id);
        // A null response means the request failed, so no file, path or counter change follows.
        if (response == null) {
            DebugLog.i("response is null");
            return;
        }
        // Images are stored in the directory returned for Fresco's image cache; an empty result
        // stops the save.
        String welcomeFlashDir = DiskCacheUtil.getFrescoImageCache(MainApplication.getApplication());
        if (TextUtils.isEmpty(welcomeFlashDir)) {
            DebugLog.i("local flash dir is empty");
            return;
        }
        // 根据下载地址推断图片格式
        String format = URLConnection.guessContentTypeFromName(downloadUrl);
        DebugLog.i("save to local, image format:" + format);
        // The type is guessed from the URL's file name; null or empty falls back to ".jpg".
        // Example: a URL ending "banner.png" gives "image/png" and ".png", while an unlisted type
        // such as "image/webp" also gives ".jpg".
        if (TextUtils.isEmpty(format)) {
            format = WELCOME_DEFAULT_IMAGE_FORMAT;
        } else if ("image/jpg".equals(format.toLowerCase())) {
            format = ".jpg";
        } else if ("image/jpeg".equals(format.toLowerCase())) {
            format = ".jpeg";
        } else if ("image/png".equals(format.toLowerCase())) {
            format = ".png";
        } else if ("image/gif".equals(format.toLowerCase())) {
            format = ".gif";
        } else if ("image/bmp".equals(format.toLowerCase())) {
            format = ".bmp";
        } else {
            format = WELCOME_DEFAULT_IMAGE_FORMAT;
        }
        String fileName;
        if (!isAutoFlash) {
            // The name depends only on ad id, kind and extension, so the same ad always maps to
            // the same file.
            fileName = id + WELCOME_FLASH_NAME + format;
        } else {
            fileName = id + WELCOME_AUTO_FLASH_NAME + format;
        }
        String filePath = welcomeFlashDir + File.separator + fileName;
        DebugLog.i("local flash path:" + filePath);
        File file = new File(filePath);
        // The old file is deleted before the response is checked, so a failed response leaves no
        // file at this path.
        if (file.exists()) { // 即使本地存在该文件，也重新写入里面的内容
            file.delete();
        }
        // A non-2xx status or missing body skips the write and all bookkeeping below.
        if (!response.isSuccessful() || response.body() == null) {
            DebugLog.w("response is not successful or body is null");
        } else {
            InputStream is = response.body().byteStream();
            if (is == null) {
                DebugLog.w("input stream is null");
            } else {
                FileOutputStream fos = null;
                boolean saveFile = false;
                try {
                    // Opening the stream creates the file; the body is copied in 2048-byte chunks
                    // until read returns -1.
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    int length;
                    while ((length = is.read(buf)) != -1) {
                        fos.write(buf, 0, length);
                    }
                    fos.flush();
                    // Set only after the full copy and flush, so any exception leaves it false and
                    // no path or counter change is recorded.
                    saveFile = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Bookkeeping runs after the stream is closed, even when closing throws.
                    if (saveFile) {
                        if (!isAutoFlash) {
                            // Relies on processFlashBanner having set mLocalFlashInfo; the path is
                            // appended to the existing list, then the record is saved.
                            if (ListUtil.isEmpty(mLocalFlashInfo.localPath)) {
                                mLocalFlashInfo.localPath = new ArrayList<>();
                            }
                            mLocalFlashInfo.localPath.add(filePath);
                            DebugLog.i("final update flash info");
                            SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo,
                                    Ads.class.getSimpleName());
                            flashReady = true;
                        } else {
                            // The path is appended once for each stored ad with this id, so
                            // duplicate ids add it more than once. Paths follow the order files
                            // are saved, not ad positions.
                            for (int i = 0; i < mLocalAutoFlashInfo.ads.size(); i++) {
                                AdsForSnappy cacheAds = mLocalAutoFlashInfo.ads.get(i);
                                if (!cacheAds.id.equals(id)) continue;
                                if (mLocalAutoFlashInfo.localPath == null) {
                                    mLocalAutoFlashInfo.localPath = new ArrayList<>();
                                }
                                mLocalAutoFlashInfo.localPath.add(filePath);
                                DebugLog.i("index:" + i + ", path: " + filePath);
                                DebugLog.i("update auto flash info:" + autoFlashDownloadCount);
                                SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo,
                                        Ads.class.getSimpleName());
                            }

                            // Decremented once per saved file, whether or not an id matched.
                            autoFlashDownloadCount--;
                            if (autoFlashDownloadCount == 0) {
                                autoFlashReady = true;
                                DebugLog.i("auto flash is ready");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both getters return the in-memory objects, null before any response has been processed; they
     * do not re-read storage.
     */
    public WelcomeFlashInfo getFlashInfo() {
        return mLocalFlashInfo;
    }

    public WelcomeFlashInfo getAutoFlashInfo() {
        return mLocalAutoFlashInfo;
    }

    /**
     * The whatToShow result; GUIDE counts as one kind of flash, as the inline note says.
     */
    public enum EnmFlashBanner {
        NONE, FLASH, AUTO_FLASH, GUIDE // guide也作为flash的一种
    }

    /**
     * Reads the stored flash record afresh rather than using mLocalFlashInfo. It copies
     * availableFrom and both counts into the first stored ad with the same id, then saves. The
     * in-memory copy is not updated.
     */
    public void updateFlashInfo(AdsForSnappy ad) {
        if (ad == null || ad.data == null) {
            DebugLog.i("Flash更新回welcome失败，为null");
            return;
        }
        WelcomeFlashInfo welcomeFlashInfo = SnappyDBUtil.getObject(WelcomeAdsUtil.DB_KEY_FLASH_INFO,
                WelcomeFlashInfo.class, Ads.class.getSimpleName());
        if (welcomeFlashInfo == null) {
            DebugLog.i("Flash更新回welcome失败，无缓存");
            return;
        }
        List<AdsForSnappy> ads = welcomeFlashInfo.ads;
        if (ListUtil.isEmpty(ads)) {
            DebugLog.i("Flash更新回welcome失败，list为空");
            return;
        }
        boolean hasEq = false;
        // Stops at the first match; with no match nothing is written.
        for (AdsForSnappy item : ads) {
            if (!item.id.equals(ad.id)) continue;
            item.availableFrom = ad.availableFrom;
            item.data.dailyShowQuantity = ad.data.dailyShowQuantity;
            item.data.showQuantity = ad.data.showQuantity;
            hasEq = true;
            break;
        }
        if (hasEq) {
            // update welcome
            DebugLog.i("Flash更新回welcome成功");
            SnappyDBUtil.saveObject(WelcomeAdsUtil.DB_KEY_FLASH_INFO, welcomeFlashInfo,
                    Ads.class.getSimpleName());
        } else {
            DebugLog.i("Flash更新回welcome失败，没找到对应ad");
        }
    }

    /**
     * Same update as updateFlashInfo, applied to the stored auto-flash record.
     */
    public void updateAutoFlashInfo(AdsForSnappy ad) {
        if (ad == null || ad.data == null) {
            DebugLog.i("AutoFlash更新回welcome失败，为null");
            return;
        }
        WelcomeFlashInfo welcomeFlashInfo = SnappyDBUtil.getObject(WelcomeAdsUtil.DB_KEY_AUTO_FLASH_INFO,
                WelcomeFlashInfo.class, Ads.class.getSimpleName());
        if (welcomeFlashInfo == null) {
            DebugLog.i("AutoFlash更新回welcome失败，无缓存");
            return;
        }
        List<AdsForSnappy> ads = welcomeFlashInfo.ads;
        if (ListUtil.isEmpty(ads)) {
            DebugLog.i("AutoFlash更新回welcome失败，list为空");
            return;
        }
        boolean hasEq = false;
        // Only the first ad with a matching id is updated.
        for (AdsForSnappy item : ads) {
            if (!item.id.equals(ad.id)) continue;
            item.availableFrom = ad.availableFrom;
            item.data.dailyShowQuantity = ad.data.dailyShowQuantity;
            item.data.showQuantity = ad.data.showQuantity;
            hasEq = true;
            break;
        }
        if (hasEq) {
            // update welcome
            DebugLog.i("AutoFlash更新回welcome成功");
            SnappyDBUtil.saveObject(WelcomeAdsUtil.DB_KEY_AUTO_FLASH_INFO, welcomeFlashInfo,
                    Ads.class.getSimpleName());
        } else {
            DebugLog.i("AutoFlash更新回welcome失败，没找到对应ad");
        }
    }
}
