/*
 * While a ride is active, posts the bike's last known position to the server every 30 seconds.
 * startUpload and stopUpload schedule a job carrying an action and a bike id, after cancelling the
 * previous job. onRunJob then starts or stops the polling. The polling flag, the bike id and the
 * main-looper Handler are static, so they are shared across job instances. Each instance has its
 * own runnable, and every run uploads one point and re-posts itself.
 */
package com.renladex.bike.job;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.map.LocationProvider;
import com.renladex.bike.model.request.BikeTrack;
import com.amap.api.maps.model.LatLng;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;

import rx.functions.Action1;

public class UploadTrackJob extends Job {
    public static final String TAG = "UploadTrackJob";

    private static final String KEY_INTENT_ACTION_WHAT = "key_intent_action_what";
    private static final String INTENT_ACTION_START_UPLOAD_TRACK = "action_start_upload_track";
    private static final String INTENT_ACTION_STOP_UPLOAD_TRACK = "action_stop_upload_track";


    /**
     * The first run happens on the thread calling onRunJob. Later runs happen on the main thread
     * through this Handler.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static boolean mIsUploadTrackPolling;
    private static long mCurrentBikeId;
    private Runnable mUploadTrackRunnable = new Runnable() {
        @Override
        public void run() {
            Pair<Double, Double> latLngPair = locationProvider.getLastKnownLocation();
            // With no location, nothing is posted, but polling still reschedules itself.
            if (latLngPair != null) {
                // Both the result and any error are discarded. Passing an error action stops
                // RxJava from throwing OnErrorNotImplementedException when the request fails.
                ApiClient.requestPostBikeTrack(UploadTrackJob.this.toString(), BikeTrack.newInstance(mCurrentBikeId, new LatLng(latLngPair.first, latLngPair.second)))
                    .subscribe(new Action1<ResponseModel>() {
                        @Override
                        public void call(ResponseModel responseModel) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
            }else {
                DebugLog.w("定位不成功, 无法上报轨迹");
            }

            // Schedules the next run in 30 * 1000 = 30000 ms.
            mHandler.postDelayed(this, 30 * 1000L);
        }
    };

    private LocationProvider locationProvider;

    public UploadTrackJob(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        Result result;
        PersistableBundleCompat extras = params.getExtras();
        String action = extras.getString(KEY_INTENT_ACTION_WHAT, "");
        switch (action) {
            case INTENT_ACTION_START_UPLOAD_TRACK: {

                // A missing bike_id reads as 0, which startUploadTrackPolling rejects as invalid,
                // so polling does not start.
                long bikeId = extras.getLong("bike_id", 0);
                startUploadTrackPolling(bikeId);
                result = Result.SUCCESS;
                break;
            }

            case INTENT_ACTION_STOP_UPLOAD_TRACK: {
                stopUploadTrackPolling();
                result = Result.SUCCESS;
                break;
            }
            default:
                result = Result.FAILURE;
        }
        return result;
    }


    private static int lastJobId = 0;
    public static void startUpload(long bikeId){
        DebugLog.i("==========>>>>> startUpload");
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putLong("bike_id", bikeId);
        extras.putString(KEY_INTENT_ACTION_WHAT, INTENT_ACTION_START_UPLOAD_TRACK);
        schedule(extras);
    }

    public static void stopUpload(){
        DebugLog.i("==========>>>>> stopUpload");
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(KEY_INTENT_ACTION_WHAT, INTENT_ACTION_STOP_UPLOAD_TRACK);
        schedule(extras);
    }

    private static void schedule(PersistableBundleCompat extras) {
        boolean ret = JobManager.instance().cancel(lastJobId);
        DebugLog.i("==========>>>>>UploadTrack cancel job " + lastJobId + " " + ret);

        lastJobId = new JobRequest.Builder(UploadTrackJob.TAG)
            .setExtras(extras)
            .setExecutionWindow( 3_000L, 4_000L)
            .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
            .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.LINEAR)
            .build()
            .schedule();

        DebugLog.i("==========>>>>>UploadTrack  schedule job " + lastJobId);
    }

    private void startUploadTrackPolling(long bikeId) {
        if (bikeId <= 0) {
            DebugLog.w("无效bikeId, 无法上报轨迹");
            return;
        }

        // If the same bike is already polling, the call does nothing. If a different bike is
        // polling (for example 7, then start 9), bike 7 gets its final upload and is cleared
        // before bike 9 starts.
        if (mIsUploadTrackPolling) {
            if (bikeId == mCurrentBikeId) {
                DebugLog.i("已经规划了上报轨迹任务.");
                return;
            } else {
                DebugLog.d("bikeId有变, 停止之前的轨迹上报.");
                stopUploadTrackPolling();
            }
        }

        mIsUploadTrackPolling = true;
        mCurrentBikeId = bikeId;
        DebugLog.d("订单开始, 上传第一个轨迹点");
        // Uploads the first point at once; that run schedules the next one in 30 s.
        mUploadTrackRunnable.run();
    }

    private void stopUploadTrackPolling() {
        // If polling is off, this does nothing and uploads no point.
        if (mIsUploadTrackPolling) {
            DebugLog.d("订单结束, 上传最后一个轨迹点");
            // Uses mCurrentBikeId before it is reset, so the final point is tagged with the ride's
            // bike.
            mUploadTrackRunnable.run();
            // Must come after the final run, which re-posts itself. Passing null clears every
            // queued callback, including runnables posted by other job instances.
            mHandler.removeCallbacksAndMessages(null);

            mIsUploadTrackPolling = false;
            mCurrentBikeId = 0;
        }
    }
}
