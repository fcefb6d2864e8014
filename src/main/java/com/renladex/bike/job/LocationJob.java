/*
 * Starts or stops location updates through background jobs. startLocation and stopLocation store
 * an action string in the job extras and schedule a one-off job. When that job runs, onRunJob
 * reads the action and calls the matching LocationProvider method. Each scheduling first cancels
 * the job id stored from the previous call, so a newer request replaces an older one that is still
 * waiting.
 */
package com.renladex.bike.job;

import android.support.annotation.NonNull;

import com.renladex.bike.map.LocationProvider;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.bratarel.loginlib.util.DebugLog;

public class LocationJob extends Job {

    public static final String TAG = "LocationJob";

    private static final String KEY_INTENT_ACTION_WHAT = "key_intent_action_what";
    private static final String INTENT_ACTION_START_LOCATION = "action_start_location";
    private static final String INTENT_ACTION_STOP_LOCATION = "action_stop_location";

    private LocationProvider locationProvider;

    public LocationJob(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        Result result;
        PersistableBundleCompat extras = params.getExtras();
        // A missing action reads as "", which falls to the default branch and returns FAILURE.
        String action = extras.getString(KEY_INTENT_ACTION_WHAT, "");
        switch (action) {
            case INTENT_ACTION_START_LOCATION: {
                locationProvider.startLocation();
                result = Result.SUCCESS;
                break;
            }
            case INTENT_ACTION_STOP_LOCATION:{
                locationProvider.stopLocation();
                result = Result.SUCCESS;
                break;
            }
            default:
                result = Result.FAILURE;
        }
        return result;
    }

    /**
     * Static, so it is shared by every call in the process; it starts at 0 again after a process
     * restart.
     */
    private static int lastJobId = 0;
    public static void startLocation(){
        DebugLog.i("==========>>>>> startLocation");
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(KEY_INTENT_ACTION_WHAT, INTENT_ACTION_START_LOCATION);
        schedule(extras);
    }

    public static void stopLocation(){
        DebugLog.i("==========>>>>> stopLocation");
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(KEY_INTENT_ACTION_WHAT, INTENT_ACTION_STOP_LOCATION);
        schedule(extras);
    }

    private static void schedule(PersistableBundleCompat extras) {
        // cancel returns false when that job has already run or no such job exists; scheduling
        // goes ahead either way.
        boolean ret = JobManager.instance().cancel(lastJobId);
        DebugLog.i("==========>>>>>Location cancel job " + lastJobId + " " + ret);

        // The job runs between 3 and 4 seconds after scheduling, only with a connected network,
        // and uses linear retry backoff starting at 5 seconds. The returned id is kept so the next
        // call can cancel it.
        lastJobId = new JobRequest.Builder(LocationJob.TAG)
            .setExtras(extras)
            .setExecutionWindow( 3_000L, 4_000L)
            .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
            .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.LINEAR)
            .build()
            .schedule();

        DebugLog.i("==========>>>>>Location  schedule job " + lastJobId);
    }
}
