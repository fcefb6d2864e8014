/*
 * Sets up the login library, job scheduling, the Bluetooth client, Fresco's disk cache, tag
 * handling and local bike icons once per process. After that it holds the state screens share,
 * reached through the static getApplication(). Screens read and write the member id, profile, city
 * choices, location, ride-area polygons and a pending-order flag here. While a city field is null
 * its getter rebuilds it from SharedPreferences, and the service and welcome setters save it back.
 * A lifecycle callback keeps live activities in order, with the most recently resumed last, which
 * getTopActivity and bringAppToForeground rely on.
 */
package com.renladex.bike;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.maps.model.Polygon;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.util.ChannelUtil;
import com.evernote.android.job.JobManager;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.polidea.rxandroidble.RxBleClient;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.job.BikeJobCreator;
import com.renladex.bike.jpush.SendNotificationIdService;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.spannable.GoBikeTagHandler;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * The application: sets up the login library, background jobs, images and Bluetooth at start, and
 * holds the state the screens share (user, cities, location, ride area, the top activity).
 */
public class MainApplication extends Application {
    /**
     * Process-wide instance returned by getApplication(); null until onCreate assigns it.
     */
    private static MainApplication sApplication;
    public static RxBleClient bleClient;

    private UserInfo userInfo;
    /**
     * Memory copies of the city choices; while one is null, its getter tries again on each call to
     * rebuild it from SharedPreferences.
     */
    private LocationInfo serviceCityInfo;
    private LocationInfo lastCityInfo;
    private LocationInfo welcomeCityInfo;
    private LocationInfo appLocation;
    /**
     * Text form of the signed-in member's numeric id, or null when signed out.
     */
    private String memberId;
    private boolean filterCards;
    /**
     * Read through isShouldCheckOrderAtMain; checkOrderState sets it to true when reloading the
     * order fails.
     */
    private boolean hasSpeedZeroOrder;
    /**
     * Starts empty, but setRideAreaList can swap in any list or null; the getter returns the live
     * list, not a copy.
     */
    private List<Polygon> rideAreaList = new ArrayList<>();
    /**
     * Ordered from oldest to most recently resumed; maintained only by the callback registered in
     * onCreate.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static MainApplication getApplication() {
        return sApplication;
    }

    public static String getAppChannel() {
        return ChannelUtil.getChannel(sApplication);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps, so getApplication() and getAppChannel() already
        // work while those steps run.
        sApplication = this;
        // Must run before the sign-in check below, which reads the login library's state.
        LoginLibrary.getInstance().init(this, AppConstants.MEMBER_CREDENTIAL_KIND);
        JobManager.create(this).addJobCreator(new BikeJobCreator());
        bleClient = RxBleClient.create(this);
        // Fresco's main disk cache goes under the parent path DiskCacheUtil returns, in the folder
        // named DEFAULT_IMAGE_CACHE_DIR.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this)
                        .setBaseDirectoryPath(DiskCacheUtil.getFrescoImageCacheParrent(this))
                        .setBaseDirectoryName(DiskCacheUtil.DEFAULT_IMAGE_CACHE_DIR).build())
                .build());
        GoBikeTagHandler.init(this);
        BikeIconManager.getIns().initLocalIcons();
        // Restores the member id of a session the login library kept, so a cold start has it
        // without a new sign-in event.
        if (LoginLibrary.getInstance().isUserSignedIn()) {
            memberId = String.valueOf(LoginLibrary.getInstance().getSignInResponseData().getMemberId());
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { activities.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            // Remove-then-add moves the resumed activity to the end, so the last element is the
            // most recently resumed one; an activity not yet listed is simply added.
            @Override public void onActivityResumed(Activity activity) {
                activities.remove(activity);
                activities.add(activity);
            }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            // Without this removal, a finished activity could still be returned as the top one.
            @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
        });
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Brings the app's task to the front, or starts the launcher when no screen is alive. */
    public void bringAppToForeground() {
        Activity top = getTopActivity();
        // With a live activity, an intent for its class plus REORDER_TO_FRONT brings that instance
        // forward instead of creating a new one; otherwise the package's launch intent starts the
        // app. NEW_TASK is needed because the call comes from the application context, not an
        // activity.
        Intent intent = top != null ? new Intent(this, top.getClass())
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public boolean isShouldCheckOrderAtMain() {
        return hasSpeedZeroOrder;
    }

    public void setHasSpeedZeroOrder(boolean hasSpeedZeroOrder) {
        this.hasSpeedZeroOrder = hasSpeedZeroOrder;
    }

    /** Reloads the order a push reported (saved by JPushReceiver), so the home screen shows its state. */
    public void checkOrderState() {
        // With no saved order id the method returns and leaves hasSpeedZeroOrder unchanged.
        String orderId = SharedPreferencesUtil.getRideSpeedZeroOrder(this);
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // Cleared before the request, so it turns true again only if the error callback runs; on
        // success the order and bike go to BikeManager.
        hasSpeedZeroOrder = false;
        BikeManager.getInstance().requestOrderAndBike(orderId).subscribe(new Action1<Pair<Bike, Order.Item>>() {
            @Override
            public void call(Pair<Bike, Order.Item> pair) {
                BikeManager.getInstance().refresh(pair.second, pair.first);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                hasSpeedZeroOrder = true;
            }
        });
    }

    public String getMemberId() {
        return memberId;
    }

    /** Keeps the signed-in member's id and binds it as the push alias. */
    public void setJPushMember(SignedInEvent event) {
        // A missing or signed-out response sets memberId to null before the alias call.
        memberId = event.signInResponseData != null && event.signInResponseData.isUserSignedIn()
                ? String.valueOf(event.signInResponseData.getMemberId()) : null;
        SendNotificationIdService.bindAlias();
    }

    /** Forgets the member after a sign-out; the push alias is released. */
    public void clearSession() {
        memberId = null;
        userInfo = null;
        SendNotificationIdService.bindAlias();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public LocationInfo getServiceCityInfo() {
        // Loads only when the field is null and a code is stored; with an empty stored code this
        // keeps returning null.
        if (serviceCityInfo == null && !TextUtils.isEmpty(SharedPreferencesUtil.getServiceCityCode(this))) {
            serviceCityInfo = new LocationInfo(SharedPreferencesUtil.getServiceCityName(this), SharedPreferencesUtil.getServiceCityCode(this));
        }
        return serviceCityInfo;
    }

    public void setServiceCityInfo(LocationInfo info) {
        serviceCityInfo = info;
        // With null only the field is cleared; the saved name and code remain, so the next
        // getServiceCityInfo call rebuilds the old city from them.
        if (info != null) {
            SharedPreferencesUtil.saveServiceCityName(this, info.getCity());
            SharedPreferencesUtil.saveServiceCityCode(this, info.getCityCode());
        }
    }

    public LocationInfo getLastCityInfo() {
        if (lastCityInfo == null && !TextUtils.isEmpty(SharedPreferencesUtil.getLastCityCode(this))) {
            // Unlike the other city getters, this one also restores latitude and longitude;
            // setLastCityInfo only changes the field and saves nothing.
            lastCityInfo = new LocationInfo(SharedPreferencesUtil.getLastCityLatitude(this), SharedPreferencesUtil.getLastCityLongitude(this),
                    SharedPreferencesUtil.getLastCityName(this), SharedPreferencesUtil.getLastCityCode(this));
        }
        return lastCityInfo;
    }

    public void setLastCityInfo(LocationInfo info) {
        lastCityInfo = info;
    }

    public LocationInfo getWelcomeCityInfo() {
        if (welcomeCityInfo == null && !TextUtils.isEmpty(SharedPreferencesUtil.getWelcomeCityCode(this))) {
            welcomeCityInfo = new LocationInfo(SharedPreferencesUtil.getWelcomeCityName(this), SharedPreferencesUtil.getWelcomeCityCode(this));
        }
        return welcomeCityInfo;
    }

    public void setWelcomeCityInfo(LocationInfo info) {
        welcomeCityInfo = info;
        // As in setServiceCityInfo, null clears only the field, and the getter then reloads the
        // saved welcome city.
        if (info != null) {
            SharedPreferencesUtil.saveWelcomeCityName(this, info.getCity());
            SharedPreferencesUtil.saveWelcomeCityCode(this, info.getCityCode());
        }
    }

    public LocationInfo getAppLocation() {
        return appLocation;
    }

    public void setAppLocation(LocationInfo appLocation) {
        this.appLocation = appLocation;
    }

    public boolean isFilterCards() {
        return filterCards;
    }

    public void setFilterCards(boolean filterCards) {
        this.filterCards = filterCards;
    }

    public List<Polygon> getRideAreaList() {
        return rideAreaList;
    }

    public void setRideAreaList(List<Polygon> rideAreaList) {
        // Replaces the list object itself, so callers holding the old list keep seeing its
        // contents.
        this.rideAreaList = rideAreaList;
    }

    public int getScreenWithPixels() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** The app's own query parameters, which the ads, guide and activity lists send. */
    public Map<String, Object> getAdsParamsMap() {
        // A new HashMap is built on each call, so callers may add keys without affecting other
        // callers; iteration order is not fixed.
        Map<String, Object> map = new HashMap<>();
        map.put("application", LoginLibrary.getInstance().sApplication);
        map.put("channel", getAppChannel());
        map.put("platform", "android");
        map.put("version", BuildConfig.VERSION_NAME);
        return map;
    }

    public Map<String, Object> getActivitiesParamsMap() {
        return getAdsParamsMap();
    }

    /** Appends the session and the app's parameters to a web page's URL. */
    public String appendExtraParams(String url) {
        // Uses '&' if the URL already has a query and '?' otherwise: "/help" becomes
        // "/help?sessionId=S", while "/help?a=1" becomes "/help?a=1&sessionId=S".
        StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? "&" : "?")
                .append("sessionId=").append(LoginLibrary.getInstance().getSessionId());
        for (Map.Entry<String, Object> entry : getAdsParamsMap().entrySet()) {
            // Each parameter is added as key=value using the value's string form, in the map's
            // iteration order.
            builder.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
