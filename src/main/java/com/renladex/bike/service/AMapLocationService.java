/*
 * Runs background location updates and periodic bike-track uploads, either inside this started
 * service or through LocationJob and UploadTrackJob, whichever AppConstants selects. The static
 * entry points package one of four actions into an Intent, and startTheService delivers it.
 * onStartCommand creates the location provider on first use, then dispatches the action. Track
 * polling runs mUploadTrackRunnable on mHandler. Each run posts the last known position for
 * mCurrentBikeId and re-posts itself 30 seconds later. mIsUploadTrackPolling and mCurrentBikeId
 * are the state that start, stop and restart decisions depend on.
 */
package com.renladex.bike.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.job.LocationJob;
import com.renladex.bike.job.UploadTrackJob;
import com.renladex.bike.map.LocationProvider;
import com.renladex.bike.model.request.BikeTrack;
import com.amap.api.maps.model.LatLng;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;

import productflavor.LocationProviderImpl;

import rx.functions.Action1;

public class AMapLocationService extends Service {

    private static final String INTENT_ACTION_START_LOCATION = "action_start_location";
    private static final String INTENT_ACTION_STOP_LOCATION = "action_stop_location";
    private static final String INTENT_ACTION_START_UPLOAD_TRACK = "action_start_upload_track";
    private static final String INTENT_ACTION_STOP_UPLOAD_TRACK = "action_stop_upload_track";

    private LocationProvider mLocationProvider;
    /**
     * The Handler binds to the looper of the thread that constructs the service, normally the main
     * thread, so each upload and reschedule runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * True from the first upload of a session until stopUploadTrackPolling, and it guards against
     * starting a second polling chain.
     */
    private boolean mIsUploadTrackPolling;
    /**
     * The bike whose track is being uploaded; 0 when no session is active, matching the value
     * rejected as invalid.
     */
    private long mCurrentBikeId;
    /**
     * One upload plus self-rescheduling: each run queues the next, so a single removeCallbacks is
     * enough to end the chain.
     */
    private Runnable mUploadTrackRunnable = new Runnable() {
        @Override
        public void run() {
            Pair<Double, Double> origin = mLocationProvider.getLastKnownLocation();
            if (origin != null) {
                BikeTrack bikeTrack = BikeTrack.newInstance(mCurrentBikeId,
                        new LatLng(origin.first, origin.second));
                // Success and failure are both swallowed, so a failed post is neither retried nor
                // logged here.
                ApiClient.requestPostBikeTrack(AMapLocationService.this.toString(), bikeTrack)
                        .subscribe(new Action1<ResponseModel>() {
                            @Override
                            public void call(ResponseModel responseModel) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
            } else {
                DebugLog.w("定位不成功, 无法上报轨迹");
            }

            // 计划下次报告轨迹照常进行(不关心是否上报成功)
            mHandler.postDelayed(this, 30 * 1000);
        }
    };

    /**
     * Static because the static starter sets it before the system creates the instance, whose
     * onCreate then reads it.
     */
    private static boolean isForegroundService = false;

    // 开启地图定位
    public static void startLocation(Context context) {
        // Each public entry point checks the same flag, so location and track upload always go to
        // one backend, never a mix.
        if (AppConstants.useJobManagerInsteadOfService()) {
            LocationJob.startLocation();
        } else {
            Intent intent = new Intent(new Intent(context, AMapLocationService.class));
            intent.setAction(INTENT_ACTION_START_LOCATION);
            startTheService(intent, context);
        }
    }

    // 关闭地图定位
    public static void stopLocation(Context context) {
        if (AppConstants.useJobManagerInsteadOfService()) {
            LocationJob.stopLocation();
        } else {
            Intent intent = new Intent(new Intent(context, AMapLocationService.class));
            intent.setAction(INTENT_ACTION_STOP_LOCATION);
            startTheService(intent, context);
        }
    }

    // 开启后台上报轨迹
    public static void startUploadTrack(Context context, long bikeId) {
        if (AppConstants.useJobManagerInsteadOfService()) {
            UploadTrackJob.startUpload(bikeId);
        } else {
            Intent intent = new Intent(new Intent(context, AMapLocationService.class));
            intent.setAction(INTENT_ACTION_START_UPLOAD_TRACK);
            // Read back with default 0, which startUploadTrackPolling rejects, so a missing extra
            // starts nothing.
            intent.putExtra("bike_id", bikeId);
            startTheService(intent, context);
        }
    }

    // 停止后台上报轨迹
    public static void stopUploadTrack(Context context) {
        if (AppConstants.useJobManagerInsteadOfService()) {
            UploadTrackJob.stopUpload();
        } else {
            Intent intent = new Intent(new Intent(context, AMapLocationService.class));
            intent.setAction(INTENT_ACTION_STOP_UPLOAD_TRACK);
            startTheService(intent, context);
        }
    }

    /**
     * In service mode this stops the whole service rather than sending actions; onDestroy then
     * cancels polling and location.
     */
    public static void stopAll(Context context) {
        if (AppConstants.useJobManagerInsteadOfService()) {
            LocationJob.stopLocation();
            UploadTrackJob.stopUpload();
        } else {
            try {
                context.stopService(new Intent(context, AMapLocationService.class));
            } catch (Exception e) {
                DebugLog.e("stop service error: " + e.getMessage());
            }
        }
    }

    /**
     * The first attempt is a plain startService; the foreground start is tried only when that
     * throws, and isForegroundService records which path succeeded.
     */
    private static void startTheService(Intent intent, Context context) {
        boolean shouldTryAgain = false;
        try {
            context.startService(intent);
            isForegroundService = false;
            DebugLog.e("============= start service 1");
        } catch (Exception e) {
            DebugLog.e("============= start service error : " + e.getMessage());
            e.printStackTrace();
            shouldTryAgain = true;
        }
        if (shouldTryAgain) {
            try {
                // Below O, startForegroundService does not exist, so the retry repeats the plain
                // start.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                    isForegroundService = true;
                    DebugLog.e("============= start service 2");
                } else {
                    context.startService(intent);
                    isForegroundService = false;
                    DebugLog.e("============= start service 3");
                }
            } catch (Exception e) {
                DebugLog.e("============= start service error again : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // After a foreground start on O and later, the service must call startForeground, and it
        // does so here with notification id 1.
        if (isForegroundService) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(1, new Notification());
            }
        }
    }

    @Override
    public void onDestroy() {
        // stopAll stops the service: end the track polling and the location updates with it.
        mHandler.removeCallbacks(mUploadTrackRunnable);
        // The provider is only created by the first onStartCommand, so it can still be null if the
        // service is destroyed before any command arrives.
        if (mLocationProvider != null) {
            mLocationProvider.stopLocation();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before dispatch so every action below can use mLocationProvider without a null
        // check.
        initLocationClient();

        // A null intent carries no action, so nothing is started or stopped.
        if (intent != null) {
            if (INTENT_ACTION_START_LOCATION.equals(intent.getAction())) {
                mLocationProvider.startLocation();
            } else if (INTENT_ACTION_STOP_LOCATION.equals(intent.getAction())) {
                mLocationProvider.stopLocation();
            } else if (INTENT_ACTION_START_UPLOAD_TRACK.equals(intent.getAction())) {
                startUploadTrackPolling(intent.getLongExtra("bike_id", 0));
            } else if (INTENT_ACTION_STOP_UPLOAD_TRACK.equals(intent.getAction())) {
                stopUploadTrackPolling();
            } else {
                DebugLog.v("Unknown action: " + intent.getAction());
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initLocationClient() {
        if (mLocationProvider == null) {
            mLocationProvider = new LocationProviderImpl();
        }
    }

    private void startUploadTrackPolling(long bikeId) {
        // Zero or negative ids, including the 0 default for a missing extra, never start polling.
        if (bikeId <= 0) {
            DebugLog.w("无效bikeId, 无法上报轨迹");
            return;
        }

        // Same bike while already polling: keep the existing chain. A different bike: close the
        // old session first.
        if (mIsUploadTrackPolling) {
            if (bikeId == mCurrentBikeId) {
                DebugLog.i("已经规划了上报轨迹任务.");
                return;
            }

            DebugLog.d("bikeId有变, 停止之前的轨迹上报.");
            // This uploads one final point for the previous bike, because mCurrentBikeId still
            // holds the old id at that moment.
            stopUploadTrackPolling();
        }

        mIsUploadTrackPolling = true;
        mCurrentBikeId = bikeId;
        DebugLog.d("订单开始, 上传第一个轨迹点");
        // Uploads the first point at once, and the run itself schedules the next one 30 seconds
        // later.
        mUploadTrackRunnable.run();
    }

    private void stopUploadTrackPolling() {
        if (mIsUploadTrackPolling) {
            DebugLog.d("订单结束, 上传最后一个轨迹点");
            // Order matters: this run queues another upload, and the removeCallbacks on the next
            // line cancels it. Reversing the two lines would leave polling running.
            mUploadTrackRunnable.run();
            mHandler.removeCallbacks(mUploadTrackRunnable);
            mIsUploadTrackPolling = false;
            mCurrentBikeId = 0;
        }
    }
}
